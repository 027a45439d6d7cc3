/*
 * Wraps holder.hideContainer() in a Runnable, so the hide can be queued to run after the work that
 * posts it.
 */
package app.ui;

import app.model.DownloadTaskHolder;

/**
 * Posted after the home views are cleared: hides the task container.
 */
public final class HideTaskContainerAction implements Runnable {
    public final DownloadTaskHolder holder;

    public HideTaskContainerAction(DownloadTaskHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.hideContainer();
    }
}
