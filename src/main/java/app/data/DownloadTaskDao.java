package app.data;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.model.SavedPost;

public interface DownloadTaskDao {
    void insert(SavedPost data);

    List<SavedPost> getAll();

    LiveData<List<SavedPost>> observeAll();

    void deleteByUrl(String url);

    List<SavedPost> getAllByUrl(String url);

    SavedPost getByUrl(String url);

    List<SavedPost> getByParentUrl(String url);

    /**
     * Takes any number of posts. DownloadViewModel passes a regrouped parent and its children
     * together.
     */
    void updateTasks(SavedPost ...tasks);
}
