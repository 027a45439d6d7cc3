/*
 * A Runnable that shows a dialog explaining the storage permission. The OK button handler and the
 * dismiss listener receive the same one-element flag array, so whichever runs first can record
 * that the request was made and the other can see it.
 */
package ui;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.syvatro.quista.R;

import app.dialog.action.DialogClickHandler;
import app.dialog.action.StoragePermissionDismissListener;

/**
 * Main thread: explains why the storage permission is needed. Its button and its dismissal share
 * one flag, so the permission (request 321) is asked for exactly once.
 */
public final class StorageRationaleTask implements Runnable {
    public final Activity activity;

    public StorageRationaleTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // No dialog is built for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        boolean[] requested = new boolean[1];
        new AlertDialog.Builder(activity)
                .setMessage(R.string.general_info_storage_message)
                .setPositiveButton(android.R.string.ok, new DialogClickHandler(requested, activity))
                .setOnDismissListener(new StoragePermissionDismissListener(requested, activity))
                .show();
    }
}
