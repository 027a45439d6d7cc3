/*
 * Moves a floating bubble window by touch, reading and writing the layout params, views and window
 * manager held by OverlyService. A down event records where the bubble and finger started. Moves
 * over 20 px shift the bubble by the finger's total delta, show the cancel target and snap onto it
 * when the two overlap. On release, a snapped bubble stops the service; otherwise the bubble is
 * clamped and pushed to one side edge. The fields carry one gesture's state from event to event,
 * so they depend on receiving down before move and up.
 */
package app.dialog.action;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.syvatro.quista.R;
import com.syvatro.quista.ui.OverlyService;


/**
 * Drags the bubble and snaps it to the cancel target; a tap without a drag focuses the
 * bubble and a touch outside it drops the focus again.
 */
public class OverlayDragListener implements View.OnTouchListener {

    public final OverlyService service;
    /**
     * Bubble position at touch down; each move adds the whole finger delta to these values rather
     * than to the current position.
     */
    public int startX, startY;
    public float downRawX, downRawY;
    /**
     * Stays ACTION_DOWN only if no move passed the 20 px threshold, which is how ACTION_UP tells a
     * tap from a drag.
     */
    public int lastAction;
    /**
     * True while the bubble overlaps the cancel target; the value from the last move decides what
     * ACTION_UP does.
     */
    public boolean snapped;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) service.bubbleParams.x;
                startY = (int) service.bubbleParams.y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastAction = event.getAction();
                // Held true for the whole gesture and cleared first on ACTION_UP, before the
                // snapped early return.
                service.labelSuppressed = true;
                return true;

            case MotionEvent.ACTION_UP:
                service.labelSuppressed = false;
                // Releasing over the target ends the service without repositioning the bubble.
                if (snapped) {
                    service.stopSelf();
                    return true;
                }
                if (service.bubbleParams.x < 0) {
                    service.bubbleParams.x = 0;
                } else if (service.bubbleParams.x > service.screenWidth) {
                    service.bubbleParams.x = (int) (service.screenWidth - service.bubbleView.getWidth());
                }
                // y is measured around the screen middle. With screenHeight 2000, navigation bar
                // 100 and bubble height 150, y 1200 becomes 950 and y -1200 becomes -850.
                if (service.bubbleParams.y > service.screenHeight / 2.0f) {
                    service.bubbleParams.y =
                            (int) (service.screenHeight / 2.0f + service.navigationBarHeight)
                                    - service.bubbleView.getHeight();
                } else if (service.bubbleParams.y < -(service.screenHeight / 2.0f)) {
                    service.bubbleParams.y =
                            (int) (-(service.screenHeight / 2.0f))
                                    + service.bubbleView.getHeight();
                }
                service.cancelView.setVisibility(View.INVISIBLE);
                // The side is chosen from start position plus finger delta, not from the clamped
                // x. With width 1080 and bubble width 120 the threshold is 480, so 500 goes to x
                // 960 and 400 goes to 0.
                if (startX + (int) (event.getRawX() - downRawX)
                        >= service.screenWidth / 2.0 - service.bubbleView.getWidth() / 2.0) {
                    service.bubbleParams.x = (int) (service.screenWidth - service.bubbleView.getWidth());
                } else {
                    service.bubbleParams.x = 0;
                }
                service.windowManager.updateViewLayout(service.bubbleView, service.bubbleParams);
                if (lastAction == MotionEvent.ACTION_DOWN) {
                    // A tap without a drag makes the bubble focusable and more opaque.
                    service.bubbleParams.flags = 268698144;
                    service.bubbleParams.alpha = 0.7f;
                    service.bubbleView.requestFocus();
                    service.labelEnabled = true;
                    service.windowManager.updateViewLayout(service.bubbleView, service.bubbleParams);
                }
                service.cancelView.setImageResource(R.drawable.ic_cancel_white);
                return true;

            case MotionEvent.ACTION_MOVE:
                service.labelView.setVisibility(View.GONE);
                // Movement under 20 px on both axes is ignored, so lastAction stays ACTION_DOWN
                // and the release still counts as a tap.
                if (Math.abs(downRawX - event.getRawX()) > 20.0f
                        || Math.abs(downRawY - event.getRawY()) > 20.0f) {
                    if (service.cancelView.getVisibility() != View.VISIBLE) {
                        service.cancelView.setVisibility(View.VISIBLE);
                    }
                    service.bubbleParams.x = startX + (int) (event.getRawX() - downRawX);
                    service.bubbleParams.y = startY + (int) (event.getRawY() - downRawY);

                    // True when the bubble's top-left corner lies within the target's box, widened
                    // by the bubble's size on the left and top.
                    if (service.bubbleParams.x >= service.cancelParams.x - service.bubbleView.getWidth()
                            && service.bubbleParams.x
                            <= service.cancelParams.x + service.cancelView.getWidth()
                            && service.bubbleParams.y >= service.cancelParams.y - service.bubbleView.getHeight()
                            && service.bubbleParams.y
                            <= service.cancelParams.y + service.cancelView.getHeight()) {
                        // Vibration and the scale-up run only on entering the target, not on every
                        // move inside it.
                        if (!snapped) {
                            // Subtle haptic tick on snap-in.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                // VibrationEffect needs API 26; older devices use the plain 20 ms
                                // vibrate(long).
                                android.os.VibrationEffect effect =
                                        android.os.VibrationEffect.createOneShot(20, 80);
                                service.vibrator.vibrate(effect);
                            } else {
                                service.vibrator.vibrate(20);
                            }

                            service.cancelView.animate()
                                    .scaleY(1.2f).scaleX(1.2f)
                                    .setDuration(50)
                                    .setInterpolator(new AccelerateInterpolator())
                                    .withEndAction(new BubbleSnapEndAction(this))
                                    .start();
                        }
                        // While snapped, the bubble ignores the finger and sits centred
                        // horizontally at the target's y.
                        service.bubbleParams.x = (int) (service.screenWidth / 2.0
                                - service.bubbleView.getWidth() / 2.0);
                        service.bubbleParams.y = service.cancelParams.y;
                        snapped = true;
                    } else {
                        if (snapped) {
                            // Reset the snap scale on exit.
                            service.cancelView.animate()
                                    .scaleY(1f).scaleX(1f)
                                    .setDuration(50)
                                    .setInterpolator(new AccelerateInterpolator())
                                    .withEndAction(new CancelTargetResetAction(this))
                                    .start();
                        }
                        snapped = false;
                        service.cancelView.setScaleX(1f);
                        service.cancelView.setScaleY(1f);
                        service.bubbleView.setScaleX(1f);
                        service.bubbleView.setScaleY(1f);
                    }
                    service.windowManager.updateViewLayout(service.bubbleView, service.bubbleParams);
                    // Recording MOVE makes the coming ACTION_UP treat the gesture as a drag.
                    lastAction = event.getAction();
                }
                return true;

            // A touch outside the window undoes the tap state, as OverlayKeyListener does for
            // BACK.
            case MotionEvent.ACTION_OUTSIDE:
                service.labelView.setVisibility(View.GONE);
                service.bubbleParams.flags = 552;
                service.bubbleView.clearFocus();
                service.labelEnabled = false;
                service.bubbleParams.alpha = 0.5f;
                service.windowManager.updateViewLayout(service.bubbleView, service.bubbleParams);
                return true;
        }
        // Other actions are not consumed and leave the gesture fields unchanged.
        return false;
    }

    public OverlayDragListener(OverlyService service) {
        this.service = service;
    }
}
