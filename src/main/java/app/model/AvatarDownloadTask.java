package app.model;

public class AvatarDownloadTask extends DownloadTask {

    public AvatarDownloadTask(String url) {
        // Type 12 (profile), which also becomes its initial notificationId.
        super(12, url);

    }
}
