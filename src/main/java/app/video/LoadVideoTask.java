/*
 * Looks up the post in the background, then wires it into the video screen on the main thread,
 * where the player and the screen's fields are touched.
 */
package app.video;

import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer2.MediaItem;
import com.syvatro.quista.R;
import com.syvatro.quista.VideoActivity;

import java.io.File;

import app.model.SavedPost;

/**
 * Runs off the main thread: loads the saved video post by id, then, on the main thread, hands its
 * file to the player and hides the progress bar. A post that is gone closes the screen.
 */
public final class LoadVideoTask implements Runnable {
    public final VideoActivity activity;
    public final ProgressBar progressBar;
    public final String postId;

    public LoadVideoTask(VideoActivity activity, ProgressBar progressBar, String postId) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.postId = postId;
    }

    @Override
    public void run() {
        // A null postId skips the lookup and ends the same way as a missing post: a toast, then
        // finish.
        final SavedPost post = postId == null ? null : activity.viewModel.getPost(postId);
        activity.runOnUiThread(() -> {
            if (post == null) {
                Toast.makeText(activity.getApplicationContext(), R.string.error_open_post, Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            // savedPost is the post that DeleteVideoTask deletes later.
            activity.savedPost = post;
            activity.videoFile = new File(post.fullPath);
            // A stored MediaStore URI is preferred; without one, the file path becomes a file URI.
            activity.videoUri = post.mediaStoreUri != null ? Uri.parse(post.mediaStoreUri) : Uri.fromFile(activity.videoFile);
            // With no player yet, only the fields are set, and the progress bar is hidden either
            // way. The media item must be set before prepare loads it.
            if (activity.player != null) {
                activity.player.setMediaItem(MediaItem.fromUri(activity.videoUri));
                activity.player.prepare();
                activity.player.h(true);
            }
            progressBar.setVisibility(View.GONE);
        });
    }
}
