package app.model;

public class FormattedDownloadItem extends DownloadItem {
    public String thumbnailUrl;

    public FormattedDownloadItem(String url, String caption, String id, User owner, double size, String thumbnailUrl, int s, int progress, boolean finished, String postUrl) {
        // Type 4. size, s, progress and finished are not stored.
        super(url, caption, id, owner, 4, postUrl);
        this.thumbnailUrl = thumbnailUrl;
    }
}
