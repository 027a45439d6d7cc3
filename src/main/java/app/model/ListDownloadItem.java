package app.model;

import java.util.ArrayList;
import java.util.List;

public class ListDownloadItem extends DownloadItem {

    public List<String> sharedPostUrls;

    public ListDownloadItem(String url, String id, User owner, int width, int height, String postUrl) {
        // Type 6. width and height are dropped, and sharedPostUrls starts empty.
        super(url, "", id, owner, 6, postUrl);
        this.sharedPostUrls = new ArrayList<>();

    }
}
