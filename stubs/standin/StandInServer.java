// Test/run-side base of the local stand-in servers (InstagramServer, BackendServer): an HTTP server
// on 127.0.0.1 that reads its replies from a data folder. Stands in for no app class.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Local HTTP server on the loopback address whose subclasses build their replies from files in
 * data; listen must run first, since port and stop use the server it creates. Every request is
 * logged to requests before handle runs, any exception from handle becomes a 500 reply, and the
 * exchange is always closed. send gzips only when asked, and an empty body goes out with length
 * -1, which means no response body.
 */
public abstract class StandInServer {
    /** The data folder the replies are built from. */
    public final Path data;
    /** One line per request: "METHOD path?query" plus " Range: ..." when one was sent. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    protected StandInServer(Path data) {
        this.data = data;
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public final void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " Range: " + range));
            try {
                handle(ex);
            } catch (Exception e) {
                // A data file the server cannot read ends as a server error, as a real server's would.
                e.printStackTrace();
                send(ex, 500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8), false);
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    public final int port() {
        return server.getAddress().getPort();
    }

    public final void stop() {
        server.stop(0);
    }

    protected abstract void handle(HttpExchange ex) throws Exception;

    protected final String read(String relative) throws IOException {
        Path p = data.resolve(relative);
        return Files.isRegularFile(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : null;
    }

    /** The parsed JSON data file, or null when it does not exist. */
    protected final Map<String, Object> readJson(String relative) throws IOException {
        String text = read(relative);
        return text == null ? null : Json.obj(Json.parse(text));
    }

    protected static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** Sends JSON, gzip-packed when the request accepts gzip (as the real servers do). */
    protected static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        send(ex, code, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8),
                accept != null && accept.contains("gzip"));
    }

    protected static void send(HttpExchange ex, int code, String type, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                out.write(body);
            }
            body = packed.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
