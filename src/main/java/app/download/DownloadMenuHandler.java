/*
 * Serves the home screen both as a LiveData observer and as the popup-menu click handler for the
 * running download. Each change to the observed list toggles the card and, when the list has
 * items, posts a TaskRunnable to fill it. Clicks on cancel and pause/resume read the
 * DownloadManager's current task and listener and post the matching runnable to the main looper.
 * Cancel falls back to a direct cancel when no listener is set.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Observer;

import app.callback.DownloadCallback;
import app.core.DownloadManager;
import app.core.StatusRunnable;
import app.model.DownloadTask;
import app.task.ActionRunnable;
import app.task.TaskRunnable;

import com.syvatro.quista.R;

import java.util.List;

public final class DownloadMenuHandler implements Observer<List>, PopupMenu.OnMenuItemClickListener {
    public final HomeFragment fragment;

    // Constructor; mode is not used
    public DownloadMenuHandler(HomeFragment fragment, int mode) {
        this.fragment = fragment;
    }

    // Implementation for LiveData Observer
    @Override
    public void onChanged(List items) {
        HomeFragment f = fragment;
        // An empty list only hides the card; a non-empty one shows it and hands the same list to
        // TaskRunnable on the main looper.
        if (items.isEmpty()) {
            f.frequentUsersCardView.setVisibility(View.GONE);
        } else {
            f.frequentUsersCardView.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(f, items));
        }
    }

    // Implementation for OnMenuItemClickListener
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        HomeFragment f = fragment;
        final int itemId = item.getItemId();
        if(itemId == R.id.action_cancel_download) {
            // 1. Cancel Download
            final DownloadManager downloadManager = f.downloadManager;
            final DownloadTask task = downloadManager.currentTask;
            DownloadCallback listener = downloadManager.listener;
            if (listener != null) {
                // A non-null listener must be a DownloadTaskRunner, because the cast throws for
                // any other DownloadCallback; the runner then handles the cancel with action code
                // 0.
                DownloadTaskRunner runner = (DownloadTaskRunner) listener;
                new Handler(Looper.getMainLooper()).post(new RunnerTaskAction(runner, task, 0));
            } else {downloadManager.cancel();}
            return true;

        } else if(itemId == R.id.action_pause_resume_download) {
            // 2. Pause/Resume Download
            DownloadManager downloadManager = f.downloadManager;
            // The paused flag picks the branch: when it is set, StatusRunnable with code 0 resumes
            // the current task. Otherwise a pause is posted only when a listener exists, and
            // without one the click changes nothing but is still reported as handled.
            if (downloadManager.paused) {
                // Resume
                DownloadTask task = downloadManager.currentTask;
                new Handler(Looper.getMainLooper()).post(new StatusRunnable(downloadManager, task, 0));
            } else {
                // Pause
                DownloadTask task = downloadManager.currentTask;
                DownloadCallback listener = downloadManager.listener;
                if (listener != null) {
                    DownloadTaskRunner runner = (DownloadTaskRunner) listener;
                    new Handler(Looper.getMainLooper()).post(new ActionRunnable(runner, task));
                }
            }
            return true;
        } else {
            // Returning false leaves any other menu item to other handlers.
            return false;
        }
    }

}
