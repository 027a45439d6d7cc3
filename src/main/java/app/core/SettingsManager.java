package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {
    public static SettingsManager instance; //Singleton Entity
    public SharedPreferences sharedPreferences;
    public boolean settingsChanged;

    public SettingsManager(Context context) {
        sharedPreferences = context.getSharedPreferences("com.syvatro.quista.SettingsPrefs", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context picks the preferences file, and later contexts are ignored.
     * settingsChanged starts false and is never set here.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }
}
