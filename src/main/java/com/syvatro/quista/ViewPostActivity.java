/*
 * Shows the saved posts of one post id in a horizontal, snapping list and applies copy, delete,
 * open, share and reshare to the post in view. onCreate reads the post type and id from the
 * intent, finishing at once if either is missing, then wires the buttons, the list, the snap
 * helper and the adapter, and loads the posts with LoadPostTask on the background executor.
 * onClick acts on the first completely visible item of posts, while getCurrentPost and
 * updateCountLabel serve the other helpers. A request 584 result that reports a deleted video can
 * switch postId and reloads the list.
 */
package com.syvatro.quista;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvatro.quista.ui.download.SavedPostRecyclerView;

import app.posts.LoadPostTask;

import java.util.List;
import java.util.Locale;

import app.listeners.ViewPostMenuItemClickListener;
import app.listeners.ViewPostDownloadClickListener;
import app.listeners.BaseThemedActivity;

import app.data.DownloadViewModel;

import app.model.SavedPost;

import app.downloads.SavedPostAdapter;

import app.core.BackgroundExecutor;
import app.core.MediaShareHelper;
import app.core.PostSnapHelper;
import app.task.RemoteConfigListener;

public class ViewPostActivity extends BaseThemedActivity implements View.OnClickListener {
    public static final int INITIAL_VALUE = 0;
    public TextView postsCountLabel;

    public ImageButton copyCaptionButton;
    public ImageButton deleteButton;
    public ImageButton launchButton;
    public ImageButton shareButton;
    public ImageButton reshareButton;
    public ImageButton backButton;

    public LinearLayoutManager layoutManager;
    public PopupMenu copyOptionsMenu;

    /**
     * 0 is the intent default and counts as missing in onCreate.
     */
    public int postType;
    public String postId;

    /**
     * Null or empty until loaded; onClick indexes it by the adapter position of the visible item.
     */
    public List<SavedPost> posts;

    public SavedPostRecyclerView recyclerView;
    public SavedPostAdapter adapter;
    public DownloadViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_view_post);
        Intent intent = getIntent();
        postType = intent.getIntExtra("com.syvatro.quista.postType", 0);
        postId = intent.getStringExtra("com.syvatro.quista.postId");

        // A missing type or id shows a toast and finishes before any view is wired, so the other
        // handlers never run with unset fields.
        if (postType == 0 || postId == null) {
            Toast.makeText(getApplicationContext(), R.string.error_open_post, Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }

        viewModel = new ViewModelProvider(this).get(DownloadViewModel.class);
        recyclerView = findViewById(R.id.saved_posts_recyclerview);
        copyCaptionButton = findViewById(R.id.saved_post_copy_caption_btn);
        copyOptionsMenu = new PopupMenu(this, copyCaptionButton);
        copyOptionsMenu.inflate(R.menu.copy_options_menu);
        copyOptionsMenu.setOnMenuItemClickListener(new ViewPostMenuItemClickListener(this));
        deleteButton = findViewById(R.id.saved_post_delete_btn);
        launchButton = findViewById(R.id.saved_post_launch_btn);
        shareButton = findViewById(R.id.saved_post_share_btn);
        reshareButton = findViewById(R.id.saved_post_reshare_btn);
        backButton = findViewById(R.id.view_post_activity_back_btn);
        postsCountLabel = findViewById(R.id.posts_count_label);

        copyCaptionButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        launchButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reshareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Horizontal and not reversed, so position 0 sits at the start edge.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        PostSnapHelper snapHelper = new PostSnapHelper();
        // The snap helper is attached first and then given a RemoteConfigListener built on this
        // activity.
        snapHelper.attachToRecyclerView(recyclerView);
        snapHelper.listener = new RemoteConfigListener(this);

        adapter = new SavedPostAdapter(this);
        recyclerView.setAdapter(adapter);

        // LoadPostTask gets only this activity; reloads after a deletion go through the same path.
        BackgroundExecutor.getInstance().executor
                .execute(new LoadPostTask(this));

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("type", String.valueOf(postType));
        FirebaseAnalytics
                .getInstance(this)
                .logEvent("view_post_event", analyticsBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 584 that end with RESULT_OK and carry data are handled;
        // anything else leaves the list as it is.
        if (requestCode == 584 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean isVideoDeleted = data.getBooleanExtra("com.syvatro.quista.VideoActivity.isVideoDeleted", false);
                String newSidecarParent = data.getStringExtra("com.syvatro.quista.VideoActivity.newSidecarParent");

                if (isVideoDeleted) {
                    // The marker "NOT_CHANGED" keeps the current postId; any other value replaces
                    // it before the reload.
                    postId = newSidecarParent.equals("NOT_CHANGED") ? postId : newSidecarParent;

                    BackgroundExecutor.getInstance().executor
                            .execute(new LoadPostTask(this));
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // There is nothing to act on until the posts have loaded; the back button still works.
        if ((posts == null || posts.isEmpty()) && id != R.id.view_post_activity_back_btn) return;

        // Position of the first completely visible post
        View topView = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());

        // Stays -1 when no post is fully visible, for example midway through a swipe. The click is
        // then ignored, except for the back button.
        int currentListItem = -1;
        // getPosition gives the adapter position of that view, the index used into posts.
        if (topView != null) currentListItem = layoutManager.getPosition(topView);
        if (currentListItem == -1 && id != R.id.view_post_activity_back_btn) return;

        if (id == R.id.view_post_activity_back_btn) {
            onBackPressed();
        } else if (id == R.id.saved_post_copy_caption_btn) {
            copyOptionsMenu.show();
        } else if (id == R.id.saved_post_delete_btn) {
            if (currentListItem >= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.delete_confirmation_dialog_message);
                builder.setPositiveButton(
                                R.string.delete_confirmation_dialog_positive_btn_title,
                                new ViewPostDownloadClickListener(this, currentListItem)
                        )
                        .setNegativeButton(R.string.delete_confirmation_dialog_negative_btn_title, null);
                Dialog dialog = builder.create();
                dialog.show();

                Window window = dialog.getWindow();
                window.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.dialog_default_bg, getTheme()));
            }
        } else if (id == R.id.saved_post_launch_btn) {
            if (currentListItem >= 0) {
                MediaShareHelper.openInInstagram(
                        posts.get(currentListItem).postUrl,
                        this
                );
            }
        } else if (id == R.id.saved_post_reshare_btn) {
            if (currentListItem >= 0) {
                MediaShareHelper.shareToInstagram(posts.get(currentListItem), this);
            }
        } else if (id == R.id.saved_post_share_btn) {
            if (currentListItem >= 0) {
                MediaShareHelper.shareChooser(posts.get(currentListItem), this);
            }
        }
    }

    /**
     * posts is indexed with no range check, so the first visible position must lie inside
     * posts.
     */
    public final SavedPost getCurrentPost() {
        // Unlike onClick, this takes the first item that is even partly visible, so during a swipe
        // it can return a post that is only partly on screen.
        int currentVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        return posts.get(currentVisiblePosition);
    }

    public final void updateCountLabel(final int position) {
        // Negative positions, such as RecyclerView's -1 for no position, leave the label
        // unchanged.
        if (position < 0) return;

        // The label is 1-based: position 2 with five posts shows "3/5", using digits of the
        // default locale.
        postsCountLabel.setText(String.format(
                Locale.getDefault(),
                "%d/%d",
                position + 1,
                posts.size())
        );
    }

}
