/*
 * Asks for WRITE_EXTERNAL_STORAGE with request code 321 when a dialog closes, unless requested[0]
 * is already true. DialogClickHandler gets the same array and sets requested[0] before its own
 * request, so a button press followed by dismissal asks once, not twice. Kind 0 casts the target
 * to GeneralInfoActivity and kind 1 to a plain Activity; the request is the same.
 */
package app.dialog.action;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.syvatro.quista.ui.GeneralInfoActivity;

import androidx.core.app.ActivityCompat;

/**
 * Dismiss listeners that request storage permission if the dialog's button has not already done so.
 */
public final class StoragePermissionDismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target; // GeneralInfoActivity or Activity
    /**
     * A one-element array, so both listeners can share and change one flag; it needs a length of
     * at least 1.
     */
    public final boolean[] requested;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                GeneralInfoActivity activity = (GeneralInfoActivity) target;
                if (!requested[0]) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 321);
                }
                break;
            }
            default: {
                Activity activity = (Activity) target;
                // Closing the dialog without pressing the button still asks once.
                if (!requested[0]) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 321);
                }
                break;
            }
        }
    }

    public StoragePermissionDismissListener(GeneralInfoActivity activity, boolean[] requested) {
        this.kind = 0;
        this.target = activity;
        this.requested = requested;
    }

    public StoragePermissionDismissListener(boolean[] requested, Activity activity) {
        this.kind = 1;
        this.requested = requested;
        this.target = activity;
    }
}
