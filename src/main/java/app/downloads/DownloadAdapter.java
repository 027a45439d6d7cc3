/*
 * Binds a list of SavedPost records to RecyclerView rows in one of two layouts, chosen by
 * viewMode. Each bind loads the post image and profile picture through Glide. It then sets the row
 * click listener, type icon and texts from post.type, shows the more-options button only when a
 * listener is set, and toggles the selected overlay from the shared SelectionTracker. The owner
 * sets items, viewMode, listener and selectionTracker directly and must notify the adapter after
 * changing items or viewMode.
 */
package app.downloads;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.MediaStoreHelper;
import app.listeners.ActionClickListener;
import app.listeners.DialogActionListener2;
import app.listeners.MultiActionClickListener;
import app.model.SavedPost;

import com.syvatro.quista.R;

import androidx.recyclerview.selection.SelectionTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class DownloadAdapter extends RecyclerView.Adapter {

    /**
     * Context passed to every Glide request made while binding.
     */
    public Context context;
    /**
     * Rows in display order: adapter position i binds items.get(i), and DownloadKeyTracker
     * resolves keys against this same list.
     */
    public List<SavedPost> items = new ArrayList<>();
    /**
     * Assigned by the owner after the tracker is built. While it is null, no row shows the
     * selected overlay.
     */
    public SelectionTracker<String> selectionTracker;
    /**
     * Returned as the view type for every row. 2 inflates the detailed layout and any other value
     * inflates the compact one.
     */
    public int viewMode = 1;
    /**
     * Only its nullness is read: when it is non-null, every row shows the more-options button.
     */
    public MoreOptionsListener listener;

    public DownloadAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Since getItemViewType returns viewMode for all positions, every row shares one layout at
        // a time.
        if (viewType == 2)
            return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_post_detailed_item, parent, false));
        else
            return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_post_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
        // From API 29 the image is loaded by content URI: the stored mediaStoreUri if there is
        // one, otherwise a URI that MediaStoreHelper looks up from fullPath. Older versions load
        // fullPath directly. Every request caches all resources on disk.
        SavedPost post = items.get(position);

        ((RequestBuilder<?>)
                (Build.VERSION.SDK_INT >= 29
                        ? post.mediaStoreUri != null
                        ? Glide.with(context).load(Uri.parse(post.mediaStoreUri))
                        : Glide.with(context).load(MediaStoreHelper.findMediaUri(new File(post.fullPath), context))
                        : Glide.with(context).load(post.fullPath))
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(viewHolder.postImage);
        // Both branches set visibility and the click listener, so a recycled holder never keeps
        // the previous post's button state.
        if (listener != null) {
            viewHolder.moreButton.setVisibility(View.VISIBLE);
            viewHolder.moreButton.setOnClickListener(new MultiActionClickListener(this, viewHolder, post));
        }
        else {
            viewHolder.moreButton.setVisibility(View.GONE);
            viewHolder.moreButton.setOnClickListener(null);
        }

        Glide.with(context).load(post.profilePictureUrl).into(viewHolder.profileImage);

        if (selectionTracker != null) {
            selectionTracker.isSelected(post.id);
        }

        // Types 2, 6, 9 and 12 get the image icon and 3 the album icon, all opening
        // DialogActionListener2. Types 4, 7 and 10 get the video icon with ActionClickListener. A
        // type that matches no case leaves the click listener, icon and texts as an earlier bind
        // set them.
        switch (post.type) {
            case 2:
            case 6:
            case 9:
            case 12:
                viewHolder.itemView.setOnClickListener(new DialogActionListener2(this, post));
                viewHolder.typeIcon.setImageResource(R.drawable.ic_image_post_type);
                viewHolder.usernameText.setText(post.username);
                viewHolder.captionText.setText(post.caption);
                break;
            case 4:
            case 7:
            case 10:
                viewHolder.itemView.setOnClickListener(new ActionClickListener(this, post));
                viewHolder.typeIcon.setImageResource(R.drawable.ic_video_post_type);
                viewHolder.usernameText.setText(post.username);
                viewHolder.captionText.setText(post.caption);
                break;
            case 3:
                viewHolder.itemView.setOnClickListener(new DialogActionListener2(this, post));
                viewHolder.typeIcon.setImageResource(R.drawable.ic_album_post_type);
                viewHolder.usernameText.setText(post.username);
                viewHolder.captionText.setText(post.caption);
                break;
        }

        // The overlay shows only while a selection exists and holds post.id. Otherwise it is hidden so
        // recycled rows drop it.
        if (selectionTracker != null && selectionTracker.hasSelection()) viewHolder.selectedOverlay.setVisibility(selectionTracker.isSelected(post.id) ?View.VISIBLE : View.GONE);
        else viewHolder.selectedOverlay.setVisibility(View.GONE);
    }

    /**
     * When viewMode changes and notifyDataSetChanged follows, every row is rebuilt with the other
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return viewMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Declares no methods. DownloadFragment implements it only so it can be assigned to listener.
     */
    public interface MoreOptionsListener {

    }

    /**
     * An inner class rather than static, so getOwnerAdapter can return the enclosing adapter that
     * DownloadItemDetails reads items from.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView profileImage, postImage, typeIcon;
        public TextView usernameText, captionText;
        public ImageButton moreButton;
        public View selectedOverlay;

        /**
         * Both row layouts must contain these ids, otherwise the matching field is null and
         * binding it fails.
         */
        public DownloadViewHolder(View v) {
            super(v);
            profileImage = v.findViewById(R.id.downloaded_post_profile_image);
            postImage = v.findViewById(R.id.downloaded_post_image);
            usernameText = v.findViewById(R.id.downloaded_post_username);
            captionText = v.findViewById(R.id.downloaded_post_caption);
            typeIcon = v.findViewById(R.id.downloaded_post_type_icon);
            moreButton = v.findViewById(R.id.btn_more_options);
            selectedOverlay = v.findViewById(R.id.download_task_selected_view);
        }

        // The adapter this holder belongs to
        DownloadAdapter getOwnerAdapter() {
            return DownloadAdapter.this;
        }
    }
}
