// Stand-in for starMe's image server (images.example / images-server.example, port 8161):
// stores uploaded PNGs in memory and serves them back by name.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class ImageServer implements HttpHandler {
    public final Map<String, byte[]> stored = StubServers.map();

    void reset() {
        stored.clear();
    }

    public void put(String name, byte[] png) {
        stored.put(name, png.clone());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String method = ex.getRequestMethod();
        String name = path.startsWith("/images/") ? path.substring("/images/".length()) : "";
        if (name.isEmpty() || name.contains("/")) {
            StubServers.send(ex, 404, "text/plain", "unknown path\n");
        } else if (method.equals("POST") || method.equals("PUT")) {
            put(name, ex.getRequestBody().readAllBytes());
            StubServers.send(ex, 200, "application/json", "{\"status\":\"ok\"}");
        } else if (method.equals("GET") && stored.containsKey(name)) {
            StubServers.send(ex, 200, "image/png", stored.get(name), false);
        } else if (method.equals("GET")) {
            StubServers.send(ex, 404, "text/plain", "no image named " + name + "\n");
        } else {
            StubServers.send(ex, 405, "text/plain", "method not allowed\n");
        }
    }
}
