/*
 * Watches the clipboard and, when an Instagram link is copied, posts a notification whose tap
 * opens MainActivity as if the link had been shared as plain text. The listener reads its
 * clipboard, context, debounce timestamp and notification counter from the owning DownloadManager.
 * It also updates that timestamp and the shared static counter, so it relies on that manager's
 * state. Nothing happens while quick download is turned off or the overlay service is running.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import app.util.MediaUtil;
import androidx.core.app.NotificationCompat;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;
import com.syvatro.quista.ui.OverlyService;

public final class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {
    public final DownloadManager owner;

    public ClipboardWatcher(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrimaryClipChanged() {
        DownloadManager manager = this.owner;
        SettingsManager settingsManager = SettingsManager.getInstance(manager.context);
        // Copy events closer than 200 ms to the last handled one are dropped. Math.abs keeps the
        // check working if the clock moves backwards. The preference is treated as on when it has
        // never been saved.
        if (settingsManager.sharedPreferences.getBoolean("QUICK_DOWNLOAD_OPTION", true) && !OverlyService.isRunning && Math.abs(System.currentTimeMillis() - manager.lastClipHandledAt) >= 200) {
            // The time is stored before the clip is read, so even a non-Instagram or empty clip
            // starts a new 200 ms window.
            manager.lastClipHandledAt = System.currentTimeMillis();
            ClipData clip = manager.clipboard.getPrimaryClip();
            if (clip != null) {
                // Only the first item of a multi-item clip is checked.
                ClipData.Item item = clip.getItemAt(0);
                CharSequence text = item.getText();
                // Non-text clips have no text to check
                if (text == null) {
                    return;
                }
                String url = text.toString();
                if (MediaUtil.isInstagramUrl(url)) {
                    Context appcon = manager.context.getApplicationContext();
                    Intent intent = new Intent(appcon, MainActivity.class);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    // The current time, truncated to int, is used as the request code. Each copy
                    // therefore gets a distinct PendingIntent instead of reusing an earlier one
                    // with an older link.
                    PendingIntent pIntent = PendingIntent.getActivity(appcon, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
                    // nextNotificationId is raised after notify,
                    // so each link shows a new notification rather than replacing the previous
                    // one.
                    int notifId = DownloadManager.nextNotificationId;
                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    String title = manager.context.getString(R.string.copy_url_notification_title);
                    // Title, small icon, colour, sound, priority 4, text, auto-cancel flag (16) and tap intent
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(manager.context, "copyUrl");
                    builder.setContentTitle(title);
                    builder.setSmallIcon(R.drawable.ic_download_section);
                    builder.setColor(manager.context.getResources().getColor(R.color.colorAccent));
                    builder.setSound(sound);
                    builder.setPriority(4);
                    builder.setContentText(manager.context.getString(R.string.copy_url_notification_content_text));
                    builder.setAutoCancel(true);
                    builder.setContentIntent(pIntent);
                    NotificationManager mNotifyMgr = (NotificationManager) manager.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification channels exist only from Android O. Below it, the builder's
                    // priority and sound are used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(
                                "copyUrl", "Copy Instagram Url Channel", NotificationManager.IMPORTANCE_HIGH);
                        if (mNotifyMgr != null) {
                            mNotifyMgr.createNotificationChannel(mChannel);
                        }
                    }
                    if (mNotifyMgr != null) {
                        mNotifyMgr.notify(notifId, builder.build());
                    }
                    // The counter goes up even when no NotificationManager was available and
                    // nothing was posted.
                    ++DownloadManager.nextNotificationId;
                }
            }
        }
    }
}
