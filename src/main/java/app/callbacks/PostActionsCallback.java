/*
 * Maps the three copy items of a saved post's popup menu to MediaShareHelper.copyCaption. Each
 * item passes either the raw caption or the text MediaShareHelper derives from it, and all of them
 * copy through the fragment's context.
 */
package app.callbacks;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.core.MediaShareHelper;
import app.downloads.DownloadFragment;
import app.model.SavedPost;

import com.syvatro.quista.R;

/**
 * The saved-post options menu of a Downloads row: copies the whole caption, the caption without
 * its hashtags, or only the hashtags.
 */
public final class PostActionsCallback implements PopupMenu.OnMenuItemClickListener {
    public final DownloadFragment fragment;
    public final SavedPost post;

    public PostActionsCallback(DownloadFragment fragment, SavedPost post) {
        this.fragment = fragment;
        this.post = post;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.saved_post_copy_all_option) {
            MediaShareHelper.copyCaption(post.caption, fragment.context);
        } else if (itemId == R.id.saved_post_copy_caption_option) {
            MediaShareHelper.copyCaption(MediaShareHelper.removeHashtags(post.caption), fragment.context);
        } else if (itemId == R.id.saved_post_copy_tags_option) {
            MediaShareHelper.copyCaption(MediaShareHelper.extractHashtags(post.caption), fragment.context);
        } else {
            return false;
        }
        return true;
    }
}
