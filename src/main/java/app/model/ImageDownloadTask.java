package app.model;

public class ImageDownloadTask extends DownloadTask {

    public String name;

    public ImageDownloadTask(String url, String name) {

        // Type 5, which also becomes its initial notificationId.
        super(5, url);
        this.name = name;
    }
}
