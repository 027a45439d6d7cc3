/*
 * A type-3 DownloadItem holding child items; the given children array is stored as is, not copied.
 */
package app.model;

public class MultiDownloadItem extends DownloadItem {

    public DownloadItem[] items;

    public MultiDownloadItem(DownloadItem[]
                                     children, String url, String caption, String id, User owner, String postUrl) {
        super(url, caption, id, owner, 3, postUrl);
        this.items = children;

    }
}
