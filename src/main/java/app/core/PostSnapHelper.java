package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.v_2;

import app.task.RemoteConfigListener;

import com.syvatro.quista.ViewPostActivity;

/**
 * Reports the adapter position of each snapped view to the post viewer.
 */
public class PostSnapHelper extends v_2 {

    public interface SnapListener {
    }

    public SnapListener listener;

    @Override
    public View c(RecyclerView.LayoutManager layoutManager) {
        View snapView = super.c(layoutManager);
        SnapListener listener = this.listener;
        // Notifies only when a listener is set and a view was found; the listener must wrap a
        // ViewPostActivity or the cast throws.
        if (listener != null && snapView != null) {
            int position = layoutManager.Q(snapView);
            // The listener wraps the activity that shows the snapped post
            ViewPostActivity activity = (ViewPostActivity) ((RemoteConfigListener) listener).target;
            activity.onSnapPositionChanged(position);
        }
        return snapView;
    }
}
