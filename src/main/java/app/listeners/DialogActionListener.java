/*
 * Dialog click listener whose action depends on the constructor used: kind 0 sets MainActivity's
 * "CountToNotifyUpdate" to 10, kind 1 runs a DeleteVideoTask and kind 2 a StartupTask with
 * argument 5, both on BackgroundExecutor's executor. The clicked button index is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import app.core.BackgroundExecutor;
import app.download.HomeFragment;
import app.download.StartupTask;
import app.video.DeleteVideoTask;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.VideoActivity;

import java.util.Objects;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Set only by the constructors (0 main activity, 1 video activity, 2 home fragment); onClick
     * casts target according to it.
     */
    public final int kind;
    public final Object target;

    public DialogActionListener(MainActivity mainActivity) {
        this.kind = 0;
        this.target = mainActivity;
    }

    public DialogActionListener(HomeFragment homeFragment) {
        this.kind = 2;
        this.target = homeFragment;
    }

    public DialogActionListener(VideoActivity videoActivity) {
        this.kind = 1;
        this.target = videoActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BackgroundExecutor backgroundExecutor;
        Runnable runnable;
        switch (this.kind) {
            // Used as the update dialog's negative button; a count of 10 keeps the prompt from
            // showing, since MainUpdateTask shows it only while the count is 0 or below.
            case 0:
                ((MainActivity) this.target).prefs.edit().putInt("CountToNotifyUpdate", 10).apply();
                return;
            case 1:
                VideoActivity videoActivity = (VideoActivity) this.target;
                int initialValue = VideoActivity.INITIAL_VALUE;
                Objects.requireNonNull(videoActivity);
                backgroundExecutor = BackgroundExecutor.getInstance();
                runnable = new DeleteVideoTask(videoActivity);
                break;
            default:
                HomeFragment homeFragment = (HomeFragment) this.target;
                int defaultMode = HomeFragment.DEFAULT_MODE;
                Objects.requireNonNull(homeFragment);
                backgroundExecutor = BackgroundExecutor.getInstance();
                runnable = new StartupTask(homeFragment, 5);
                break;
        }
        // Only kinds 1 and 2 reach this point, because kind 0 returns early.
        backgroundExecutor.executor.execute(runnable);
    }
}
