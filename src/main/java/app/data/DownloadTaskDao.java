/*
 * Declares storage operations for SavedPost records, including lookups by id or parent id, a
 * LiveData view of all records, and batch updates.
 */
package app.data;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.model.SavedPost;

public interface DownloadTaskDao {
    void insert(SavedPost data);

    List<SavedPost> getAll();

    LiveData<List<SavedPost>> observeAll();

    void deleteById(String id);

    List<SavedPost> getChildren(String parentId);

    SavedPost getById(String id);

    List<SavedPost> getWithChildren(String id);

    void updatePosts(SavedPost ...posts);
}
