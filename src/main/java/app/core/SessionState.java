/*
 * Holds premium flags, timestamps, account strings and the free-download count in a lazily created
 * process-wide singleton and writes them to shared preferences. saveState applies the edit in the
 * background while saveStateSync commits before returning; both write the same keys. clearSession
 * removes stored login data, empties the InstagramHttp caches and deletes every WebView cookie.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.prefs.PrefsHelper;

public class SessionState {

    public static SessionState instance;

    public long adTime;
    public long edTime;
    public long lsvTime;
    public boolean ipsUpdatedFlag;
    public boolean ipsFlag;
    public boolean hpcFlag;
    public boolean ipcFlag;
    public boolean pending = false;
    public String pcValue;
    public String ueValue;
    public String tokenValue;
    /**
     * Kept in plain form in memory but written to preferences XORed with 1997, so the default of
     * 1997 is stored as 0.
     */
    public int fdcValue = 1997;

    public static void clearSession(Context context) {
        PrefsHelper.getPreferences(context)
                .edit()
                .remove("cookiesStore")
                .remove("userInfo")
                .remove("sessionId")
                .apply();
        // Clearing these caches makes getCookieHeader and getCookieValue fall back to the WebView
        // cookie store, which is emptied next.
        InstagramHttp.cachedCookies = null;
        InstagramHttp.cachedUserId = null;
        // From API 22 cookies are removed and flushed directly; older versions use
        // CookieSyncManager to push the removal to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public boolean isActive() {
        // True if either premium flag is set, the same test that AppStateHolder.isAdFree uses.
        return ipsUpdatedFlag || ipsFlag;
    }

    /** No free download left and no premium: the background service neither starts nor takes a link. */
    public boolean outOfFreeDownloads() {
        // 0x7cd is 1997, so with the default count of 1997 the XOR is 0 and this returns true
        // unless a premium flag is set.
        return (fdcValue ^ 0x7cd) <= 0 && !isActive();
    }

    /**
     * Synchronized on the singleton, unlike saveStateSync; apply() returns at once and writes to
     * disk in the background.
     */
    public synchronized void saveState(Context context) {
        SharedPreferences.Editor editor = PrefsHelper.getPreferences(context).edit();
        editor.putBoolean("APP_UTILS_IPSU", ipsUpdatedFlag);
        editor.putBoolean("APP_UTILS_IPS", ipsFlag);
        editor.putBoolean("APP_UTILS_HPC", hpcFlag);
        editor.putBoolean("APP_UTILS_IPC", ipcFlag);
        editor.putString("APP_UTILS_PC", CharShifter.shiftChars(pcValue, 0));
        editor.putString("APP_UTILS_UE", CharShifter.shiftChars(ueValue, 0));
        editor.putString("APP_UTILS_TK", tokenValue);
        editor.putLong("APP_UTILS_AD", adTime);
        editor.putLong("APP_UTILS_ED", edTime);
        editor.putLong("APP_UTILS_LSV", lsvTime);
        editor.putInt("APP_UTILS_FDC", fdcValue ^ 1997);
        editor.apply();
    }

    @SuppressLint("ApplySharedPref")
    public void saveStateSync(Context context) {
        SharedPreferences.Editor editor = PrefsHelper.getPreferences(context).edit();
        editor.putBoolean("APP_UTILS_IPSU", ipsUpdatedFlag);
        editor.putBoolean("APP_UTILS_IPS", ipsFlag);
        editor.putBoolean("APP_UTILS_HPC", hpcFlag);
        editor.putBoolean("APP_UTILS_IPC", ipcFlag);
        editor.putString("APP_UTILS_PC", CharShifter.shiftChars(pcValue, 0));
        editor.putString("APP_UTILS_UE", CharShifter.shiftChars(ueValue, 0));
        editor.putString("APP_UTILS_TK", tokenValue);
        editor.putLong("APP_UTILS_AD", adTime);
        editor.putLong("APP_UTILS_ED", edTime);
        editor.putLong("APP_UTILS_LSV", lsvTime);
        editor.putInt("APP_UTILS_FDC", fdcValue ^ 1997);
        editor.commit();
    }

    public static synchronized SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }
}
