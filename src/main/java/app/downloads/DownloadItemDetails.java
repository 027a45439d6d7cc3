package app.downloads;

import androidx.recyclerview.selection.ItemDetailsLookup;

/**
 * Selection details of a downloaded post row: its adapter position and the post id as key.
 */
public class DownloadItemDetails extends ItemDetailsLookup.ItemDetails<String> {

    public final DownloadAdapter.DownloadViewHolder holder;

    public DownloadItemDetails(DownloadAdapter.DownloadViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public int getPosition() {
        return holder.getBindingAdapterPosition();
    }

    @Override
    public String getSelectionKey(){
        // A position of -1 gives a null key rather than indexing items with -1, which would throw.
        return getPosition() == -1 ? null : holder.getOwnerAdapter().items.get(getPosition()).id;
    }
}
