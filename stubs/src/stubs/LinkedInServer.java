// Stand-in for LinkedIn (www.linkedin.com OAuth 2 sign-in and api.linkedin.com people API, HTTPS port 443):
// signs in seeded members by email, trades single-use codes for access tokens, returns member profiles.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInServer implements HttpHandler {
    /** member email -> profile JSON exactly as api.linkedin.com returns it */
    public final Map<String, JSONObject> members = StubServers.map();
    /** access token -> member email */
    public final Map<String, String> tokens = StubServers.map();
    private final Map<String, String> codes = new HashMap<>(); // authorization code -> member email

    /** An HTTPS server using the stand-ins' key pair. */
    HttpsServer createServer(InetSocketAddress address) throws Exception {
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StubServers.tls()));
        return server;
    }

    synchronized void reset(JSONObject seed) throws JSONException {
        members.clear();
        tokens.clear();
        codes.clear();
        JSONArray list = seed.getJSONArray("linkedInMembers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = StubServers.copy(list.getJSONObject(i));
            members.put(m.getString("emailAddress"), m);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> p = StubServers.params(ex);
        // Signs a member in from the email alone, with no password, consent screen or check of
        // client_id or redirect_uri, where LinkedIn asks for the password and refuses a redirect
        // URI the app has not registered.
        if (path.equals("/uas/oauth2/authorization") && method.equals("GET")) {
            String email = p.get("session_key");
            if (email == null) {
                StringBuilder form = new StringBuilder("<html><body><form action=\"/uas/oauth2/authorization\">");
                p.forEach((k, v) -> form.append("<input type=\"hidden\" name=\"" + StubServers.xml(k) + "\" value=\"" + StubServers.xml(v) + "\">"));
                StubServers.send(ex, 200, "text/html; charset=utf-8", form + "Sign in to LinkedIn: email <input name=\"session_key\"></form></body></html>");
            } else if (!members.containsKey(email)) {
                StubServers.send(ex, 401, "text/html; charset=utf-8",
                        "<html><body>No LinkedIn member " + StubServers.xml(email) + "</body></html>");
            } else {
                String code = UUID.randomUUID().toString();
                codes.put(code, email);
                String uri = p.getOrDefault("redirect_uri", "");
                String location = uri + (uri.contains("?") ? "&" : "?") + "code=" + StubServers.encode(code)
                        + "&state=" + StubServers.encode(p.getOrDefault("state", ""));
                ex.getResponseHeaders().set("Location", location);
                StubServers.send(ex, 302, "text/html; charset=utf-8",
                        "<html><body><a href=\"" + StubServers.xml(location) + "\">Continue</a></body></html>");
            }
        } else if (path.equals("/uas/oauth2/accessToken") && method.equals("POST")) {
            // Only the code is checked; client_id, client_secret, redirect_uri and grant_type are
            // ignored, unlike LinkedIn, which refuses an exchange without the app's credentials.
            String email = codes.remove(p.getOrDefault("code", ""));
            if (email == null) {
                StubServers.send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            } else {
                String token = UUID.randomUUID().toString();
                // Tokens here never expire, whereas LinkedIn's stop working after expires_in
                // seconds.
                tokens.put(token, email);
                StubServers.send(ex, 200, "application/json",
                        "{\"access_token\":\"" + token + "\",\"expires_in\":5184000}");
            }
        } else if (path.startsWith("/v1/people/~") && method.equals("GET")) {
            String email = tokens.get(p.getOrDefault("oauth2_access_token", ""));
            if (email == null || !members.containsKey(email)) {
                StubServers.send(ex, 401, "application/json", "{\"errorCode\":0,\"message\":\"Invalid access token\",\"status\":401}");
            } else {
                StubServers.send(ex, 200, "application/json", members.get(email).toString());
            }
        } else {
            StubServers.send(ex, 404, "text/plain", "unknown path\n");
        }
    }
}
