/*
 * Background query plus main-thread publish for ViewPostActivity, keyed by the activity's postId.
 */
package app.posts;

import java.util.List;

import app.model.SavedPost;

import com.syvatro.quista.ViewPostActivity;

/**
 * Runs off the main thread: loads the viewer's post and its carousel children, then shows them on
 * the main thread with the position label at the first one.
 */
public final class LoadPostTask implements Runnable {
    public final ViewPostActivity activity;

    public LoadPostTask(ViewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final List<SavedPost> posts = activity.viewModel.repository.downloadTaskDao
                .getWithChildren(activity.postId);
        activity.runOnUiThread(() -> {
            // activity.posts and the adapter's items are set to the same list object, so a later
            // remove through either one changes both.
            activity.posts = posts;
            activity.adapter.items = posts;
            activity.adapter.notifyDataSetChanged();
            // An empty result passes -1 to the label. Otherwise 0 marks the first item; for
            // example, 3 posts give 0.
            activity.updateCountLabel(posts.isEmpty() ? -1 : 0);
        });
    }
}
