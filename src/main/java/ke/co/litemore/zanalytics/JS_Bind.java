/*
 * Carries out, on the device, the calls a WebView page makes through the @JavascriptInterface
 * methods: toasts, storing the signed-in user's string in shared preferences, and saving base64
 * files to Downloads. A download runs in this order: decode, permission dialog, removal of any old
 * copy, write, then a notification from showNotification and a toast. The Activity context is cast
 * to MainActivity in several places, so the object expects to be built with one. The separate
 * application context is used only to build the notification.
 */
package ke.co.litemore.zanalytics;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ke.co.litemore.zanalytics.dialogs.AppPermissionsDialogFragment;
import ke.co.litemore.zanalytics.dialogs.NotificationsPermissions;
import ke.co.litemore.zanalytics.services.MyFirebaseMessagingService;

public class JS_Bind {

    //Main Activity
    private Context context;
    private Context applicationContext;

    //NOTIFICATION
    private NotificationsPermissions notificationsPermissions;

    //XLSX IMPORT INTENT
    private static final String XLSX = "xlsx";

    private static final String TAG = "JS_Bind";

    //CONSTRUCTOR
    public JS_Bind(Context ctx, Context applicationCtx) {
        context = ctx;
        applicationContext = applicationCtx;

        notificationsPermissions = new NotificationsPermissions(context);
    }

    MyFirebaseMessagingService mServer;
    boolean mBounded;

    ServiceConnection mConnection = null;

    /* An instance of this class will be registered as a JavaScript interface */

    @JavascriptInterface
    public void onLogin(String username,String valid){

        // Shows both arguments joined by one space, e.g. "user1 true" for "user1" and "true".
        Toast.makeText(context, username + " " + valid, Toast.LENGTH_SHORT).show();
    }
    @JavascriptInterface
    public void onInputFile(){


    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public int getAppVersion() {
        // Returns the integer build code (150004105), not the dotted version name, so the page
        // gets a number it can compare directly.
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Called from the WebApp's JS when a file download is clicked; decodes the base64 data and saves it to Downloads.
     * @param data
     * @param fileName
     */
    @JavascriptInterface
    public void downloadFile(final String data, String fileName) {
        Log.i("File >> ", String.valueOf(data));
        Log.i("Filename >> ", String.valueOf(fileName));

        try {
            // Separators are replaced so the name stays a single entry in Downloads, e.g.
            // "a/b\\c.pdf" becomes "a_b_c.pdf". A null name skips this step, and the File
            // constructor below then throws, which ends in the retry toast.
            if (fileName != null) {
                fileName = fileName.replace("/", "_");
                fileName = fileName.replace("\\", "_");
            }
            //Decode data from string
            String modified_data = data.replace("data:application/vnd.ms-excel;base64,", "");
            // Each replace strips one of three known data-URL headers and leaves only the base64
            // text after the comma. A payload with any other header keeps its header, so
            // Base64.decode throws and the user sees the retry toast. Null data fails in the same
            // way.
            modified_data = modified_data.replace("data:application/pdf;base64,", "");
            modified_data = modified_data.replace("data:application/octet-stream;base64,", "");

            byte[] decodedBytes = Base64.decode(modified_data, Base64.DEFAULT);

            // The notification opens this path on both branches below, including the MediaStore
            // branch.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

            // The permission dialog is only shown, not waited for, so the write below goes ahead
            // at once whatever the user picks. A failure to show it is only logged.
            try {
                //DRAW PERMISSIONS
                AppPermissionsDialogFragment appPermissionsDialogFragment = AppPermissionsDialogFragment.newInstance();
                appPermissionsDialogFragment.show(((MainActivity)context).getSupportFragmentManager(), AppPermissionsDialogFragment.class.getName());
            } catch (Exception e){
                Log.e("Permissions >> ", "Failed to get permissions");
            }

            // Any old file of the same name is removed first, and failures are ignored. This
            // matters for the branch that opens the file in append mode.
            try {
                if(file.exists()) {
                    file.delete();
                }
            } catch (Exception e){
            }

            //Save file to Android Device
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11 and above
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);

                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    outputStream.write(decodedBytes);
                    outputStream.flush();
                }
            } else { //Android 10 and below
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                // Append mode writes onto a fresh file only when the delete above succeeded.
                try (OutputStream outputStream = new FileOutputStream(file, true)) {
                    outputStream.write(decodedBytes);
                    outputStream.flush();
                }
            }

            // The cast sits inside the outer try. A context that is not a MainActivity throws here
            // after the bytes are written and ends in the retry toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //SDK 33 and above
                ((MainActivity)context).checkNotifications();
            }

            showNotification(fileName, file);

            showToast("Download Complete");
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Error downloading file: " + e.toString());
            showToast("Please retry with storage permissions enabled.");
        }
    }

    @JavascriptInterface
    public void saveUser(String result){
        Log.i("USER >> ", String.valueOf(result));

        // Overwrites any earlier value under auth_obj in the za_key preferences file. commit
        // writes synchronously, so the value is stored before saveToken runs.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.za_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.auth_obj), result);
        editor.commit();
        saveToken();
    }

    /**
     * Any exception, including a context that is not a MainActivity, is logged and swallowed, so
     * saveUser does not fail because of it.
     */
    public void saveToken(){
        try{
            ((MainActivity)context).getUserAndToken();
        } catch (Exception e){
            Log.e("JS_Bind saveToken >> ", String.valueOf(e));
        }
    }

    /**
     * Logs the string saveUser stored, or an empty string if nothing has been saved.
     */
    public void viewUser(){
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.za_key), Context.MODE_PRIVATE);
        String user = settings.getString(context.getString(R.string.auth_obj), "");
        Log.d("USER VIEW>> ", user);
    }

    //SHOW RECEIVED MESSAGE
    public void showNotification(String filename, File file){
        PendingIntent pendingIntent;
        Uri.fromFile(file);
        Log.i("URI INIT >> ", file.getPath());
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // The MIME type comes from the name's extension, e.g. "report.pdf" gives
        // "application/pdf". An unknown extension gives null, and the intent then carries no type.
        String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));

        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        // The content URI uses the authority package name plus ".provider", and the read grant
        // lets the opening app read it. getUriForFile throws if the path is outside the provider's
        // configured paths.
        newIntent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), mimeType);
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // activity target.
        pendingIntent = PendingIntent.getActivity(context, 1, newIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel;
        NotificationCompat.Builder builder;

        String channelId = "zeraki_analytics_channel_01";
        String channelName = "zeraki_analytics_channel";

        int importance = NotificationManager.IMPORTANCE_HIGH;

        //HEADS-UP NOTIFICATION UTILIZES VIBRATION
        //Register Channel
        notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription("Channel for Zeraki_Analytics");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
        notificationChannel.setShowBadge(false);

        // If the channel id already exists, this call only updates the name and description. The
        // importance, lights and vibration set above take effect only on first creation.
        notificationManager.createNotificationChannel(notificationChannel);
        builder = new NotificationCompat.Builder(applicationContext, channelId);

        builder.setSmallIcon(R.drawable.ic_download_complete)
                .setContentTitle(filename)
                .setContentText("Download complete")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Because the id is fixed at 1, each download's notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(1, builder.build());
    }
}
