/*
 * Robolectric tests for the bridge's downloadFile and for the notification permission check.
 * Before each test an activity is launched and the device is faked: external storage points at a
 * temp folder, pdf maps to application/pdf, and the MediaStore row with id 1 writes into an
 * in-memory buffer. The tests then read back the saved bytes, the inserted row, toasts, the last
 * permission requested and notification 1.
 */
package ke.co.litemore.zanalytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import ke.co.litemore.zanalytics.dialogs.AppPermissionsDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /** One external storage for the class: FileProvider keeps the root it first resolves. */
    private static Path storage;
    private MainActivity activity;
    private final ByteArrayOutputStream saved = new ByteArrayOutputStream();

    @Before
    public void playTheDevice() throws IOException {
        activity = MainActivityTest.launch().get();
        // On a device the public Downloads folder lies under external storage, and MediaStore
        // hands out a stream for the row it inserts.
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Id 1 is the first row the shadow resolver inserts, so the download's output stream is
        // this buffer and the written bytes can be compared directly.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1), saved);
    }

    private Notification downloadNotification() {
        // Notification id 1 is where the download notification is expected; null means none was
        // posted.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void savesTheReportToDownloadsAndNotifiesWithAnIntentThatOpensIt() {
        // The name holds a slash and a backslash, and both become underscores, giving
        // term_1_report.pdf in the row, the notification title and the content URI.
        MainActivityTest.bridge(activity).downloadFile("data:application/pdf;base64,SGVsbG8=", "term/1\\report.pdf");
        // Runs whatever the download posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hello", saved.toString());
        ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("term_1_report.pdf", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // A RELATIVE_PATH of Download places the file in the public Downloads collection.
        assertEquals("Download", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // A finished download also shows the permissions fragment, looked up by its class name as
        // tag, and asks for POST_NOTIFICATIONS.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AppPermissionsDialogFragment.class.getName()));
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        Notification notification = downloadNotification();
        assertEquals("term_1_report.pdf", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Download complete", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_download_complete, notification.getSmallIcon().getResId());
        // The PendingIntent's saved intent is what a tap would start: a VIEW of the FileProvider
        // URI, typed with the pdf mapping set up before the test.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("content://ke.co.litemore.zanalytics.provider/downloads/term_1_report.pdf"), open.getData());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void undecodableDataAsksForARetry() {
        // A truncated payload: one character is no whole byte.
        MainActivityTest.bridge(activity).downloadFile("data:application/pdf;base64,S", "report.pdf");
        // A decoding failure ends in the same retry toast as a storage problem, and notification 1
        // is never posted.
        assertEquals("Please retry with storage permissions enabled.", ShadowToast.getTextOfLatestToast());
        assertNull(downloadNotification());
    }

    @Test
    public void refusedNotificationsSendTheUserToTheAppSettings() {
        // The permission is not granted here, so checkNotifications asks for it; the helper then
        // refuses and follows the dialog to the settings.
        activity.checkNotifications();
        MainActivityTest.refuseAndAssertTheDialogOpensAppSettings(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void grantedNotificationsAskNothing() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.checkNotifications();
        // Null means no permission request was made during this test.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
