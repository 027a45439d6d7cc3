/*
 * Main-thread runnable that puts one of the PIN dialog's refusal texts into the status view and
 * makes the view visible.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.syvatro.quista.R;

/**
 * Shows the PIN dialog's refusal: kind 1 code no longer valid (status 105), kind 2 wrong PIN (111).
 */
public final class StatusMessageRunnable implements Runnable {
    public final TextView textView;
    public final int kind;

    public StatusMessageRunnable(TextView textView, int kind) {
        this.textView = textView;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 1 gives the invalid text. A 2, or any other value, falls through to the
        // wrong-PIN text.
        textView.setText(kind == 1 ? R.string.promocode_status_invalid : R.string.pin_status_wrong);
        textView.setVisibility(View.VISIBLE);
    }
}
