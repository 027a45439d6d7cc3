package app.files;

import java.io.File;
import java.util.Comparator;

public final class FilenamePrefixComparator implements Comparator {
    public static final FilenamePrefixComparator INSTANCE = new FilenamePrefixComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        String name = ((File) obj).getName();
        String name2 = ((File) obj2).getName();
        int i = FileConstants.NAME_PREFIX_LENGTH;
        // A name shorter than the prefix length makes substring throw, so every compared file
        // needs a name at least that long.
        return name.substring(0, i).compareTo(name2.substring(0, i));
    }
}
