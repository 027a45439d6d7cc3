// Stand-in for Google Mobile Ads' remote ad loader service (minified d7.w00; not served): never present here.
package d7;

import android.os.RemoteException;

public interface w00 {
    void y2(Object request, f10 callback) throws RemoteException;
}
