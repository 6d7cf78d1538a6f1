/*
 * Robolectric tests for MainActivity, plus static helpers the other test classes reuse: launch
 * builds a set-up activity, bridge fetches the JS_Bind registered on its WebView, lastPageCall
 * returns the last script evaluated there, and one helper drives a refused permission through to
 * the app settings. The tests cover the first load and progress bar, the bridge's toasts and
 * version, handing the token to the page, and connectivity logging while the activity lives.
 */
package ke.co.litemore.zanalytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static ActivityController<MainActivity> launch() {
        // setup runs create, start and resume and makes the activity visible, so onCreate has
        // already loaded the URL and set the token callback.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static JS_Bind bridge(MainActivity activity) {
        // Reads back the object registered under BRIDGE_NAME, so tests call the same instance the
        // page would reach.
        return (JS_Bind) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface(MainActivity.BRIDGE_NAME);
    }

    public static String lastPageCall(MainActivity activity) {
        // Null until evaluateJavascript has run on this WebView.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastEvaluatedJavascript();
    }

    /** Refuses the permission last asked for, then taps the dialog that follows. */
    public static void refuseAndAssertTheDialogOpensAppSettings(MainActivity activity, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        // Feeds a denial back as the system would, so the caller's result handling shows its
        // settings dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Drops intents started earlier, so the next started activity read below can only come
        // from the button tap.
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:ke.co.litemore.zanalytics"), settings.getData());
    }

    @Test
    public void startsLoadingTheWebAppWithTheBridgeAndHidesProgressWhenLoaded() {
        MainActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(MainActivity.WEB_APP_URL, shadow.getLastLoadedUrl());
        assertNotNull(bridge(activity));
        // Robolectric's WebView loads nothing, so the client callbacks are called directly to
        // check the progress bar.
        shadow.getWebViewClient().onPageStarted(webView, MainActivity.WEB_APP_URL, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, MainActivity.WEB_APP_URL);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void bridgeShowsToastsAndGivesTheVersion() {
        JS_Bind bind = bridge(launch().get());
        bind.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // onLogin joins its two arguments with a space in the toast: jane and true give jane true.
        bind.onLogin("jane", "true");
        assertEquals("jane true", ShadowToast.getTextOfLatestToast());
        assertEquals(150004105, bind.getAppVersion());
    }

    @Test
    public void savedUserGetsTheTokenHandedToThePageOnlyWhenBothAreSaved() {
        MainActivity activity = launch().get();
        bridge(activity).saveUser("{\"id\":7}");
        assertEquals("{\"id\":7}", activity.getSharedPreferences("za_key", Context.MODE_PRIVATE).getString("auth_obj", null));
        // No token is saved yet, so the user is stored but the page gets no call.
        assertNull(lastPageCall(activity));

        // Stores a token with a quote in it straight into the preferences the activity reads; the
        // next saveUser finds both values and the call carries the quote escaped, as "to\"ken".
        activity.getSharedPreferences("za_key", Context.MODE_PRIVATE).edit().putString("zaFcmToken", "to\"ken").commit();
        bridge(activity).saveUser("{\"id\":8}");
        assertEquals(MainActivity.TOKEN_FUNCTION + "(\"to\\\"ken\")", lastPageCall(activity));
    }

    @Test
    public void logsEachConnectivityChangeWhileRunning() {
        ActivityController<MainActivity> controller = launch();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row holds a network type (null for no active network), the tag expected and its
        // single message: wifi and mobile log a detection, while ethernet and no network both log
        // under the NULL tag.
        Object[][] cases = {
                {ConnectivityManager.TYPE_WIFI, "Connection", "=====DETECTED, CHECK IMEI"},
                {ConnectivityManager.TYPE_MOBILE, "Connection", "=====DETECTED, CHECK IMEI"},
                {ConnectivityManager.TYPE_ETHERNET, "Connection NULL ", "=====0"},
                {null, "Connection NULL ", "=====0"},
        };
        for (Object[] c : cases) {
            ShadowLog.clear();
            shadowOf(manager).setActiveNetworkInfo(c[0] == null ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, (Integer) c[0], 0, true, NetworkInfo.State.CONNECTED));
            // Sent through the application context to the receiver the activity registered; idling
            // the main looper delivers it before the log is read.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag((String) c[1]);
            // Exactly one entry per broadcast, which is why the log is cleared at the top of each
            // case.
            assertEquals(1, logs.size());
            assertEquals(c[2], logs.get(0).msg);
        }

        // onDestroy unregisters the receiver, so the broadcast sent after it should leave no log.
        controller.destroy();
        ShadowLog.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowLog.getLogsForTag("Network").size());
    }
}
