/*
 * Each click submits a new StartupTask with code 4 to the shared background executor and returns
 * at once, so repeated taps queue one request each.
 */
package app.download;

import android.view.View;

import app.core.BackgroundExecutor;

/**
 * "Watch an ad" in the free-downloads dialog: asks for a rewarded ad off the main thread
 * (StartupTask code 4). Where no ad loads, nothing more happens.
 */
public final class WatchAdClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public WatchAdClickListener(HomeFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        BackgroundExecutor.getInstance().executor.execute(new StartupTask(fragment, 4));
    }
}
