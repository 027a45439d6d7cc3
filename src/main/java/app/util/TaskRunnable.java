/*
 * Packs thirty different deferred actions into one Runnable class. Each constructor stores a tag
 * from 0 to 29 in taskId and its argument in payload. run switches on that tag, casts payload back
 * to the type that constructor took and performs the action, so each tag and its cast must change
 * together. Tag 24 keeps only a WeakReference to its target. Tag 1 drains a queue of outgoing
 * messages, and tag 28 flushes pending reports under a lock.
 */
package app.util;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.b2_2;
import com.google.android.gms.internal.ads.c2_2;
import com.google.android.gms.internal.ads.f3_2;
import com.google.android.gms.internal.ads.i0_2;
import com.google.android.gms.internal.ads.j2_2;
import com.google.android.gms.internal.ads.n0_2;
import com.google.android.gms.internal.ads.p2_2;
import com.google.android.gms.internal.ads.q2_2;
import com.google.android.gms.internal.ads.v2_2;
import com.google.android.gms.internal.ads.x2_2;

import d7.bu;
import d7.cd0;
import d7.d10;
import d7.do_;
import d7.fg0;
import d7.fn;
import d7.g50;
import d7.ga1;
import d7.h50;
import d7.jh0;
import d7.kl;
import d7.ma0;
import d7.mc;
import d7.mp0;
import d7.mr;
import d7.pq0;
import d7.qj0;
import d7.qm0;
import d7.rb0;
import d7.rk;
import d7.tk0;
import d7.ud0;
import d7.vu;
import d7.we;
import d7.wh0;
import d7.wp0;
import d7.yn;
import d7.yo0;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class TaskRunnable implements Runnable {
    /**
     * Set only by the chosen constructor; run uses it to pick both the case and the cast for
     * payload.
     */
    public final int taskId;
    public final Object payload;

    public TaskRunnable(f1.d_2 task) {
        taskId = 0;
        payload = task;
    }

    public TaskRunnable(q6.l_2 task) {
        taskId = 1;
        payload = task;
    }

    public TaskRunnable(p7.i_2 task) {
        taskId = 2;
        payload = task;
    }

    public TaskRunnable(Runnable runnable) {
        taskId = 3;
        payload = runnable;
    }

    public TaskRunnable(com.google.android.gms.internal.ads.d_2 adView) {
        taskId = 4;
        payload = adView;
    }

    public TaskRunnable(qj0 ad) {
        taskId = 5;
        payload = ad;
    }

    public TaskRunnable(mc request) {
        taskId = 6;
        payload = request;
    }

    public TaskRunnable(we webView) {
        taskId = 7;
        payload = webView;
    }

    public TaskRunnable(fn task) {
        taskId = 8;
        payload = task;
    }

    public TaskRunnable(d10 task) {
        taskId = 9;
        payload = task;
    }

    public TaskRunnable(bu task) {
        taskId = 10;
        payload = task;
    }

    public TaskRunnable(vu task) {
        taskId = 11;
        payload = task;
    }

    public TaskRunnable(c2_2 task) {
        taskId = 12;
        payload = task;
    }

    public TaskRunnable(b2_2 task) {
        taskId = 13;
        payload = task;
    }

    public TaskRunnable(g50 task) {
        taskId = 14;
        payload = task;
    }

    public TaskRunnable(String task) {
        taskId = 15;
        payload = task;
    }

    public TaskRunnable(b7.a_2 task) {
        taskId = 16;
        payload = task;
    }

    public TaskRunnable(p2_2 task) {
        taskId = 17;
        payload = task;
    }

    public TaskRunnable(ma0 task) {
        taskId = 18;
        payload = task;
    }

    /**
     * Takes the same payload type as the tag 18 constructor; choosing this overload is what
     * selects tag 19 instead.
     */
    public TaskRunnable(ma0 task, o1.h_2 callback) {
        taskId = 19;
        payload = task;
    }

    public TaskRunnable(rb0 task) {
        taskId = 20;
        payload = task;
    }

    public TaskRunnable(ga1 task) {
        taskId = 21;
        payload = task;
    }

    public TaskRunnable(cd0 task) {
        taskId = 22;
        payload = task;
    }

    public TaskRunnable(ud0 task) {
        taskId = 23;
        payload = task;
    }

    /**
     * The WeakReference lets the ad be collected while this task waits; case 24 handles the
     * resulting null.
     */
    public TaskRunnable(v2_2 ad) {
        taskId = 24;
        payload = new WeakReference<>(ad);
    }

    public TaskRunnable(tk0 ad) {
        taskId = 25;
        payload = ad;
    }

    public TaskRunnable(f3_2 task) {
        taskId = 26;
        payload = task;
    }

    public TaskRunnable(qm0 task) {
        taskId = 27;
        payload = task;
    }

    public TaskRunnable(mp0 task) {
        taskId = 28;
        payload = task;
    }

    public TaskRunnable(pq0 task) {
        taskId = 29;
        payload = task;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                f1.d_2 task = (f1.d_2) payload;
                d_2 result = PresetConstants.presetM;
                Objects.requireNonNull(task);
                ya.e_2 marker = ya.e_2.g;
                return;
            }
            case 1: {
                q6.l_2 connection = (q6.l_2) payload;
                // Sends one queued request per pass while connection.a is 2, and stops when that
                // state changes or the queue is empty.
                while(true) {
                    q6.n_2 request;
                    synchronized(connection) {
                        if (connection.a != 2) {
                            return;
                        }

                        // An empty queue calls c() and ends the task, still inside the
                        // connection's lock.
                        if (connection.d.isEmpty()) {
                            connection.c();
                            return;
                        }

                        // Polling, recording in e under request.a and scheduling the 30-second
                        // h6.f_2 task happen in one synchronized block, so threads locking the
                        // connection see the three steps together.
                        request = connection.d.poll();
                        connection.e.put(request.a, request);
                        connection.f.b.schedule(new h6.f_2(connection, request), 30L, TimeUnit.SECONDS);
                    }

                    // Everything from here on runs after the lock is released, so the connection
                    // is not held during the binder send.
                    if (Log.isLoggable("MessengerIpcClient", 3)) {
                        String description = String.valueOf(request);
                        StringBuilder builder = new StringBuilder(8 + description.length());
                        builder.append("Sending ");
                        builder.append(description);
                        Log.d("MessengerIpcClient", builder.toString());
                    }

                    Context context = connection.f.a;
                    Messenger replyTo = connection.b;
                    Message message = Message.obtain();
                    message.what = request.c;
                    // arg1 carries request.a, the same key under which the request is stored in e.
                    message.arg1 = request.a;
                    message.replyTo = replyTo;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("oneWay", request.b());
                    bundle.putString("pkg", context.getPackageName());
                    bundle.putBundle("data", request.d);
                    message.setData(bundle);

                    try {
                        // Prefers the Messenger in o and falls back to the one wrapped by p. If
                        // both are null, the IllegalStateException is not caught here and ends
                        // run.
                        qa.a_2 messengers = connection.c;
                        Messenger messenger = (Messenger) messengers.o;
                        if (messenger != null) {
                            messenger.send(message);
                        } else {
                            q6.h_2 wrapper = (q6.h_2) messengers.p;
                            if (wrapper == null) {
                                throw new IllegalStateException("Both messengers are null");
                            }

                            Messenger wrapped = wrapper.n;
                            Objects.requireNonNull(wrapped);
                            wrapped.send(message);
                        }
                    } catch (RemoteException ex) {
                        // A failed send is reported through connection.a(2, ...). The loop then
                        // rechecks the state under the lock before taking the next request.
                        connection.a(2, ex.getMessage());
                    }
                }
            }
            case 2:
                if (((p7.i_2) payload).a(new IOException("TIMEOUT"))) {
                    Log.w("Rpc", "No response");
                }
                return;
            case 3:
                // Resets the calling thread to the default priority, 0, before the wrapped
                // Runnable runs.
                android.os.Process.setThreadPriority(0);
                ((Runnable) payload).run();
                return;
            case 4:
                com.google.android.gms.internal.ads.d_2 adView = (com.google.android.gms.internal.ads.d_2) payload;
                adView.j();
                return;
            case 5:
                break;
            case 6: {
                mc request = (mc) payload;
                if (!request.S) {
                    request.B.c(request);
                }
                break;
            }
            case 7:
                ((we) payload).e(3);
                return;
            case 8: {
                fn task = (fn) payload;
                // A RemoteException from the callback is logged and swallowed, so a remote failure
                // does not escape run.
                if (task.n != null) {
                    try {
                        task.n.C(1);
                    } catch (RemoteException ex) {
                        e.i_2.l("Could not notify onAdFailedToLoad event.", ex);
                    }
                }
                return;
            }
            case 9: {
                d10 listener = (d10) payload;
                if (listener != null) {
                    try {
                        listener.A(1);
                    } catch (RemoteException ex) {
                        e.i_2.n("#007 Could not call remote method.", ex);
                    }
                }
                return;
            }
            case 10: {
                bu task = (bu) payload;
                // flushPendingCommands sends the binder commands queued on this thread by c() to
                // the driver right away.
                if (task.a != null) {
                    task.a.c();
                    Binder.flushPendingCommands();
                }
                return;
            }
            case 11:
                vu task = (vu) payload;
                task.j();
                return;
            case 12: {
                c2_2 overlay = (c2_2) payload;
                String[] args = new String[0];
                overlay.c("surfaceCreated", args);
                return;
            }
            case 13: {
                b2_2 overlay = (b2_2) payload;
                // D is removed only while u is set and D still has a parent.
                if (overlay.u && overlay.D.getParent() != null) {
                    overlay.o.removeView(overlay.D);
                }

                if (overlay.C != null) {
                    f6.n_2 services = f6.n_2.B;
                    // Times the grab with services.j, and a successful grab sets E. If elapsed
                    // exceeds s, clearing x and C suspends the spinner, and q, when present, gets
                    // a spinner_jank report. With s at 16, a 20 ms grab triggers this.
                    long start = services.j.a();
                    if (overlay.t.getBitmap(overlay.C) != null) {
                        overlay.E = true;
                    }

                    long elapsed = services.j.a() - start;
                    if (e.i_2.e()) {
                        e.i_2.b("Spinner frame grab took " + elapsed + "ms");
                    }

                    if (elapsed > overlay.s) {
                        e.i_2.k("Spinner frame grab crossed jank threshold! Suspending spinner.");
                        overlay.x = false;
                        overlay.C = null;
                        n0_2 reporter = overlay.q;
                        if (reporter != null) {
                            reporter.c("spinner_jank", Long.toString(elapsed));
                        }
                    }
                }
                return;
            }
            case 14: {
                h50 registry = f6.n_2.B.z;
                // Removes the g50 payload from the collection n held by f6.n_2.B.z.
                registry.n.remove((g50) payload);
                return;
            }
            case 15: {
                String event = (String) payload;
                int staticValue = j2_2.P;
                i0_2 reporter = f6.n_2.B.g.a();
                // The event is reported only when reporter.g lacks it. The LinkedHashMap keeps
                // sdkVersion ahead of ue in the built request.
                if (!reporter.g.contains(event)) {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("sdkVersion", reporter.f);
                    params.put("ue", event);
                    reporter.b(reporter.a(reporter.b, params), null);
                }
                return;
            }
            case 16:
                f6.n_2.B.v.L((b7.a_2) payload);
                return;
            case 17:
                p2_2 view = (p2_2) payload;
                view.a();
                return;
            case 18:
                ma0 loader = (ma0) payload;
                loader.o.d.a();
                return;
            case 19: {
                q2_2 state = ((ma0) payload).o.d;
                // b() and the write to v run under state's lock, so threads that synchronize on
                // state never see one without the other.
                synchronized (state) {
                    state.b();
                    state.v = true;
                }
                return;
            }
            case 20: {
                rb0 task = (rb0) payload;
                mr listener = task.n.d;
                if (listener != null) {
                    try {
                        kl ad = task.p.a();
                        Context context = task.i;
                        // The Context is wrapped in b7.b_2 before it reaches R0; a RemoteException
                        // is only logged.
                        listener.R0(ad, new b7.b_2<>(context));
                    } catch (RemoteException ex) {
                        e.i_2.i("RemoteException when notifyAdLoad is called", ex);
                    }
                }
                return;
            }
            case 21:
                ((ga1) payload).p(new wp0(3));
                return;
            case 22:
                ((cd0) payload).d = false;
                return;
            case 23: {
                ud0 task = (ud0) payload;
                // Checking isDone and completing r inside task's lock stops another synchronized
                // caller from completing r between the two steps.
                synchronized (task) {
                    if (!task.r.isDone()) {
                        task.r.k(Boolean.TRUE);
                    }
                }
                return;
            }
            case 24: {
                // get() returns null once the ad has been collected, and then nothing runs.
                x2_2 ad = (v2_2) ((WeakReference<?>) payload).get();
                if (ad != null) {
                    ad.M((jh0<fg0>) fg0::zza);
                }
                return;
            }
            case 25:
                tk0 ad = (tk0) payload;
                ad.u();
                return;
            case 26: {
                f3_2 container = (f3_2) payload;
                // Creates view s lazily at full parent width and zero height. It is added only
                // when p is not already its parent, so repeated runs never add it twice.
                if (container.s == null) {
                    container.s = new View(container.p.getContext());
                    container.s.setLayoutParams(new FrameLayout.LayoutParams(-1, 0));
                }

                if (container.p != container.s.getParent()) {
                    container.p.addView(container.s);
                }
                return;
            }
            case 27: {
                qm0 task = (qm0) payload;
                try {
                    task.c();
                } catch (RemoteException ex) {
                    e.i_2.n("#007 Could not call remote method.", ex);
                }
                return;
            }
            case 28: {
                mp0 task = (mp0) payload;
                yo0 tracker = task.l;
                // Under tracker's lock, and only when the setting for do_.j1 is true, the one for
                // do_.t5 is false and d is still false, three steps run. An init_finished entry is
                // appended to b, every entry in b is sent through f.a, and d is set so later runs
                // skip this.
                synchronized (tracker) {
                    yn<Boolean> enabledFlag = do_.j1;
                    rk settings = rk.d;
                    if (settings.c.a(enabledFlag).booleanValue()) {
                        yn<Boolean> disabledFlag = do_.t5;
                        if (!settings.c.a(disabledFlag).booleanValue() && !tracker.d) {
                            Map<String, String> params = tracker.e();
                            params.put("action", "init_finished");
                            tracker.b.add(params);
                            for (Map<String, String> pending : tracker.b) {
                                tracker.f.a(pending);
                            }
                            tracker.d = true;
                        }
                    }
                }
                // Runs after the tracker lock is released: passes wh0::b to o.M, then sets b to
                // true.
                task.o.M(wh0::b);
                task.b = true;
                return;
            }
            default:
                // Only the pq0 constructor sets tag 29, so the default branch handles that tag
                // alone.
                pq0 task = (pq0) payload;
                task.d();
        }
    }
}
