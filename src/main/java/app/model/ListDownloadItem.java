package app.model;

import java.util.ArrayList;
import java.util.List;

public class ListDownloadItem extends DownloadItem {

    public List<String> sharedPostUrls;

    public ListDownloadItem(String path, String err, DownloadError errorSource, int total, int current, String url) {
        // Type 6. total and current are dropped, and sharedPostUrls starts empty.
        super(path, "", err, errorSource, 6, url);
        this.sharedPostUrls = new ArrayList<>();

    }
}
