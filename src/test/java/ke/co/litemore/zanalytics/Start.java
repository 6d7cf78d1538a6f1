/*
 * Launches through Robolectric whatever activity the manifest names as launcher, then prints its
 * name and title, the URL its WebView loaded, the class behind the bridge and whether the progress
 * bar shows.
 */
package ke.co.litemore.zanalytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric plays the device, the launcher starts the app, and what shows is
 * printed. Not one of the tests: `mvn test` leaves it out, `-Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launcher intent's component, so this follows the manifest
        // instead of naming MainActivity.
        Class<? extends Activity> started = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(started, launcher).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("started:      " + activity.getLocalClassName() + " (" + activity.getTitle() + ")");
        System.out.println("web app:      " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("bridge:       window." + MainActivity.BRIDGE_NAME + " -> "
                + shadowOf(webView).getJavascriptInterface(MainActivity.BRIDGE_NAME).getClass().getSimpleName());
        // Only the WebView client's page callbacks change this bar, so it reports whatever state
        // setup left.
        boolean loading = activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
        System.out.println("progress bar: " + (loading ? "shown (page loading)" : "hidden"));
    }
}
