/*
 * Like AdLoadCallback, it ignores its fragment argument and holds no state.
 */
package app.download;

/**
 * Rewarded-ad load callback handed to the ads library. With no ad service here it is never called.
 */
public final class AdRequestCallback {
    public AdRequestCallback(HomeFragment fragment) {
    }
}
