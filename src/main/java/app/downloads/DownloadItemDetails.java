package app.downloads;

import e1.p_2;

/**
 * Selection details of a downloaded post row: its adapter position and the post id as key.
 */
public class DownloadItemDetails extends p_2.a_2 {

    public final DownloadAdapter.DownloadViewHolder holder;

    public DownloadItemDetails(DownloadAdapter.DownloadViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public int a() {
        return holder.f();
    }

    @Override
    public Object b(){
        // A position of -1 gives a null key rather than indexing items with -1, which would throw.
        return a() == -1 ? null : holder.getOwnerAdapter().items.get(a()).id;
    }
}
