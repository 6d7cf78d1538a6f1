/*
 * Tests MyFirebaseMessagingService under Robolectric. A notification message must post
 * notification 1 that opens MainActivity, and a data-only message posts nothing. Tokens reach
 * shared preferences only once MainActivity has set its callback in onCreate, and reach the page
 * only once a user is saved. Each test clears the service's static instance by reflection and then
 * creates a new service.
 */
package ke.co.litemore.zanalytics.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import ke.co.litemore.zanalytics.MainActivity;
import ke.co.litemore.zanalytics.MainActivityTest;
import ke.co.litemore.zanalytics.R;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;

    @Before
    public void startTheService() throws Exception {
        // The shared instance outlives a test in this JVM: start each one as a fresh process does.
        Field instance = MyFirebaseMessagingService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes no target object, hence the first null.
        instance.set(null, null);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String savedToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("za_key", Context.MODE_PRIVATE).getString("zaFcmToken", null);
    }

    @Test
    public void notificationMessageIsShownAndOpensTheApp() {
        Bundle data = new Bundle();
        // The gcm.n keys give RemoteMessage a notification part with this title and body; the
        // data-only test below has none.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Results");
        data.putString("gcm.n.body", "Term 1 analysis is ready");
        service.onMessageReceived(new RemoteMessage(data));

        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("Results", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Term 1 analysis is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher_round, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle data = new Bundle();
        data.putString("report", "ready");
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void tokenThatCameFirstReachesTheAppWhenItRegisters() {
        // No activity has set the callback yet, so nothing is saved; launching one sets it, and
        // the early token is saved then.
        service.onNewToken("early");
        assertNull(savedToken());
        MainActivityTest.launch();
        assertEquals("early", savedToken());
    }

    @Test
    public void tokenAfterRegistrationIsKeptAndHandedToTheSavedUsersPage() {
        MainActivity activity = MainActivityTest.launch().get();
        service.onNewToken("first");
        assertEquals("first", savedToken());
        // No user is saved yet, so the token is stored but the page gets no call.
        assertNull(MainActivityTest.lastPageCall(activity));

        MainActivityTest.bridge(activity).saveUser("{\"id\":7}");
        // With a user saved, a new token both replaces the stored one and is handed to the page.
        service.onNewToken("second");
        assertEquals("second", savedToken());
        assertEquals("onFcmToken(\"second\")", MainActivityTest.lastPageCall(activity));
    }
}
