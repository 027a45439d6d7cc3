/*
 * Runs one startup step of the home screen, chosen by the action code and working through the
 * HomeFragment it holds. Code 0 checks whether OverlyService is running and, if so, posts a new
 * StartupTask with code 3, which restores downloads. Code 1 posts an OverlaySwitchSyncTask
 * carrying the service's running state. Codes 2 and 4 start ad loads unless the app is ad-free,
 * and any other code clears the stored unfinished downloads.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.o1_2;
import com.syvatro.quista.ui.OverlyService;

import d7.f10;
import d7.w00;
import d7.wm;
import d7.xm;
import d7.zj;

import app.core.AppStateHolder;
import app.core.AppUtils;
import app.core.CharShifter;

import app.overlay.OverlaySwitchSyncTask;

public final class StartupTask implements Runnable {
    public final int action;
    public final HomeFragment fragment;

    // Constructor
    public StartupTask(HomeFragment f, int type) {
        action = type;
        fragment = f;
    }

    @Override
    public final void run() {
        HomeFragment f = this.fragment;
        switch (action) {
            case 0:
                boolean serviceRunning = AppUtils.isServiceRunning(f.context, OverlyService.class);
                // Chaining through code 3 means downloads are restored only while the overlay
                // service runs, and the restore then happens on the main looper.
                if (serviceRunning) {new Handler(Looper.getMainLooper()).post(new StartupTask(f, 3)); break;}
                break;
            case 1:
                boolean overlayRunning = AppUtils.isServiceRunning(f.context, OverlyService.class);
                new Handler(Looper.getMainLooper()).post(new OverlaySwitchSyncTask(f, overlayRunning));
                break;
            case 2: {
                AppStateHolder appState = AppStateHolder.getInstance();
                Context ctx = f.context;
                AdLoadCallback adLoadCallback = new AdLoadCallback(f);
                // Skips the load when the app is ad-free or an interstitial is already loaded, so
                // a repeated run does not request a second one.
                if (!appState.isAdFree() && !appState.interstitialLoaded) {
                    // The ad unit id is stored shifted and only becomes usable after
                    // CharShifter.shiftChars with offset 1.
                    String adUnitId = CharShifter.shiftChars("jh4hww4w|i4<7@99?8??<<?>::=6@;:>>=9@>9", 1);
                    b6.e_2.a_2 requestBuilder = new b6.e_2.a_2();
                    i6.a_2.a(ctx, adUnitId, new b6.e_2(requestBuilder), adLoadCallback);
                }
                break;
            }
            case 3:
                f.restoreDownloads(); break;
            case 4: {
                AppStateHolder appState = AppStateHolder.getInstance();
                Context ctx = f.context;
                AdRequestCallback callback = new AdRequestCallback(f);
                // Unlike code 2, this path checks only the ad-free state, so it requests again on
                // every run for a user who is not ad-free.
                if (!appState.isAdFree()) {
                    wm requestBuilder = new wm();
                    requestBuilder.d.add("YOUR_TEST_DEVICE_ID");
                    xm request = new xm(requestBuilder);
                    String adUnitId = CharShifter.shiftChars("jh4hww4w|i4<7@99?8??<<?>::=6>@8?;797<>", 1);
                    com.google.android.gms.common.internal.b_2.h(ctx, "Context cannot be null.");
                    com.google.android.gms.common.internal.b_2.h(adUnitId, "AdUnitId cannot be null.");
                    o1_2 loader = new o1_2(ctx, adUnitId);
                    try {
                        w00 service = loader.a;
                        // With no service on the loader the request is skipped without notice; a
                        // RemoteException from the call is caught and passed with the message
                        // below to e.i_2.n instead of propagating.
                        if (service != null) {
                            service.y2(zj.a.a(loader.b, request), new f10(callback, loader));
                        }
                    } catch (RemoteException ex) {
                        e.i_2.n("#007 Could not call remote method.", ex);
                    }
                }
                break;
            }
            default:
                // Every code outside 0 to 4 ends here and removes all unfinished-download rows, so
                // callers must pass one of the five known codes unless clearing is intended.
                f.downloadViewModel.repository.unfinishedTaskDao.deleteAll();
                break;
        }
    }
}
