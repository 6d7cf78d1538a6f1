/*
 * Tests AppPermissionsDialogFragment inside a launched MainActivity: a refused storage request
 * must lead to the app settings, and the fragment must close itself once write permission is held
 * when the activity resumes.
 */
package ke.co.litemore.zanalytics.dialogs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ke.co.litemore.zanalytics.MainActivity;
import ke.co.litemore.zanalytics.MainActivityTest;

@RunWith(RobolectricTestRunner.class)
public class AppPermissionsDialogFragmentTest {

    private static AppPermissionsDialogFragment showIn(MainActivity activity) {
        AppPermissionsDialogFragment fragment = AppPermissionsDialogFragment.newInstance();
        fragment.show(activity.getSupportFragmentManager(), "permissions");
        // show commits its transaction asynchronously; idling the main looper attaches the
        // fragment before it is used or looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void deniedStorageSendsTheUserToTheAppSettings() {
        MainActivity activity = MainActivityTest.launch().get();
        // Below API 30 the fragment's onCreate makes this call.
        showIn(activity).checkPermissions();
        MainActivityTest.refuseAndAssertTheDialogOpensAppSettings(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void closesItselfOnceTheWritePermissionItAsksForIsHeld() {
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        MainActivity activity = controller.get();
        showIn(activity);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("permissions"));

        // Back from the prompt or the settings with write granted; read was never asked for.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing and resuming stands in for coming back from the prompt or the settings, when the
        // fragment is expected to check the permission again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("permissions"));
    }
}
