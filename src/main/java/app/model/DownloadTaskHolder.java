/*
 * Looks up a download row's views from a root view and clears them on construction. reset,
 * hideContainer and showContainer change views directly, so they belong on the main thread.
 * postLoading and postProgress instead wrap the change in a LoadingLayoutTask or PostPageTask and
 * post it to a Handler on the main looper, so they can be called from a background thread and take
 * effect later.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.syvatro.quista.R;

import app.listeners.PostPageTask;
import app.tasks.LoadingLayoutTask;

public class DownloadTaskHolder {
    public View taskContainer;
    public CircleProgressBar progressBar;
    public ImageView previewImage, profileImage;
    public LinearLayout loadingLayout;
    public TextView usernameView, titleView, savedCountLabel;
    public ImageButton moreOptionsButton;

    public DownloadTaskHolder(View root) {
        taskContainer = root.findViewById(R.id.current_download_task_container);
        progressBar = root.findViewById(R.id.download_task_progressbar);
        previewImage = root.findViewById(R.id.download_task_image);
        savedCountLabel = root.findViewById(R.id.label_count_file_saved);
        titleView = root.findViewById(R.id.download_task_title);
        moreOptionsButton = root.findViewById(R.id.btn_more_options);
        usernameView = root.findViewById(R.id.download__task_username);
        profileImage = root.findViewById(R.id.download_task_profile_image);
        loadingLayout = root.findViewById(R.id.download_task_loading_layout);

        // A new holder starts with empty text and images and the progress bar hidden.
        reset();
    }

    public void reset() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        // This update is queued, so it lands after the direct resets around it.
        postProgress(0, 0);
        savedCountLabel.setVisibility(View.GONE);
        titleView.setText("");
        usernameView.setText("");
        previewImage.setImageDrawable(null);
        profileImage.setImageDrawable(null);
    }

    public void hideContainer() {
        this.taskContainer.setVisibility(View.GONE);
    }

    public void showContainer() {
        this.taskContainer.setVisibility(View.VISIBLE);
    }

    public void postLoading(boolean show) {
        new Handler(Looper.getMainLooper()).post(new LoadingLayoutTask(this, show));

    }

    public void postProgress(int total, int current) {
        // Arguments arrive as (total, current) but PostPageTask receives them as (current, total).
        new Handler(Looper.getMainLooper()).post(new PostPageTask(this, current, total));

    }
}
