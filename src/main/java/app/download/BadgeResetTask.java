/*
 * Reaches the badge through the runner's fragment and animates both of its scales back to 1 over
 * 300 ms.
 */
package app.download;

/**
 * End action of the suggestions badge animation: scales the badge back to its size.
 */
public final class BadgeResetTask implements Runnable {
    public final DownloadTaskRunner runner;

    public BadgeResetTask(DownloadTaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public final void run() {
        runner.fragment.badgeText.animate().scaleX(1f).scaleY(1f).setDuration(300L).start();
    }
}
