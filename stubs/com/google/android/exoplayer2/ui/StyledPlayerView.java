// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import j4.j1_2;

/** The player's view: shows no video and keeps its controller "visible". */
public class StyledPlayerView extends FrameLayout {
    public ControllerVisibilityListener visibilityListener;

    public StyledPlayerView(Context context) {
        super(context);
    }

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ControllerVisibilityListener {
        void onVisibilityChange(int visibility);
    }

    /** Nothing is drawn, so the view keeps no player. */
    public void setPlayer(j1_2 player) {
    }

    /** No surface: the stand-in renders nothing. */
    public View getVideoSurfaceView() {
        return null;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /** Whether the controller is shown without a timeout (never here). */
    public boolean h() {
        return false;
    }

    /** Shows the controller. */
    public void i(boolean showIndefinitely) {
        if (visibilityListener != null) visibilityListener.onVisibilityChange(View.VISIBLE);
    }
}
