/*
 * Restores the cancel view's scale to 1 on both axes with no condition, unlike the snap end
 * action, which first checks that the bubble is still snapped.
 */
package app.dialog.action;

import app.dialog.action.OverlayDragListener;

/**
 * End of the cancel target's shrink animation, when the bubble leaves it: both are back at their
 * normal size.
 */
public final class CancelTargetResetAction implements Runnable {
    public final OverlayDragListener listener;

    public CancelTargetResetAction(OverlayDragListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.service.cancelView.setScaleX(1f);
        listener.service.cancelView.setScaleY(1f);
    }
}
