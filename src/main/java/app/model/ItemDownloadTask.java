package app.model;

public class ItemDownloadTask extends DownloadItem {
    /**
     * retry and state are dropped; the rest pass unchanged to DownloadItem.
     */
    public ItemDownloadTask(String name, String url, int retry, int state, String err, DownloadError source, int type, String path) {
        super(name, url, err, source, type, path);


    }
}
