// Stand-in for the app's own backend at R.string.domain (ApiClient, SkuFetchTask; DATA.md §4). It is
// a licence server that knows no licence: registration answers "0", the licence check (operation
// 113) 105, a promo code (112) 107 and a PIN (114) 111, all refusals. The config (GET, no query) and
// the SKU list (GET ?lang=) come from its data folder:
//   config.json  {versionName, versionCode, stoppedVersions: [...], minAllowedVersionCode}
//   skus.json    {"<lang>": [{sku_id, priceUsd, skuTitle, skuDescription}, ...], "en": [...]}  (unknown lang: en)
// The request paths are kept as the app shifts them; calls are told apart by method and fields.
// Start: BackendServer.start(dataFolder, port) in a test, or
//   java -cp target/classes standin.BackendServer stubs/data/backend [port]
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer extends StandInServer {

    public BackendServer(Path data) {
        super(data);
    }

    public static BackendServer start(Path data, int port) throws IOException {
        BackendServer s = new BackendServer(data);
        s.listen(port);
        return s;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Backend stand-in on http://127.0.0.1:" + s.port());
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = form(ex);
            if (form.containsKey("0")) {
                // Device registration: "0" means not registered.
                send(ex, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8), false);
                return;
            }
            switch (form.getOrDefault("operation", "")) {
                case "112":
                    refuse(ex, 107, "Promo code not valid");
                    return;
                case "113":
                    refuse(ex, 105, "Licence not active");
                    return;
                case "114":
                    refuse(ex, 111, "PIN code not valid");
                    return;
                default:
                    send(ex, 400, "text/plain", "Bad Request".getBytes(StandardCharsets.UTF_8), false);
                    return;
            }
        }
        Map<String, String> q = query(ex);
        if (q.containsKey("lang")) {
            Map<String, Object> all = readJson("skus.json");
            String lang = all.containsKey(q.get("lang")) ? q.get("lang") : "en";
            List<Object> skus = new ArrayList<>();
            for (Object o : Json.list(all.get(lang))) {
                Map<String, Object> sku = new LinkedHashMap<>(Json.obj(o));
                sku.put("lang", lang);
                skus.add(sku);
            }
            sendJson(ex, 200, Json.map("status", 1L, "skus", skus));
        } else {
            Map<String, Object> c = readJson("config.json");
            sendJson(ex, 200, Json.map("versionName", c.get("versionName"), "versionCode", c.get("versionCode"),
                    "stoppedVersions", c.get("stoppedVersions"), "minAllowedVersionCode", c.get("minAllowedVersionCode")));
        }
    }

    private static void refuse(HttpExchange ex, int status, String message) throws IOException {
        sendJson(ex, 200, Json.map("status", (long) status, "message", message,
                "expirationDate", 0L, "activationDate", 0L, "token", ""));
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** The fields of a multipart/form-data body. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return fields;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher m = NAME.matcher(part.substring(0, split));
            if (!m.find()) continue;
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
