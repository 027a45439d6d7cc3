// Stand-in for androidx recyclerview-selection's ItemKeyProvider (the library is not served here).
package androidx.recyclerview.selection;

public abstract class ItemKeyProvider<K> {
    public static final int SCOPE_CACHED = 1;

    /**
     * The scope is ignored here; the library stores it and rejects values other than its two scope
     * constants.
     */
    protected ItemKeyProvider(int scope) {
    }

    public abstract int getPosition(K key);
}
