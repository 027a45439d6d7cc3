package app.model;

public class FormattedDownloadItem extends DownloadItem {
    public String thumbnailUrl;

    public FormattedDownloadItem(String name, String url, String err, DownloadError dataSource, double size, String format, int s, int progress, boolean finished, String path) {
        // Type 4. size, s, progress and finished are not stored.
        super(name, url, err, dataSource, 4, path);
        this.thumbnailUrl = format;
    }
}
