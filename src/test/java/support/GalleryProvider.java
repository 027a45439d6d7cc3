package support;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.Robolectric;

/**
 * Robolectric's MediaStore with two platform behaviours it lacks: folders are stored with a
 * trailing slash, and a delete may select rows (MediaStoreHelper.deleteFromGallery deletes by name
 * and folder).
 */
public class GalleryProvider extends ContentProvider {
    final FakeMediaProvider store = new FakeMediaProvider();

    public static void install() {
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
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
        if (folder != null && !folder.endsWith("/")) values.put("relative_path", folder + "/");
        return store.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int deleted = 0;
        try (Cursor c = store.query(uri, new String[]{"_id"}, selection, args, null)) {
            while (c != null && c.moveToNext()) {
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
        return store.openFile(uri, mode);
    }
}
