/*
 * Provides one shared OkHttpClient, built on first use, that has no read timeout and an
 * interceptor that unpacks gzip or deflate response bodies. Callers go through getInstance(), then
 * getClient(). Building the manager also turns on cookie acceptance in the WebView CookieManager.
 */
package app.core;

import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.GzipSource;
import okio.InflaterSource;

public class HttpClientManager {
    /**
     * Set lazily by getInstance(). It is public, so code outside this class can replace or clear
     * it.
     */
    public static HttpClientManager instance;
    public OkHttpClient client;

    public HttpClientManager() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        CookieManager.getInstance().setAcceptCookie(true);
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Zero timeout in milliseconds
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // In OkHttp a timeout of zero means none, so a stalled read waits indefinitely.
        builder.readTimeout(0L, unit);

        // Unpack gzip and deflate encoded responses
        GzipInterceptor interceptor = new GzipInterceptor();
        builder.addInterceptor(interceptor);

        client = builder.build();
    }

    /**
     * Synchronized so that concurrent first calls build only one client. Any security exception
     * thrown by the constructor leaves instance null, so a later call tries again.
     */
    public static synchronized HttpClientManager getInstance() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        OkHttpClient current = client;
        if (current == null) {
            // The field is public and can be cleared from outside, so this throws instead of
            // handing back null.
            throw new IllegalStateException("mOkHttpClient is null");
        }
        return current;
    }

    /**
     * Passes every request on unchanged. It re-wraps the response body only when Content-Encoding
     * is exactly "gzip" or "deflate", the two that the requests accept; other responses are
     * returned as they are.
     */
    public static class GzipInterceptor implements Interceptor {
        @NonNull
        @Override
        public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            Response uncompressedResponse = uncompressResponse(originalResponse);
            return uncompressedResponse;
        }

        private Response uncompressResponse(Response originalResponse) throws IOException {
            if (originalResponse.body() == null) {
                return originalResponse;
            }
            String contentEncoding = originalResponse.header("Content-Encoding");
            // The match is exact and case-sensitive. "GZIP" or a list such as "gzip, deflate" is
            // passed through still packed.
            if (contentEncoding == null || !(contentEncoding.equals("gzip") || contentEncoding.equals("deflate"))) {
                return originalResponse;
            }
            // The whole body is unpacked first, so the new body reports the unpacked length, and
            // the headers drop the encoding and the packed length.
            Buffer unpacked = new Buffer();
            unpacked.writeAll(contentEncoding.equals("gzip") ? new GzipSource(originalResponse.body().source())
                    : new InflaterSource(originalResponse.body().source(), new Inflater()));
            // The packed body is closed once it has been fully drained into the buffer.
            originalResponse.body().close();
            Headers headers = originalResponse.headers().newBuilder().removeAll("Content-Encoding")
                    .set("Content-Length", String.valueOf(unpacked.size())).build();
            // For example, a 1,200-byte gzip body that unpacks to 5,000 bytes is rebuilt with a
            // length of 5,000, which matches the new Content-Length header.
            ResponseBody body = ResponseBody.create(unpacked, originalResponse.body().contentType(), unpacked.size());

            return originalResponse.newBuilder().headers(headers).body(body).build();
        }
    }
}
