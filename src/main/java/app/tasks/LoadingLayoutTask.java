/*
 * Toggles the task card's loading layout by being posted to the main thread from any thread.
 */
package app.tasks;

import android.view.View;

import app.model.DownloadTaskHolder;

/**
 * Shows or hides the loading layout of the home task card, on the main thread.
 */
public final class LoadingLayoutTask implements Runnable {
    public final DownloadTaskHolder holder;
    public final boolean show;

    public LoadingLayoutTask(DownloadTaskHolder holder, boolean show) {
        this.holder = holder;
        this.show = show;
    }

    @Override
    public final void run() {
        // GONE rather than INVISIBLE, so the hidden layout takes no room in the card.
        holder.loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
