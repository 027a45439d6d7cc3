/*
 * Runs one of two jobs for a download task, chosen by kind. Kind 0 stores the task's url, type and
 * state as an unfinished-task row with a false flag. Any other kind schedules a TaskRunnable on
 * the main looper for the same manager and task.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import app.model.DownloadEntry;
import app.model.DownloadTask;
import app.task.TaskRunnable;
import com.syvatro.quista.database.AppDatabase;

public final class RecordRunnable implements Runnable {
    public final DownloadManager owner;
    public final int kind;
    public final DownloadTask task;

    public RecordRunnable(DownloadManager owner, DownloadTask task, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DownloadManager director = this.owner;
                DownloadTask task = this.task;
                // The database insert runs on whichever thread executes this runnable.
                AppDatabase.getInstance(director.context).unfinishedTaskDao().insert(new DownloadEntry(task.url, task.type, task.state, false));
                return;
            default:
                DownloadManager manager = this.owner;
                DownloadTask task2 = this.task;
                // The stopped flag is read here, before posting. If the manager stops after this
                // check, the TaskRunnable is still posted.
                if (!manager.stopped) {
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(manager, task2));
                    return;
                }
                return;
        }
    }
}
