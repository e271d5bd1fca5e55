// Starts the in-process stand-ins for starMe's servers (API gateway, image server,
// LinkedIn sign-in/API, stock-news RSS feed) and holds the small HTTP helpers they share.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServers {
    public static ApiGateway gateway;
    public static ImageServer images;
    public static LinkedInServer linkedIn;
    public static FeedServer feed;

    private StubServers() {
    }

    /** Starts all servers on the first call; every call resets their state to stubs/seed.json. */
    public static synchronized void start() {
        try {
            if (gateway == null) {
                // Threads inherit daemon status from their creator, so start the servers
                // (and with them the HTTP dispatcher threads) from a daemon thread.
                FutureTask<Void> task = new FutureTask<>(() -> {
                    ApiGateway g = new ApiGateway();
                    HttpServer gs = HttpServer.create(address(0), 0);
                    serve(gs, g);
                    relay(8191, gs.getAddress().getPort());
                    images = new ImageServer();
                    serve(HttpServer.create(address(8161), 0), images);
                    linkedIn = new LinkedInServer();
                    serve(linkedIn.createServer(address(443)), linkedIn);
                    feed = new FeedServer();
                    serve(HttpServer.create(address(80), 0), feed);
                    gateway = g;
                    return null;
                });
                Thread starter = new Thread(task);
                starter.setDaemon(true);
                starter.start();
                task.get();
            }
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
            gateway.reset(seed);
            images.reset();
            linkedIn.reset(seed);
            feed.reset(seed);
        } catch (Exception e) {
            throw new RuntimeException("cannot start stub servers", e);
        }
    }

    private static InetSocketAddress address(int port) {
        return new InetSocketAddress("127.0.0.1", port);
    }

    private static void serve(HttpServer server, HttpHandler handler) {
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-" + server.getAddress().getPort());
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** TLS with the key pair in the PKCS12 file named by javax.net.ssl.trustStore (made by the build). */
    static SSLContext tls() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /**
     * The gateway's HTTPS port. The JDK server answers 400 to any request target starting with "//",
     * which starMe sends for "//updateCurLoc/...". So this port ends TLS and relays each connection to
     * the gateway server, collapsing those slashes and asking for one request per connection.
     */
    private static void relay(int port, int target) throws Exception {
        ServerSocket listener = tls().getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket client = listener.accept();
                daemon(() -> {
                    try (client; Socket server = new Socket("127.0.0.1", target)) {
                        InputStream in = new BufferedInputStream(client.getInputStream());
                        StringBuilder head = new StringBuilder();
                        while (head.indexOf("\r\n\r\n", head.length() - 4) < 0) {
                            int b = in.read();
                            if (b < 0) {
                                return;
                            }
                            head.append((char) b);
                        }
                        String h = head.toString().replaceFirst("^(\\S+ )/+", "$1/").replaceAll("(?im)^Connection:.*\r\n", "");
                        OutputStream up = server.getOutputStream();
                        up.write((h.substring(0, h.length() - 2) + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        daemon(() -> in.transferTo(up));
                        server.getInputStream().transferTo(client.getOutputStream());
                    }
                });
            }
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // connection closed
            }
        }, "stub-relay");
        t.setDaemon(true);
        t.start();
    }

    /** Query-string parameters merged with an urlencoded body, URL-decoded as UTF-8. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    static <K, V> Map<K, V> map() {
        return Collections.synchronizedMap(new LinkedHashMap<>());
    }

    /** A JSONObject from alternating keys and values. */
    static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A deep copy. */
    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Escapes text for XML/HTML element content and attribute values. */
    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8), false);
    }

    /** Sends a reply with a body; gzips it when allowed and the request accepts gzip. */
    static void send(HttpExchange ex, int status, String type, byte[] body, boolean mayGzip) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (mayGzip && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
                gz.write(body);
            }
            body = buf.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
