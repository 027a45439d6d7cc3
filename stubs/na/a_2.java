// Stand-in for Firebase Remote Config's setConfigSettings callable (minified na.a_2): stores the minimum
// fetch interval in the fetch metadata, where the app reads it back before fetching.
package na;

import java.util.concurrent.Callable;

public class a_2 implements Callable<Void> {
    private final b_2 config;
    private final g_2 settings;

    public a_2(b_2 config, g_2 settings) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        // Only this key is written, unlike Firebase Remote Config, which also stores the fetch
        // timeout.
        config.g.g.a.edit().putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchInterval).apply();
        return null;
    }
}
