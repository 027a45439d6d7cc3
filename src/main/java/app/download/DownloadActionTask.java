/*
 * Runs one of several home-screen chores, picked by the action code given at construction, and
 * reads all state through the HomeFragment it holds. Code 0 drops saved posts whose files are
 * gone. Codes 1 and 2 toggle the task container, partly inline and partly through a runnable
 * posted to the main looper. Code 3 looks up unfinished downloads and posts the resume dialog, and
 * any other code resets and hides the container.
 */
package app.download;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.core.MediaStoreHelper;
import app.core.SettingsManager;
import app.model.DownloadEntry;
import app.model.SavedPost;

import app.ui.ShowTaskContainerAction;
import app.ui.HideTaskContainerAction;

import java.io.File;
import java.util.List;

public final class DownloadActionTask implements Runnable {
    public final HomeFragment fragment;
    public final int action;

    // Constructor
    public DownloadActionTask(HomeFragment f, int type) {
         action = type;
         fragment = f;
    }

    @Override
    public final void run() {
         HomeFragment f = this.fragment;
         switch (action) {
            case 0:
                // Drop saved posts whose files no longer exist
                for (SavedPost post : f.downloadViewModel.repository.downloadTaskDao.getAll()) {
                    boolean missing = false;
                    // From API 29 the file is looked up through MediaStoreHelper, and a null
                    // result counts as missing; older versions just test whether the path exists
                    // on disk.
                    if (Build.VERSION.SDK_INT >= 29)
                    {missing = MediaStoreHelper.findMediaUri(new File(post.fullPath), f.context) == null;}
                    else {missing = !new File(post.fullPath).exists();}
                    if (missing) {
                        f.downloadViewModel.deletePost(post.id);
                        missing = true;
                    } else {missing = false;}
                    // Only a deleted post of type 3, or one with a parent id, gets its group
                    // rebuilt; a post that still exists, or a plain deleted one, is left alone.
                    if (missing && (post.type == 3 || post.parentPostId != null)) {
                        f.downloadViewModel.regroupChildren(post);
                    }
                } break;
             case 1:
                 f.homeViews.hideContainer();
                 // The posted action runs on the main thread after this run() returns, so its
                 // effect lands after the showContainer call below, not before it.
                 new Handler(Looper.getMainLooper()).post(new HideTaskContainerAction(f.homeViews));
                 f.homeViews.showContainer();
                 // Clearing lastCompletedTask here means nothing from the finished task is still
                 // held once the container has been cycled.
                 f.downloadManager.lastCompletedTask = null;
                 break;
            case 2:
                f.homeViews.showContainer(); f.homeViews.taskContainer.setVisibility(View.VISIBLE); f.homeViews.progressBar.setVisibility(View.VISIBLE);
                f.homeViews.showContainer();
                new Handler(Looper.getMainLooper()).post(new ShowTaskContainerAction(f.homeViews));
                break;
            case 3:
                boolean autoResume = SettingsManager.getInstance(f.context).sharedPreferences.getBoolean("AUTO_RESUME_DOWNLOAD_OPTION", false);
                final List<DownloadEntry> list = f.downloadViewModel.repository.unfinishedTaskDao.getAll();
                // An empty list posts nothing, so no dialog appears when every download finished;
                // the auto-resume preference defaults to false when unset.
                if (!list.isEmpty()) new Handler(Looper.getMainLooper()).post(new UncompletedDownloadDialog(f, autoResume, list));
                break;
            default:
                 f.homeViews.reset(); f.homeViews.hideContainer();
 }
}

}
