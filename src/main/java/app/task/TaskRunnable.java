/*
 * Wraps one deferred step in a Runnable. Each constructor fixes an action number in type together
 * with a target and one argument, and run() switches on that number to cast them back and perform
 * the step. The steps include finishing a scheduled job, forwarding calls to the target's members,
 * a lock-guarded countdown, a surface swap and an observer registration. They also cover
 * home-screen updates, a pending-task badge, per-user download counts in the database, and error
 * toasts chosen by a task's error code. The fields are final, so repeated runs repeat the same
 * step, and each constructor and its case must agree on the classes or the casts fail.
 */
package app.task;

import android.app.job.JobParameters;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;
import com.syvatro.quista.ViewPostActivity;
import com.syvatro.quista.database.AppDatabase;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import j4.b1_2;

import app.core.AppStateHolder;
import app.core.DownloadManager;
import app.download.BadgeResetTask;
import app.download.DownloadTaskRunner;
import app.download.HomeFragment;
import app.download.FrequentUserClickListener;
import app.model.User;
import app.model.DownloadItem;
import app.model.DownloadTask;
import app.model.SavedPost;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class TaskRunnable implements Runnable {
    /**
     * Constructors assign 1 to 3 and 5 to 15; 15 has no case and falls to default, and no
     * constructor assigns 0 or 4.
     */
    public final int type;
    public final Object target;
    public final Object argument;

    /**
     * Type 1 tells the job service that this job is done.
     */
    public TaskRunnable(JobInfoSchedulerService jobInfoSchedulerService, JobParameters jobParameters) {
        this.type = 1;
        this.target = jobInfoSchedulerService;
        this.argument = jobParameters;
    }

    /**
     * Type 10 shows a deletion toast and, for type-3 posts, records the post on the activity.
     */
    public TaskRunnable(ViewPostActivity viewPostActivity, SavedPost savedPost) {
        this.type = 10;
        this.target = viewPostActivity;
        this.argument = savedPost;
    }

    /**
     * Type 9 passes the list to PaymentActivity.showSkus.
     */
    public TaskRunnable(PaymentActivity paymentActivity, List list) {
        this.type = 9;
        this.target = paymentActivity;
        this.argument = list;
    }

    /**
     * Type 14 records a download for the item's owner in the user table.
     */
    public TaskRunnable(DownloadManager downloadManager, DownloadItem downloadItem) {
        this.type = 14;
        this.target = downloadManager;
        this.argument = downloadItem;
    }

    /**
     * Type 15 is handled by default, which reports the task's error code to the user.
     */
    public TaskRunnable(DownloadManager downloadManager, DownloadTask downloadTask) {
        this.type = 15;
        this.target = downloadManager;
        this.argument = downloadTask;
    }

    /**
     * Type 11 rebuilds the frequent-users row from this list.
     */
    public TaskRunnable(HomeFragment homeFragment, List list) {
        this.type = 11;
        this.target = homeFragment;
        this.argument = list;
    }

    /**
     * Type 12 applies this task's final state to the home screen.
     */
    public TaskRunnable(HomeFragment homeFragment, DownloadTask downloadTask) {
        this.type = 12;
        this.target = homeFragment;
        this.argument = downloadTask;
    }

    /**
     * Type 13 shows or hides the badge that counts these tasks.
     */
    public TaskRunnable(DownloadTaskRunner downloadTaskRunner, List list) {
        this.type = 13;
        this.target = downloadTaskRunner;
        this.argument = list;
    }

    /**
     * Type 2 delivers the message through b of this target.
     */
    public TaskRunnable(j4.f0_2 playerMessageTarget, b1_2 message) {
        this.type = 2;
        this.target = playerMessageTarget;
        this.argument = message;
    }

    /**
     * Type 3 counts one arrival on the target and runs the runnable when the count reaches zero.
     */
    public TaskRunnable(a5.f_2 taskCounter, Runnable runnable) {
        this.type = 3;
        this.target = taskCounter;
        this.argument = runnable;
    }

    /**
     * Type 5 reads the target's d under its c lock and gives the value to the callback.
     */
    public TaskRunnable(y5.u_2 progressTracker, y5.u_2.b_2 progressCallback) {
        this.type = 5;
        this.target = progressTracker;
        this.argument = progressCallback;
    }

    /**
     * Type 6: the string goes to f on the target's b field.
     */
    public TaskRunnable(z5.s_2.a_2 downloadListener, String string) {
        this.type = 6;
        this.target = downloadListener;
        this.argument = string;
    }

    /**
     * Type 7 installs this texture, together with a Surface wrapping it, on the target.
     */
    public TaskRunnable(a6.j_2 surfaceHolderTexture, SurfaceTexture surfaceTexture) {
        this.type = 7;
        this.target = surfaceHolderTexture;
        this.argument = surfaceTexture;
    }

    /**
     * Type 8 adds either the supplier or its value to one of the target's collections.
     */
    public TaskRunnable(f9.t_2 observerSet, ea.b_2 valueSupplier) {
        this.type = 8;
        this.target = observerSet;
        this.argument = valueSupplier;
    }

    /**
     * Each run performs the chosen step again; nothing stops one instance from running twice,
     * which for type 3 counts down twice.
     */
    public void run() {
        switch (this.type) {
            case 0:
                return;
            case 1:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.argument;
                int i8 = JobInfoSchedulerService.n;
                // Passing false as the reschedule flag means this call does not ask the scheduler
                // to run the job again.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 2:
                j4.f0_2 playerMessageTarget = (j4.f0_2) this.target;
                b1_2 message = (b1_2) this.argument;
                Objects.requireNonNull(playerMessageTarget);
                try {
                    // A j4.p_2 from b is passed with the tag and text to y5.p_2.b, then rethrown
                    // wrapped in RuntimeException, so it surfaces on the thread running this
                    // instead of being lost.
                    playerMessageTarget.b(message);
                    return;
                } catch (j4.p_2 e8) {
                    y5.p_2.b("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e8);
                    throw new RuntimeException(e8);
                }
            case 3:
                a5.f_2 counter = (a5.f_2) this.target;
                Runnable runnable = (Runnable) this.argument;
                // All reads and writes of k and l happen under counter.a, and the runnable itself
                // also runs while that lock is held.
                synchronized (counter.a) {
                    // Once l is true, further runs change nothing.
                    if (!counter.l) {
                        // With k = 2, the first run leaves 1 and does nothing else. The second
                        // reaches 0 and calls a() and then the runnable. A third drops k to -1 and
                        // passes a new IllegalStateException to c.
                        long j8 = counter.k - 1;
                        counter.k = j8;
                        if (j8 <= 0) {
                            if (j8 < 0) {
                                counter.c(new IllegalStateException());
                            } else {
                                counter.a();
                                try {
                                    runnable.run();
                                } catch (IllegalStateException e9) {
                                    counter.c(e9);
                                } catch (Exception e10) {
                                    counter.c(new IllegalStateException(e10));
                                }
                            }
                        }
                    }
                }
                return;
            case 4:
                NullChecks.requireNull(this.target);
                k5.b_2.b_3 bindingEntry = (k5.b_2.b_3) this.argument;
                j5.r_2.a_2 defaultValue = k5.b_2.j;
                throw null;
            case 5:
                y5.u_2 progressTracker = (y5.u_2) this.target;
                y5.u_2.b_2 progressCallback = (y5.u_2.b_2) this.argument;
                int i9;
                // d is copied under lock c and the callback is called after the lock is released,
                // so the callback never runs while holding c and may see a value that has since
                // changed.
                synchronized (progressTracker.c) {
                    i9 = progressTracker.d;
                }
                progressCallback.a(i9);
                return;
            case 6:
                z5.s_2 downloadController = ((z5.s_2.a_2) this.target).b;
                int i10 = y5.e0_2.a;
                downloadController.f((String) this.argument);
                return;
            case 7:
                a6.j_2 surfaceHolderTexture = (a6.j_2) this.target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.argument;
                // The old texture and surface are kept so they can be released after the switch;
                // both are null on the first call, which the checks below allow.
                SurfaceTexture surfaceTexture2 = surfaceHolderTexture.t;
                Surface surface = surfaceHolderTexture.u;
                Surface surface2 = new Surface(surfaceTexture);
                surfaceHolderTexture.t = surfaceTexture;
                surfaceHolderTexture.u = surface2;
                // Every entry in n receives the new surface through l before the old texture and
                // surface are released.
                Iterator<a6.j_2.b_2> it = surfaceHolderTexture.n.iterator();
                while (it.hasNext()) {
                    it.next().l(surface2);
                }
                if (surfaceTexture2 != null) {
                    surfaceTexture2.release();
                }
                if (surface != null) {
                    surface.release();
                    return;
                }
                return;
            case 8:
                f9.t_2 observerSet = (f9.t_2) this.target;
                ea.b_2 valueSupplier = (ea.b_2) this.argument;
                int i16 = f9.k_2.g;
                // Locking observerSet makes the null check on b and the add a single step. While b
                // is null the supplier itself is queued in a; otherwise get() is called now, under
                // the lock, and only its result goes into b.
                synchronized (observerSet) {
                    if (observerSet.b == null) {
                        observerSet.a.add(valueSupplier);
                    } else {
                        observerSet.b.add(valueSupplier.get());
                    }
                }
                return;
            case 9:
                PaymentActivity.showSkus((PaymentActivity) this.target, (List) this.argument);
                return;
            case 10:
                ViewPostActivity viewPostActivity = (ViewPostActivity) this.target;
                SavedPost post = (SavedPost) this.argument;
                int i11 = ViewPostActivity.INITIAL_VALUE;
                // Duration 1 is Toast.LENGTH_LONG, and the toast is shown for every post type.
                Toast.makeText(viewPostActivity.getApplicationContext(), R.string.toast_message_post_deleted, 1).show();
                int i12 = post.type;
                // Only type-3 posts store their id and type on the activity; other types leave
                // postId and postType unchanged.
                if (i12 == 3) {
                    viewPostActivity.postId = post.id;
                    viewPostActivity.postType = i12;
                    return;
                }
                return;
            case 11:
                HomeFragment homeFragment = (HomeFragment) this.target;
                List list = (List) this.argument;
                // Clearing first means repeated runs rebuild the row rather than adding to it.
                homeFragment.frequentUsersContainer.removeAllViews();
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    User user = (User) it2.next();
                    // Null entries are skipped, so the row can hold fewer views than the list has
                    // elements.
                    if (user != null) {
                        // With attachToRoot false, inflation uses the container's layout params
                        // but leaves adding the view to addView below.
                        View inflate = LayoutInflater.from(homeFragment.context).inflate(R.layout.frequent_user_item_layout, homeFragment.frequentUsersContainer, false);
                        CircleImageView circleImageView = (CircleImageView) inflate.findViewById(R.id.frequent_user_image);
                        TextView textView = (TextView) inflate.findViewById(R.id.frequent_user_username);
                        Glide.with(homeFragment).load(user.profilePicUrl).into(circleImageView);
                        textView.setText(user.username);
                        inflate.setOnClickListener(new FrequentUserClickListener(homeFragment, user));
                        // Index 0 puts each view in front of the earlier ones, so the row shows
                        // the list in reverse: [A, B, C] ends up as C, B, A.
                        homeFragment.frequentUsersContainer.addView(inflate, 0);
                    }
                }
                return;
            case 12:
                HomeFragment homeFragment2 = (HomeFragment) this.target;
                DownloadTask finishedTask = (DownloadTask) this.argument;
                int i14 = HomeFragment.DEFAULT_MODE;
                Objects.requireNonNull(homeFragment2);
                AppStateHolder appStateHolder = AppStateHolder.getInstance();
                // For example, a counter of 99 becomes 100 and a counter of 100 becomes 0, so the
                // counter cycles through 101 values.
                int i15 = appStateHolder.counter;
                // Counts up to 100, then starts again from zero.
                appStateHolder.counter = i15 < 100 ? i15 + 1 : 0;
                homeFragment2.refreshDownloads();
                // The first-download flag is cleared for any state other than 3, and only while
                // isFirstDownload is set.
                if (finishedTask.state != 3 && homeFragment2.isFirstDownload) {
                    homeFragment2.preferences.edit().putBoolean("hasNotDownloadAThing", false).apply();
                }
                Bundle bundle = new Bundle();
                // The event carries the state as a string, so state 2 is sent as "2".
                bundle.putString("download_state", String.valueOf(finishedTask.state));
                homeFragment2.analytics.a("download_finished", bundle);
                // The progress bar and loading indicator are reset for every final state,
                // including 5.
                homeFragment2.homeViews.progressBar.setVisibility(View.GONE);
                homeFragment2.homeViews.progressBar.setProgress(0);
                homeFragment2.homeViews.postLoading(false);
                // State 5 keeps the task container visible and leaves this fragment registered as
                // the task's listener. Every other state hides the container and removes the
                // listener, so later updates from that task no longer reach the fragment.
                if (finishedTask.state != 5) {
                    homeFragment2.homeViews.taskContainer.setVisibility(View.GONE);
                    if (finishedTask.state == 2) {
                        Toast.makeText(homeFragment2.context, R.string.download_successfully, 0).show();
                        // lastCompletedTask is set only after isInitialized reports true, so
                        // getInstance is not called before that point.
                        if (DownloadManager.isInitialized()) {
                            DownloadManager.getInstance().lastCompletedTask = finishedTask;
                        }
                    }
                    finishedTask.removeListener(homeFragment2);
                } else {
                    homeFragment2.homeViews.taskContainer.setVisibility(View.VISIBLE);
                }
                return;
            case 13:
                DownloadTaskRunner downloadTaskRunner = (DownloadTaskRunner) this.target;
                List pendingTasks = (List) this.argument;
                Objects.requireNonNull(downloadTaskRunner);
                // A null list is treated like an empty one: the badge is hidden and its text
                // cleared.
                if (pendingTasks != null && !pendingTasks.isEmpty()) {
                    downloadTaskRunner.fragment.badgeText.setVisibility(View.VISIBLE);
                    downloadTaskRunner.fragment.badgeText.setText(String.valueOf(pendingTasks.size()));
                    // For example, 3 tasks show as "3"; the badge then scales to 1.8 times over
                    // 300 ms, and BadgeResetTask runs when that animation ends.
                    downloadTaskRunner.fragment.badgeText.animate().scaleX(1.8f).scaleY(1.8f).setDuration(300L).withEndAction(new BadgeResetTask(downloadTaskRunner)).start();
                } else {
                    downloadTaskRunner.fragment.badgeText.setVisibility(View.GONE);
                    downloadTaskRunner.fragment.badgeText.setText("");
                }
                return;
            case 14:
                DownloadManager downloadManager = (DownloadManager) this.target;
                DownloadItem item = (DownloadItem) this.argument;
                // Counts the user. A missing record is inserted with count 1, and an existing
                // one has its count raised by one.
                if (AppDatabase.getDatabase(downloadManager.context).userDao().getById(item.owner.userId) == null) {
                    // The count is set on the item's own owner object before the insert, so the
                    // caller's User instance also reads 1 afterwards.
                    item.owner.downloadingCount = 1;
                    AppDatabase.getDatabase(downloadManager.context).userDao().insert(item.owner);
                    return;
                }
                AppDatabase.getDatabase(downloadManager.context).userDao().incrementDownloadingCount(item.owner.userId);
                return;
            default:
                // Reached for type 15 and for any other number without a case.
                DownloadManager downloadManager3 = (DownloadManager) this.target;
                DownloadTask downloadTask = (DownloadTask) this.argument;
                DownloadManager downloadManager4 = DownloadManager.instance;
                Objects.requireNonNull(downloadManager3);
                // Codes 0, 1, 3, 5, 6, 7 and 8 only show a short toast. Code 2 shows the login
                // dialog and then a toast, code 4 shows only the dialog, and any other code shows
                // nothing.
                int i13 = downloadTask.errorCode;
                if (i13 == 0) {
                    Toast.makeText(downloadManager3.context, R.string.connection_failed_use_vpn_message, 0).show();
                } else if (i13 == 1) {
                    Toast.makeText(downloadManager3.context, R.string.invalid_query_hash_error_message, 0).show();
                } else if (i13 == 7) {
                    Toast.makeText(downloadManager3.context, R.string.download_interrupt_exception_failed, 0).show();
                } else if (i13 == 8) {
                    Toast.makeText(downloadManager3.context, R.string.post_not_found_error_message, 0).show();
                } else if (i13 == 5) {
                    Toast.makeText(downloadManager3.context, R.string.download_interrupt_exception_canceled, 0).show();
                } else if (i13 == 6) {
                    Toast.makeText(downloadManager3.context, R.string.download_interrupt_exception_paused, 0).show();
                } else if (i13 == 2) {
                    downloadManager3.showLoginRequiredDialog();
                    Toast.makeText(downloadManager3.context, R.string.post_not_found_log_in_error_message, 0).show();
                } else if (i13 == 3) {
                    Toast.makeText(downloadManager3.context, R.string.network_error_try_again_message, 0).show();
                } else if (i13 == 4) {
                    downloadManager3.showLoginRequiredDialog();
                }
                return;
        }
    }
}
