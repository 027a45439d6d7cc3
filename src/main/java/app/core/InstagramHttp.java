/*
 * Performs HTTP requests to Instagram on the shared OkHttp client from HttpClientManager, sending
 * browser-like headers and the WebView cookies for the site. The two stream methods return a raw
 * response body only for 2xx replies, while fetchPageBody reads a whole page into a string. Cookie
 * values come from the static caches when they are set and non-blank, else from the WebView
 * CookieManager, so clearing the caches switches requests back to the live cookie store.
 */
package app.core;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class InstagramHttp {

    /**
     * When non-blank, this string replaces the WebView cookies as the cookie header on every
     * request.
     */
    public static String cachedCookies;
    /**
     * A non-blank value answers getCookieValue for ds_user_id without reading the cookie store.
     */
    public static String cachedUserId;

    public static ResponseBody openStream(String url) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        boolean success;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("cookie", getCookieHeader());
        // The user agent is built from the device's Android release, model and build id so the
        // request looks like one from a mobile browser.
        builder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/89.0.4389.90 Mobile Safari/535.19", Build.VERSION.RELEASE, Build.MODEL, Build.ID));
        builder.addHeader("Accept-Encoding", "gzip, deflate");
        builder.addHeader("Connection", "keep-alive");
        builder.addHeader("Origin", "https://www.instagram.com");
        builder.addHeader("Referer", "https://www.instagram.com");
        builder.addHeader("X-Requested-With", "XMLHttpRequest");
        Request request = builder.build();
        Response response = HttpClientManager.getInstance().getClient().newCall(request).execute();
        // Any status outside 200–299 closes the response and yields null; on success the caller
        // owns the returned body and must close it.
        if (response.code() < 200 || response.code() > 299) {
            success = false;
        } else {
            success = true;
        }
        if (success) {
            return response.body();
        }
        response.close();
        return null;
    }

    /**
     * With useRange, asks for bytes from rangeStart to the end, so 1048576 sends
     * bytes=1048576- and a partial file can continue; the 206 reply passes the 2xx check.
     */
    public static ResponseBody openRangeStream(String url, boolean useRange, long rangeStart) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        boolean success;
        Request.Builder builder = new Request.Builder();
        if (useRange) {
            builder.addHeader("Range", "bytes=" + rangeStart + "-");
        }
        builder.url(url);
        builder.addHeader("cookie", getCookieHeader());
        builder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/89.0.4389.90 Mobile Safari/535.19", Build.VERSION.RELEASE, Build.MODEL, Build.ID));
        builder.addHeader("Accept-Encoding", "gzip, deflate");
        builder.addHeader("Connection", "keep-alive");
        builder.addHeader("Origin", "https://www.instagram.com");
        builder.addHeader("Referer", "https://www.instagram.com");
        builder.addHeader("X-Requested-With", "XMLHttpRequest");
        Request request = builder.build();
        Response response = HttpClientManager.getInstance().getClient().newCall(request).execute();
        // A server that ignores Range replies 200 with the full file, which also passes this
        // check, so the return value alone does not show whether the range was honored.
        if (response.code() < 200 || response.code() > 299) {
            success = false;
        } else {
            success = true;
        }
        if (success) {
            return response.body();
        }
        response.close();
        return null;
    }

    public static String fetchPageBody(URL url) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        ResponseBody body = null;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("cookie", getCookieHeader());
        builder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/89.0.4389.90 Mobile Safari/535.19", Build.VERSION.RELEASE, Build.MODEL, Build.ID));
        builder.addHeader("Accept-Encoding", "gzip, deflate");
        builder.addHeader("Accept-Language", "en-US,en;q=0.8");
        builder.addHeader("Connection", "keep-alive");
        builder.addHeader("Host", "www.instagram.com");
        builder.addHeader("Origin", "https://www.instagram.com");
        builder.addHeader("Referer", "https://www.instagram.com");
        builder.addHeader("X-Requested-With", "XMLHttpRequest");
        Request request = builder.build();
        // Unlike the stream methods there is no status check here, so the body of an error page is
        // returned as text too.
        try {
            Response response = HttpClientManager.getInstance().getClient().newCall(request).execute();
            body = response.body();
            if (body != null) {
                // string() reads the entire body into memory and closes it.
                return body.string();
            }
            return null;
        } catch (UnknownHostException | UnsupportedEncodingException e) {
            Log.e("h", e.getMessage());
            e.printStackTrace();
        } catch (SSLHandshakeException ex) {
            Log.e("h", ex.getMessage());
            ex.printStackTrace();
            // A TLS handshake failure returns the exception message in place of page text, so
            // callers get a non-null string on this failure.
            return ex.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCookieValue(String url, String key) {
        // The cached user id is used only for the ds_user_id key and only when it is not blank.
        if (key.equals("ds_user_id") && cachedUserId != null) {
            if (!cachedUserId.trim().isEmpty()) {
                return cachedUserId;
            }
        }
        String value = null;
        String allCookies = CookieManager.getInstance().getCookie(url);
        if (allCookies != null) {
            for (String item : allCookies.split(";")) {
                // Matching uses contains rather than an exact name, and the last matching pair
                // wins; for "csrftoken=abc; ds_user_id=42" and key ds_user_id the item "
                // ds_user_id=42" yields "42".
                if (item.contains(key)) {
                    value = item.split("=")[1];
                }
            }
        }
        return value;
    }


    public static String getCookieHeader() {
        if (cachedCookies != null && !cachedCookies.trim().isEmpty()) {
            return cachedCookies;
        }
        final String cookies = CookieManager.getInstance().getCookie("https://www.instagram.com");
        // Returns an empty string rather than null when no cookies exist, so the cookie header is
        // still added to the request.
        return cookies != null ? cookies : "";
    }
}
