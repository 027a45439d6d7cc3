// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package y5;

import android.os.Build;

import java.util.Objects;

/** Util. */
public final class e0_2 {
    /** SDK level. */
    public static final int a = Build.VERSION.SDK_INT;
    /** Device description for logs. */
    public static final String e_4 = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + a;

    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Stream type of an audio usage: 3 (music) for media. */
    public static int s(int usage) {
        // Ignores usage and always gives 3, unlike ExoPlayer, which maps each usage.
        return 3;
    }
}
