// Stand-in for the app's server, which can't be had here: an HTTP server on this machine's loopback at server_host (http://127.0.0.1:8765/).
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads each request's query, form or multipart fields and the Authorization header, hands them to
 * the Store, and writes its JSON answer. Run alone with main, or in the app's process through
 * ensureRunning. The static test methods reach the running server's Store even from another class
 * loader (Robolectric loads these classes per sandbox), through a function kept in the system
 * properties.
 */
public final class BackendServer {
    private static final String HOST = "127.0.0.1";
    private static final int PORT = 8765;
    private static final String CONTROL = "standin.backend.control";
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private BackendServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        ensureRunning();
        Store.log("listening on http://" + HOST + ":" + PORT + "/");
        Thread.currentThread().join();
    }

    /** Starts the server once per process, unless something already listens on the port. */
    public static synchronized void ensureRunning() {
        if (System.getProperties().get(CONTROL) != null) {
            return;
        }
        Store store = new Store("http://" + HOST + ":" + PORT + "/");
        if (!start(PORT, "/", exchange -> serve(store, exchange), "backend")) {
            return;
        }
        BiFunction<String, String[], String> control = store::control;
        System.getProperties().put(CONTROL, control);
    }

    /**
     * Starts an HTTP server on the loopback port with daemon threads, so it does not keep the app's
     * or the tests' process alive; false when something already listens there.
     */
    public static boolean start(int port, String path, HttpHandler handler, String name) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        } catch (BindException e) {
            return false;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext(path, handler);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        }));
        // Started from a daemon thread, so the dispatcher thread it makes is a daemon too.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /** Back to the seed data: accounts, balances, tokens, codes, devices and QR codes as shipped. */
    public static void reset() {
        control("reset");
    }

    /** The last verification code sent to an email or to country code and cellphone digits, e.g. "6591234567". */
    public static String lastCode(String credential) {
        return control("code", credential);
    }

    /** The device registered under a push token, as JSON (action, username...), or null. */
    public static String device(String deviceToken) {
        return control("device", deviceToken);
    }

    /** The username an access token signs in, or null when it was never issued or is revoked. */
    public static String session(String accessToken) {
        return control("session", accessToken);
    }

    /** Withdraws every notice: get-notification-list answers an empty list until reset. */
    public static void withdrawNotices() {
        control("notices");
    }

    /** Opens a maintenance window ("yyyy-MM-dd HH:mm:ss", UTC+8); null or empty closes it. */
    public static void setMaintenance(String start, String end) {
        control("maintenance", start, end);
    }

    @SuppressWarnings("unchecked")
    private static String control(String op, String... args) {
        ensureRunning();
        Object control = System.getProperties().get(CONTROL);
        return control == null ? null : ((BiFunction<String, String[], String>) control).apply(op, args);
    }

    private static void serve(Store store, HttpExchange exchange) throws IOException {
        int status = 500;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            decode(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(new String(body, StandardCharsets.UTF_8), params);
            }
            // the raw text, since URI reads a path that starts with "//" (make-investment's) as a host
            Store.Reply reply = store.handle(exchange.getRequestURI().toString().split("\\?")[0], params,
                    exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
            status = reply.status;
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(status, -1);
        } finally {
            Store.log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            exchange.close();
        }
    }

    private static void decode(String query, Map<String, String> params) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts become fields; a file part becomes a field holding its file name. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(start < 0 ? "" : part.substring(0, start));
            if (!name.find()) {
                continue;
            }
            Matcher file = FILE_NAME.matcher(part.substring(0, start));
            String value = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
            params.put(name.group(1), file.find() ? file.group(1)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
