/*
 * Runnable that sets a stored RelativeLayout to GONE; LicenseVerifyTask posts it to the UI thread
 * to end the progress display.
 */
package app.listeners;

import android.widget.RelativeLayout;

import com.syvatro.quista.PaymentActivity;

public final class HideViewRunnable implements Runnable {
    public final int mode;
    public final RelativeLayout view;

    public HideViewRunnable(RelativeLayout view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public void run() {
        // every mode hides the view
        RelativeLayout view = this.view;
        int i = PaymentActivity.initMarker;
        // 8 is View.GONE, so the view also gives up its layout space.
        view.setVisibility(8);
    }
}
