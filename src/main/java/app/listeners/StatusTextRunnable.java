package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.syvatro.quista.R;

/**
 * Shows the PIN dialog's refusal for status 107 (kind 3): the code is taken by another e-mail.
 */
public final class StatusTextRunnable implements Runnable {
    public final TextView textView;
    public final int kind;

    public StatusTextRunnable(TextView textView, int kind) {
        this.textView = textView;
        this.kind = kind;
    }

    @Override
    public void run() {
        textView.setText(R.string.promocode_status_in_use);
        textView.setVisibility(View.VISIBLE);
    }
}
