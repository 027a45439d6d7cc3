/*
 * Converts between post ids and positions in the adapter's items list for the selection library.
 * getPosition scans linearly and returns -1 when no item has that id. For example, an id that sits
 * at index 3 yields 3, and a removed id yields -1.
 */
package app.downloads;

import androidx.recyclerview.selection.ItemKeyProvider;

public class DownloadKeyTracker extends ItemKeyProvider<String> {
    public final int viewType = 1;
    public DownloadAdapter adapter;

    public DownloadKeyTracker(DownloadAdapter adapter) {
        super(ItemKeyProvider.SCOPE_CACHED);
        this.adapter = adapter;
    }

    public String getKey(int position) {
        return
                adapter.items.get(position).id;
    }

    public int getPosition(String key) {
        int index = -1;
        String id = (String) key;
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).id.equals(id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final boolean isViewType(int position) {
        return position == viewType;
    }
}
