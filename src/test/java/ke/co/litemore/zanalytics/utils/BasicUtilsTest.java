/*
 * Checks that getDifferenceInDays counts whole days whichever argument comes first.
 */
package ke.co.litemore.zanalytics.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BasicUtilsTest {
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void countsWholeDaysInEitherOrder() {
        // 36 hours gives 1 and 23 hours gives 0, so part of a day is dropped.
        assertEquals(1, BasicUtils.getDifferenceInDays(0, 36 * HOUR));
        assertEquals(1, BasicUtils.getDifferenceInDays(36 * HOUR, 0));
        assertEquals(0, BasicUtils.getDifferenceInDays(0, 23 * HOUR));
    }
}
