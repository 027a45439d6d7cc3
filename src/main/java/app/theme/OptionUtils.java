/*
 * Maps a stored theme name to an AppCompatDelegate night mode, and a list position to its stored
 * name.
 */
package app.theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Theme choices of the Settings screen, in list order: follow the system, light, dark. The stored
 * APP_THEME value is the name; a missing or unknown value follows the system.
 */
public class OptionUtils {

    public static final String[] THEME_VALUES = {"system", "light", "dark"};

    public static int toNightMode(String themeValue) {
        // Null or any unknown name falls through to MODE_NIGHT_FOLLOW_SYSTEM. For example,
        // position 2 gives dark, which then gives MODE_NIGHT_YES.
        if ("light".equals(themeValue)) {
            return AppCompatDelegate.MODE_NIGHT_NO;
        }
        if ("dark".equals(themeValue)) {
            return AppCompatDelegate.MODE_NIGHT_YES;
        }
        return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    }

    public static String themeValueAt(int index) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return THEME_VALUES[index];
    }
}
