/*
 * Accepts directory entries whose names begin with the lowercase prefix "event", whatever the
 * parent directory is.
 */
package app.files;

import java.io.File;
import java.io.FilenameFilter;

public final class EventFileFilter implements FilenameFilter {
    public static final EventFileFilter INSTANCE = new EventFileFilter();

    @Override
    public final boolean accept(File file, String str) {
        return str.startsWith("event");
    }
}
