/*
 * Hosts the web app in a WebView and links it to the device. The page reaches JS_Bind through a
 * JavaScript bridge, a progress bar shows while a page loads, and a connectivity receiver lives
 * from onCreate to onDestroy. The messaging service's token callback saves each token it gets to
 * shared preferences, then calls getUserAndToken, which hands it to the page only when a saved
 * user exists too. A refused notification permission leads to a dialog that calls back into
 * openAppSettings.
 */
package ke.co.litemore.zanalytics;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import ke.co.litemore.zanalytics.dialogs.NotificationsPermissions;
import ke.co.litemore.zanalytics.services.MyFirebaseMessagingService;

/**
 * NotificationsPermissions casts its context to AppSettingsOpener when its settings button is
 * tapped, so the activity passed to it must implement this.
 */
public class MainActivity extends AppCompatActivity implements AppSettingsOpener {

    /** The web app's address: the one place to change it. */
    static final String WEB_APP_URL = "http://localhost:8080/";
    /** The name under which the page reaches JS_Bind, as window.Android. */
    static final String BRIDGE_NAME = "Android";
    /** The page function that gets the FCM token once a user is saved. */
    static final String TOKEN_FUNCTION = "onFcmToken";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * One instance for the activity's life, so the object unregistered in onDestroy is the same
     * one registered in onCreate.
     */
    private final NetworkCheckReceiver networkCheckReceiver = new NetworkCheckReceiver();

    // When the user refuses notifications, point them to the app settings.
    private final ActivityResultLauncher<String> notificationsPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // The result arrives after the system prompt closes, and a grant needs nothing
                // more. Registering this launcher in a field initializer puts the registration
                // before the activity starts, which the Activity Result API requires.
                if (!isGranted) {
                    new NotificationsPermissions(this).showSettingsDialog();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // An injected object only becomes visible to scripts from the next page load, so the
        // bridge is added before loadUrl below; added later, window.Android would be missing on
        // the first page.
        webView.addJavascriptInterface(new JS_Bind(this, getApplicationContext()), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        registerReceiver(networkCheckReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        MyFirebaseMessagingService.getInstance().setTokenReceivedCallback(token -> {
            // commit writes synchronously, so the token is stored before getUserAndToken reads it
            // back.
            getSharedPreferences(getString(R.string.za_key), MODE_PRIVATE).edit()
                    .putString(getString(R.string.zaFcmToken), token).commit();
            getUserAndToken();
        });

        webView.loadUrl(WEB_APP_URL);
    }

    @Override
    protected void onDestroy() {
        // Balances registerReceiver in onCreate, so connectivity broadcasts stop reaching this
        // activity once it is destroyed.
        unregisterReceiver(networkCheckReceiver);
        super.onDestroy();
    }

    /**
     * Hands the saved token to the page once both a user and a token are saved.
     */
    public void getUserAndToken() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.za_key), MODE_PRIVATE);
        String user = preferences.getString(getString(R.string.auth_obj), null);
        String token = preferences.getString(getString(R.string.zaFcmToken), null);
        // A missing user or token leaves the page untouched. JSONObject.quote turns the token into
        // a JavaScript string literal with quotes escaped, so a token to"ken becomes the call
        // onFcmToken("to\"ken").
        if (user != null && token != null) {
            // The bridge and the token service call from other threads; the WebView wants its own.
            runOnUiThread(() -> webView.evaluateJavascript(TOKEN_FUNCTION + "(" + JSONObject.quote(token) + ")", null));
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS (API 33+) when it is not granted.
     */
    public void checkNotifications() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    public void openAppSettings() {
        // Uri.fromParts builds package: followed by this app's package name, which opens this
        // app's own details screen.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }
}
