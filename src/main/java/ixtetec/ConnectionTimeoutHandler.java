/*
 * Handles two message kinds for a supervisor's map of connection states, with the ConnectionKey
 * carried in message.obj. Both branches lock the map object itself, so the lookup and the removal
 * or disconnect that follows happen as one step against other code holding the same lock.
 * Returning true marks the message consumed; any other what value returns false, which under the
 * Handler.Callback contract lets the Handler's own handleMessage run.
 */
package ixtetec;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Objects;

public final class ConnectionTimeoutHandler implements Handler.Callback {

    public final com.google.android.gms.common.internal.h_2 supervisor;


    public ConnectionTimeoutHandler(com.google.android.gms.common.internal.h_2 supervisor) {
        this.supervisor = supervisor;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                synchronized (supervisor.c) {
                    ConnectionKey connectionKey = (ConnectionKey) message.obj;
                    ConnectionState connectionState = supervisor.c.get(connectionKey);
                    // what 0 acts only when the key still maps to a state whose a is empty;
                    // otherwise the message does nothing.
                    if (connectionState != null && connectionState.a.isEmpty()) {
                        if (connectionState.c) {
                            // When c is set, queued what-1 messages whose obj is e are cleared
                            // before c becomes false and b becomes 2.
                            connectionState.g.e.removeMessages(1, connectionState.e);
                            com.google.android.gms.common.internal.h_2 ha = connectionState.g;
                            ha.f.c(ha.d, connectionState);
                            connectionState.c = false;
                            connectionState.b = 2;
                        }
                        // The entry is removed whether or not c was set.
                        supervisor.c.remove(connectionKey);
                    }
                    return true;
                }
            case 1:
                synchronized (supervisor.c) {
                    ConnectionKey connectionKey = (ConnectionKey) message.obj;
                    ConnectionState connectionState = supervisor.c.get(connectionKey);
                    // what 1 acts only on a state whose b is 3, a value the what-0 branch replaces
                    // with 2.
                    if (connectionState != null && connectionState.b == 3) {
                        String valueOf = String.valueOf(connectionKey);
                        // 47 is the length of the fixed prefix, so the builder fits the whole
                        // message without growing.
                        StringBuilder ob = new StringBuilder(47 + valueOf.length());
                        ob.append("Timeout waiting for ServiceConnection callback ");
                        ob.append(valueOf);
                        // The new Exception is passed only so the log entry carries a stack trace.
                        Log.e("GmsClientSupervisor", ob.toString(), new Exception());
                        ComponentName componentName = connectionState.f;
                        if (componentName == null) {
                            Objects.requireNonNull(connectionKey);
                            componentName = null;
                        }
                        // With f null, the name falls back to connectionKey.b with class
                        // "unknown"; a null b throws NullPointerException with the message "null
                        // reference".
                        if (componentName == null) {
                            String name = connectionKey.b;
                            Objects.requireNonNull(name, "null reference");
                            componentName = new ComponentName(name, "unknown");
                        }
                        connectionState.onServiceDisconnected(componentName);
                    }
                    return true;
                }
            default:
                return false;
        }
    }
}
