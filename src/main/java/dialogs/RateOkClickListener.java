/*
 * A click listener that holds the sheet and the main activity. A tap first opens the store
 * listing, then records ShouldShowRateApp as false, and finally dismisses the sheet.
 */
package dialogs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.syvatro.quista.MainActivity;

/**
 * The rate sheet's OK button: opens the store listing and stops the sheet from showing again.
 */
public final class RateOkClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final BottomSheetDialog dialog;

    public RateOkClickListener(MainActivity activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.openStoreListing();
        // Saved with apply, so the write completes in the background.
        activity.prefs.edit().putBoolean("ShouldShowRateApp", false).apply();
        dialog.dismiss();
    }
}
