package gov.obvovik.note.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 存储权限申请：已有权限时立即回调，否则向系统申请，结果由handlePermissionsResult转回调。
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
        }
    }

    public static void handlePermissionsResult(Activity activity, int requestCode, String[] permissions,
                                               int[] grantResults, PermissionCallback callback) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(requestCode);
        }
    }
}
