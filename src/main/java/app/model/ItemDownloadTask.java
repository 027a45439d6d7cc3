package app.model;

public class ItemDownloadTask extends DownloadItem {
    /**
     * width and height are dropped; the rest pass unchanged to DownloadItem.
     */
    public ItemDownloadTask(String url, String caption, int width, int height, String id, User owner, int type, String postUrl) {
        super(url, caption, id, owner, type, postUrl);


    }
}
