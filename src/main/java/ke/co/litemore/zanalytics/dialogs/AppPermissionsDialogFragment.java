package ke.co.litemore.zanalytics.dialogs;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import ke.co.litemore.zanalytics.R;

/*
 * App Setting DialogFragment to handle user feedback
 * A flow to request storage permission before downloading reports
 *
 * */

public class AppPermissionsDialogFragment extends DialogFragment {
    private final int PERMISSION_REQUEST_CODE = 11;

    private Context context;
    private AppPermissionsGrantedCallback listener;
    private AlertDialog settingsDialog;
    int count = 0;


    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Log.i("App settings granted", "Permissions granted");
                    if (listener != null) {
                        listener.navigateToCaptureFragment();
                    }
                } else {
                    // Denied: point the user to the app settings
                    Log.i("App settings", "showAppSettingsDialog called");
                    showAppSettingsDialog();
                }
            });

    public static AppPermissionsDialogFragment newInstance() {
        return new AppPermissionsDialogFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // listener stays null unless the host implements the callback.
        if (context instanceof AppPermissionsGrantedCallback) {
            listener = (AppPermissionsGrantedCallback) context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PermissionsDialogFragmentStyle);
        setCancelable(true);
        //CHECK IF THERE IS PERMISSION
        initDialogs();
        // Below API 30, WRITE_EXTERNAL_STORAGE is requested right away. From API 30 nothing is
        // requested here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            checkPermissions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the write storage permission is held on resume, for example after the system
        // prompt or returning from settings, the fragment closes itself.
        if (isPermissionGranted()) {
            dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        listener = null;
    }

    private void initDialogs() {
        // The dialog is built once per onCreate and reused on every denial.
        settingsDialog = new AlertDialog.Builder(context)
                .setTitle("Permissions Required")
                .setMessage("In order to download reports, access to storage is needed. Please enable these permissions from the app settings.")
                .setPositiveButton("App Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
                        intent.setData(uri);
                        // Uses the stored context, which is null after onDetach.
                        context.startActivity(intent);
                    }
                })
                .setCancelable(true)
                .create();
    }

    private void showAppSettingsDialog() {
        // Cancelling first means a repeated denial shows the dialog afresh rather than stacking
        // it.
        if (settingsDialog.isShowing()) {
            settingsDialog.cancel();
        }
        settingsDialog.show();
    }

    //CHECK FOR PERMISSION
    void  checkPermissions(){//When called in onCreate
        Log.i("Check", "Check permissions");
        // Both branches launch the same request, so the rationale check does not change what
        // happens.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE); //Request for permission
            } else {

                // Storage permission has not been granted yet. Request it directly.
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

    }

    //Checks the write storage permission, the one checkPermissions() asks for
    public boolean isPermissionGranted(){
        // Granting WRITE_EXTERNAL_STORAGE does not grant READ_, which nothing requests.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called back on granting permissions
     */
    public interface AppPermissionsGrantedCallback {
        void navigateToCaptureFragment();
    }
}
