/*
 * Wraps holder.showContainer() in a Runnable, so the show can be queued to run after the refresh
 * that posts it.
 */
package app.ui;

import app.model.DownloadTaskHolder;

/**
 * Posted after the home views are refreshed: shows the task container.
 */
public final class ShowTaskContainerAction implements Runnable {
    public final DownloadTaskHolder holder;

    public ShowTaskContainerAction(DownloadTaskHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.showContainer();
    }
}
