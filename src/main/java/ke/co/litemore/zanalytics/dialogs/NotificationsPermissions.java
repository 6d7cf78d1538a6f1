package ke.co.litemore.zanalytics.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import ke.co.litemore.zanalytics.AppSettingsOpener;

/*
 * Tells the user who refused to allow notifications where to turn them on again.
 * The host (MainActivity) opens the app settings for it.
 * */

public class NotificationsPermissions {

    private Context context;

    public NotificationsPermissions(Context context) {
        this.context = context;
    }

    public void showSettingsDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Permissions Required")
                .setMessage("In order to be told when reports have downloaded, notifications are needed. Please enable them from the app settings.")
                .setPositiveButton("App Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((AppSettingsOpener) context).openAppSettings();
                    }
                })
                .setCancelable(true)
                .show();
    }
}
