/*
 * Binds SavedPost records to gallery cells, each an image with a dimmed background and play button
 * that only video types show. All cells share one layout. The item list starts empty, and the
 * owner fills it and must notify the adapter afterwards.
 */
package app.downloads;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.DialogActionListener2;
import app.model.SavedPost;

import com.syvatro.quista.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.core.MediaStoreHelper;

/**
 * Shows the images of a saved gallery post.
 */
public class SavedPostAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Never null: it is created empty in the constructor. Position i binds items.get(i).
     */
    public List<SavedPost> items;

    public SavedPostAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every cell inflates the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_post_gallary_item, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        GalleryViewHolder holder = (GalleryViewHolder) viewHolder;
        // From API 29 the image comes from mediaStoreUri, or from a URI that MediaStoreHelper
        // finds for fullPath. Before that, the file at fullPath is loaded as a bitmap. Both
        // requests cache all resources on disk.
        SavedPost post = items.get(position);

        ((RequestBuilder<?>)
                (Build.VERSION.SDK_INT >= 29
                        ? post.mediaStoreUri != null
                            ? Glide.with(context).load(post.mediaStoreUri)
                            : Glide.with(context).load(MediaStoreHelper.findMediaUri(new File(post.fullPath), context))
                        : Glide.with(context)
                        .asBitmap()
                        .load(Uri.fromFile(new File(post.fullPath))))
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.imageView);

        // This switches on type. Values 4, 7, 10 and 11 get the dimmed background
        // and a play button. Every other value hides both, so recycled holders do not keep them.
        switch (post.type) {
            case 4:
            case 7:
            case 10:
            case 11:
                holder.dimmedBackground.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.VISIBLE);
                // The click listener is set only on this branch. The default branch hides the
                // button, so a stale listener cannot be tapped.
                holder.playButton.setOnClickListener(new DialogActionListener2(this, post));
                break;
            default:
                holder.playButton.setVisibility(View.GONE);
                holder.dimmedBackground.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static because it needs nothing from the adapter. It only holds the cell's three views.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView, playButton;
        public View dimmedBackground;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.saved_post_image);
            playButton = itemView.findViewById(R.id.video_play_btn);
            dimmedBackground = itemView.findViewById(R.id.saved_post_gallary_dimmed_bg);
        }
    }
}
