/*
 * Runs a small UI action picked by kind. Kinds 0 and 3 both show the "already added" toast. Kind 1
 * and every other unlisted kind publish the manager's current queue size to its observer. Kind 2
 * shows the failed-download toast.
 */
package app.core;

import android.widget.Toast;

import com.syvatro.quista.R;

public final class UiRunnable implements Runnable {
    public final DownloadManager owner;
    public final int kind;

    public UiRunnable(DownloadManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Toast.makeText(owner.context.getApplicationContext(), R.string.url_added_already_message, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                // Reads the queue size at run time, not when the runnable was created.
                owner.observer.getQueueSize().setValue(owner.queue.size());
                return;
            case 2:
                // The failure toast appears only while the shared settingsChanged flag is false.
                // Otherwise kind 2 does nothing.
                if (!SettingsManager.getInstance(owner.context).settingsChanged) {
                    Toast.makeText(owner.context, R.string.toast_failed_download_url_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 3:
                Toast.makeText(owner.context.getApplicationContext(), R.string.url_added_already_message, Toast.LENGTH_SHORT).show();
                return;
            default:
                owner.observer.getQueueSize().setValue(owner.queue.size());
                return;
        }
    }
}
