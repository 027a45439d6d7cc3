/*
 * Deletes one viewer item. The slow delete runs on the calling thread, and the list and screen
 * updates are queued to the main thread in a fixed order.
 */
package app.posts;

import app.core.MediaShareHelper;
import app.listeners.PostPageTask;
import app.model.SavedPost;
import app.task.TaskRunnable;

import com.syvatro.quista.ViewPostActivity;

/**
 * Runs off the main thread: deletes the viewer's post at position (file and row; a carousel's
 * remaining children are regrouped under a new parent), then, on the main thread, drops it from
 * the pager, moves the label (closing the viewer when nothing is left) and shows the toast.
 */
public final class PostActionTask implements Runnable {
    public final ViewPostActivity activity;
    public final SavedPost post;
    public final int position;

    public PostActionTask(ViewPostActivity activity, SavedPost post, int position) {
        this.activity = activity;
        this.post = post;
        this.position = position;
    }

    @Override
    public void run() {
        MediaShareHelper.deleteMedia(activity.viewModel, post, activity.getApplicationContext(), true);
        activity.runOnUiThread(() -> {
            // The size is read before the removal, so PostPageTask gets the old count. Deleting
            // position 2 of 3 passes position 2 and total 3, while the list then holds 2.
            int total = activity.posts.size();
            activity.posts.remove(position);
            // Both follow-up tasks run inline on the main thread, after the removal, rather than
            // being posted.
            new PostPageTask(activity, position, total).run();
            new TaskRunnable(activity, post).run();
        });
    }
}
