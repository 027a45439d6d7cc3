// Stand-in for androidx recyclerview-selection's SelectionPredicates (the library is not served here).
package androidx.recyclerview.selection;

public final class SelectionPredicates {

    private SelectionPredicates() {
    }

    public static <K> SelectionTracker.SelectionPredicate<K> createSelectAnything() {
        // Only the key check exists here; the library's predicate also answers
        // canSetStateAtPosition and canSelectMultiple, both true for select-anything.
        return new SelectionTracker.SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(K key, boolean nextState) {
                return true;
            }
        };
    }
}
