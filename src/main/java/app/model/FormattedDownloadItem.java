package app.model;

public class FormattedDownloadItem extends DownloadItem {
    public String thumbnailUrl;

    public FormattedDownloadItem(String url, String caption, String id, User owner, double duration, String thumbnailUrl, int width, int height, boolean hasAudio, String postUrl) {
        // Type 4. duration, width, height and hasAudio are not stored.
        super(url, caption, id, owner, 4, postUrl);
        this.thumbnailUrl = thumbnailUrl;
    }
}
