/*
 * Places the cancel target once layout has given it a width: centred horizontally, with y set to
 * half the screen height minus the navigation bar height and dpToPx(100).
 */
package app.dialog.action;

import android.view.ViewTreeObserver;

import com.syvatro.quista.ui.OverlyService;

/**
 * Positions the cancel target once its size is known.
 */
public class OverlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final OverlyService service;

    @Override
    public void onGlobalLayout() {
        service.cancelParams.x =
                (int) (service.screenWidth / 2 - service.cancelView.getWidth() / 2.0);
        service.cancelParams.y =
                (int) (service.screenHeight / 2.0 - service.navigationBarHeight) - service.dpToPx(100);
        service.windowManager.updateViewLayout(service.cancelView, service.cancelParams);
        // Removing itself after the first call stops later layouts from moving the target again.
        service.cancelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public OverlayLayoutListener(OverlyService service) {
        this.service = service;
    }
}
