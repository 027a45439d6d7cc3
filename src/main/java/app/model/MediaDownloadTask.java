/*
 * A type-8 download task that also carries a mediaId string.
 */
package app.model;

public class MediaDownloadTask extends DownloadTask {
    public String mediaId;

    public MediaDownloadTask(String url, String mediaId) {
        super(8, url);
        this.mediaId = mediaId;


    }
}
