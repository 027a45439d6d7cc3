// Stand-in for Instagram as the app reaches it (www.instagram.com, instagram.com and the media CDN
// *.cdninstagram.com): post, profile and stories JSON (?__a=1), the /s/ highlight link
// redirect, the GraphQL stories/highlights and profile-header queries, and the media files (exact
// Content-Length, Range -> 206). Every reply is built from the data folder it is given:
//   users/<username>.json    {id, username, full_name, biography, profile_pic}
//   posts/<shortcode>.json   {id, user, caption, media: [item, ...]}  (one item: image/video post; more: carousel)
//   stories/<username>.json  {items: [item, ...]}
//   highlights/<id>.json     {user, items: [item, ...]}
//   graphql.json             {story_query_hash, profile_query_hash}  (other hashes: "invalid query_hash")
//   media/<file>             the bytes; or media/<file>.gen holding a byte count (bytes generated at start)
// item = {id, type: "image"|"video", file, thumb (video), width, height, duration, has_audio, posts: [shortcode]}
// Start: InstagramServer.start(dataFolder, port) in a test, or
//   java -cp target/classes standin.InstagramServer stubs/data/instagram [port]
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class InstagramServer extends StandInServer {
    /** Media URLs in the JSON point at the CDN host; LocalRoutes sends that host here too. */
    public static final String MEDIA_BASE = "https://scontent.cdninstagram.com/media/";
    /** Pause between 8 KB chunks of a media reply, so a test can pause or cancel mid-file. */
    public volatile int chunkDelayMillis;
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();

    public InstagramServer(Path data) {
        super(data);
    }

    public static InstagramServer start(Path data, int port) throws IOException {
        InstagramServer s = new InstagramServer(data);
        s.loadMedia();
        s.listen(port);
        return s;
    }

    public static void main(String[] args) throws IOException {
        InstagramServer s = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Instagram stand-in on http://127.0.0.1:" + s.port());
    }

    private void loadMedia() throws IOException {
        Path dir = data.resolve("media");
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                if (name.endsWith(".gen")) {
                    int size = Integer.parseInt(new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim());
                    byte[] b = new byte[size];
                    for (int k = 0; k < size; k++) b[k] = (byte) (k * 31 + name.length());
                    media.put(name.substring(0, name.length() - 4), b);
                } else {
                    media.put(name, Files.readAllBytes(f));
                }
            }
        }
    }

    private static final Pattern HIGHLIGHT_PAGE = Pattern.compile("/stories/highlights/(\\d+)/?");
    private static final Pattern STORIES = Pattern.compile("/stories/([^/]+)/?");
    private static final Pattern POST = Pattern.compile("/(?:p|reel|tv)/([^/]+)/?");
    private static final Pattern PROFILE = Pattern.compile("/([^/]+)/?");

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Matcher m;
        if (path.startsWith("/media/")) {
            sendMedia(ex, path.substring(7));
        } else if (path.startsWith("/graphql/query")) {
            graphql(ex, query(ex));
        } else if (path.startsWith("/s/")) {
            // A shared highlight link: base64 of "highlight:<id>", answered with a redirect.
            String code = path.substring(3).replaceAll("/$", "").replace('-', '+').replace('_', '/');
            String id = new String(Base64.getDecoder().decode(code), StandardCharsets.UTF_8).replace("highlight:", "");
            if (readJson("highlights/" + id + ".json") == null) {
                sendJson(ex, 404, Json.map());
                return;
            }
            ex.getResponseHeaders().set("Location", "/stories/highlights/" + id + "/");
            ex.sendResponseHeaders(302, -1);
        } else if ((m = HIGHLIGHT_PAGE.matcher(path)).matches()) {
            boolean known = readJson("highlights/" + m.group(1) + ".json") != null;
            send(ex, known ? 200 : 404, "text/html", ("<html><body>highlight " + m.group(1) + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8), false);
        } else if ((m = STORIES.matcher(path)).matches()) {
            Map<String, Object> user = readJson("users/" + m.group(1) + ".json");
            sendJson(ex, user == null ? 404 : 200, user == null ? Json.map() : Json.map("user", owner(user)));
        } else if ((m = POST.matcher(path)).matches()) {
            Map<String, Object> post = readJson("posts/" + m.group(1) + ".json");
            sendJson(ex, post == null ? 404 : 200, post == null ? Json.map()
                    : Json.map("items", List.of(post(m.group(1), post)), "num_results", 1L));
        } else if ((m = PROFILE.matcher(path)).matches()) {
            Map<String, Object> user = readJson("users/" + m.group(1) + ".json");
            sendJson(ex, user == null ? 404 : 200, user == null ? Json.map() : Json.map("graphql", Json.map("user",
                    Json.map("id", user.get("id"), "username", user.get("username"), "full_name", user.get("full_name"),
                            "biography", user.get("biography"), "profile_pic_url", MEDIA_BASE + user.get("profile_pic"),
                            "profile_pic_url_hd", MEDIA_BASE + user.get("profile_pic")))));
        } else {
            sendJson(ex, 404, Json.map());
        }
    }

    private void sendMedia(HttpExchange ex, String name) throws IOException, InterruptedException {
        byte[] body = media.get(name);
        if (body == null) {
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        int from = 0;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the first number of the range is read: bytes=100-199 on a 1000-byte file gets
            // 206 with the 900 bytes from 100 to the end, where an HTTP server honouring the range
            // sends just 100 bytes.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(code, body.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = from; at < body.length; at += 8192) {
                out.write(body, at, Math.min(8192, body.length - at));
                out.flush();
                if (chunkDelayMillis > 0) Thread.sleep(chunkDelayMillis);
            }
        }
    }

    private void graphql(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> hashes = readJson("graphql.json");
        String hash = q.get("query_hash");
        Map<String, Object> vars = Json.obj(Json.parse(q.getOrDefault("variables", "{}")));
        if (hash != null && hash.equals(hashes.get("story_query_hash"))) {
            List<Object> reels = new ArrayList<>();
            List<Object> reelIds = Json.list(vars.get("reel_ids"));
            List<Object> highlightIds = Json.list(vars.get("highlight_reel_ids"));
            if (!reelIds.isEmpty()) {
                Map<String, Object> user = userById(String.valueOf(reelIds.get(0)));
                Map<String, Object> stories = user == null ? null : readJson("stories/" + user.get("username") + ".json");
                if (stories != null) reels.add(reel(user.get("id"), user, stories));
            } else if (!highlightIds.isEmpty()) {
                String id = String.valueOf(highlightIds.get(0));
                Map<String, Object> highlight = readJson("highlights/" + id + ".json");
                if (highlight != null) {
                    reels.add(reel("highlight:" + id, readJson("users/" + highlight.get("user") + ".json"), highlight));
                }
            }
            sendJson(ex, 200, Json.map("data", Json.map("reels_media", reels), "status", "ok"));
        } else if (hash != null && hash.equals(hashes.get("profile_query_hash"))) {
            Map<String, Object> user = userById(String.valueOf(vars.get("user_id")));
            sendJson(ex, 200, Json.map("data", Json.map("user", user == null ? null
                    : Json.map("reel", Json.map("id", user.get("id"), "owner", owner(user)))), "status", "ok"));
        } else {
            sendJson(ex, 400, Json.map("message", "invalid query_hash", "status", "fail"));
        }
    }

    private Map<String, Object> userById(String id) throws IOException {
        Path dir = data.resolve("users");
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Map<String, Object> user = readJson("users/" + f.getFileName());
                if (id.equals(String.valueOf(user.get("id")))) return user;
            }
        }
        return null;
    }

    private static Map<String, Object> owner(Map<String, Object> user) {
        return Json.map("id", user.get("id"), "username", user.get("username"), "full_name", user.get("full_name"),
                "profile_pic_url", MEDIA_BASE + user.get("profile_pic"));
    }

    /** One reels_media entry: story items as the GraphQL query returns them. */
    private static Map<String, Object> reel(Object id, Map<String, Object> user, Map<String, Object> source) {
        List<Object> items = new ArrayList<>();
        for (Object o : Json.list(source.get("items"))) {
            Map<String, Object> it = Json.obj(o);
            boolean video = "video".equals(it.get("type"));
            Map<String, Object> item = Json.map("__typename", video ? "GraphStoryVideo" : "GraphStoryImage",
                    "id", it.get("id"), "display_url", MEDIA_BASE + (video ? it.get("thumb") : it.get("file")),
                    "dimensions", Json.map("width", it.get("width"), "height", it.get("height")),
                    "owner", owner(user));
            if (video) {
                item.put("has_audio", it.get("has_audio"));
                item.put("video_resources", List.of(Json.map("config_width", it.get("width"),
                        "config_height", it.get("height"), "src", MEDIA_BASE + it.get("file"))));
            }
            List<Object> tappables = new ArrayList<>();
            for (Object code : Json.list(it.get("posts"))) {
                tappables.add(Json.map("__typename", "GraphTappableFeedMedia", "media", Json.map("shortcode", code)));
            }
            if (!tappables.isEmpty()) item.put("tappable_objects", tappables);
            items.add(item);
        }
        return Json.map("id", id, "owner", owner(user), "items", items);
    }

    /** items[0] of a post reply: media_type 1 image, 2 video, 8 carousel. */
    private Map<String, Object> post(String shortcode, Map<String, Object> post) throws IOException {
        Map<String, Object> user = readJson("users/" + post.get("user") + ".json");
        List<Object> mediaList = Json.list(post.get("media"));
        Map<String, Object> item = mediaList.size() == 1 ? media(Json.obj(mediaList.get(0))) : Json.map("media_type", 8L);
        item.put("id", post.get("id"));
        item.put("code", shortcode);
        item.put("caption", post.get("caption") == null ? null : Json.map("text", post.get("caption")));
        item.put("user", Json.map("pk", user.get("id"), "username", user.get("username"),
                "full_name", user.get("full_name"), "profile_pic_url", MEDIA_BASE + user.get("profile_pic")));
        if (mediaList.size() > 1) {
            List<Object> children = new ArrayList<>();
            for (Object o : mediaList) children.add(media(Json.obj(o)));
            item.put("carousel_media", children);
        }
        return item;
    }

    private static Map<String, Object> media(Map<String, Object> m) {
        boolean video = "video".equals(m.get("type"));
        Map<String, Object> out = Json.map("id", m.get("id"), "media_type", video ? 2L : 1L,
                "image_versions2", Json.map("candidates", List.of(Json.map("url",
                        MEDIA_BASE + (video ? m.get("thumb") : m.get("file")), "width", m.get("width"), "height", m.get("height")))));
        if (video) {
            out.put("video_versions", List.of(Json.map("url", MEDIA_BASE + m.get("file"),
                    "width", m.get("width"), "height", m.get("height"))));
            if (m.containsKey("duration")) out.put("video_duration", m.get("duration"));
            if (m.containsKey("has_audio")) out.put("has_audio", m.get("has_audio"));
        }
        return out;
    }
}
