// Stand-in for Play Billing's service connection base (minified p2.j_2).
package p2;

import android.content.ServiceConnection;

public abstract class j_2 implements ServiceConnection {
    public final Object a = new Object();
    public boolean b;
    public Object c;
}
