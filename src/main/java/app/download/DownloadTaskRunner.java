/*
 * Holds only the fragment; BadgeResetTask and RunnerTaskAction take a runner and reach the
 * fragment's views and manager through this field.
 */
package app.download;

import app.callback.DownloadCallback;

/**
 * The download manager's listener while the home tab exists: UI work the engine posts reaches the
 * fragment through it.
 */
public final class DownloadTaskRunner implements DownloadCallback {
    public final HomeFragment fragment;

    public DownloadTaskRunner(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
