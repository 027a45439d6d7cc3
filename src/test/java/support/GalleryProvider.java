/*
 * A content provider registered under the "media" authority that passes every call to an embedded
 * FakeMediaProvider, changing only three of them. insert fixes relative_path, lets the fake store
 * the row, then writes the computed _data back onto that new row. delete looks up the matching
 * rows and removes each file and then each row one by one. openFile opens whatever file a row's
 * _data names.
 */
package support;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;

import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.Robolectric;

/**
 * Robolectric's MediaStore with three platform behaviours it lacks: folders are stored with a
 * trailing slash, an item's bytes live at external storage (the folder of the public directories)
 * + folder + name, its _data and the path the app records, and a delete may select rows
 * (MediaStoreHelper.deleteFromGallery deletes by name and folder) and removes their files.
 */
public class GalleryProvider extends ContentProvider {
    /**
     * This embedded store holds every row; query, getType, update and the rest just forward to it.
     */
    final FakeMediaProvider store = new FakeMediaProvider();

    public static void install() {
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        // The embedded provider gets this provider's context so that it works as if it were
        // registered itself.
        store.attachInfo(getContext(), null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return store.query(uri, projection, selection, args, order);
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The platform keeps folders with a trailing slash.
        String folder = values.getAsString("relative_path");
        // For example, "Pictures/App" is stored as "Pictures/App/". The put changes values itself,
        // so the _data built below uses the corrected folder.
        if (folder != null && !folder.endsWith("/")) values.put("relative_path", folder + "/");
        Uri item = store.insert(uri, values);
        ContentValues data = new ContentValues();
        // The path is external storage plus folder plus display name. For example, folder
        // "DCIM/x/" and name "a.jpg" give <external>/DCIM/x/a.jpg.
        data.put("_data", new File(Environment.getExternalStoragePublicDirectory(""), values.getAsString("relative_path") + values.getAsString("_display_name")).getPath());
        // The second write targets only the new row by its item URI, so no selection is needed.
        store.update(item, data, null, null);
        return item;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int deleted = 0;
        // The caller's selection is used for the lookup, so only matching rows are removed. A null
        // cursor leaves the count at 0.
        try (Cursor c = store.query(uri, new String[]{"_id", "_data"}, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                // The result of File.delete is not checked, so a row is still removed when its
                // file is already gone. The count adds up the rows the store reports as deleted.
                new File(c.getString(1)).delete();
                deleted += store.delete(ContentUris.withAppendedId(uri, c.getLong(0)), null, null);
            }
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return store.update(uri, values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        try (Cursor c = store.query(uri, new String[]{"_data"}, null, null, null)) {
            // The URI must name one row that exists; otherwise FileNotFoundException names the
            // URI.
            if (c == null || !c.moveToFirst()) throw new java.io.FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            // Parent folders are created so that a write mode can make the file in a folder that
            // is not yet on disk. parseMode turns strings such as "w" or "rw" into open flags.
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
