/*
 * Keeps title, url and MIME type; mediaType and extension arguments are discarded.
 */
package app.model;

public class FileInfo {
    public final String mimeType, title, url;

    public FileInfo(String title, String url, String mimeType, String mediaType, String extension) {
        this.title = title;
        this.url = url;
        this.mimeType = mimeType;
    }
}
