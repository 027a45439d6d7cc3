/*
 * One Runnable type with behaviour picked by kind: either the consumer loop or a hand-off to a
 * UiRunnable. The loop shares the manager's stopped, paused, executor, queue and currentTask
 * fields with other threads. It routes each task by its class to the matching download method and
 * records the outcome in state and errorCode before finishTask.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.error.DownloadException;
import app.model.AvatarDownloadTask;
import app.model.DownloadTask;
import app.model.MediaDownloadTask;
import app.model.PostDownloadTask;
import app.model.StoryDownloadTask;

/**
 * Kind 1 is the queue consumer that runs on the manager's executor. Kinds 0 and 4 push the queue
 * size to the observer and kind 3 shows the failure toast; those run on the main thread.
 */
public final class DispatchRunnable implements Runnable {
    public final DownloadManager owner;
    public final int kind;

    public DispatchRunnable(DownloadManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Every kind other than 1 and 3, such as 0 and 4, lands in the default branch and runs
        // UiRunnable kind 1.
        switch (this.kind) {
            case 1:
                consume();
                return;
            case 3:
                new UiRunnable(this.owner, 2).run();
                return;
            default:
                new UiRunnable(this.owner, 1).run();
                return;
        }
    }

    /**
     * Runs until the manager stops, its executor is replaced or the thread is interrupted; an
     * interrupt during the pause wait or the poll simply ends the loop.
     */
    private void consume() {
        DownloadManager manager = this.owner;
        // A loop ends when the manager stops or gets a new executor, so destroy followed by
        // restartExecutor never leaves two loops on one queue.
        ExecutorService own = manager.executor;
        while (!manager.stopped && manager.executor == own) {
            DownloadTask task;
            try {
                synchronized (manager.lock) {
                    // While paused, the thread sleeps on manager.lock, so resuming needs a notify
                    // on that same lock; paused is checked again after every wakeup.
                    while (manager.paused) {
                        manager.lock.wait();
                    }
                }
                // The queue is read again on every pass: moveCurrentToFront replaces it.
                task = manager.queue.poll(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            // The 200 ms poll timeout makes an empty queue return null here. Going round again
            // lets the loop notice a stop, pause or new executor within about that time.
            if (task == null) {
                continue;
            }

            // Set before the download runs, so both the main-thread update posted below and a
            // later pause find this task.
            manager.currentTask = task;
            if (manager.observer != null) {
                new Handler(Looper.getMainLooper()).post(new UiRunnable(manager, 1));
            }

            try {
                if (task instanceof AvatarDownloadTask) {
                    manager.downloadProfilePicture((AvatarDownloadTask) task);
                } else if (task instanceof PostDownloadTask) {
                    manager.downloadPost((PostDownloadTask) task);
                } else if (task instanceof StoryDownloadTask) {
                    manager.downloadStory((StoryDownloadTask) task);
                } else if (task instanceof MediaDownloadTask) {
                    manager.downloadHighlights((MediaDownloadTask) task);
                }
            } catch (DownloadException e) {
                // Code 6 is a pause: state 5 keeps the row and the temp file for the resume.
                task.errorCode = e.code;
                task.state = e.code == 6 ? 5 : 3;
                manager.finishTask(task);
            } catch (JSONException e) {
                // A JSON failure goes to handleError together with the response stored on the
                // task, instead of being given a state here.
                manager.handleError(task, e, task.response);
            } catch (Exception e) {
                e.printStackTrace();
                task.state = 3;
                task.errorCode = 7;
                manager.finishTask(task);
            }

            // A paused task stays current so that resuming puts it back at the front.
            if (!manager.paused) {
                manager.currentTask = null;
            }
        }
    }
}
