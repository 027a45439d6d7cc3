/*
 * Mutable per-task counters: total bytes, retry count starting at 1, cancelled flag.
 */
package app.model;

public class DownloadStats {
    public long totalBytes = 0;
    public int retryCount = 1;
    public boolean cancelled = false;


}
