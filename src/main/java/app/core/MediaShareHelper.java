/*
 * Static helpers act on SavedPost rows held by DownloadViewModel. Deletion removes the gallery
 * file through MediaStoreHelper first and then deletes the database row. Sharing resolves a
 * content URI (the MediaStore URI from Android 10 on, a FileProvider URI before that) and starts a
 * chooser. The caption helpers copy text to the clipboard and either remove or extract hashtags.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.data.DownloadViewModel;
import app.model.SavedPost;

import com.syvatro.quista.R;

import java.io.File;
import java.util.List;

/**
 * Helper for media file, sharing and caption operations.
 */
public final class MediaShareHelper {

    /**
     * Removes a downloaded media file from gallery and database.
     */
    public static boolean deleteMedia(DownloadViewModel vm, SavedPost item, Context context, boolean restore) {
        // The return value reflects only the gallery deletion. When the file is already gone, the
        // result is false even though the row is still deleted.
        File mediaFile = new File(item.fullPath);

        boolean removed = false;

        if (mediaFile.exists()) {
            removed = MediaStoreHelper.deleteFromGallery(mediaFile, item.fileSize, context);
        }

        // The row is deleted whether or not the file existed or its gallery deletion succeeded.
        vm.deletePost(item.id);

        // With restore set, the item is written back through regroupChildren after its row has been
        // deleted.
        if (restore) {
            vm.regroupChildren(item);
        }

        return removed;
    }

    /**
     * Removes a gallery item and all its child items (e.g. carousel children) from gallery and database.
     */
    public static void deleteWithChildren(DownloadViewModel vm, SavedPost item, Context context) {
        String itemId = item.id;
        // Children are read straight from the DAO before the parent row is deleted.
        List<SavedPost> children = vm.repository.downloadTaskDao.getChildren(itemId);
        for (SavedPost child : children) {
            File linkedFile = new File(child.fullPath);
            // A child's row is deleted only when its file still exists, so a child whose file is
            // already gone keeps its row.
            if (linkedFile.exists()) {
                MediaStoreHelper.deleteFromGallery(linkedFile, child.fileSize, context);
                vm.deletePost(child.id);
            }
        }

        File mediaFile = new File(item.fullPath);
        if (mediaFile.exists()) {
            MediaStoreHelper.deleteFromGallery(mediaFile, item.fileSize, context);
        }
        // The parent row is always deleted, after its children.
        vm.deletePost(item.id);
    }

    /**
     * Returns true if the item represents a video type.
     */
    public static boolean isVideo(SavedPost item) {
        int type = item.type;
        return type == 4
                || type == 7
                || type == 10
                || type == 11;
    }

