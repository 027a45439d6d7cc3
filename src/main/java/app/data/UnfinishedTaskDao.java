/*
 * Declares storage operations for DownloadEntry records: insert, update, delete by url or all, and
 * listing.
 */
package app.data;

import java.util.List;

import app.model.DownloadEntry;

public interface UnfinishedTaskDao {
    void deleteByUrl(String url);

    void insert(DownloadEntry task);

    void update(DownloadEntry task);

    void deleteAll();

    List<DownloadEntry> getAll();
}
