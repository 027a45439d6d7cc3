/*
 * observeAll hands back LiveData of the full list for observation; the other three act on a single
 * user id or record.
 */
package app.data;

import androidx.lifecycle.LiveData;

import app.model.User;

import java.util.List;

/**
 * Reads, inserts and counts the users the app has downloaded from, keyed by user id.
 */
public interface UserDao {
    LiveData<List<User>> observeAll();

    User getById(String userId);

    void incrementDownloadingCount(String userId);

    void insert(User user);
}
