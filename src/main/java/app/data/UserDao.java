package app.data;

import androidx.lifecycle.LiveData;

import app.model.User;

import java.util.List;

/**
 * Reads, deletes and inserts User records keyed by a String.
 */
public interface UserDao {
    LiveData<List<User>> observeAll();

    User getById(String url);

    void deleteById(String url);

    void insert(User task);
}
