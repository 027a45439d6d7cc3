/*
 * Adapts a SwipeDismissBehavior to the d_2 interface. When mDelegate.s accepts the view, a()
 * passes plus or minus the view's width to p_2.m, sets alpha to 0 and returns true. Otherwise it
 * returns false without touching the view.
 */
package swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.Objects;
import java.util.WeakHashMap;

import m0.p_2;
import m0.t_2;

import n0.d_2;

public class SwipeDismissDelegate implements d_2 {


    public final SwipeDismissBehavior mDelegate;

    public SwipeDismissDelegate(SwipeDismissBehavior delegate) {

        this.mDelegate = delegate;

    }


    @Override
    public boolean a(
            View itemView,
            d_2.a_2 rightCallback) {

        if (mDelegate.s(itemView)) {

            WeakHashMap<View, t_2> viewMap = p_2.a;
            boolean openEndToStart =
                    itemView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

            int mSwipeDirection = mDelegate.c;
            // Negative when swipe direction 0 meets an RTL layout or direction 1 meets LTR; for
            // example width 300, direction 1 and LTR pass -300.
            boolean direction =
                    mSwipeDirection == 0 && openEndToStart
                            || mSwipeDirection == 1 && !openEndToStart;

            int width = itemView.getWidth();

            p_2.m(itemView, direction ? -width : width);
            itemView.setAlpha(0f);
            Objects.requireNonNull(mDelegate);
            return true;
        }
        return false;

    }
}
