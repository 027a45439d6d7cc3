package app.data;

import androidx.lifecycle.LiveData;

import app.model.DownloadError;

import java.util.List;

/**
 * Reads, deletes and inserts DownloadError records keyed by a String.
 */
public interface PostDao {
    LiveData<List<DownloadError>> observeAll();

    DownloadError getById(String url);

    void deleteById(String url);

    void insert(DownloadError task);
}
