/*
 * Computes whole days between two millisecond timestamps, ignoring their order and truncating
 * partial days.
 */
package ke.co.litemore.zanalytics.utils;

public class BasicUtils {

    public static long getDifferenceInDays(long firstDate, long secondDate) {

        long diff = Math.abs(firstDate - secondDate);

        // Convert the difference to days
        return diff / (24 * 60 * 60 * 1000);

    }

}
