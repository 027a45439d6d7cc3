package app.core;

import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.b0_2;

import i7.m0_2;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;

import mb.d0_2;

/**
 * Lazily created, process-wide holder of the HTTP client. Creating it also turns on cookie
 * acceptance in the WebView CookieManager.
 */
public class HttpClientManager {
    public static HttpClientManager instance;
    public mb.y_2 client;

    public HttpClientManager() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        CookieManager.getInstance().setAcceptCookie(true);
        final mb.y_2.a_2 builder = new mb.y_2.a_2();

        // Zero timeout in milliseconds
        TimeUnit unit = TimeUnit.MILLISECONDS;
        m0_2.d(unit, "unit");
        byte[] bytes = nb.c_2.a;
        m0_2.d("timeout", "name");
        // The timeout is converted to milliseconds and range-checked before the int cast. Any
        // value over Integer.MAX_VALUE milliseconds throws instead of wrapping.
        long millis = unit.toMillis(0L);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("timeout too large.".toString());
        }
        int sign = millis < 0L ? -1 : millis == 0L ? 0 : 1;
        builder.s = (int) millis;

        // Unpack gzip encoded responses
        GzipInterceptor interceptor = new GzipInterceptor();
        m0_2.d(interceptor, "interceptor");
        builder.d.add(interceptor);

        client = new mb.y_2(builder);
    }

    /**
     * Synchronized, so concurrent first calls build only one client. If the constructor throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized HttpClientManager getInstance() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    public mb.y_2 getClient() {
        mb.y_2 current = client;
        if (current == null) {
            throw new IllegalStateException("mOkHttpClient is null");
        }
        return current;
    }

    /**
     * Passes every request on unchanged. It re-wraps the response body only when Content-Encoding
     * is exactly "gzip"; other responses are returned as they are.
     */
    public static class GzipInterceptor implements mb.v_2 {
        @NonNull
        @Override
        public d0_2 a(@NonNull mb.v_2.a_2 chain) {
            rb.g_2 realChain = (rb.g_2) chain;
            d0_2 originalResponse = realChain.b(realChain.f);
            d0_2 uncompressedResponse = uncompressResponse(originalResponse);
            return uncompressedResponse;
        }

        private d0_2 uncompressResponse(d0_2 originalResponse) {
            // A response without a body has nothing to unpack.
            if (originalResponse.t == null) {
                return originalResponse;
            }
            String contentEncoding = originalResponse.s.d("Content-Encoding");
            // The comparison is exact and case-sensitive, so "GZIP" or "gzip, br" pass through
            // untouched.
            if (contentEncoding == null || !contentEncoding.equals("gzip")) {
                return originalResponse;
            }
            Long contentLength = originalResponse.t.a();
            yb.l_2 responseBody = new yb.l_2(originalResponse.t.x());
            final mb.t_2.a_2 headersBuilder = originalResponse.s.g().b().g();

            mb.a0_2 request1 = originalResponse.n;
            mb.z_2 protocol1 = originalResponse.o;
            int code = originalResponse.q;
            String message = originalResponse.p;
            mb.s_2 handshake1 = originalResponse.r;
            mb.t_2.a_2 builder = originalResponse.s.g();
            d0_2 networkResponse = originalResponse.u;
            d0_2 cacheResponse = originalResponse.v;
            d0_2 priorResponse = originalResponse.w;
            long sentRequestAtMillis = originalResponse.x;
            long receivedResponseAtMillis = originalResponse.y;
            qb.b_2 exchange = originalResponse.z;
            rb.h_2 body = new rb.h_2(originalResponse.t.k().a, contentLength,
                    new yb.s_2(responseBody));

            // These checks run before the new response is built, and each failure throws
            // IllegalStateException.
            if (!(code >= 0)) {
                String msg = b0_2.a("code < 0: ", code);
                throw new IllegalStateException(msg.toString());
            }
            if (!(request1 != null)) {
                String s = "request == null";
                throw new IllegalStateException(s.toString());
            }
            if (!(protocol1 != null)) {
                String s = "protocol == null";
                throw new IllegalStateException(s.toString());
            }
            if (!(message != null)) {
                String s = "message == null";
                throw new IllegalStateException(s.toString());
            }
            mb.t_2 headers1 = headersBuilder.b();
            return new d0_2(request1, protocol1, message, code, handshake1, headers1, body, networkResponse,
                    cacheResponse, priorResponse, sentRequestAtMillis, receivedResponseAtMillis, exchange);
        }
    }
}
