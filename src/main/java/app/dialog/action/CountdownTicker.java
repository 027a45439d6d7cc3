package app.dialog.action;

import android.os.Handler;

import com.syvatro.quista.ui.GeneralInfoActivity;

/**
 * 1-second countdown tick for the halted-app screen.
 * The countdown updates the stop-screen label and reposts itself; at zero it finishes all tasks.
 */
public class CountdownTicker implements Runnable {

    public final GeneralInfoActivity activity;
    public final Handler handler;

    @Override
    public void run() {
        // The label shows the value before the decrement. Starting from 3, it shows 3, 2, 1, 0 and
        // closes the task on the tick that shows 0.
        activity.stopCounterTv.setText(String.valueOf(activity.countdownSeconds));
        // Stops reposting once the activity is finishing or destroyed, so no tick outlives the
        // screen.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (activity.countdownSeconds > 0) {
                activity.countdownSeconds--;
                handler.postDelayed(this, 1000);
            } else {
                activity.finishAffinity();
            }
        }
    }

    public CountdownTicker(GeneralInfoActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }
}
