/*
 * Dialog click listener that dispatches on the constructor used: kind 0 opens the store listing
 * and sets "CountToNotifyUpdate" to 10, kind 1 asks for the draw-over-other-apps permission when
 * it is missing, and kind 2 gives a download task state 5 and pauses DownloadManager.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.core.DownloadManager;
import app.model.DownloadTask;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.ui.OverlyService;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed by the constructor: 0 main activity, 1 any activity, 2 download task.
     */
    public final int kind;
    public final Object target;

    public DialogClickListener(DownloadTask downloadTask) {
        this.kind = 2;
        this.target = downloadTask;
    }

    public DialogClickListener(MainActivity mainActivity) {
        this.kind = 0;
        this.target = mainActivity;
    }

    public DialogClickListener(Activity activity) {
        this.kind = 1;
        this.target = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                int noOpCode = MainActivity.NO_OP_CODE;
                mainActivity.openStoreListing();
                // The same count DialogActionListener writes, so either button of the update
                // dialog keeps it hidden until MainUpdateTask resets the count to 0.
                mainActivity.prefs.edit().putInt("CountToNotifyUpdate", 10).apply();
                return;
            case 1:
                Activity activity = (Activity) this.target;
                int notificationId = OverlyService.overlayNotificationId;
                // The overlay permission exists only from API 23; below that, or when it is
                // already granted, nothing happens, and the settings result returns to the
                // activity with request code 228.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)) {
                    activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName())), 228);
                    return;
                }
                return;
            default:
                DownloadTask downloadTask = (DownloadTask) this.target;
                if (downloadTask != null) {
                    downloadTask.state = 5;
                    DownloadManager instance = DownloadManager.getInstance();
                    synchronized (instance.lock) {
                        instance.paused = true;
                    }
                    return;
                }
                return;
        }
    }
}
