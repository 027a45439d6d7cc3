/*
 * Shows one saved video in a player with a set of post tools, and fades those tools in and out
 * with the player controls. onCreate builds the j1_2 player, applies movie audio attributes, binds
 * it to playerView, and starts a LoadVideoTask on the background executor with the progress bar
 * and the post id from the intent. All buttons go to onClick, which switches full screen or
 * orientation, moving the tool row clear of the navigation bar, or acts on savedPost. onPause and
 * onResume share resumeAfterPause, and onDestroy releases the player piece by piece before
 * dropping it.
 */
package com.syvatro.quista;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;


import com.google.firebase.crashlytics.FirebaseCrashlytics;
import j4.d0_2;
import j4.f0_2;
import j4.g0_2;
import j4.j1_2;
import j4.k1_2;
import app.video.LoadVideoTask;
import j4.t_2;
import j4.v0_2;
import j4.y0_2;

import java.io.File;
import java.util.Collections;
import java.util.Objects;

import k4.u_2;

import l4.h_2;

import app.listeners.VideoMenuItemClickListener;
import app.listeners.BaseThemedActivity;
import app.listeners.DialogActionListener;

import app.data.DownloadViewModel;

import app.model.SavedPost;

import y5.e0_2;
import y5.o_2;
import y5.p_2;

import app.core.MediaShareHelper;
import app.core.BackgroundExecutor;

/**
 * Implements y0_2.c_2 so that onCreate can pass it to player.t; k0 and K are the overrides of that
 * interface, and onDestroy passes the activity back through player.d.A before the player is
 * dropped.
 */
public class VideoActivity extends BaseThemedActivity implements y0_2.c_2, View.OnClickListener {
    public static final int INITIAL_VALUE = 0;
    public j1_2 player;
    public StyledPlayerView playerView;

    public Uri videoUri;
    /**
     * Set by onPause only when player.s() is true; onResume reads it once and clears it, so a
     * pause on a stopped player never restarts playback.
     */
    public boolean resumeAfterPause = false;
    public File videoFile;
    public SavedPost savedPost;
    public DownloadViewModel viewModel;

