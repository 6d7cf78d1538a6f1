/*
 * Receives Firebase Cloud Messaging events: refreshed tokens go to a registered
 * TokenReceivedCallback, and incoming notification payloads are shown as a system notification
 * that opens MainActivity. The callback and any pending token live on a lazily created shared
 * instance reached through getInstance, not on whichever instance the system runs, so registration
 * and delivery meet on one object. A token that arrives before any callback is registered is held
 * until setTokenReceivedCallback is called on the shared instance. Both paths run under the class
 * lock.
 */
package ke.co.litemore.zanalytics.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ke.co.litemore.zanalytics.MainActivity;
import ke.co.litemore.zanalytics.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static MyFirebaseMessagingService instance;
    private TokenReceivedCallback callback;
    private String storedToken;

    /**
     * Creates the shared holder of callback and storedToken on first use; synchronized so that
     * concurrent first calls get the same object.
     */
    public static synchronized MyFirebaseMessagingService getInstance() {
        if (instance == null) {
            instance = new MyFirebaseMessagingService();
        }
        return instance;
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("Cback fn", "Refreshed token: " + token);
        Log.d("Cback fn", "Callback fn actual: " + MyFirebaseMessagingService.getInstance().callback);
        // Deliver the token right away if a callback is registered, otherwise keep it for later.
        // Tokens arrive on a worker thread: the class lock keeps this check and the store together
        // against setTokenReceivedCallback.
        synchronized (MyFirebaseMessagingService.class) {
            if (MyFirebaseMessagingService.getInstance().callback != null) {
                MyFirebaseMessagingService.getInstance().callback.onTokenReceived(token);
            } else {
                // Only the latest undelivered token is kept, on the shared instance that
                // setTokenReceivedCallback reads. A later refresh overwrites it.
                MyFirebaseMessagingService.getInstance().storedToken = token;
            }
        }
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        Log.d("Remote msg 1 >> ", String.valueOf(remoteMessage));

        // Only messages carrying a notification payload are shown; data-only messages are logged
        // and otherwise ignored.
        if (remoteMessage.getNotification() != null) {
            Log.d("Remote msg 3 >> ", String.valueOf(remoteMessage.getNotification().getBody()));
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

    }

    public void showNotification(String title, String message) {

        Context mContext = getApplicationContext();

        // Set pending intent
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
        // MainActivity, and FLAG_IMMUTABLE is required for pending intents on Android 12 and
        // later.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = "zeraki_analytics_channel_01"; // default_channel_id
        String description = "Channel for Zeraki_Analytics"; // default_channel_description

        // Create the notification channel with lights and vibration
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(id, "zeraki_analytics_channel", importance);
        notificationChannel.setDescription(description);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.enableVibration(true);
        // Alternating off and on durations in milliseconds, starting with a 100 ms wait before the
        // first vibration.
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationChannel.setShowBadge(false);
        // Re-creating a channel with an existing id only updates its name and description, so the
        // lights, vibration and importance set here apply only the first time.
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), id);
        builder.setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The fixed id 1 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(1, builder.build());

    }

    public void setTokenReceivedCallback(TokenReceivedCallback callback) {
        synchronized (MyFirebaseMessagingService.class) {
            getInstance().callback = callback;
            Log.d("Cback fn", "this.callback: " + getInstance().callback);
            Log.d("Cback fn", "StoredToken: " + storedToken);
            // On the shared instance, a token stored by onNewToken before registration is
            // delivered once and then cleared, so registering again does not replay it.
            if (storedToken != null) {
                callback.onTokenReceived(storedToken);
                storedToken = null;
            }
        }

    }


}
