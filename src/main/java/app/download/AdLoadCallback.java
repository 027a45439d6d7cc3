package app.download;

import app.core.AppStateHolder;

/**
 * Interstitial load callback handed to the ads library. With no ad service here it is never called.
 */
public final class AdLoadCallback {
    public final HomeFragment fragment;

    public AdLoadCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public void onAdLoaded(Object interstitialAd) {
        AppStateHolder.getInstance().interstitialLoaded = true;
    }
}
