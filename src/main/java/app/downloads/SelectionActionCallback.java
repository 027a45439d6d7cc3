/*
 * Inflates the selection menu once and handles only the delete item. When the mode ends, however
 * it ends, it resets the fragment's actionMode field and the selection.
 */
package app.downloads;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import app.core.BackgroundExecutor;
import app.task.ActionRunnable;

import com.syvatro.quista.R;

/**
 * The action mode shown while downloaded posts are selected. Delete removes the selected posts off
 * the main thread (ActionRunnable kind 10), which then finishes the action mode; leaving the
 * action mode clears the selection.
 */
public final class SelectionActionCallback implements ActionMode.Callback {
    public final DownloadFragment fragment;

    public SelectionActionCallback(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.download_selection_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing changes on prepare, so false tells the framework the menu needs no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.action_delete_selected) return false;
        // The click returns true at once; the delete itself runs later on the background executor,
        // with this callback and the mode passed in.
        BackgroundExecutor.getInstance().executor.execute(new ActionRunnable(this, mode));
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Nulling actionMode lets DownloadSelectionObserver start a new mode on the next
        // selection.
        fragment.actionMode = null;
        if (fragment.selectionTracker != null) fragment.selectionTracker.clearSelection();
    }
}
