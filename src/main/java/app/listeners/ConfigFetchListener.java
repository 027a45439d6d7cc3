/*
 * Serves MainActivity in two roles. As the completion callback of a remote-config fetch, it copies
 * the fetched values into the ConfigStore and AppStateHolder singletons and into the activity's
 * preferences. As the drawer's item listener, it opens the matching screen and closes the drawer.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.config.ConfigStore;
import app.core.AppStateHolder;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;
import com.syvatro.quista.ui.SettingsActivity;

import java.util.Objects;

public final class ConfigFetchListener implements NavigationView.OnNavigationItemSelectedListener, OnCompleteListener {
    public final MainActivity activity;

    public ConfigFetchListener(MainActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        MainActivity act = this.activity;
        int noOpCode = MainActivity.NO_OP_CODE;
        Objects.requireNonNull(act);
        // When task.isSuccessful() is false, nothing is read or stored.
        if (task.isSuccessful()) {
            SharedPreferences.Editor editor = act.prefs.edit();
            try {
                // The two singleton fields are set before any preference is written. If a later
                // read throws, the singletons keep the new values while the preferences keep the
                // old ones.
                String queryHash = act.remoteConfigHolder.getString("query_hash");
                ConfigStore.getInstance().queryHash = queryHash;
                boolean newAppPlan = act.remoteConfigHolder.getBoolean("newAppPlan");
                AppStateHolder.getInstance().newAppPlan = newAppPlan;
                // This flag goes only to the preferences, under the key isUseAdaptiveBanner.
                boolean isUseAdaptive = act.remoteConfigHolder.getBoolean("shouldUseAdaptiveBannerAd");
                Objects.requireNonNull(AppStateHolder.getInstance());
                // Long values are cast to int, which keeps only the low 32 bits of a value outside
                // int range.
                int downloadCountToShowAd = (int) act.remoteConfigHolder.getLong("downloadsCountToShowAd");
                editor.putInt("noAdFillReward", (int) act.remoteConfigHolder.getLong("noAdFillRewardAmount")).putBoolean("isNewAppPlan", newAppPlan)
                        .putBoolean("isUseAdaptiveBanner", isUseAdaptive).putInt("downloadCountToShowAd", downloadCountToShowAd).apply();
            } catch (Exception e) {
                // An exception while reading is reported to Crashlytics instead of escaping the
                // callback.
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                // Runs whether or not reading threw, so anything already put on the editor is
                // saved.
                editor.apply();
            }
        }
    }

    /**
     * Drawer items: the screens nothing else opens (Settings, Premium) and the store listing. The
     * background-download item is a switch with its own listener.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        MainActivity act = this.activity;
        int id = item.getItemId();
        if (id == R.id.nav_settings) {
            act.startActivity(new Intent(act, SettingsActivity.class));
        } else if (id == R.id.nav_premium) {
            act.startActivity(new Intent(act, PaymentActivity.class));
        } else if (id == R.id.nav_rate_app) {
            act.openStoreListing();
        } else {
            // Unhandled items return false and leave the drawer open.
            return false;
        }
        // Reached only for the three handled items.
        act.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
