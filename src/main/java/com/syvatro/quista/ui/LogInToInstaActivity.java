/*
 * A sign-in screen that waits for an Instagram session to appear in the WebView's cookies.
 * onCreate loads the login page and hooks onPageFinished, so every page load triggers
 * storeSessionIfLoggedIn. That method uses cookieValue twice on the same cookie header to pull out
 * the session and user id. The back key walks back through the WebView's history before leaving
 * the screen.
 */
package com.syvatro.quista.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvatro.quista.R;

import app.core.CharShifter;
import app.core.InstagramHttp;
import app.core.SessionState;
import app.listeners.BaseThemedActivity;
import app.prefs.PrefsHelper;

/**
 * Instagram's own login page in a WebView. After each page load the WebView's cookies for
 * instagram.com are checked; once they hold a session, they are stored (cookiesStore, and the
 * ds_user_id as userInfo, both shifted as SplashActivity reads them back), copied to InstagramHttp,
 * the main screen is told to reload its drawer header, and the screen closes.
 */
public class LogInToInstaActivity extends BaseThemedActivity {
    /**
     * Loaded once in onCreate; every later page comes from the login flow itself.
     */
    public static final String LOGIN_URL = "https://www.instagram.com/accounts/login/";
    /**
     * The URL whose cookies are read; CookieManager returns them as a single "k=v; k2=v2" string.
     */
    public static final String COOKIE_URL = "https://www.instagram.com";

    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in_to_insta);
        webView = findViewById(R.id.login_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Cookies must be accepted, or the session cookies this screen waits for could never be
        // set.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every load, including the first login page, where no session exists
                // yet and the check simply returns.
                storeSessionIfLoggedIn();
            }
        });
        webView.loadUrl(LOGIN_URL);
    }

    /** Once a session is found it is stored and the screen closes. */
    public void storeSessionIfLoggedIn() {
        String cookies = CookieManager.getInstance().getCookie(COOKIE_URL);
        String sessionId = cookieValue(cookies, "sessionid");
        String userId = cookieValue(cookies, "ds_user_id");
        // Both cookies are required, and an empty value counts as missing, so a half-set session
        // is never stored.
        if (sessionId == null || sessionId.isEmpty() || userId == null || userId.isEmpty()) {
            return;
        }
        // Writes the cookie jar to persistent storage so the WebView keeps the session after the
        // process ends.
        CookieManager.getInstance().flush();
        PrefsHelper.getPreferences(getApplicationContext()).edit()
                .putString("cookiesStore", CharShifter.shiftChars(cookies, 0))
                .putString("userInfo", CharShifter.shiftChars(userId, 0))
                .apply();
        // The in-memory copies let requests use the new session at once, without reading the
        // preferences back.
        InstagramHttp.cachedCookies = cookies;
        InstagramHttp.cachedUserId = userId;
        SessionState.getInstance().pending = true;
        finish();
    }

    /** The value of the cookie named exactly name in a "k=v; k2=v2" header, or null. */
    public static String cookieValue(String cookies, String name) {
        if (cookies == null) {
            return null;
        }
        for (String item : cookies.split(";")) {
            String pair = item.trim();
            // Matching on name plus "=" keeps "sessionid" from matching a longer name. For
            // "csrftoken=a; sessionid=b=c", the second item trims to "sessionid=b=c" and "b=c" is
            // returned, so any further "=" stays in the value. With duplicates, the first match
            // wins.
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back first undoes navigation inside the login flow, and only closes the screen once
        // there is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
