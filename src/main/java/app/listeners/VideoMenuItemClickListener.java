/*
 * Handles the caption popup menu in VideoActivity by copying, through MediaShareHelper, the saved
 * post's full caption, the caption without hashtags, or only the hashtags.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.core.MediaShareHelper;

import com.syvatro.quista.R;
import com.syvatro.quista.VideoActivity;

import java.util.Objects;

public final class VideoMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final VideoActivity activity;

    public VideoMenuItemClickListener(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        VideoActivity videoActivity = this.activity;
        int i = VideoActivity.INITIAL_VALUE;
        Objects.requireNonNull(videoActivity);
        int itemId = menuItem.getItemId();
        // Returns true for the three copy items so the menu treats the click as handled; any other
        // id returns false and copies nothing.
        if (itemId == R.id.copy_all) {
            // The caption is read from savedPost on each click, so the copy uses whatever post the
            // activity holds at that moment.
            MediaShareHelper.copyCaption(videoActivity.savedPost.caption, videoActivity);
        } else if (itemId == R.id.copy_caption_only) {
            MediaShareHelper.copyCaption(MediaShareHelper.removeHashtags(videoActivity.savedPost.caption), videoActivity);
        } else if (itemId != R.id.copy_hahstags_only) {
            return false;
        } else {
            MediaShareHelper.copyCaption(MediaShareHelper.extractHashtags(videoActivity.savedPost.caption), videoActivity);
        }
        return true;
    }
}
