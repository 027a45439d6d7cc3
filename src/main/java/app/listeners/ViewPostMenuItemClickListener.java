/*
 * Handles the caption popup menu in ViewPostActivity by copying, through MediaShareHelper, the
 * current post's full caption, the caption without hashtags, or the hashtags alone.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.core.MediaShareHelper;

import com.syvatro.quista.R;
import com.syvatro.quista.ViewPostActivity;

import java.util.Objects;

public final class ViewPostMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final ViewPostActivity activity;

    public ViewPostMenuItemClickListener(ViewPostActivity viewPostActivity) {
        this.activity = viewPostActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ViewPostActivity viewPostActivity = this.activity;
        int i = ViewPostActivity.INITIAL_VALUE;
        Objects.requireNonNull(viewPostActivity);
        // getCurrentPost is called inside each branch, so the copy uses the post that is shown
        // when the item is picked.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.copy_all) {
            MediaShareHelper.copyCaption(viewPostActivity.getCurrentPost().caption, viewPostActivity);
        } else if (itemId == R.id.copy_caption_only) {
            MediaShareHelper.copyCaption(MediaShareHelper.removeHashtags(viewPostActivity.getCurrentPost().caption), viewPostActivity);
        } else if (itemId != R.id.copy_hahstags_only) {
            return false;
        } else {
            MediaShareHelper.copyCaption(MediaShareHelper.extractHashtags(viewPostActivity.getCurrentPost().caption), viewPostActivity);
        }
        return true;
    }
}