    public LinearLayout toolsContainer;
    public ImageButton fullScreenToggle;
    public ImageButton orientationToggle;
    /**
     * Read by both the full-screen and orientation branches of onClick to choose the tool row's
     * bottom margin.
     */
    public boolean isFullScreen;
    /**
     * Stays -1 unless onCreate finds the platform navigation_bar_height dimension; otherwise it
     * holds the tool row's margin from the layout, the base that the bar height is added to.
     */
    public int defaultBottomMargin = -1;
    public ImageButton copyCaptionButton;
    public PopupMenu copyOptionsMenu;
    public LinearLayout semiToolbar;
    public ImageButton deleteButton;
    public ImageButton launchButton;
    public ImageButton shareButton;
    public ImageButton reshareButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);
        isFullScreen = false;

        viewModel = new ViewModelProvider(this).get(DownloadViewModel.class);

        Intent intent = getIntent();
        // The null check ends the activity before any view or the player is set up.
        if (intent == null) {
            finish();
            return;
        }

        ProgressBar progressBar = findViewById(R.id.video_activity_progressbar);
        // Null when the extra is absent; it is handed to LoadVideoTask unchanged.
        String postId = intent.getStringExtra("com.syvatro.quista.VideoActivity.id");
        playerView = findViewById(R.id.video_view);

        j1_2.b_2 builder = new j1_2.b_2(this);
        // The builder's q flag is checked through y5.a_2.d and then set, in that order, before the
        // builder reaches the j1_2 constructor.
        y5.a_2.d(!builder.q);
        builder.q = true;
        player = new j1_2(builder);
        playerView.setPlayer(player);
        // Registers this activity as a y0_2.c_2 with the player.
        player.t(this);

        // Movie audio attributes, with audio focus handled by the player
        l4.e_2 audioAttributes = new l4.e_2(3, 0, 1, 1, null);
        player.c0();
        // K is set true at the end of onDestroy, so this setup is skipped on a player that has
        // already been torn down.
        if (!player.K) {
            // The attributes are stored in D and pushed to l, o and each h_2 listener only when
            // they differ from the current ones.
            if (!e0_2.a(player.D, audioAttributes)) {
                player.D = audioAttributes;
                player.Y(1, 3, audioAttributes);
                player.o.c(e0_2.s(1));
                player.l.b0(audioAttributes);
                for (h_2 audioListener : player.h) {
                    audioListener.b0(audioAttributes);
                }
            }
            // n always receives the attributes, even unchanged ones; play-when-ready is then
            // re-applied with the command n.e returns for the current q() value, and j1_2.V
            // derives the third argument from that same pair.
            player.n.c(audioAttributes);
            boolean playWhenReady = player.o();
            int playerCommand = player.n.e(playWhenReady, player.q());
            player.b0(playWhenReady, playerCommand, j1_2.V(playWhenReady, playerCommand));
        }

        // The cast to a6.j_2 is needed to turn on sensor rotation. If the cast fails, the error is
        // reported to Crashlytics and playback continues without sensor rotation.
        try {
            a6.j_2 surfaceView = (a6.j_2) playerView.getVideoSurfaceView();
            if (surfaceView != null) {
                surfaceView.setUseSensorRotation(true);
            }
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Cannot cast surfaceView", e));
        }

        // The task receives this activity, the progress bar and postId, and runs off the main
        // thread.
        BackgroundExecutor.getInstance().executor
                .execute(new LoadVideoTask(this, progressBar, postId));

        toolsContainer = findViewById(R.id.video_screen_tools_container);
        fullScreenToggle = findViewById(R.id.full_screen_toggle);
        orientationToggle = findViewById(R.id.screen_orientation_toggle);
        // The toggles, the back button and the five post buttons all share onClick, which tells
        // them apart by view id.
        fullScreenToggle.setOnClickListener(this);
        orientationToggle.setOnClickListener(this);
        semiToolbar = findViewById(R.id.video_semi_toolbar);

        ImageButton backButton = findViewById(R.id.video_activity_back_btn);
        backButton.setOnClickListener(this);

        copyCaptionButton = findViewById(R.id.saved_post_copy_caption_btn);
        // Anchored to the copy button; onClick shows it and VideoMenuItemClickListener handles its
        // items.
        copyOptionsMenu = new PopupMenu(this, copyCaptionButton);
        copyOptionsMenu.inflate(R.menu.copy_options_menu);
        copyOptionsMenu.setOnMenuItemClickListener(new VideoMenuItemClickListener(this));

        deleteButton = findViewById(R.id.saved_post_delete_btn);
        launchButton = findViewById(R.id.saved_post_launch_btn);
        shareButton = findViewById(R.id.saved_post_share_btn);
        reshareButton = findViewById(R.id.saved_post_reshare_btn);

        copyCaptionButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        launchButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reshareButton.setOnClickListener(this);

        Resources resources = getResources();
        // getIdentifier returns 0 when the dimension does not exist, so the margin is recorded
        // only on platforms that define it.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int height = resources.getDimensionPixelSize(resourceId);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolsContainer.getLayoutParams();
            defaultBottomMargin = params.bottomMargin;
        }

        // Tool rows follow the player controller, fading in and out over 200 ms with it. The early
        // returns stop a repeated event from restarting a fade that has already finished; a show
        // during a fade-out (alpha below 1) turns it back.
        playerView.setControllerVisibilityListener(visibility -> {
            switch (visibility) {
                case View.VISIBLE:
                    // Already fully shown, so a repeated VISIBLE event does nothing.
                    if (semiToolbar.getVisibility() == View.VISIBLE && semiToolbar.getAlpha() == 1.0f) return;

                    semiToolbar.setVisibility(View.VISIBLE);
                    toolsContainer.setVisibility(View.VISIBLE);

                    // setListener(null) clears a hide listener left by an earlier fade-out. The
                    // animator keeps its listener, so that listener would otherwise set the view
                    // GONE when alpha() cancels a running fade-out or when this fade-in ends; it
                    // is therefore cleared first.
                    toolsContainer.animate().setListener(null).alpha(1.0f).setDuration(200);
                    semiToolbar.animate().setListener(null).alpha(1.0f).setDuration(200);
                    break;

                case View.GONE:
                    // Already hidden; a repeated GONE event must not attach new hide listeners.
                    if (semiToolbar.getVisibility() == View.GONE) return;
                    toolsContainer.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            toolsContainer.setVisibility(View.GONE);
                        }
                    });

                    semiToolbar.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            semiToolbar.setVisibility(View.GONE);
                        }
                    });
                    break;
                default:
                    break;
            }
        });

        Bundle analyticsBundle = new Bundle();
        // Same event name as ViewPostActivity, but the type is fixed here rather than read from
        // the intent.
        analyticsBundle.putString("type", String.valueOf(4));
        FirebaseAnalytics
                .getInstance(this)
                .logEvent("view_post_event", analyticsBundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Works on a local copy; the field is set to null only after every release step has run.
        j1_2 currentPlayer = player;
        if (currentPlayer != null) {
            // Releases the player and all of its components
            currentPlayer.c0();
            if (e0_2.a < 21) {
                AudioTrack audioTrack = currentPlayer.s;
                if (audioTrack != null) {
                    audioTrack.release();
                    currentPlayer.s = null;
                }
            }
            currentPlayer.m.a(false);
            k1_2 volumeManager = currentPlayer.o;
            k1_2.c_2 volumeReceiver = volumeManager.e;
            // Unregistering is wrapped so that a RuntimeException is logged and teardown
            // continues, and the receiver is nulled so it is never unregistered twice.
            if (volumeReceiver != null) {
                try {
                    volumeManager.a.unregisterReceiver(volumeReceiver);
                } catch (RuntimeException e) {
                    p_2.c("StreamVolumeManager", "Error unregistering stream volume receiver", e);
                }
                volumeManager.e = null;
            }
            currentPlayer.p.d = false;
            currentPlayer.p.a();
            currentPlayer.q.d = false;
            currentPlayer.q.a();
            currentPlayer.n.c = null;
            currentPlayer.n.a();

            d0_2 playerImpl = currentPlayer.d;
            // The identity hash in hex names this instance in the release log line.
            String instanceId = Integer.toHexString(System.identityHashCode(playerImpl));
            String deviceInfo = e0_2.e_4;
            String registeredModules;
            // Locking on g0_2.class gives a consistent read of g0_2.b.
            synchronized (g0_2.class) {
                registeredModules = g0_2.b;
            }
            Log.i("ExoPlayerImpl", "Release " + instanceId + " [" + "ExoPlayerLib/2.14.0" + "] ["
                    + deviceInfo + "] [" + registeredModules + "]");

            f0_2 internalPlayer = playerImpl.h;
            boolean released;
            synchronized (internalPlayer) {
                // Only a running instance whose thread u is still alive is sent message 7 and
                // waited on; otherwise the release counts as already done.
                if (!internalPlayer.L && internalPlayer.u.isAlive()) {
                    ((y5.a0_2) internalPlayer.t).f(7);
                    long remainingMs = internalPlayer.H;
                    // Waits until the playback thread is released or the timeout runs out
                    synchronized (internalPlayer) {
                        // The wait is measured from a fixed deadline, so spurious wakeups cannot
                        // stretch it: with H = 500 and a clock of 1000, the deadline is 1500, and
                        // waking at 1320 leaves 180 ms to wait.
                        long deadlineMs = internalPlayer.C.a() + remainingMs;
                        boolean wasInterrupted = false;
                        while (!internalPlayer.L && remainingMs > 0L) {
                            try {
                                internalPlayer.C.d();
                                internalPlayer.wait(remainingMs);
                            } catch (InterruptedException e) {
                                wasInterrupted = true;
                            }
                            remainingMs = deadlineMs - internalPlayer.C.a();
                        }
                        // An interrupt during the wait is remembered and restored afterwards, so
                        // the caller still sees it.
                        if (wasInterrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    released = internalPlayer.L;
                } else {
                    released = true;
                }
            }
            // When the timeout ran out before L became true, event 11 carrying t_2.a is queued and
            // flushed to the listeners.
            if (!released) {
                o_2 listeners = playerImpl.i;
                listeners.b(11, t_2.a);
                listeners.a();
            }
            playerImpl.i.c();
            ((y5.a0_2) playerImpl.f).a.removeCallbacksAndMessages(null);
            u_2 collector = playerImpl.o;
            if (collector != null) {
                playerImpl.q.f(collector);
            }
            // B is replaced twice, first through g(1) and then through a(b), and the copy then has
            // q set from s and r zeroed.
            v0_2 state = playerImpl.B.g(1);
            playerImpl.B = state;
            v0_2 resetState = state.a(state.b);
            playerImpl.B = resetState;
            resetState.q = resetState.s;
            playerImpl.B.r = 0L;

            u_2 playerCollector = currentPlayer.l;
            k4.v_2.a_2 eventData = playerCollector.l0();
            // The event data is stored under key 1036 in r before the same id is sent through the
            // listener set s.
            playerCollector.r.put(1036, eventData);
            o_2 collectorListeners = playerCollector.s;
            k4.o_2 releaseEvent = new k4.o_2(eventData, 0);
            ((y5.a0_2.b_2) ((y5.a0_2) collectorListeners.b).c(1, 1036, 0, releaseEvent)).b();

            currentPlayer.X();
            Surface surface = currentPlayer.u;
            if (surface != null) {
                surface.release();
                currentPlayer.u = null;
            }
            if (currentPlayer.J) {
                Objects.requireNonNull(null);
                throw null;
            }
            // G is emptied and K set, which makes the setup block in onCreate skip this player;
            // then the activity is unregistered and the reference dropped.
            currentPlayer.G = Collections.emptyList();
            currentPlayer.K = true;
            player.d.A(this);
            player = null;
            // Clears any keep-screen-on flag that k0 set during playback.
            FrameLayout playerLayout = playerView;
            if (playerLayout != null) {
                playerLayout.setKeepScreenOn(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player.s()) {
            resumeAfterPause = true;
            player.h(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only what onPause stopped; the flag is cleared in every case.
        if (resumeAfterPause) player.h(true);
        resumeAfterPause = false;
    }

    @Override
    public void onClick(View view) {
        // Runs for every click, the back button included, before the id is checked.
        playerView.i(playerView.h());

        int id = view.getId();
        if (id == R.id.video_activity_back_btn) {
            onBackPressed();
        } else if (id == R.id.full_screen_toggle) {
            Resources resources = getResources();
            int orientation = getResources().getConfiguration().orientation;

            if (isFullScreen) {
                fullScreenToggle.setImageDrawable(getDrawable(R.drawable.ic_open_fullscreen));
                // View.VISIBLE is 0, so this clears the hide-navigation, fullscreen and immersive
                // flags set when entering full screen.
                getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);

                // In landscape the margin was never raised, so only portrait needs it restored.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    RelativeLayout.LayoutParams params
                            = (RelativeLayout.LayoutParams) toolsContainer.getLayoutParams();
                    int currentMargin = params.bottomMargin;
                    params.bottomMargin = defaultBottomMargin;
                    toolsContainer.setLayoutParams(params);
                }
                isFullScreen = false;
            } else {
                fullScreenToggle.setImageDrawable(getDrawable(R.drawable.ic_exit_fullscreen));

                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                // Raises the tool row above the navigation bar in portrait: a layout margin of 16
                // px with a 48 px bar gives 64 px.
                if (resourceId > 0 && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int height = resources.getDimensionPixelSize(resourceId);
                    RelativeLayout.LayoutParams params
                            = (RelativeLayout.LayoutParams) toolsContainer.getLayoutParams();
                    int currentMargin = params.bottomMargin;
                    params.bottomMargin = defaultBottomMargin + height;
                    toolsContainer.setLayoutParams(params);
                }

                // Sticky immersive mode lets a swipe show the bars for a moment without clearing
                // these flags.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                isFullScreen = true;
            }

        } else if (id == R.id.screen_orientation_toggle) {
            int orientation = getResources().getConfiguration().orientation;
            // Going to landscape leaves the margin as it is; going to portrait sets it again to
            // match isFullScreen.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                RelativeLayout.LayoutParams params
                        = (RelativeLayout.LayoutParams) toolsContainer.getLayoutParams();
                if (!isFullScreen) {
                    params.bottomMargin = defaultBottomMargin;
                } else {
                    Resources resources = getResources();
                    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        int height = resources.getDimensionPixelSize(resourceId);
                        params.bottomMargin = defaultBottomMargin + height;
                    }
                }
                toolsContainer.setLayoutParams(params);
            }
        } else if (id == R.id.saved_post_copy_caption_btn) {
            copyOptionsMenu.show();
        } else if (id == R.id.saved_post_delete_btn) {
            // Only the positive button acts, through DialogActionListener; the negative button has
            // no listener and just dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.delete_confirmation_dialog_message);
            builder
                    .setPositiveButton(
                            R.string.delete_confirmation_dialog_positive_btn_title,
                            new DialogActionListener(this)
                    )
                    .setNegativeButton(R.string.delete_confirmation_dialog_negative_btn_title, null);
            Dialog dialog = builder.create();
            dialog.show();

            Window window = dialog.getWindow();
            // The window exists once the dialog has been created, and its background is replaced
            // after show.
            window.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.dialog_default_bg, getTheme()));
        } else if (id == R.id.saved_post_launch_btn) {
            MediaShareHelper.openInInstagram(savedPost.postUrl, this);
        } else if (id == R.id.saved_post_reshare_btn) {
            MediaShareHelper.shareToInstagram(savedPost, this);
        } else if (id == R.id.saved_post_share_btn) {
            MediaShareHelper.shareChooser(savedPost, this);
        }
    }

    @Override
    public void k0(boolean keepScreenOn) {
        playerView.setKeepScreenOn(keepScreenOn);
    }

    @Override
    public void K(j4.p_2 error) {

    }
}
