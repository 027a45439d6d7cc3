// Stand-in for androidx recyclerview-selection's StorageStrategy (the library is not served here).
// Selections are kept in memory only.
package androidx.recyclerview.selection;

public final class StorageStrategy<K> {

    private StorageStrategy() {
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>();
    }
}
