// Test/run-side routing, no app counterpart: an interceptor that install() adds to the app's one HTTP
// client (HttpClientManager) so that Instagram hosts (instagram.com, *.instagram.com, the media CDN
// *.cdninstagram.com) go to the local InstagramServer and R.string.domain (the backend) to the local
// BackendServer, as plain http on 127.0.0.1; Glide gets the same client through its OkHttp integration,
// so that pictures reach the stand-in too. Main code never installs it.
package standin;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.syvatro.quista.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import app.core.HttpClientManager;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class LocalRoutes implements Interceptor {
    private final String backendHost;
    private final int instagramPort;
    private final int backendPort;

    public LocalRoutes(String backendHost, int instagramPort, int backendPort) {
        this.backendHost = backendHost;
        this.instagramPort = instagramPort;
        this.backendPort = backendPort;
    }

    /** Points the app's client, and Glide through it, at the stand-ins; a second call replaces the first. */
    public static void install(Context context, int instagramPort, int backendPort) throws GeneralSecurityException {
        HttpClientManager manager = HttpClientManager.getInstance();
        OkHttpClient.Builder builder = manager.getClient().newBuilder();
        builder.interceptors().removeIf(i -> i instanceof LocalRoutes);
        builder.addInterceptor(new LocalRoutes(context.getString(R.string.domain), instagramPort, backendPort));
        manager.client = builder.build();
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(manager.client));
    }

    /** Shortcut for tests: routes to the two running stand-ins. */
    public static void install(Context context, InstagramServer instagram, BackendServer backend) throws GeneralSecurityException {
        install(context, instagram.port(), backend.port());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String host = url.host();
        int port;
        if (host.equals("instagram.com") || host.endsWith(".instagram.com") || host.endsWith(".cdninstagram.com")) {
            port = instagramPort;
        } else if (host.equals(backendHost)) {
            port = backendPort;
        } else {
            return chain.proceed(request);
        }
        HttpUrl local = url.newBuilder().scheme("http").host("127.0.0.1").port(port).build();
        return chain.proceed(request.newBuilder().url(local).build());
    }
}
