/*
 * Brings one on-screen switch in line with the overlay service's real state, posted to the main
 * thread. The constructor used fixes kind, and kind then decides how target is cast and which
 * switch and skip flag are touched.
 */
package app.overlay;

import android.widget.CompoundButton;

import com.syvatro.quista.MainActivity;

import app.download.HomeFragment;

/**
 * Main thread: sets the overlay switch (MainActivity, kind 0) or the fast-service switch
 * (HomeFragment, kind 1) to whether OverlyService runs, without the switch's listener acting on it.
 * The listener's one-shot skip is armed only when the state really changes, since only then does
 * setChecked fire it.
 */
public final class OverlaySwitchSyncTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean running;

    public OverlaySwitchSyncTask(MainActivity activity, boolean running) {
        this.kind = 0;
        this.target = activity;
        this.running = running;
    }

    public OverlaySwitchSyncTask(HomeFragment fragment, boolean running) {
        this.kind = 1;
        this.target = fragment;
        this.running = running;
    }

    @Override
    public void run() {
        if (kind == 0) {
            MainActivity activity = (MainActivity) target;
            CompoundButton toggle = activity.overlayToggle;
            // Both steps are skipped when the switch already matches, because setChecked would not
            // call the listener then and an armed flag would be left waiting for the user's next
            // tap.
            if (toggle.isChecked() != running) {
                // MainActivity's flag has the opposite sense to the fragment's: here false means
                // the listener should not act.
                activity.reactToToggle = false;
                toggle.setChecked(running);
            }
        } else {
            HomeFragment fragment = (HomeFragment) target;
            CompoundButton toggle = fragment.fastServiceToggle;
            // A null fragment switch leaves nothing to sync. Example: the switch is on and the
            // service is stopped, so true != false; the skip is armed and the switch turns off.
            if (toggle != null && toggle.isChecked() != running) {
                fragment.ignoreNextToggle = true;
                toggle.setChecked(running);
            }
        }
    }
}
