package app.task;

/**
 * A null argument returns normally, and a non-null one throws ClassCastException.
 */
public final class NullChecks {

    // Fails when a value is present where none is expected.
    public static void requireNull(Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }
}
