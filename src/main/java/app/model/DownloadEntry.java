/*
 * Plain mutable holder whose four fields match the unfinished_download_tasks columns; url is that
 * table's key, so there is one row per url.
 */
package app.model;

/**
 * A download task that has not finished (row of the unfinished_download_tasks table).
 */
public class DownloadEntry {
    public String url;
    public int type, state;
    public boolean isFinished;

    public DownloadEntry(String url, int type, int state, boolean isFinished) {
        this.url = url;
        this.type = type;
        this.state = state;
        this.isFinished = isFinished;
    }
}
