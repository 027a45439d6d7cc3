// Stand-in for androidx recyclerview-selection's ItemDetailsLookup (the library is not served here).
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public abstract class ItemDetailsLookup<K> {

    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    /**
     * The library's ItemDetails also has inSelectionHotspot and inDragRegion; this stub has
     * neither.
     */
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
