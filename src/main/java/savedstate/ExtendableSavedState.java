/*
 * Saves and restores an ordered, string-keyed set of Bundles alongside the super state so the
 * whole state can be parcelled. writeToParcel writes the super state, then the entry count, the
 * keys array and the Bundles array. The Parcel constructor reads these back in that same order
 * after super(parcel, l). CREATOR sends both creation paths to that constructor, passing null when
 * no ClassLoader is given.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import collection.IndexedMap;
import state.SavedStateBase;

/**
 * Saved state that carries a map of named {@link Bundle}s next to the super state.
 */
public class ExtendableSavedState extends SavedStateBase {
    /**
     * Reads the state written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param parcel The Parcel to read the state from.
     * @param l The ClassLoader to be used.
     */
    public ExtendableSavedState(Parcel parcel, ClassLoader l) {
        super(parcel, l);
        // The count is read first so both arrays are allocated at exactly the written length,
        // which readStringArray and readTypedArray require.
        int size = parcel.readInt();
        String[] keys = new String[size];
        parcel.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        parcel.readTypedArray(states, Bundle.CREATOR);
        extendableStates = new IndexedMap<>(size);
        for (int i = 0; i < size; i++) {
            // Keys and Bundles pair up by index, because both arrays were written in the map's
            // index order.
            extendableStates.put(keys[i], states[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
        int size = extendableStates.size;
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];
        // Splits the map into parallel arrays by position so the constructor can rebuild the same
        // key-to-Bundle pairs in the same order.
        for (int i = 0; i < size; i++) {
            keys[i] = extendableStates.keyAt(i);
            states[i] = extendableStates.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }

    /**
     * Creator that accepts a ClassLoader.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader classLoader) {
            return new ExtendableSavedState(source, classLoader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel source) {
            return new ExtendableSavedState(source, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    public final IndexedMap<String, Bundle> extendableStates;

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + extendableStates
                + "}";
    }
}
