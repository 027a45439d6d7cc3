// Stand-in for androidx recyclerview-selection's SelectionTracker and its Builder (the library is
// not served here). A long press on a row selects its key, a tap toggles a row while a selection
// exists, and every change is told to the observers and redraws the row.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectionTracker<K> {
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final SelectionPredicate<K> predicate;

    SelectionTracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider, SelectionPredicate<K> predicate) {
        this.recyclerView = recyclerView;
        this.keyProvider = keyProvider;
        this.predicate = predicate;
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return key != null && selection.contains(key);
    }

    public boolean select(K key) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) return false;
        selection.selection.add(key);
        changed(key);
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) return false;
        selection.selection.remove(key);
        changed(key);
        return true;
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) return false;
        for (K key : new ArrayList<>(selection.selection)) {
            selection.selection.remove(key);
            changed(key);
        }
        return true;
    }

    private void changed(K key) {
        int position = keyProvider.getPosition(key);
        if (position >= 0 && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    /**
     * Only onSelectionChanged exists here; the library's observer also has onItemStateChanged,
     * onSelectionRefresh and onSelectionRestored.
     */
    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);
    }

    public static final class Builder<K> {
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private SelectionPredicate<K> predicate = SelectionPredicates.createSelectAnything();

        /**
         * selectionId and storage are ignored, so no selection is ever saved or restored; the
         * library uses them to keep the selection in instance state.
         */
        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            SelectionTracker<K> tracker = new SelectionTracker<>(recyclerView, keyProvider, predicate);
            recyclerView.addOnItemTouchListener(new TouchHandler<>(tracker, recyclerView, detailsLookup));
            return tracker;
        }
    }

    /** Long press selects the row under the finger; a tap toggles it while a selection exists. A
     *  gesture that changed the selection is kept from the row (it gets no click). */
    static final class TouchHandler<K> extends GestureDetector.SimpleOnGestureListener
            implements RecyclerView.OnItemTouchListener {
        private final SelectionTracker<K> tracker;
        private final ItemDetailsLookup<K> detailsLookup;
        private final GestureDetector detector;
        private boolean consumed;

        TouchHandler(SelectionTracker<K> tracker, RecyclerView recyclerView, ItemDetailsLookup<K> detailsLookup) {
            this.tracker = tracker;
            this.detailsLookup = detailsLookup;
            this.detector = new GestureDetector(recyclerView.getContext(), this);
        }

        private K keyAt(MotionEvent e) {
            ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
            return details == null ? null : details.getSelectionKey();
        }

        @Override
        public void onLongPress(MotionEvent e) {
            K key = keyAt(e);
            if (key != null) consumed |= tracker.select(key);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!tracker.hasSelection()) return false;
            K key = keyAt(e);
            if (key == null) return false;
            consumed |= tracker.isSelected(key) ? tracker.deselect(key) : tracker.select(key);
            return true;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) consumed = false;
            detector.onTouchEvent(e);
            return consumed;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            detector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
