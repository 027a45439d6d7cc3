/*
 * Dialog click listener that looks up the post at the stored position in ViewPostActivity's list
 * and runs a PostActionTask for it on BackgroundExecutor's executor.
 */
package app.listeners;

import android.content.DialogInterface;

import app.core.BackgroundExecutor;
import app.model.SavedPost;
import app.posts.PostActionTask;

import com.syvatro.quista.ViewPostActivity;

public final class ViewPostDownloadClickListener implements DialogInterface.OnClickListener {
    public final ViewPostActivity activity;
    public final int position;

    public ViewPostDownloadClickListener(ViewPostActivity viewPostActivity, int i) {
        this.activity = viewPostActivity;
        this.position = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ViewPostActivity viewPostActivity = this.activity;
        int position = this.position;
        // The position is captured when the dialog is built, so it must still be a valid index
        // into posts when clicked, or get throws.
        SavedPost savedPost = viewPostActivity.posts.get(position);
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.getInstance();
        PostActionTask task = new PostActionTask(viewPostActivity, savedPost, position);
        backgroundExecutor.executor.execute(task);
    }
}
