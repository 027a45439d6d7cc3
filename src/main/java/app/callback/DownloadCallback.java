package app.callback;

/**
 * Type of DownloadManager.listener. Only DownloadTaskRunner implements it, and the manager casts
 * it back to that class.
 */
public interface DownloadCallback {
}
