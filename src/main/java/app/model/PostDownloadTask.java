package app.model;

public class PostDownloadTask extends DownloadTask {
    public PostDownloadTask(String url) {
        // Type 12, which also becomes its initial notificationId.
        super(12, url);


    }
}
