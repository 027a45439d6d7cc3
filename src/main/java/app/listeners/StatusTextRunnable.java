/*
 * Main-thread runnable that sets the not-valid text on the given status view and then makes the
 * view visible, so a background thread can post it.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.syvatro.quista.R;

/**
 * Shows the PIN dialog's refusal for status 107 (kind 3): the code is not valid.
 */
public final class StatusTextRunnable implements Runnable {
    public final TextView textView;

    public StatusTextRunnable(TextView textView, int kind) {
        this.textView = textView;
    }

    @Override
    public void run() {
        textView.setText(R.string.promocode_status_not_valid);
        textView.setVisibility(View.VISIBLE);
    }
}
