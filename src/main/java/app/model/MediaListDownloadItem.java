package app.model;

import java.util.ArrayList;
import java.util.List;

public class MediaListDownloadItem extends DownloadItem {

    public String thumbnailUrl;
    public List<String> sharedPostUrls;

    public MediaListDownloadItem(String url, String id, User owner, int total, int current, String thumbnailUrl, boolean myList, String postUrl) {

        // Type 7. total, current and myList are dropped, and sharedPostUrls starts empty.
        super(url, "", id, owner, 7, postUrl);
        this.thumbnailUrl = thumbnailUrl;
        this.sharedPostUrls = new ArrayList<>();
    }
}
