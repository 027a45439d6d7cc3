/*
 * A DownloadTask fixed to type 5 that also keeps the media id given with its url.
 */
package app.model;

public class StoryDownloadTask extends DownloadTask {

    public String mediaId;

    public StoryDownloadTask(String url, String mediaId) {

        // Type 5, which also becomes its initial notificationId.
        super(5, url);
        this.mediaId = mediaId;
    }
}
