/*
 * Holds the callback and the action mode that the delete ran under. Finishing the mode triggers
 * onDestroyActionMode, which also clears the selection, so the second clear here finds nothing
 * left.
 */
package app.downloads;

import android.view.ActionMode;

/**
 * Runs on the main thread after the selected posts were deleted: finishes the action mode and
 * clears the selection.
 */
public final class FinishSelectionTask implements Runnable {
    public final SelectionActionCallback callback;
    public final ActionMode actionMode;

    public FinishSelectionTask(SelectionActionCallback callback, ActionMode actionMode) {
        this.callback = callback;
        this.actionMode = actionMode;
    }

    @Override
    public void run() {
        actionMode.finish();
        if (callback.fragment.selectionTracker != null) callback.fragment.selectionTracker.clearSelection();
    }
}
