/*
 * Posted to the main looper with the unfinished downloads, it either re-enqueues them at once or
 * asks the user through a dialog that cannot be cancelled. Downloads resume at once when the
 * auto-resume flag is set or SettingsManager reports settingsChanged. Otherwise the dialog's
 * buttons hand the list to DialogClickHandler or act through DialogActionListener. The
 * settingsChanged flag is cleared at the end in every case.
 */
package app.download;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.syvatro.quista.R;

import java.util.List;

import app.core.DownloadManager;
import app.core.SettingsManager;
import app.dialog.action.DialogClickHandler;
import app.listeners.DialogActionListener;
import app.model.DownloadEntry;

public final class UncompletedDownloadDialog implements Runnable {
    public final HomeFragment f;
    public final boolean autoResume;
    public final List<DownloadEntry> downloads;

    public UncompletedDownloadDialog(HomeFragment f, boolean autoResume, List<DownloadEntry> downloads) {
        this.f = f;
        this.autoResume = autoResume;
        this.downloads = downloads;
    }

    @Override
    public final void run() {
        final HomeFragment f = this.f;
        final boolean autoResume = this.autoResume;
        final List<DownloadEntry> downloads = this.downloads;

        final boolean shouldResume = SettingsManager.getInstance(f.context).settingsChanged || autoResume;

        if (shouldResume) {
            // Moves the first entry in state 1 to the front of the queue: for A(0), B(1), C(0), B
            // is enqueued and removed from the list, and then A and C follow in the next loop.
            for (DownloadEntry entry : downloads) {
                if (entry.state == 1) {
                    DownloadManager dm = f.downloadManager;
                    dm.enqueue(dm.createTask(entry.url, f));
                    downloads.remove(entry);
                    // Breaking right after remove stops the iteration before the changed list is
                    // walked further, and it also means only one state-1 entry is moved ahead.
                    break;
                }
            }
            for (DownloadEntry entry : downloads) {
                DownloadManager dm = f.downloadManager;
                dm.enqueue(dm.createTask(entry.url, f));
            }
        } else {
            // Build and show dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(f.context);
            builder.setTitle(R.string.uncompleted_download_dialog_title);
            builder.setMessage(R.string.uncompleted_download_dialog_message);
            builder.setPositiveButton(R.string.uncompleted_download_dialog_positive_btn, new DialogClickHandler(f, downloads))
                    .setNegativeButton(R.string.uncompleted_download_dialog_negative_btn, new DialogActionListener(f));
            Dialog dialog = builder.create();

            // Touching outside and pressing back are both disabled, so the dialog closes only
            // through one of its two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // Replaces the window background with dialog_default_bg, resolved against the
            // context's theme.
            dialog.getWindow().setBackgroundDrawable(f.getResources().getDrawable(R.drawable.dialog_default_bg, f.context.getTheme()));
        }

        // Clearing the flag makes later runs depend on the auto-resume preference alone until the
        // settings change again.
        if (SettingsManager.getInstance(f.context).settingsChanged) {SettingsManager.getInstance(f.context).settingsChanged = false;}
    }
}
