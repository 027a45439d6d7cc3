package app.downloads;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import e1.p_2;

/**
 * Finds the selection details of the downloaded post row under a touch event.
 */
public class DownloadKeyProvider extends p_2<String> {
    public RecyclerView recyclerView;

    /**
     * @param recyclerView that will be tracked.
     */
    public DownloadKeyProvider(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public a_2<String> a(MotionEvent e) {
        // Returns null when no child lies under the touch point, for example in empty space below
        // the last row.
        View view = recyclerView.C(e.getX(), e.getY());
        if (view != null) {
            DownloadAdapter.DownloadViewHolder holder =
                    (DownloadAdapter.DownloadViewHolder) recyclerView.K(view);
            return new DownloadItemDetails(holder);
        }

        return null;
    }
}
