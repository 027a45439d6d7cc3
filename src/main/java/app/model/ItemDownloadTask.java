package app.model;

public class ItemDownloadTask extends DownloadItem {
    /**
     * retry and state are dropped; the rest pass unchanged to DownloadItem.
     */
    public ItemDownloadTask(String url, String caption, int retry, int state, String id, User owner, int type, String postUrl) {
        super(url, caption, id, owner, type, postUrl);


    }
}
