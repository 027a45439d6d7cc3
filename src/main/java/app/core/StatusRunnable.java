/*
 * Runs one of two status jobs for a download task, chosen by kind. Kind 0 marks the task with
 * state 1 and asks the manager to move the current task to the front. Any other kind saves the
 * task's url, type and current state as an unfinished-task row.
 */
package app.core;

import app.model.DownloadEntry;
import app.model.DownloadTask;
import com.syvatro.quista.database.AppDatabase;

import java.util.Objects;

public final class StatusRunnable implements Runnable {
    public final DownloadManager owner;
    public final DownloadTask task;
    public final int kind;

    public StatusRunnable(DownloadManager owner, DownloadTask task, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DownloadManager manager = this.owner;
                DownloadTask task = this.task;
                // Fails fast with NullPointerException when there is no owner, even if the task is
                // null.
                Objects.requireNonNull(manager);
                if (task != null) {
                    try {
                        // The state is set before reordering, so it stays 1 even if
                        // moveCurrentToFront throws. That exception is only printed.
                        task.state = 1;
                        manager.moveCurrentToFront();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            default:
                DownloadManager manager2 = this.owner;
                DownloadTask task2 = this.task;
                // Unlike kind 0, this path has no null check, so a null task throws here.
                AppDatabase.getInstance(manager2.context).unfinishedTaskDao().insert(new DownloadEntry(task2.url, task2.type, task2.state, false));
                return;
        }
    }
}
