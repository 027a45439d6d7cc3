// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

import android.content.Context;
import android.media.AudioTrack;
import android.view.Surface;

import com.google.android.exoplayer2.MediaItem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Simple player. It accepts a media item and reports states (idle 1, ready 3 once prepared with
 * media) and whether it is "playing" (ready and play-when-ready); it decodes and plays nothing.
 */
public class j1_2 {
    public boolean K;
    public l4.e_2 D;
    public k1_2 o;
    public k4.u_2 l = new k4.u_2();
    public final CopyOnWriteArraySet<l4.h_2> h = new CopyOnWriteArraySet<>();
    public AudioFocus n = new AudioFocus();
    public AudioTrack s;
    public NoisyReceiver m = new NoisyReceiver();
    public LockManager p = new LockManager();
    public LockManager q = new LockManager();
    public d0_2 d = new d0_2();
    public Surface u;
    public boolean J;
    public List G = Collections.emptyList();

    public MediaItem mediaItem;
    public int state = 1;
    public boolean playWhenReady;
    private boolean playing;

    public j1_2(b_2 builder) {
        o = new k1_2(builder.context);
    }

    public static class b_2 {
        public final Context context;
        public boolean q;

        public b_2(Context context) {
            this.context = context;
        }
    }

    /** Play-when-ready change reason. */
    public static int V(boolean playWhenReady, int command) {
        return playWhenReady && command != 1 ? 2 : 1;
    }

    /** Adds a listener. */
    public void t(y0_2.c_2 listener) {
        d.i.listeners.add(listener);
    }

    /** Checks the calling thread. */
    public void c0() {
    }

    /** Sends a message to the renderers of one track type. */
    public void Y(int trackType, int messageType, Object payload) {
    }

    /** Play when ready. */
    public boolean o() {
        return playWhenReady;
    }

    /** Playback state. */
    public int q() {
        return state;
    }

    public void b0(boolean playWhenReady, int command, int reason) {
        this.playWhenReady = playWhenReady && command != -1;
        report();
    }

    /** Removes the surface callbacks. */
    public void X() {
    }

    /** Is playing. */
    public boolean s() {
        return playing;
    }

    /** Sets play-when-ready. */
    public void h(boolean playWhenReady) {
        b0(playWhenReady, n.e(playWhenReady, state), 1);
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void prepare() {
        state = mediaItem != null ? 3 : 1;
        report();
    }

    private void report() {
        boolean nowPlaying = !K && state == 3 && playWhenReady;
        if (nowPlaying == playing) return;
        playing = nowPlaying;
        for (Object listener : d.i.listeners) {
            if (listener instanceof y0_2.c_2) ((y0_2.c_2) listener).k0(nowPlaying);
        }
    }

    public static class AudioFocus {
        public Object c;

        /** Sets the attributes; there is no audio focus to ask for here. */
        public void c(l4.e_2 attributes) {
        }

        /** Player command for the focus: 1 play. */
        public int e(boolean playWhenReady, int state) {
            return 1;
        }

        public void a() {
        }
    }

    /** Becoming-noisy receiver; it registers nothing here. */
    public static class NoisyReceiver {
        public void a(boolean enabled) {
        }
    }

    public static class LockManager {
        public boolean d;

        public void a() {
        }
    }
}