    /**
     * Opens an Instagram link in the Instagram app if available, otherwise in a browser.
     */
    public static void openInInstagram(String postUrl, Context context) {
        Uri uri = Uri.parse(postUrl);
        Intent openIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets this start from a non-Activity context.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.setPackage("com.instagram.android");
        // If no Instagram activity can handle the link, a fresh intent without a package lets any
        // handler, such as a browser, open it. Only that fallback start is guarded against
        // ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(openIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            context.startActivity(openIntent);
        } else {
            try {
                openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(postUrl));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openIntent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shares a media item directly to the Instagram app when possible.
     */
    public static void shareToInstagram(SavedPost item, Context context) {
        boolean video = isVideo(item);

        Uri mediaUri;
        // From Android 10 on, the saved MediaStore URI is used if present, and otherwise it is
        // looked up from the file path. Earlier versions use a FileProvider URI, whose authority
        // must match the provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+: Use the MediaStore content URI
            String storeUri = item.mediaStoreUri;
            if (storeUri == null) {
                mediaUri = MediaStoreHelper.findMediaUri(new File(item.fullPath), context);
            } else {
                mediaUri = Uri.parse(storeUri);
            }
        } else {
            final File mediaFile = new File(item.fullPath);
            mediaUri = FileProvider.getUriForFile(context, "com.syvatro.quista.sharePostProvider", mediaFile);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(video ? "video/*" : "image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Restricts the send intent to Instagram.
        shareIntent.setPackage("com.instagram.android");


        // A second intent with action "com.instagram.share" and a "mp4" or "jpg" type is offered
        // as an extra choice in the chooser.
        Intent instagramIntent = new Intent("com.instagram.share");
        instagramIntent.setDataAndType(mediaUri, video ? "mp4" : "jpg");
        instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        instagramIntent.setPackage("com.instagram.android");
        // Read access is also granted directly to the Instagram package, in addition to the flag
        // on each intent.
        context.grantUriPermission("com.instagram.android", mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String instagramTitle = context.getString(R.string.share_to_insta_chooser_title);
        Intent destinationChooser = Intent.createChooser(shareIntent, instagramTitle);
        destinationChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{instagramIntent});
        context.startActivity(destinationChooser);
    }

    /**
     * Shows a generic share chooser for the item.
     */
    public static void shareChooser(SavedPost item, Context context) {
        // Resolves the URI the same way as shareToInstagram, but leaves the target package open so
        // any app can receive the media. It reuses the same chooser title resource.
        boolean video = isVideo(item);

        Uri mediaUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String storeUri = item.mediaStoreUri;
            mediaUri = (storeUri == null)
                    ? MediaStoreHelper.findMediaUri(new File(item.fullPath), context)
                    : Uri.parse(storeUri);
        } else {
            final File mediaFile = new File(item.fullPath);
            mediaUri = FileProvider.getUriForFile(context, "com.syvatro.quista.sharePostProvider", mediaFile);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(video ? "video/*" : "image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String title = context.getString(R.string.share_to_insta_chooser_title);
        Intent destinationChooser = Intent.createChooser(shareIntent, title);
        context.startActivity(destinationChooser);
    }

    /**
     * Copies the given caption text to the clipboard.
     */
    public static void copyCaption(String caption, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getString(R.string.caption_title_clipboard), caption);
        clipboard.setPrimaryClip(clip);
        // The toast uses the application context.
        Toast.makeText(context.getApplicationContext(), R.string.toast_message_caption_copied, Toast.LENGTH_LONG).show();
    }

    /**
     * Strips Instagram-style hashtags (#tag) from caption text.
     */
    public static String removeHashtags(String caption) {
        // Null gives "". A '#' followed by letters, digits or '_' is dropped, while the character
        // that ends the tag is kept. For example, "Nice #sunset_pics today" becomes "Nice  today"
        // with two inner spaces, because trim only removes spaces at the ends.
        if (caption == null) {
            return "";
        }
        final char[] captionChars = caption.toCharArray();
        StringBuilder builder = new StringBuilder();
        captionLoop:
        for (int i = 0; i < captionChars.length; i++) {
            char character = captionChars[i];
            if (character == '#') {
                do {
                    i++;
                    // A '#' or a tag at the very end of the text is dropped without appending
                    // anything.
                    if (i >= captionChars.length) {
                        continue captionLoop;
                    }
                    character = captionChars[i];
                    if (character == '#') {
                        --i; // a new hashtag starts here, handle it on the next pass
                        continue captionLoop;
                    }
                } while (!Character.isWhitespace(character) && (Character.isAlphabetic(character) || Character.isDigit(character) || character == '_'));
            }
            builder.append(character);
        }
        return builder.toString().trim();
    }

    /**
     * Extracts only Instagram-style hashtags (#tag) from caption text.
     */
    public static String extractHashtags(String caption) {
        // Null gives "". Each '#' starts a tag that runs until whitespace, a non-word character or
        // the next '#'. For example, "Nice #sunset_pics today #sea" gives "#sunset_pics #sea", and
        // "#a#b" gives "#a #b".
        if (caption == null) {
            return "";
        }
        final char[] captionChars = caption.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < captionChars.length; i++) {
            if (captionChars[i] == '#') {
                // A leading space separates tags, and the final trim removes the first one. A lone
                // "#" therefore contributes just "#".
                builder.append(' ');
                builder.append('#');
                while (true) {
                    i++;
                    if (i >= captionChars.length) {
                        break;
                    }
                    char character = captionChars[i];
                    if (character == '#') {
                        --i;
                        // Stepping back lets the outer loop see this '#' and start a new tag from
                        // it.
                        break;
                    }
                    if (Character.isWhitespace(character) || !(Character.isAlphabetic(character) || Character.isDigit(character) || character == '_')) {
                        break;
                    }
                    builder.append(character);
                }
            }
        }
        return builder.toString().trim();
    }

}
