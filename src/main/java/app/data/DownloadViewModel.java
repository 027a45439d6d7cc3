/*
 * Gives UI code access to SavedPost storage through a DownloadRepository built from the
 * Application, passing deletes and lookups straight to its downloadTaskDao. regroupChildren
 * restructures the children of a given post. It loads them and promotes the first one to head the
 * group, or turns a lone child into a plain post. It then writes every changed row back in one
 * batch call and points the caller's object at the promoted id.
 */
package app.data;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.List;

import app.model.SavedPost;

public class DownloadViewModel extends AndroidViewModel {
    public DownloadRepository repository;

    public void deletePost(String id) {
        repository.downloadTaskDao.deleteById(id);
    }

    public SavedPost getPost(String id) {
        return repository.downloadTaskDao.getById(id);
    }

    /**
     * Mutates downloadTask in place, so afterwards its id is the promoted post's id. Example:
     * children [A, B, C] become A with parentPostId null and type 3, and B and C with parentPostId
     * A.
     */
    public void regroupChildren(SavedPost downloadTask) {
        List<SavedPost> allPostsFromThisDownloadTask =
                repository.downloadTaskDao.getChildren(downloadTask.id);
        // With no children there is nothing to regroup, and downloadTask is left unchanged.
        if (allPostsFromThisDownloadTask == null ||
                allPostsFromThisDownloadTask.isEmpty()) {
            return;
        }

        List<SavedPost> tmpDownloadTasks = new ArrayList<>();
        if (allPostsFromThisDownloadTask.size() > 1) {
            // The first post becomes the parent of all the others
            String parentId = allPostsFromThisDownloadTask.get(0).id;
            allPostsFromThisDownloadTask.get(0).parentPostId = null;
            allPostsFromThisDownloadTask.get(0).type = 3;
            tmpDownloadTasks.add(allPostsFromThisDownloadTask.get(0));
            downloadTask.id = parentId;
            for (int i = 1; i < allPostsFromThisDownloadTask.size(); ++i) {
                allPostsFromThisDownloadTask.get(i).parentPostId = parentId;
                tmpDownloadTasks.add(allPostsFromThisDownloadTask.get(i));
            }
        } else {
            allPostsFromThisDownloadTask.get(0).parentPostId = null;
            // A lone child is not given type 3; its type is copied from its own status, and that
            // value is mirrored onto downloadTask.
            allPostsFromThisDownloadTask.get(0).type = allPostsFromThisDownloadTask.get(0).status;
            downloadTask.id = allPostsFromThisDownloadTask.get(0).id;
            downloadTask.type = allPostsFromThisDownloadTask.get(0).type;
            tmpDownloadTasks.add(allPostsFromThisDownloadTask.get(0));
        }

        if (!tmpDownloadTasks.isEmpty()) {
            // updatePosts takes varargs, so the list is copied into an array to update all rows in
            // one call.
            SavedPost[] posts = new SavedPost[tmpDownloadTasks.size()];
            for (int i = 0; i < posts.length; ++i) {
                posts[i] = tmpDownloadTasks.get(i);
            }
            repository.downloadTaskDao.updatePosts(posts);
        }

    }

    public DownloadViewModel(Application application) {
        super(application);
        repository = new DownloadRepository(application);
    }
}
