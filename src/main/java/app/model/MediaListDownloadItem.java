package app.model;

import java.util.ArrayList;
import java.util.List;

public class MediaListDownloadItem extends DownloadItem {

    public String thumbnailUrl;
    public List<String> sharedPostUrls;

    public MediaListDownloadItem(String path, String err, DownloadError errorSource, int total, int current, String mediaPath, boolean myList, String url) {

        // Type 7. total, current and myList are dropped, and sharedPostUrls starts empty.
        super(path, "", err, errorSource, 7, url);
        this.thumbnailUrl = mediaPath;
        this.sharedPostUrls = new ArrayList<>();
    }
}
