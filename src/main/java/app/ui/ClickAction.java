package app.ui;

import app.model.DownloadTaskHolder;

/**
 * Posted after the home views are refreshed: shows the task container.
 */
public final class ClickAction implements Runnable {
    public final DownloadTaskHolder holder;

    public ClickAction(DownloadTaskHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.showContainer();
    }
}
