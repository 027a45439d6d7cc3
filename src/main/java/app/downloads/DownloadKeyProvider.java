package app.downloads;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.selection.ItemDetailsLookup;

/**
 * Finds the selection details of the downloaded post row under a touch event.
 */
public class DownloadKeyProvider extends ItemDetailsLookup<String> {
    public RecyclerView recyclerView;

    /**
     * @param recyclerView that will be tracked.
     */
    public DownloadKeyProvider(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public ItemDetails<String> getItemDetails(MotionEvent e) {
        // Returns null when no child lies under the touch point, for example in empty space below
        // the last row.
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view != null) {
            DownloadAdapter.DownloadViewHolder holder =
                    (DownloadAdapter.DownloadViewHolder) recyclerView.getChildViewHolder(view);
            return new DownloadItemDetails(holder);
        }

        return null;
    }
}
