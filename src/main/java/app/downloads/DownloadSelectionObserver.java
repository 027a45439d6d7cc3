/*
 * Keeps fragment.actionMode in step with the selection tracker's state. A new action mode starts
 * only when none exists and the fragment is still attached.
 */
package app.downloads;

import androidx.recyclerview.selection.SelectionTracker;

/**
 * Starts the delete action mode when the first post is selected, shows the count while posts are
 * selected, and finishes the action mode once the selection is empty.
 */
public final class DownloadSelectionObserver extends SelectionTracker.SelectionObserver<String> {
    public final DownloadFragment fragment;

    public DownloadSelectionObserver(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectionChanged() {
        SelectionTracker<String> tracker = fragment.selectionTracker;
        if (tracker != null && tracker.hasSelection()) {
            if (fragment.actionMode == null && fragment.isAdded()) {
                fragment.actionMode = fragment.requireActivity().startActionMode(new SelectionActionCallback(fragment));
            }
            if (fragment.actionMode != null) {
                // The title is the number of selected keys; for example, it reads "3" once a third
                // post is picked.
                fragment.actionMode.setTitle(String.valueOf(tracker.getSelection().size()));
            }
        } else if (fragment.actionMode != null) {
            // finish leads to SelectionActionCallback.onDestroyActionMode, which sets
            // fragment.actionMode back to null.
            fragment.actionMode.finish();
        }
    }
}
