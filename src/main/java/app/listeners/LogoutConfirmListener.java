/*
 * Positive-button handler of the logout confirmation built by MultiActionClickListener. It clears
 * the stored session and removes the signed-in header from the navigation drawer.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;

import app.core.SessionState;
import com.google.android.material.navigation.NavigationView;
import com.syvatro.quista.MainActivity;

public final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final NavigationView navigationView;
    public final View headerView;

    public LogoutConfirmListener(MainActivity activity, NavigationView nv, View header) {
        this.activity = activity;
        this.navigationView = nv;
        this.headerView = header;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity act = this.activity;
        NavigationView nv = this.navigationView;
        View header = this.headerView;
        int noOpCode = MainActivity.NO_OP_CODE;
        // The which argument is ignored, because this listener is only ever set as the positive
        // button.
        SessionState.clearSession(act);
        nv.removeHeaderView(header);
    }
}
