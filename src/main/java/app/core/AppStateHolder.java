/*
 * Keeps process-wide app flags and counters in a lazily created singleton, and derives ad-free and
 * logged-out state from the two premium flags held by SessionState.
 */
package app.core;

public class AppStateHolder {

    public static AppStateHolder instance;

    public int counter = 0;
    public int downloadCountToShowAd = 5;
    public boolean newAppPlan;
    public boolean interstitialLoaded;

    /**
     * True when either SessionState flag is set; isLoggedOut returns exactly the opposite of this
     * test.
     */
    public boolean isAdFree() {
        SessionState session = SessionState.getInstance();
        boolean updated = session.ipsUpdatedFlag;
        boolean oldFlag = session.ipsFlag;
        return updated || oldFlag;
    }

    public boolean isLoggedOut() {
        SessionState session = SessionState.getInstance();
        boolean updated = session.ipsUpdatedFlag;
        boolean oldFlag = session.ipsFlag;
        return !updated && !oldFlag;
    }

    public static synchronized AppStateHolder getInstance() {
        if (instance == null) {
            instance = new AppStateHolder();
        }
        return instance;
    }
}
