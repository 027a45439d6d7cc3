package app.model;

public class PostDownloadTask extends DownloadTask {
    public PostDownloadTask(String url) {
        // Type 1 (post), which also becomes its initial notificationId.
        super(1, url);


    }
}
