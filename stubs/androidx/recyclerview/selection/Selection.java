// Stand-in for androidx recyclerview-selection's Selection (the library is not served here).
package androidx.recyclerview.selection;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps no provisional keys, which the library's size and contains also count.
 */
public class Selection<K> implements Iterable<K> {
    final Set<K> selection = new LinkedHashSet<>();

    @Override
    public Iterator<K> iterator() {
        return selection.iterator();
    }

    public int size() {
        return selection.size();
    }

    public boolean contains(K key) {
        return selection.contains(key);
    }

    public boolean isEmpty() {
        return selection.isEmpty();
    }
}
