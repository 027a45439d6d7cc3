/*
 * Plain mutable holder for one fetched media item: the url to download, its caption and id, the
 * owning User, the type code documented on the class, and the url of the post it came from.
 */
package app.model;

/**
 * One media item of a fetched post, story or highlight. type: 2 image, 3 carousel, 4 video,
 * 6/7 story image/video, 9/10 highlight image/video, 12 profile picture, 13 thumbnail request.
 */
public class DownloadItem {
    public String url, caption, id, postUrl;
    public User owner;
    public int type;

    public DownloadItem(String url, String caption, String id, User owner, int type, String postUrl) {
        this.url = url;
        this.caption = caption;
        this.id = id;
        this.owner = owner;
        this.type = type;
        this.postUrl = postUrl;
    }
}
