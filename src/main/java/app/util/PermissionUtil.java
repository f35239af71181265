/*
 * Runtime-permission helpers for an Activity. requestPermission asks for one permission only when
 * it is missing. onRequestPermissionsResult then inspects the results and, for the first denied
 * permission it recognises, shows a dialog whose confirm button opens the app's system details
 * page. A granted storage permission instead triggers creation of the app's directories. Below
 * Android M every permission counts as granted and no request is made.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dialog.ConfirmDialog;
import com.svw.dvr.R;

public abstract class PermissionUtil {
    /**
     * Public and non-final; used as the log tag.
     */
    public static String TAG = "PermissionUtil";
    /***
     * 跳转到设置页面
     */
    public static void openSettings(Activity activity) {
        startAppDetailsSettings(activity);
    }

    /**
     * 检查权限,有权限返回true,无权限返回false.
     */
    public static boolean hasPermission(Activity activity, String s) {
        // Before M permissions are granted at install time, so the check is skipped.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || (ContextCompat.checkSelfPermission(activity, s) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 弹出设置页面info
     */
    public static void startAppDetailsSettings(Activity activity) {
        final Intent intent = new Intent();
        // Added because the activity is started from a plain helper.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" URI so the details screen opens for this app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * grantResults is read by the same index as permissions; each branch breaks, so at most one
     * dialog appears per call.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Logger2.logWithTag(TAG, "requestPermissionResult requestCode:" + requestCode);
        for (int i = 0; i < permissions.length; i++) {
            Logger2.logWithTag(TAG, "onRequestPermissionsResult permission:" + permissions[i] + ", grantResult:" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && Manifest.permission.CAMERA.equals(permissions[i])) {
                showPermissionDialog(activity, activity.getString(R.string.need_camera_permission));
                break;
            }
            // A storage entry ends the loop whether granted or denied, so entries after it are
            // never inspected.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog(activity,activity.getString(R.string.need_storage_permission));
                    break;
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Directories are created only once storage has been granted.
                    StorageUtils.createDirectories();
                }
                break;
            }
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                showPermissionDialog(activity, activity.getString(R.string.need_location_permission));
                break;
            }
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                showPermissionDialog(activity,activity.getString(R.string.need_telephone_permission));
                break;
            }
            // Either media permission being denied shows the same message.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
                    (Manifest.permission.READ_MEDIA_VIDEO.equals(permissions[i]) || Manifest.permission.READ_MEDIA_IMAGES.equals(permissions[i]))) {
                showPermissionDialog(activity,activity.getString(R.string.need_media_permission));
                break;
            }

            // Either Bluetooth permission being denied shows the same message.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
                    (Manifest.permission.BLUETOOTH_CONNECT.equals(permissions[i]) || Manifest.permission.BLUETOOTH_SCAN.equals(permissions[i]))) {
                showPermissionDialog(activity,activity.getString(R.string.need_bluetooth_permission));
                break;
            }
        }
    }

    /***
     * 请求权限
     * */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        // Returns true only when a request was launched; false when already granted or below M.
        // The answer arrives later through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{permission},
                        requestCode);
                return true;
            }
        }
        return false;
    }

    public static void showPermissionDialog(Activity activity,String s) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, null,
                s, activity.getString(R.string.permission_don_allow), activity.getString(R.string.permission_setting));
        // Not cancelable, so the user has to choose one of the two buttons.
        confirmDialog.setCancelable(false);

        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
            @Override
            public void onConfirm(DialogInterface dialog) {
                // Confirm leads to the app details settings, where the user can grant the
                // permission by hand.
                openSettings(activity);
            }
        });
        confirmDialog.show();
    }
}
