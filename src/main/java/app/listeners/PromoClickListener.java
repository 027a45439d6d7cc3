/*
 * Validates a promo code and email entered in a dialog. When both are acceptable, it shows the
 * progress view, hides the status text and starts a LicenseVerifyTask on the background executor
 * with the cleaned values.
 */
package app.listeners;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.BackgroundExecutor;

import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;

import java.util.Objects;

public final class PromoClickListener implements View.OnClickListener {
    public final TextView statusText;
    public final PaymentActivity activity;
    public final EditText promoCodeField;
    public final EditText emailField;
    public final RelativeLayout progressView;
    public final AlertDialog dialog;

    public PromoClickListener(PaymentActivity activity, EditText promoCodeField, EditText emailField, RelativeLayout progressView, TextView statusText, AlertDialog dialog) {
        this.activity = activity;
        this.promoCodeField = promoCodeField;
        this.emailField = emailField;
        this.progressView = progressView;
        this.statusText = statusText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PaymentActivity paymentActivity = activity;
        EditText promoCodeField = this.promoCodeField;
        EditText emailField = this.emailField;
        RelativeLayout progressView = this.progressView;
        TextView statusText = this.statusText;
        AlertDialog dialog = this.dialog;
        int i = PaymentActivity.initMarker;
        Objects.requireNonNull(paymentActivity);
        // Both errors are cleared first, so messages from an earlier press do not linger when the
        // input is now valid.
        promoCodeField.setError(null);
        emailField.setError(null);
        // The code is upper-cased and trimmed, so " ab12 " is sent as "AB12"; the email is only
        // trimmed and keeps its case.
        String promoCode = promoCodeField.getText().toString().toUpperCase().trim();
        String email = emailField.getText().toString().trim();
        int err = 0;
        // Both fields are checked before returning, so an empty code and a bad email show their
        // errors together and err reaches 2.
        if (promoCode.isEmpty()) {
            promoCodeField.setError(paymentActivity.getString(R.string.provide_promocode_message));
            err = 1;
        }
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(paymentActivity.getString(R.string.provide_email_message));
            err += 1;
        }
        if (err > 0) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        // 4 is View.INVISIBLE, so the status text keeps its space while hidden and the layout does
        // not shift.
        statusText.setVisibility(4);
        BackgroundExecutor.getInstance().executor.execute(new LicenseVerifyTask(paymentActivity, promoCode, email, progressView, dialog, statusText));
    }
}
