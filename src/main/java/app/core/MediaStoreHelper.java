package app.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import app.model.DownloadItem;
import app.model.SavedPost;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Helpers for the DCIM/Quista gallery folder and for temporary download files.
 */
public final class MediaStoreHelper {
    public static final int NONE;

    static {
        NONE = 0;
    }

    public static String getGalleryPath(String folder) {
        // For example "Quista" gives "DCIM/Quista" with no trailing slash. Queries append "/" to
        // match RELATIVE_PATH as MediaStore stores it.
        return Environment.DIRECTORY_DCIM + "/" + folder;
    }

    /**
     * Opens an OutputStream to a new file in the public gallery via MediaStore.
     *
     * @param fileName The name of the file to create in the gallery.
     * @param model    The SavedPost to be updated with the file's MediaStore URI.
     * @param context  The application context.
     * @return An OutputStream for writing to the file, or null if creation fails.
     * @throws FileNotFoundException if the file cannot be opened.
     */
    @Nullable
    public static OutputStream openGalleryOutputStream(String fileName, SavedPost model, Context context) throws FileNotFoundException {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        Uri contentUri;
        final boolean isJpg;
        // The suffix test has no dot, so any name ending in "jpg" or "jpeg" counts as an image.
        // Every other name is stored as an mp4 video.
        if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            isJpg = true;
            contentUri = MediaStoreHelper.getMediaContentUri(true);
        } else {
            isJpg = false;
            contentUri = MediaStoreHelper.getMediaContentUri(false);
        }

        String galleryPath = MediaStoreHelper.getGalleryPath("Quista");

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, isJpg ? "image/jpeg" : "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, galleryPath);

        Uri uri = resolver.insert(contentUri, values);
        if (uri != null) {
            // The URI is saved on the model before the stream opens, so the model points at the
            // new row even if opening it throws.
            model.mediaStoreUri = uri.toString();
            return resolver.openOutputStream(uri);
        }
        return null;
    }

    /**
     * Gets the temporary file path for a download.
     *
     * @param item    The DownloadItem.
     * @param context The application context.
     * @return The temporary File object.
     */
    public static File getTempFile(DownloadItem item, Context context) {

        // Temporary files live under the app's private data directory, in tempDownloads.
        final String dirPath = context.getApplicationInfo().dataDir;

        File dir = new File(dirPath, "tempDownloads");
        // A failed mkdirs is only reported. The returned File then points into a missing folder,
        // and writes to it fail later.
        if (!dir.exists() && !dir.mkdirs()) {
            // Report the failure without crashing
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to create Quista Directory in getPostSavePath\nFolder = " + dir.getAbsolutePath()));
        }

        String fileName;
        // Media types 4, 7 and 10 are saved as videos
        if (item.type == 4 || item.type == 7 || item.type == 10) {
            fileName = item.owner.userId + "_" + item.id + "_" + item.type + "_VID.mp4";
        }else if(item.type == 12) {
            fileName = item.owner.userId + ".jpg";
        } else {
            fileName = item.owner.userId + "_" + item.id + "_" + item.type + "_IMG.jpg";
        }
        return new File(dir, fileName);
    }

    /**
     * Deletes a file from the public gallery. On Android Q+ it uses the MediaStore API,
     * otherwise it deletes from the file system.
     *
     * @param file    The file reference.
     * @param fileSize Not used.
     * @param context The application context.
     * @return true if deletion was successful.
     */
    public static boolean deleteFromGallery(File file, long fileSize, Context context) {
        boolean deleted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            String fileName = file.getName();
            Uri uri;
            if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                uri = MediaStoreHelper.getMediaContentUri(true);
            } else {
                uri = MediaStoreHelper.getMediaContentUri(false);
            }

            String galleryPath = MediaStoreHelper.getGalleryPath("Quista");
            // Matches on display name and on the gallery path with a trailing slash. Success means
            // exactly one row was removed; zero or several rows return false.
            int result = resolver.delete(uri,
                    MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " +
                            MediaStore.MediaColumns.RELATIVE_PATH + "=? ",
                    new String[]{file.getName(), galleryPath + "/"});
            deleted = (result == 1);
        } else {
            // Before Q the file is deleted directly, and then a rescan lets the gallery drop its
            // entry.
            if (file.exists()) {
                deleted = file.delete();
            }
            if (deleted) {
                MediaStoreHelper.scanFile(file, context); // Notify the media scanner
            }
        }
        return deleted;
    }

    /**
     * Finds the MediaStore Uri for a file in the public gallery.
     *
     * @param file    The file whose Uri is to be found.
     * @param context The application context.
     * @return The content Uri of the file, or null if it's not found in the MediaStore.
     */
    public static Uri findMediaUri(File file, Context context) {
        file.toString();
        // Pick the image or video collection by the file's extension
        Uri mediaUri = getMediaContentUri(file.getName().endsWith("jpg") || file.getName().endsWith("jpeg"));
        String[] projection = {MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME
        };
        // LIKE with no wildcard in the path works as an equality test that ignores ASCII case.
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?";
        String[] selectionArgs = {
                file.getName(),
                MediaStoreHelper.getGalleryPath("Quista") + "/"};

        // Perform query
        Cursor cursor = context.getContentResolver()
                .query(mediaUri, projection, selection, selectionArgs, null);

        // Check result and return Uri if found
        if (cursor == null) return null;
        int no = cursor.getCount();
        // If several rows match, the first one wins.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);

            Uri contentUri = ContentUris.withAppendedId(mediaUri, cursor.getLong(columnIndex));
            Objects.toString(contentUri);
            cursor.close();
            return contentUri;
        }

        cursor.close();
        return null;
    }

    /**
     * Gets the appropriate MediaStore content Uri (image or video).
     *
     * @param isImage True for images, false for videos.
     * @return The content Uri.
     */
    public static Uri getMediaContentUri(boolean isImage) {
        return isImage ?
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Tells the system to scan the file for a certain path.
     *
     * @param file    The file to be scanned.
     * @param context The context.
     */
    public static void scanFile(File file, Context context) {
        // The broadcast is sent only before Q. From Q on, the insert and delete calls update
        // MediaStore rows directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            context.sendBroadcast(intent);
        }
    }
}
