/*
 * Extends RecyclerView pager snapping so that each time a snap target is found, its adapter
 * position is passed to the post viewer's updateCountLabel.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.task.RemoteConfigListener;

import com.syvatro.quista.ViewPostActivity;

public class PostSnapHelper extends PagerSnapHelper {

    public interface SnapListener {
    }

    public SnapListener listener;

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView = super.findSnapView(layoutManager);
        SnapListener listener = this.listener;
        if (listener != null && snapView != null) {
            // The listener must be a RemoteConfigListener whose target is a ViewPostActivity or
            // the cast below throws; nothing is reported when no view snaps.
            int position = layoutManager.getPosition(snapView);
            // The listener wraps the activity that shows the snapped post
            ViewPostActivity activity = (ViewPostActivity) ((RemoteConfigListener) listener).target;
            activity.updateCountLabel(position);
        }
        return snapView;
    }
}
