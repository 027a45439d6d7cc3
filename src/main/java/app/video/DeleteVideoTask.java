/*
 * Background delete for the video screen that reports back through the activity result.
 */
package app.video;

import android.app.Activity;
import android.content.Intent;

import app.core.MediaShareHelper;
import app.model.SavedPost;

import com.syvatro.quista.VideoActivity;

/**
 * Runs off the main thread once a delete is confirmed in VideoActivity: deletes the video's file
 * and row (a carousel's remaining children are regrouped under a new parent), then returns the
 * result ViewPostActivity reads (deleted, and the new parent id or "NOT_CHANGED") and closes.
 */
public final class DeleteVideoTask implements Runnable {
    public final VideoActivity activity;

    public DeleteVideoTask(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SavedPost post = activity.savedPost;
        // The id is taken before the delete because deleteMedia may rewrite post.id. If it becomes
        // B, the extra carries B; an unchanged id sends NOT_CHANGED.
        String oldId = post.id;
        MediaShareHelper.deleteMedia(activity.viewModel, post, activity.getApplicationContext(), true);
        final String newParent = oldId.equals(post.id) ? "NOT_CHANGED" : post.id;
        activity.runOnUiThread(() -> {
            Intent data = new Intent();
            data.putExtra("com.syvatro.quista.VideoActivity.isVideoDeleted", true);
            data.putExtra("com.syvatro.quista.VideoActivity.newSidecarParent", newParent);
            // The result is set before finish so that it reaches the caller.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        });
    }
}
