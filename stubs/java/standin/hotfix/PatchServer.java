// Stand-in for the hot-fix patch server, which can't be had here: an HTTP server on this machine's loopback (http://127.0.0.1:8766/hotfix/) that answers patch queries, test queries and reports, and serves patch files.
package standin.hotfix;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.backend.BackendServer;

/**
 * Keeps the apps it knows (id and secret), the patches published for each and the reports received.
 * A query or report is signed: the x-hotfix-token header is the HMAC-SHA1 (hex) of the path after
 * /hotfix followed by the day (yyyyMMdd, GMT) under the app's secret; a token made for another day
 * or with another secret gets 403 and the server's day in x-hotfix-cur-time. An answer carries
 * x-hotfix-retcode (0, or -101 for an unknown app) and, with a body, its HMAC in x-hotfix-hmac.
 * Paths: /hotfix/u/{app}/{appVersion}/{patchVersion}/{device}/ (the newest patch),
 * /hotfix/r/{app}/{appVersion}/{state}/{patchVersion}/{device}/ (a report),
 * /hotfix/t/{app}/{patchVersion} (a test query for that patch, unsigned), /hotfix/f/{app}/{file} (a patch file).
 * Like the backend stand-in, it runs once per process and its test methods reach it from any class
 * loader through a function kept in the system properties.
 */
public final class PatchServer {
    /** The app the server knows from the start. */
    public static final String APP_ID = "24601", APP_SECRET = "hotfix-secret-24601";
    private static final String HOST = "127.0.0.1";
    private static final int PORT = 8766;
    private static final String CONTROL = "standin.hotfix.control";

    private static final class Patch {
        final int version;
        final String name;
        final int size;
        final String hmac;
        byte[] file;

        Patch(int version, String name, byte[] file, String hmac) {
            this.version = version;
            this.name = name;
            this.size = file.length;
            this.file = file;
            this.hmac = hmac;
        }
    }

    private final String host;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, TreeMap<Integer, Patch>> patches = new HashMap<>();
    private final List<String> reports = new ArrayList<>();

    private PatchServer(String host) {
        this.host = host;
        handle("reset", new String[0]);
    }

    /** Starts the server once per process, unless something already listens on the port. */
    public static synchronized void ensureRunning() {
        if (System.getProperties().get(CONTROL) != null) {
            return;
        }
        PatchServer patches = new PatchServer("http://" + HOST + ":" + PORT + "/");
        if (!BackendServer.start(PORT, "/hotfix/", patches::serve, "patches")) {
            return;
        }
        BiFunction<String, String[], String> control = patches::handle;
        System.getProperties().put(CONTROL, control);
    }

    /** Back to the start: the one app, no patches, no reports. */
    public static void reset() {
        control("reset");
    }

    /** Publishes a patch of the app with the given version and file content. */
    public static void publish(String appId, int version, String content) {
        control("publish", appId, String.valueOf(version), content);
    }

    /** Loses the patch's file (it then answers 404), or with content, changes it after it was signed. */
    public static void alter(String appId, int version, String contentOrNull) {
        control("alter", appId, String.valueOf(version), contentOrNull);
    }

    /** The app's reports received, in order, each "state:patchVersion", joined by ",". */
    public static String reports(String appId) {
        return control("reports", appId);
    }

    @SuppressWarnings("unchecked")
    private static String control(String op, String... args) {
        ensureRunning();
        Object control = System.getProperties().get(CONTROL);
        return control == null ? null : ((BiFunction<String, String[], String>) control).apply(op, args);
    }

    private synchronized String handle(String op, String[] args) {
        switch (op) {
            case "reset":
                secrets.clear();
                secrets.put(APP_ID, APP_SECRET);
                patches.clear();
                reports.clear();
                return null;
            case "publish": {
                String secret = secrets.get(args[0]);
                int version = Integer.parseInt(args[1]);
                byte[] file = args[2].getBytes(StandardCharsets.UTF_8);
                patches.computeIfAbsent(args[0], k -> new TreeMap<>())
                        .put(version, new Patch(version, "patch" + version + ".jar", file, hmac(file, secret)));
                return null;
            }
            case "alter": {
                Patch patch = patches.get(args[0]).get(Integer.parseInt(args[1]));
                patch.file = args[2] == null ? null : args[2].getBytes(StandardCharsets.UTF_8);
                return null;
            }
            default: {
                StringBuilder out = new StringBuilder();
                for (String report : reports) {
                    if (report.startsWith(args[0] + "/")) {
                        out.append(out.length() == 0 ? "" : ",").append(report.substring(args[0].length() + 1));
                    }
                }
                return out.toString();
            }
        }
    }

    private static final class Answer {
        int status = 200;
        byte[] body = new byte[0];
        final Map<String, String> headers = new HashMap<>();

        Answer(String retcode) {
            headers.put("x-hotfix-retcode", retcode);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 500;
        try {
            Answer answer = answer(exchange.getRequestURI().getPath().substring("/hotfix".length()),
                    exchange.getRequestHeaders().getFirst("x-hotfix-token"));
            status = answer.status;
            for (Map.Entry<String, String> header : answer.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            exchange.sendResponseHeaders(status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(status, -1);
        } finally {
            System.out.println("[patches] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            exchange.close();
        }
    }

    private synchronized Answer answer(String path, String token) {
        String[] parts = path.replaceAll("^/|/$", "").split("/");
        String kind = parts[0];
        Answer answer = new Answer("0");
        if (kind.equals("f") && parts.length == 3) {
            for (Patch patch : patches.getOrDefault(parts[1], new TreeMap<>()).values()) {
                if (patch.name.equals(parts[2]) && patch.file != null) {
                    answer.body = patch.file;
                    return answer;
                }
            }
        }
        if (!kind.matches("[urt]") || parts.length != (kind.equals("t") ? 3 : kind.equals("u") ? 5 : 6)) {
            answer.status = 404;
            return answer;
        }
        String secret = secrets.get(parts[1]);
        if (secret == null) {
            return new Answer("-101");
        }
        String day = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.BASIC_ISO_DATE);
        if (!kind.equals("t") && !hmac((path + day).getBytes(StandardCharsets.UTF_8), secret).equals(token)) {
            answer.status = 403;
            answer.headers.put("x-hotfix-cur-time", day);
            return answer;
        }
        if (kind.equals("r")) {
            reports.add(parts[1] + "/" + parts[3] + ":" + parts[4]);
            return answer;
        }
        TreeMap<Integer, Patch> published = patches.getOrDefault(parts[1], new TreeMap<>());
        Patch patch = kind.equals("t") ? published.get(Integer.parseInt(parts[2]))
                : published.isEmpty() ? null : published.lastEntry().getValue();
        String json = patch == null ? "{\"file_size\":0,\"patch_version\":0}"
                : String.format("{\"file_size\":%d,\"file_token\":\"%s\",\"file_url\":\"%s\",\"patch_version\":%d,"
                + "\"file_hmac\":\"%s\"}", patch.size, hmac(patch.name.getBytes(StandardCharsets.UTF_8), secret),
                host + "hotfix/f/" + parts[1] + "/" + patch.name, patch.version, patch.hmac);
        answer.body = json.getBytes(StandardCharsets.UTF_8);
        answer.headers.put("x-hotfix-hmac", hmac(answer.body, secret));
        return answer;
    }

    private static String hmac(byte[] data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
