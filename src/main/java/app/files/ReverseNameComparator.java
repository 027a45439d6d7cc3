/*
 * Sorts files by name in descending order by swapping the operands, e.g. "b.mp4" comes before
 * "a.mp4".
 */
package app.files;

import java.io.File;
import java.util.Comparator;

public final class ReverseNameComparator implements Comparator {
    public static final ReverseNameComparator INSTANCE = new ReverseNameComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return ((File) obj2).getName().compareTo(((File) obj).getName());
    }
}
