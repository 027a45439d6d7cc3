package app.core;

import android.annotation.SuppressLint;

import app.model.DownloadItem;

public final class MediaTypeMapper {

    /**
     * Maps a remote DownloadItem type to a local SavedPost-compatible type.
     */
    @SuppressLint("SwitchIntDef")
    public static int mapSharedType(DownloadItem item) {
        // Video codes 4, 7, 10 and 11 collapse to 4, and image codes 6, 2 and 9 collapse to 2. Any
        // other code passes through unchanged.
        final int type = item.type;
        switch (type) {
            case 4:
            case 10:
            case 11: // Anything with video is saved as a video.
            case 7:
                return 4;
            case 6:
            case 2:
            case 9:
                return 2;
            default:
                return type;
        }
    }
}
