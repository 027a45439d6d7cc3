/*
 * Handles BACK on the bubble view by undoing the focused state a tap gives it: flags and 0.5 alpha
 * come back, focus and label are dropped, and the layout is pushed to the window.
 */
package app.dialog.action;

import android.view.KeyEvent;
import android.view.View;

import com.syvatro.quista.ui.OverlyService;

/**
 * On BACK, returns the bubble overlay to its unfocused, translucent state.
 */
public final class OverlayKeyListener implements View.OnKeyListener {

    public final OverlyService overlay;

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        OverlyService overlay = this.overlay;
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            overlay.bubbleParams.flags = 552;
            overlay.bubbleView.clearFocus();
            overlay.labelView.setVisibility(View.GONE);
            overlay.labelEnabled = false;
            overlay.bubbleParams.alpha = 0.5f;
            overlay.windowManager.updateViewLayout(overlay.bubbleView, overlay.bubbleParams);
            handled = true;
        }
        // Any other key returns false, so normal key handling still sees it.
        return handled;
    }

    public OverlayKeyListener(OverlyService overlay) {
        this.overlay = overlay;
    }
}
