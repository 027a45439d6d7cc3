/*
 * Wraps one deferred action in a Runnable. Each constructor stores an action number in type, the
 * object to act on in target and one input in argument, and run() switches on that number to cast
 * both back and carry out the step. The steps include calls forwarded to the target's fields, a
 * failure notification with a toast, deleting selected saved posts, filling home-screen preview
 * and owner views, removing unfinished tasks by URL, and a confirmation dialog built from the
 * pause_download strings. All three fields are final, so running one instance again repeats the
 * same step. Only the number decides the casts, so each constructor and its case must agree on the
 * classes.
 */
package app.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvatro.quista.R;
import com.syvatro.quista.ui.OverlyService;

import app.core.AppUtils;
import app.core.MediaShareHelper;
import app.data.DownloadViewModel;
import app.download.DownloadTaskRunner;
import app.download.HomeFragment;
import app.download.NoOpClickListener;
import app.downloads.DownloadFragment;
import app.downloads.SelectionActionCallback;
import app.listeners.DialogClickListener;
import app.model.User;
import app.model.DownloadItem;
import app.model.DownloadTask;
import app.model.FormattedDownloadItem;
import app.model.MediaListDownloadItem;
import app.model.MultiDownloadItem;
import app.model.SavedPost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class ActionRunnable implements Runnable {
    /**
     * Chooses the branch of run(). Constructors assign only 1 to 4 and 6 to 14; 14 has no case of
     * its own and goes to default, and no constructor assigns 0.
     */
    public final int type;
    /**
     * The object the step acts on; run() casts it to the class its type implies, so it must match
     * the constructor that set type.
     */
    public final Object target;
    /**
     * The single input for the step, such as a task, item, user, string or exception, cast back in
     * run() the same way as target.
     */
    public final Object argument;

    /**
     * Type 14 is handled by the default branch, which shows a confirmation dialog for this task.
     */
    public ActionRunnable(DownloadTaskRunner downloadTaskRunner, DownloadTask downloadTask) {
        this.type = 14;
        this.target = downloadTaskRunner;
        this.argument = downloadTask;
    }

    /**
     * Type 10 deletes the posts selected in the callback's fragment, then finishes with this
     * action mode on the main thread.
     */
    public ActionRunnable(SelectionActionCallback selectionActionCallback, ActionMode actionMode) {
        this.type = 10;
        this.target = selectionActionCallback;
        this.argument = actionMode;
    }

    /**
     * Type 13 removes rows for this task's URL from the unfinished-task table.
     */
    public ActionRunnable(HomeFragment homeFragment, DownloadTask downloadTask) {
        this.type = 13;
        this.target = homeFragment;
        this.argument = downloadTask;
    }

    /**
     * Type 12 shows this user's name and profile picture.
     */
    public ActionRunnable(HomeFragment homeFragment, User owner) {
        this.type = 12;
        this.target = homeFragment;
        this.argument = owner;
    }

    /**
     * Type 11 fills the preview views from this item according to its type number.
     */
    public ActionRunnable(HomeFragment homeFragment, DownloadItem downloadItem) {
        this.type = 11;
        this.target = homeFragment;
        this.argument = downloadItem;
    }

    /**
     * Type 9 posts a notification and a toast with this task's status message under the
     * failed-download title.
     */
    public ActionRunnable(OverlyService overlyService, DownloadTask downloadTask) {
        this.type = 9;
        this.target = overlyService;
        this.argument = downloadTask;
    }

    /**
     * Type 1: run() hands the string to O on the b field of this target.
     */
    public ActionRunnable(l4.q_2.a_2 playbackListener, String string) {
        this.type = 1;
        this.target = playbackListener;
        this.argument = string;
    }

    /**
     * Type 2: run() hands the argument to r on the same b field.
     */
    public ActionRunnable(l4.q_2.a_2 playbackListener, m4.d_2 playbackEvent) {
        this.type = 2;
        this.target = playbackListener;
        this.argument = playbackEvent;
    }

    /**
     * Type 6: run() hands the argument to a on the target's b field.
     */
    public ActionRunnable(z5.s_2.a_2 playbackListener, z5.t_2 object) {
        this.type = 6;
        this.target = playbackListener;
        this.argument = object;
    }

    /**
     * Type 7: run() hands the exception to J on the target's b field.
     */
    public ActionRunnable(z5.s_2.a_2 playbackListener, Exception exc) {
        this.type = 7;
        this.target = playbackListener;
        this.argument = exc;
    }

    /**
     * Type 3: run() calls u on the argument, passing this target's own a and b fields.
     */
    public ActionRunnable(o4.h_2.a_2 mediaSessionListener, o4.h_2 mediaSession) {
        this.type = 3;
        this.target = mediaSessionListener;
        this.argument = mediaSession;
    }

    /**
     * Type 4: run() copies values from this timeline onto the target's fields and then notifies
     * its t field.
     */
    public ActionRunnable(j5.z_2 videoRenderer, p4.v_2 timeline) {
        this.type = 4;
        this.target = videoRenderer;
        this.argument = timeline;
    }

    /**
     * Type 8 uses only the entry's key; the entry's value is never read.
     */
    public ActionRunnable(Map.Entry entry, ba.a_2 callback) {
        this.type = 8;
        this.target = entry;
        this.argument = callback;
    }

    /**
     * Each call performs the step again with the same target and argument; nothing records that it
     * has already run.
     */
    public void run() {
        int i8 = 1;
        switch (this.type) {
            case 0:
                return;
            case 1:
                l4.q_2 playbackController = ((l4.q_2.a_2) this.target).b;
                int i9 = y5.e0_2.a;
                playbackController.O((String) this.argument);
                return;
            case 2:
                l4.q_2 playbackController2 = ((l4.q_2.a_2) this.target).b;
                int i10 = y5.e0_2.a;
                playbackController2.r((m4.d_2) this.argument);
                return;
            case 3:
                o4.h_2.a_2 mediaSessionListener = (o4.h_2.a_2) this.target;
                o4.h_2 mediaSession = (o4.h_2) this.argument;
                mediaSession.u(mediaSessionListener.a, mediaSessionListener.b);
                return;
            case 4:
                j5.z_2 videoRenderer = (j5.z_2) this.target;
                p4.v_2 timeline = (p4.v_2) this.argument;
                // With E unset the given timeline is stored; with E set, a new p4.v_2.b_2 built
                // from -9223372036854775807L and 0 is stored instead, while M below is still taken
                // from the given timeline.
                videoRenderer.L = videoRenderer.E == null ? timeline : new p4.v_2.b_2(-9223372036854775807L, 0L);
                videoRenderer.M = timeline.i();
                boolean z7 = false;
                // N is true only if S is -1 and i() returns that same constant. For example, S =
                // -1 with i() = 5000 leaves N false and O at 1, while a match sets N true and O to
                // 7.
                if (videoRenderer.S == -1 && timeline.i() == -9223372036854775807L) {
                    z7 = true;
                }
                videoRenderer.N = z7;
                if (z7) {
                    i8 = 7;
                }
                videoRenderer.O = i8;
                ((j5.a0_2) videoRenderer.t).v(videoRenderer.M, timeline.f(), videoRenderer.N);
                if (!videoRenderer.I) {
                    videoRenderer.x();
                    return;
                }
                return;
            case 6:
                z5.s_2 playbackController3 = ((z5.s_2.a_2) this.target).b;
                int i11 = y5.e0_2.a;
                playbackController3.a((z5.t_2) this.argument);
                return;
            case 7:
                z5.s_2 playbackController4 = ((z5.s_2.a_2) this.target).b;
                int i12 = y5.e0_2.a;
                playbackController4.J((Exception) this.argument);
                return;
            case 8:
                ((ba.b_2) ((Map.Entry) this.target).getKey()).a((ba.a_2) this.argument);
                return;
            case 9:
                OverlyService overlyService = (OverlyService) this.target;
                DownloadTask failedTask = (DownloadTask) this.argument;
                // With no notification manager, neither the notification nor the toast is shown.
                if (overlyService.notificationManager != null) {
                    androidx.core.app.NotificationCompat.Builder builder = overlyService.createNotificationBuilder();
                    // The actions are cleared so entries from an earlier use of the builder do not
                    // carry over.
                    builder.clearActions();
                    builder.setContentTitle(overlyService.getApplicationContext().getString(R.string.download_item_notification_failed_message));
                    builder.setContentText(AppUtils.getStatusMessage(failedTask, overlyService.getApplicationContext()));
                    // Auto-cancel with ongoing off lets the user tap or swipe the notification
                    // away.
                    builder.setAutoCancel(true);
                    builder.setOngoing(false);
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    // Posting under the task's notificationId replaces any notification already
                    // shown with that id, so the failure message takes over that slot.
                    overlyService.notificationManager.notify(failedTask.notificationId, builder.build());
                    // Duration 0 is Toast.LENGTH_SHORT; the status text is built a second time
                    // here rather than reused.
                    Toast.makeText(overlyService, AppUtils.getStatusMessage(failedTask, overlyService.getApplicationContext()), 0).show();
                }
                return;
            case 10:
                SelectionActionCallback selectionActionCallback = (SelectionActionCallback) this.target;
                ActionMode actionMode = (ActionMode) this.argument;
                Objects.requireNonNull(selectionActionCallback);
                ArrayList list = new ArrayList<>();
                // Collects the posts whose keys are currently selected.
                for (Iterator iterator = selectionActionCallback.fragment.selectionTracker.getSelection().iterator(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    // Every selected key scans all adapter items, so cost is selections times
                    // items. Each matching item is added, so duplicate ids produce duplicate
                    // entries.
                    for (int i16 = 0; i16 < selectionActionCallback.fragment.adapter.items.size(); i16++) {
                        if (selectionActionCallback.fragment.adapter.items.get(i16).id.equals(key)) {
                            list.add((SavedPost) selectionActionCallback.fragment.adapter.items.get(i16));
                        }
                    }
                }
                DownloadFragment downloadFragment = selectionActionCallback.fragment;
                DownloadViewModel viewModel = downloadFragment.viewModel;
                Context context = downloadFragment.context;
                // Deletes run one after another on the thread running this, in the order the keys
                // came from the selection.
                for (SavedPost post : (ArrayList<SavedPost>) list) {
                    // Type 3 posts go to deleteWithChildren, and all others go to deleteMedia with
                    // false.
                    if (post.type == 3) {
                        MediaShareHelper.deleteWithChildren(viewModel, post, context);
                        continue;
                    }
                    MediaShareHelper.deleteMedia(viewModel, post, context, false);
                }
                // Ending the selection is posted to the main looper, so it runs on the main thread
                // after every delete call above has returned, whatever thread ran this.
                new Handler(Looper.getMainLooper()).post(new app.downloads.FinishSelectionTask(selectionActionCallback, actionMode));
                return;
            case 11:
                HomeFragment homeFragment = (HomeFragment) this.target;
                DownloadItem downloadItem = (DownloadItem) this.argument;
                int i13 = HomeFragment.DEFAULT_MODE;
                // The views are touched only while the fragment has an activity that is neither
                // finishing nor destroyed; otherwise the item is dropped.
                if (!(homeFragment.getActivity() == null || homeFragment.getActivity().isFinishing() || homeFragment.getActivity().isDestroyed())) {
                    int i14 = downloadItem.type;
                    // Types 2 and 13 skip every branch below and reach the caption line after the
                    // ifs. For example, type 13 fails each test, passes the i14 != 13 check, and
                    // only the title is set.
                    if (i14 != 2) {
                        if (i14 == 3) {
                            homeFragment.homeViews.titleView.setText(downloadItem.caption);
                            Glide.with(homeFragment).load(downloadItem.url).into(homeFragment.homeViews.previewImage);
                            // For type 3 the progress comes from the child count, so 4 children
                            // give postProgress(4, 1), and loading is then shown.
                            homeFragment.homeViews.postProgress(((MultiDownloadItem) downloadItem).items.length, 1);
                            homeFragment.homeViews.postLoading(true);
                            return;
                        }
                        if (i14 == 4) {
                            FormattedDownloadItem formattedDownloadItem = (FormattedDownloadItem) downloadItem;
                            homeFragment.homeViews.titleView.setText(formattedDownloadItem.caption);
                            Glide.with(homeFragment).load(formattedDownloadItem.thumbnailUrl).into(homeFragment.homeViews.previewImage);
                            return;
                        }
                        // Types 6 and 9 change only the preview image and leave the title as it
                        // was.
                        if (i14 == 6 || i14 == 9) {
                            Glide.with(homeFragment).load(downloadItem.url).into(homeFragment.homeViews.previewImage);
                            return;
                        }
                        if (i14 == 7 || i14 == 10) {
                            homeFragment.homeViews.titleView.setText(downloadItem.caption);
                            Glide.with(homeFragment).load(((MediaListDownloadItem) downloadItem).thumbnailUrl).into(homeFragment.homeViews.previewImage);
                            return;
                        }
                        // Any type not listed returns here without touching the views.
                        if (i14 != 13) {
                            return;
                        }
                    }
                    homeFragment.homeViews.titleView.setText(downloadItem.caption);
                }
                return;
            case 12:
                HomeFragment homeFragment2 = (HomeFragment) this.target;
                User owner = (User) this.argument;
                int i15 = HomeFragment.DEFAULT_MODE;
                // The same activity check as type 11 runs before the name and avatar are set.
                if (!(homeFragment2.getActivity() == null || homeFragment2.getActivity().isFinishing() || homeFragment2.getActivity().isDestroyed())) {
                    homeFragment2.homeViews.usernameView.setText(owner.username);
                    Glide.with(homeFragment2).load(owner.profilePicUrl).into(homeFragment2.homeViews.profileImage);
                    return;
                }
                return;
            case 13:
                HomeFragment homeFragment3 = (HomeFragment) this.target;
                DownloadViewModel downloadViewModel = homeFragment3.downloadViewModel;
                String str = ((DownloadTask) this.argument).url;
                // Type 13 calls deleteByUrl directly on the thread running this, with no check on
                // the fragment's activity.
                downloadViewModel.repository.unfinishedTaskDao.deleteByUrl(str);
                return;
            default:
                // Reached for type 14 and for any other number without a case.
                DownloadTaskRunner downloadTaskRunner = (DownloadTaskRunner) this.target;
                DownloadTask task = (DownloadTask) this.argument;
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(downloadTaskRunner.fragment.context);
                dialogBuilder.setTitle(R.string.pause_download_dialog_title);
                dialogBuilder.setMessage(R.string.pause_download_dialog_message);
                // The positive button gets a DialogClickListener for this task and the negative
                // one gets NoOpClickListener.INSTANCE. Because create().show() displays the dialog
                // at once, this branch needs to run on the UI thread.
                dialogBuilder.setPositiveButton(R.string.pause_download_dialog_positive_btn, new DialogClickListener(task)).setNegativeButton(R.string.pause_download_dialog_negative_btn, NoOpClickListener.INSTANCE).create().show();
                return;
        }
    }
}
