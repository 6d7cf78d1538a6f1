/*
 * Receives a messaging token, either immediately or replayed once registered.
 */
package ke.co.litemore.zanalytics.services;

public interface TokenReceivedCallback {
    void onTokenReceived(String token);
}
