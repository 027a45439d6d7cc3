/*
 * Takes the fragment but stores nothing, and has no methods.
 */
package app.download;

/**
 * Interstitial load callback handed to the ads library. With no ad service here it is never called.
 */
public final class AdLoadCallback {
    public AdLoadCallback(HomeFragment fragment) {
    }
}
