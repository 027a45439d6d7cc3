package app.dialog.action;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.syvatro.quista.ui.GeneralInfoActivity;

import java.util.List;

import app.model.DownloadEntry;

import app.download.HomeFragment;

import androidx.core.app.ActivityCompat;

/**
 * Click handler for dialogs: storage permission prompts and queuing of download entries.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick: 0 and 2 are storage prompts from the two constructors, 1
     * queues downloads.
     */
    public final int kind;
    public final Object target; // Activity or Fragment
    public final Object data;   // boolean[] or List<DownloadEntry>

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                GeneralInfoActivity activity = (GeneralInfoActivity) target;
                boolean[] requested = (boolean[]) data;
                // Set before the prompt so a StoragePermissionDismissListener sharing this array
                // does not repeat the call when the dialog closes.
                requested[0] = true;
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 321);
                break;
            }
            // Changes the caller's list, because the first state 1 entry is removed from it.
            case 1: {
                // The first entry in state 1 (it was started) is queued ahead of all the others.
                HomeFragment fragment = (HomeFragment) target;
                List<DownloadEntry> entries = (List<DownloadEntry>) data;
                for (DownloadEntry entry : entries) {
                    if (entry.state == 1) {
                        fragment.downloadManager.enqueue(
                                fragment.downloadManager.createTask(entry.url, fragment));
                        // Leaving the loop right after remove means the iterator is never used on
                        // the changed list. Only the first state 1 entry is taken.
                        entries.remove(entry);
                        break;
                    }
                }
                // An empty list queues nothing. With no state 1 entry, everything is queued in list
                // order.
                for (DownloadEntry entry : entries) {
                    fragment.downloadManager.enqueue(
                            fragment.downloadManager.createTask(entry.url, fragment));
                }
                break;
            }
            default: {
                boolean[] requested = (boolean[]) data;
                Activity activity = (Activity) target;
                // Same handoff as kind 0: the flag is set first so the dismiss listener stays
                // silent.
                requested[0] = true;
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 321);
                break;
            }
        }
    }

    public DialogClickHandler(GeneralInfoActivity activity, boolean[] requested) {
        this.kind = 0;
        this.target = activity;
        this.data = requested;
    }

    public DialogClickHandler(boolean[] requested, Activity activity) {
        this.kind = 2;
        this.data = requested;
        this.target = activity;
    }

    public DialogClickHandler(HomeFragment fragment, List<DownloadEntry> entries) {
        this.kind = 1;
        this.target = fragment;
        this.data = entries;
    }
}
