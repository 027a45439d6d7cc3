/*
 * Static helpers for the UI and services: turn a download task's error code into a localized
 * message, test connectivity, check whether a given service runs in the foreground, and launch
 * another app or fall back to its store page.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import app.model.DownloadTask;

import com.syvatro.quista.R;

public class AppUtils {

    /**
     * Codes 2 and 8 share one message, and any code outside 0–8 keeps the generic failure text set
     * before the switch, so a new code needs its own case to get a distinct message.
     */
    public static String getStatusMessage(DownloadTask item, Context context) {
        int errorCode = item.errorCode;
        String errorMessage = context.getString(R.string.download_interrupt_exception_failed);
        switch (errorCode) {
            case 1:
                errorMessage = context.getString(R.string.invalid_query_hash_error_message);
                break;
            case 4:
                errorMessage = context.getString(R.string.should_login_title);
                break;
            case 2:
            case 8:
                errorMessage = context.getString(R.string.post_not_found_error_message);
                break;
            case 5:
                errorMessage = context.getString(R.string.download_interrupt_exception_canceled);
                break;
            case 6:
                errorMessage = context.getString(R.string.download_interrupt_exception_paused);
                break;
            case 7:
                errorMessage = context.getString(R.string.download_interrupt_exception_failed);
                break;
            case 3:
                errorMessage = context.getString(R.string.network_error_try_again_message);
                break;
            case 0:
                errorMessage = context.getString(R.string.connection_failed_use_vpn_message);
                break;
        }
        return errorMessage;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 the check reads the active network's capabilities; older versions use the
        // deprecated NetworkInfo API instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityMngr == null) {
                return false;
            }
            final Network network = connectivityMngr.getActiveNetwork();
            final NetworkCapabilities capabilities = connectivityMngr.getNetworkCapabilities(network);
            // Null capabilities give false; otherwise any one of validated, internet, ethernet or
            // Wi-Fi is enough, so a network that is not yet validated still counts as available.
            return capabilities != null &&
                    (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            );
        } else {
            if (connectivityMngr == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = connectivityMngr.getActiveNetworkInfo();
            // A network that is still connecting already counts as available on this path.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
    }

    /**
     * Matches by class name and counts a service only when it runs in the foreground, so a started
     * background instance of the same class returns false.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lifts the result limit so no running service is cut off from the scan.
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // With no launch intent, meaning the package is not installed, this opens its store page
        // through a market URI and shows a not-found toast.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            Toast.makeText(context, R.string.instagram_not_found_error_message, Toast.LENGTH_SHORT).show();
        }
        // The new-task flag lets this start an activity from a non-Activity context such as a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
