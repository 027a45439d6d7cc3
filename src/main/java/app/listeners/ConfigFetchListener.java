package app.listeners;

import android.content.SharedPreferences;

import app.config.ConfigStore;
import app.core.AppStateHolder;
import com.google.android.material.navigation.NavigationView;
import com.syvatro.quista.MainActivity;

import java.util.Objects;

/**
 * Completion listener for a remote config fetch. It copies values into ConfigStore, AppStateHolder
 * and preferences.
 */
public final class ConfigFetchListener implements NavigationView.a_2, p7.c_2 {
    public final MainActivity activity;

    public ConfigFetchListener(MainActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void g(p7.h_2 task) {
        MainActivity act = this.activity;
        int noOpCode = MainActivity.NO_OP_CODE;
        Objects.requireNonNull(act);
        // When task.m() is false, nothing is read or stored.
        if (task.m()) {
            SharedPreferences.Editor editor = act.prefs.edit();
            // An exception stops the remaining reads. Fields already set stay set, and the editor
            // is still applied in finally.
            try {
                String queryHash = act.remoteConfigHolder.getString("query_hash");
                ConfigStore.getInstance().queryHash = queryHash;
                boolean newAppPlan = act.remoteConfigHolder.getBoolean("newAppPlan");
                AppStateHolder.getInstance().active = newAppPlan;
                boolean isUseAdaptive = act.remoteConfigHolder.getBoolean("shouldUseAdaptiveBannerAd");
                Objects.requireNonNull(AppStateHolder.getInstance());
                // Long config values are narrowed to int, so values outside int range wrap.
                int downloadCountToShowAd = (int) act.remoteConfigHolder.getLong("downloadsCountToShowAd");
                editor.putInt("noAdFillReward", (int) act.remoteConfigHolder.getLong("noAdFillRewardAmount")).putBoolean("isNewAppPlan", newAppPlan)
                        .putBoolean("isUseAdaptiveBanner", isUseAdaptive).putInt("downloadCountToShowAd", downloadCountToShowAd).apply();
            } catch (Exception e) {
                g9.f_2.a().b(e);
            } finally {
                editor.apply();
            }
        }
    }
}
