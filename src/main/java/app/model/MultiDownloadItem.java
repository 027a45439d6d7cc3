package app.model;

public class MultiDownloadItem extends DownloadItem {

    public DownloadItem[] items;

    public MultiDownloadItem(DownloadItem[]
                                     children, String id, String url, String err, DownloadError dataSource, String path) {
        // Passes type 3 to DownloadItem and keeps the given array itself.
        super(id, url, err, dataSource, 3, path);
        this.items = children;

    }
}
