package app.model;

public class AvatarDownloadTask extends DownloadTask {

    public AvatarDownloadTask(String url) {
        // Type 1, which also becomes its initial notificationId.
        super(1, url);

    }
}
