/*
 * Runs when an animation ends and checks listener.snapped first, because the bubble may have been
 * dragged off the target before the animation finished; otherwise it changes nothing.
 */
package app.dialog.action;

import app.dialog.action.OverlayDragListener;

/**
 * End of the cancel target's grow animation, when the bubble snaps onto it: the bubble shrinks a
 * little to sit inside the target.
 */
public final class BubbleSnapEndAction implements Runnable {
    public final OverlayDragListener listener;

    public BubbleSnapEndAction(OverlayDragListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener.snapped) {
            listener.service.bubbleView.setScaleX(0.8f);
            listener.service.bubbleView.setScaleY(0.8f);
        }
    }
}
