/*
 * Screen that explains why the app cannot go on and retries in the background, with the launch
 * extra picking the case. Case 1 ticks a countdown on a main-looper handler while a version check
 * runs on the shared executor. Any other value, or no extra at all, takes the registration case
 * and hides the counter. Independently, Android versions before 10 without the write-storage
 * permission get a dialog whose two listeners share one flag.
 */
package com.syvatro.quista.ui;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.syvatro.quista.R;

import app.core.BackgroundExecutor;
import app.dialog.action.CountdownTicker;
import app.dialog.action.DialogClickHandler;
import app.dialog.action.StoragePermissionDismissListener;
import app.dialog.action.VersionCheckTask;
import app.listeners.BaseThemedActivity;
import app.prefs.PrefsHelper;

/**
 * Info screen started with the int extra " com.syvatro.quista.ui.launchAs" (leading space):
 * 1 = this version is stopped: a countdown closes the app while the config is checked again
 * (VersionCheckTask 0 reopens MainActivity if the version is allowed again);
 * 2 = this device is not registered: the registration is tried again (VersionCheckTask 1).
 */
public class GeneralInfoActivity extends BaseThemedActivity {
    /**
     * The key starts with a space. A sender must use this constant, because a key without the
     * space is not found and the screen falls back to the registration case.
     */
    public static final String LAUNCH_AS = " com.syvatro.quista.ui.launchAs";

    public TextView stopCounterTv;
    public int countdownSeconds = 10;
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_info);
        preferences = PrefsHelper.getPreferences(getApplicationContext());
        stopCounterTv = findViewById(R.id.general_info_counter);
        TextView message = findViewById(R.id.general_info_message);
        // getIntExtra returns 0 when the key is missing, so only an explicit 1 selects the stopped
        // case.
        if (getIntent().getIntExtra(LAUNCH_AS, 0) == 1) {
            message.setText(R.string.general_info_stopped_message);
            Handler handler = new Handler(Looper.getMainLooper());
            // The ticker receives the same handler, so it keeps the main-thread queue it was first
            // posted on.
            handler.post(new CountdownTicker(this, handler));
            // The check runs on the background executor while the countdown ticks on the main
            // thread.
            BackgroundExecutor.getInstance().executor.execute(new VersionCheckTask(this, 0));
        } else {
            message.setText(R.string.general_info_not_registered_message);
            // This case has no countdown, so the counter view is removed from the layout.
            stopCounterTv.setVisibility(View.GONE);
            BackgroundExecutor.getInstance().executor.execute(new VersionCheckTask(this, 1));
        }
        // Before Android 10 saving to the gallery needs the storage permission: ask for it here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A one-element array gives the click handler and the dismiss listener one shared
            // mutable flag, which a captured local boolean could not provide.
            boolean[] asked = new boolean[1];
            new AlertDialog.Builder(this).setMessage(R.string.general_info_storage_message)
                    .setPositiveButton(android.R.string.ok, new DialogClickHandler(this, asked))
                    .setOnDismissListener(new StoragePermissionDismissListener(this, asked)).show();
        }
    }
}
