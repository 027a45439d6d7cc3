/*
 * Dismiss listener that rechecks the service state on the shared background executor, then
 * forwards the same dismiss to an optional second listener.
 */
package app.download;

import android.content.DialogInterface;

import app.core.BackgroundExecutor;

/**
 * Closing the free-downloads dialog sets the fast-service switch back to whether the service runs
 * (StartupTask code 1), and the drawer's switch too when the drawer's change showed the dialog.
 */
public final class FragmentDismissAction implements DialogInterface.OnDismissListener {
    public final HomeFragment fragment;
    public DialogInterface.OnDismissListener drawerDismiss;

    public FragmentDismissAction(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        BackgroundExecutor.getInstance().executor.execute(new StartupTask(fragment, 1));
        // drawerDismiss stays null unless it is set from outside, and in that case only the
        // StartupTask runs.
        if (drawerDismiss != null) drawerDismiss.onDismiss(dialog);
    }
}
