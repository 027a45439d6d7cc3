package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import ui.StorageRationaleTask;

public class StoragePermissionHelper {

    /**
     * Ensures WRITE_EXTERNAL_STORAGE permission is granted.
     * Posts the rationale action if one should be shown, otherwise requests the permission.
     * @return true if permission is already granted
     */
    public static boolean ensureStoragePermission(Activity activity) {
        final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Returns true if the permission is granted or, from Q on, not needed; otherwise false. When a
        // rationale is due on API 23 and later, StorageRationaleTask is posted to the main looper.
        // Otherwise the permission is requested with request code 321, which the activity's result
        // handling must match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity, writePermission) != PackageManager.PERMISSION_GRANTED) {
            final String requestPermission = writePermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.shouldShowRequestPermissionRationale(requestPermission)) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new StorageRationaleTask(activity));
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{requestPermission}, 321);
            }
            return false;
        }
        return true;
    }
}
