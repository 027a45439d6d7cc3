/*
 * Checked exception that carries an int code next to its message, held in a public mutable field.
 */
package app.error;

/**
 * A download that failed with one of the app's error codes.
 */
public class DownloadException extends Exception {
    public int code;

    public DownloadException(String message, int code) {
        super(message);
        this.code = code;
    }
}
