/*
 * Reacts to two on/off switches, chosen by constructor. For MainActivity's overlay switch, it asks
 * each registered callback to show a dialog whose dismissal puts the switch back in line with
 * whether OverlyService runs. For HomeFragment's fast-service switch, it explains the service on
 * first use. After that, switching on starts the service only when storage permission, overlay
 * permission and free downloads allow it; otherwise it resets the switch, with a dialog where one
 * is needed. Switching off stops the service.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import app.core.SessionState;
import app.core.StoragePermissionHelper;
import app.download.WatchAdClickListener;
import app.download.SubscribeClickListener;
import app.download.FragmentDismissAction;
import app.download.HomeFragment;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;
import com.syvatro.quista.ui.OverlyService;

public final class OverlayToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public OverlayToggleListener(MainActivity act) {
        kind = 0;
        target = act;
    }

    public OverlayToggleListener(HomeFragment frag) {
        kind = 1;
        target = frag;
    }

    @Override
    public final void onCheckedChanged(CompoundButton btn, boolean checked) {
        switch (kind) {
            case 0: {
                MainActivity act = (MainActivity) target;
                // When reactToToggle is false, one change is skipped and reactToToggle is set back to true.
                // DialogDismissListener clears it before calling setChecked.
                if (!act.reactToToggle) {
                    act.reactToToggle = true;
                } else {
                    // Each callback gets its own DialogDismissListener, and the checked state
                    // passed is read from the switch at that moment.
                    for (MainActivity.Callback cb : act.listeners) {
                        cb.showDialog(act.overlayToggle.isChecked(), new DialogDismissListener(act));
                    }
                }
                break;
            }
            default: {
                HomeFragment frag = (HomeFragment) target;
                // Lets other code change the switch without starting or stopping the service; the
                // first change consumes it.
                if (frag.ignoreNextToggle) {
                    frag.ignoreNextToggle = false;
                } else if (frag.isFirstTimeFastService) {
                    frag.isFirstTimeFastService = false;
                    // The flag is cleared both in memory and in preferences, so the explanation
                    // appears only once, even across restarts.
                    frag.preferences.edit().putBoolean("isFirstTimeFastService", false).apply();
                    frag.showFastServiceInfoDialog();
                    // The first switch-on only explains the service: the switch goes back off until
                    // the user switches it on again.
                    frag.fastServiceToggle.setChecked(false);
                } else {
                    // Every setChecked(false) in this branch fires this method again with checked
                    // false. That call reaches stopService below unless ignoreNextToggle was set
                    // beforehand.
                    if (checked) {
                        androidx.fragment.app.FragmentActivity act = frag.requireActivity();
                        int notificationId = OverlyService.overlayNotificationId;
                        int result;
                        // The checks run in order and the first that fails sets result: 1 for
                        // missing storage permission, 2 for missing overlay permission on API 23+,
                        // and 3 for no free downloads left. Result 0 means the service was
                        // started. Because storage comes first, the overlay dialog never appears
                        // while storage is not granted.
                        if (!StoragePermissionHelper.ensureStoragePermission(act)) {
                            result = 1;
                        } else if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(act.getApplicationContext())) {
                            // The positive button leads to the overlay permission through
                            // DialogClickListener; the neutral button only closes the dialog.
                            DialogClickListener dlgListener = new DialogClickListener(act);
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(act);
                            builder.setTitle(R.string.overlay_permission_dialog_title);
                            builder.setMessage(R.string.overlay_permission_dialog_message);
                            builder.setPositiveButton(R.string.overlay_permission_dialog_positive_btn_title, dlgListener)
                                    .setNeutralButton(R.string.overlay_permission_dialog_natural_btn_title, null);
                            builder.setOnDismissListener(frag.takeDrawerDismiss());
                            Dialog dialog = builder.create();
                            dialog.show();
                            dialog.getWindow().setBackgroundDrawable(act.getResources().getDrawable(R.drawable.dialog_default_bg, act.getTheme()));
                            result = 2;
                        } else if (SessionState.getInstance().outOfFreeDownloads()) {
                            result = 3;
                        } else {
                            act.startService(new Intent(act.getApplicationContext(), OverlyService.class));
                            result = 0;
                        }
                        // Results 1 and 2 turn the switch back off. Result 0 leaves it on with the
                        // service running. Result 3 turns it off and continues to the need-points
                        // dialog below.
                        if (result != 3) {
                            if (result == 2 || result == 1) {
                                frag.fastServiceToggle.setChecked(false);
                                return;
                            }
                            return;
                        }
                        frag.fastServiceToggle.setChecked(false);
                        Context ctx = frag.context;
                        WatchAdClickListener watchAdListener = new WatchAdClickListener(frag, 3);
                        SubscribeClickListener subscribeListener = new SubscribeClickListener(frag, 4);
                        FragmentDismissAction dismiss = new FragmentDismissAction(frag);
                        dismiss.drawerDismiss = frag.takeDrawerDismiss();
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctx);
                        View view = LayoutInflater.from(ctx).inflate(R.layout.bg_service_need_points_dialog, null);
                        ImageButton close = (ImageButton) view.findViewById(R.id.btn_close_dialog);
                        Button watch = (Button) view.findViewById(R.id.watch_ad_btn);
                        Button subscribe = (Button) view.findViewById(R.id.subscribe_btn);
                        builder.setOnDismissListener(dismiss);
                        builder.setView(view);
                        androidx.appcompat.app.AlertDialog dialog = builder.create();
                        // Buttons are wired after create() because each listener needs the built
                        // dialog. Close cancels if showing, watch runs WatchAdClickListener through
                        // DialogActionListener2's pass-through, and subscribe runs
                        // SubscribeClickListener through ActionClickListener's.
                        close.setOnClickListener(new DismissClickListener(dialog, 3));
                        watch.setOnClickListener(new DialogActionListener2(watchAdListener, dialog));
                        subscribe.setOnClickListener(new ActionClickListener(subscribeListener, dialog));
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.dialog_default_bg, ctx.getTheme()));
                        return;
                    }
                    // Switching off stops the overlay service. This is also reached when a reset
                    // to off re-enters the method.
                    frag.context.stopService(new Intent(frag.context, OverlyService.class));
                }
                break;
            }
        }
    }
}
