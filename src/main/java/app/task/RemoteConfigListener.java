/*
 * Snap listener object bound to one post viewer; the sole constructor stores that viewer in
 * target, typed as Object.
 */
package app.task;

import app.core.PostSnapHelper;

import com.syvatro.quista.ViewPostActivity;

/**
 * Snap listener of the post viewer: PostSnapHelper hands each snapped position to the
 * ViewPostActivity it carries.
 */
public final class RemoteConfigListener implements PostSnapHelper.SnapListener {
    public final Object target;

    public RemoteConfigListener(ViewPostActivity viewPostActivity) {
        this.target = viewPostActivity;
    }
}
