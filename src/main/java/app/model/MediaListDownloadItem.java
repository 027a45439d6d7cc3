package app.model;

import java.util.ArrayList;
import java.util.List;

public class MediaListDownloadItem extends DownloadItem {

    public String thumbnailUrl;
    public List<String> sharedPostUrls;

    public MediaListDownloadItem(String url, String id, User owner, int width, int height, String thumbnailUrl, boolean hasAudio, String postUrl) {

        // Type 7. width, height and hasAudio are dropped, and sharedPostUrls starts empty.
        super(url, "", id, owner, 7, postUrl);
        this.thumbnailUrl = thumbnailUrl;
        this.sharedPostUrls = new ArrayList<>();
    }
}
