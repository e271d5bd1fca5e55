// Stand-in for starMe's API gateway (api-gateway.example / legacy-gateway.example, HTTPS port 8191):
// OAuth password/refresh tokens, users, work profiles, locations and geonear, stars, follows, reports.
package stubs;

import static stubs.StubServers.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGateway implements HttpHandler {
    /** username -> user record as posted, plus "loc": {"Latitude","Longitude"} */
    public final Map<String, JSONObject> users = StubServers.map();
    public final Map<String, String> accounts = StubServers.map();
    /** username -> work profile as posted; other profile kinds are kept under "username#profile" */
    public final Map<String, JSONObject> profiles = StubServers.map();
    /** star events; "time" is epoch milliseconds */
    public final List<JSONObject> stars = new CopyOnWriteArrayList<>();
    public final Map<String, JSONObject> starRecords = StubServers.map();
    public final Map<String, List<JSONObject>> following = StubServers.map();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Whether replies are gzipped for clients that accept it; a server may also answer uncompressed. */
    public volatile boolean gzip;
    /** While set, every request is answered 503, as when the gateway is down. */
    public volatile boolean down;

    private final Map<String, String> accessTokens = new HashMap<>(); // token -> username
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, JSONObject> earlyLocations = new HashMap<>(); // sent before POST /users
    private JSONArray starOptions;

    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    synchronized void reset(JSONObject seed) throws Exception {
        for (Map<?, ?> m : List.of(users, accounts, profiles, starRecords, following, accessTokens, refreshTokens, earlyLocations)) {
            m.clear();
        }
        stars.clear();
        gzip = true;
        down = false;
        reports.clear();
        starOptions = seed.getJSONObject("starOptions").getJSONArray("work");
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = StubServers.copy(list.getJSONObject(i));
            String password = (String) u.remove("password");
            addUser(u, password, ((Number) u.remove("lat")).doubleValue(), ((Number) u.remove("lon")).doubleValue());
        }
        list = seed.getJSONArray("profiles");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = StubServers.copy(list.getJSONObject(i));
            profiles.put(profileKey(p.getString("username"), p.optString("profile", "work")), p);
        }
    }

    /** Adds an account, its user record and its location. */
    public synchronized void addUser(JSONObject user, String password, double lat, double lon) {
        users.put(user.optString("username"), StubServers.put(StubServers.copy(user), "loc", location(lat, lon)));
        accounts.put(user.optString("username"), password);
    }

    /** Seeds a star as the app posts it: starrer stars target for "Thank you". */
    public synchronized void addStar(String starrer, String target) throws Exception {
        JSONObject r = user(target);
        Map<String, String> p = Map.of("starusername", target, "starname", r.optString("name"), "starrername", starrer,
                "starfuntype", r.optString("title"), "starimage", r.optString("image"), "category", "Thank you");
        starRecords.putIfAbsent(target, new JSONObject(p));
        addStar(target, p, "work");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            if (down) {
                throw new Failure(503, "unavailable");
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && !accessTokens.containsKey(auth.replaceFirst("^Bearer ", "").trim())) {
                throw new Failure(401, "invalid_token");
            }
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            body = route(ex.getRequestMethod(), path.split("/"), StubServers.params(ex));
        } catch (Failure f) {
            status = f.status;
            body = obj("error", f.getMessage());
        } catch (Exception e) {
            status = 500;
            body = obj("error", String.valueOf(e));
        }
        StubServers.send(ex, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8), gzip);
    }

    private Object route(String method, String[] s, Map<String, String> p) throws Exception {
        int n = s.length;
        String u = s[n - 1];
        String any = method.equals("GET") || method.equals("POST") ? "ANY " : "";
        JSONObject ok = obj("status", "ok");
        switch (method + " " + s[0] + "/" + n) {
            case "POST oauth/2":
                if (s[1].equals("token")) {
                    return token(p);
                }
                break;
            case "POST oauthRegister/1":
                accounts.put(need(p, "username"), p.getOrDefault("password", ""));
                return ok;
            case "GET usercheck/2":
                return obj("username", user(u).optString("username", u));
            case "POST users/1":
                String name = need(p, "username");
                JSONObject loc = users.containsKey(name) ? users.get(name).optJSONObject("loc") : earlyLocations.remove(name);
                users.put(name, new JSONObject(p).putOpt("loc", loc));
                return ok;
            case "GET users/2":
                return currentUser(u);
            case "POST users/3":
                if (s[1].equals("followSetting") || s[1].equals("name")) {
                    user(u).put(s[1], need(p, s[1]));
                    return ok;
                }
                break;
            case "POST starme/2":
                user(u).put("starMe", need(p, "starme"));
                return ok;
            case "POST profiles/1":
                JSONObject profile = new JSONObject(p).putOpt("image", p.getOrDefault("image", p.get("profileImage")));
                profiles.put(profileKey(need(p, "username"), p.getOrDefault("profile", "work")), profile);
                return ok;
            case "GET profiles/2":
                return userProfiles(u);
            case "POST updateProfile/2":
                String kind = p.getOrDefault("profile", "work");
                profile = profiles.computeIfAbsent(profileKey(u, kind), k -> obj("username", u, "profile", kind));
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("profileImage")) {
                        profile.put(e.getKey(), e.getValue());
                    } else if (!e.getValue().equals("nochange")) {
                        profile.put("profileImage", e.getValue()).put("image", e.getValue());
                    }
                }
                return ok;
            case "GET geonear/1":
                return geonear(p);
            case "GET staroptions/1":
                return new JSONArray().put(obj("work", starOptions));
            case "GET starrecord1/2":
                return new JSONArray(records(Set.of(u)));
            case "POST starrecord/1":
                starRecords.put(need(p, "starusername"), new JSONObject(p));
                addStar(p.get("starusername"), p, p.get("profile"));
                return ok;
            case "POST starrecord/2":
                if (!starRecords.containsKey(u)) {
                    throw new Failure(404, "no star record");
                }
                addStar(u, p, p.get("starprofile"));
                return ok;
            case "GET mystars/2":
                return new JSONArray(records(stars.stream().filter(star -> star.optString("starrername").equals(u))
                        .map(star -> star.optString("starusername")).collect(Collectors.toCollection(LinkedHashSet::new))));
            case "GET starresults/1":
                List<JSONObject> sorted = records(starRecords.keySet());
                sorted.sort((a, b) -> b.optInt("stars") - a.optInt("stars"));
                return new JSONArray(sorted);
            default:
                break;
        }
        switch (any + s[0] + "/" + n) {
            case "ANY loginLocation/2":
            case "ANY updateCurLoc/2":
                JSONObject loc = location(Double.parseDouble(need(p, "latitude")), Double.parseDouble(need(p, "longitude")));
                if (users.containsKey(u)) {
                    users.get(u).put("loc", loc);
                } else {
                    earlyLocations.put(u, loc);
                }
                return ok;
            case "ANY updatePhoto/2":
                user(u).put("image", need(p, "profileImage"));
                return ok;
            case "ANY follow/2":
            case "ANY unfollow/2":
                user(u);
                String star = need(p, "starname");
                List<JSONObject> list = following.computeIfAbsent(u, k -> new ArrayList<>());
                list.removeIf(e -> e.optString("starname").equals(star));
                if (s[0].equals("follow")) {
                    list.add(new JSONObject(p));
                }
                return ok;
            case "ANY report/2":
                user(u);
                reports.add(new JSONObject(p).put("username", u).put("time", Instant.now().toEpochMilli()));
                return ok;
            default:
                throw new Failure(404, "unknown path");
        }
    }

    /** The formatted star records of those targets that have one. */
    private List<JSONObject> records(Set<String> targets) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String target : targets.toArray(new String[0])) {
            JSONObject r = starRecords.get(target);
            if (r == null) {
                continue;
            }
            out.add(pick(obj("starusername", target, "funtype", r.optString("starfuntype"), "funchoice", r.optString("starfunchoice"),
                    "stars", received(target), "loc", obj("Latitude", number(r, "latitude"), "Longitude", number(r, "longitude"))),
                    r, "starname", "starimage", "starworkimage", "profile", "city", "zip", "storename", "maxDistance",
                    "roomname", "roompassword", "roomid", "dob", "gender"));
        }
        return out;
    }

    private JSONObject token(Map<String, String> p) {
        String grant = p.getOrDefault("grant_type", "");
        String name = null;
        if (grant.equals("password") && p.containsKey("password")) {
            name = p.get("password").equals(accounts.get(p.getOrDefault("username", ""))) ? p.get("username") : null;
        } else if (grant.equals("refresh_token")) {
            name = refreshTokens.get(p.getOrDefault("refresh_token", ""));
        }
        if (name == null) {
            throw new Failure(401, "invalid_grant");
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, name);
        refreshTokens.put(refresh, name);
        return obj("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", 3600);
    }

    private JSONObject currentUser(String u) throws Exception {
        JSONObject r = user(u);
        JSONObject out = pick(obj("username", u, "starMe", r.optString("starMe", "1"), "followSetting", r.optString("followSetting", "1"),
                "showLocation", r.optString("showLocation", "1"), "storeSetting", r.optString("storeSetting", "0")),
                r, "name", "company", "title", "image", "tickers", "myticker");
        JSONArray follows = new JSONArray();
        for (JSONObject e : following.getOrDefault(u, List.of())) {
            follows.put(pick(obj("starnum", received(e.optString("starname"))), e, "starname", "name", "jobTitle", "starimage"));
        }
        long followers = following.values().stream().flatMap(List::stream).filter(f -> f.optString("starname").equals(u)).count();
        out.put("following", follows).put("numFollowers", followers);
        Instant now = Instant.now();
        long[] since = {LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
            now.minus(7, ChronoUnit.DAYS).toEpochMilli(), now.minus(30, ChronoUnit.DAYS).toEpochMilli(), Long.MIN_VALUE};
        String[] periods = {"Today", "Week", "Month", "Lifetime"};
        int[] given = new int[4];
        int[] got = new int[4];
        JSONArray receivedStars = new JSONArray();
        for (JSONObject star : stars) {
            boolean isGiven = star.optString("starrername").equals(u);
            boolean isReceived = star.optString("starusername").equals(u);
            if (isReceived) {
                receivedStars.put(star);
            }
            for (int i = 0; i < 4; i++) {
                given[i] += isGiven && star.optLong("time") >= since[i] ? 1 : 0;
                got[i] += isReceived && star.optLong("time") >= since[i] ? 1 : 0;
            }
        }
        out.put("receivedStars", receivedStars);
        for (int i = 0; i < 4; i++) {
            out.put("stars" + periods[i], given[i]).put("starMes" + periods[i], got[i]);
        }
        return out;
    }

    private JSONArray userProfiles(String u) throws Exception {
        JSONArray out = new JSONArray();
        List<String> mine = new ArrayList<>(List.of(u));
        profiles.keySet().stream().filter(key -> key.startsWith(u + "#")).forEach(mine::add);
        for (String key : mine) {
            JSONObject p = profiles.get(key);
            if (p != null) {
                out.put(pick(obj("storename", p.optString("storeName")), p, "lat", "lon", "profile", "address", "company",
                        "jobTitle", "industry", "city", "state", "image", "funchoice", "funtype", "roomname", "roompassword",
                        "roomid", "roomcity", "roomstate", "roomzip", "zip", "status", "currentLocation"));
            }
        }
        if (out.length() == 0) {
            throw new Failure(404, "no profile");
        }
        return out;
    }

    private JSONArray geonear(Map<String, String> p) throws Exception {
        double lat = Double.parseDouble(need(p, "lat"));
        double lon = Double.parseDouble(need(p, "lon"));
        List<JSONObject> results = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : users.entrySet()) {
            JSONObject r = e.getValue();
            JSONObject loc = r.optJSONObject("loc");
            if (loc == null) {
                continue;
            }
            JSONObject w = profiles.containsKey(e.getKey()) ? profiles.get(e.getKey()) : obj();
            JSONObject o = obj("username", e.getKey(), "name", r.optString("name"),
                    "jobTitle", w.optString("jobTitle", r.optString("title")), "funchoice", "", "stars", received(e.getKey()),
                    "myImage", r.optString("image"), "workImage", w.optString("image", r.optString("image")), "profile", "work",
                    "company", r.optString("company", w.optString("company")), "city", w.optString("city", r.optString("city")),
                    "zip", w.optString("zip", r.optString("zip")), "loc", StubServers.copy(loc),
                    "storename", w.optString("storeName", r.optString("storename")),
                    "followSetting", r.optString("followSetting", "1"), "storeSetting", r.optString("storeSetting", "0"),
                    "showLocation", r.optString("showLocation", "1"));
            pick(o, r, "maxDistance", "roomname", "roompassword", "roomid", "dob", "gender");
            results.add(obj("dis", distance(lat, lon, loc.getDouble("Latitude"), loc.getDouble("Longitude")), "obj", o));
        }
        results.sort((a, b) -> Double.compare(a.optDouble("dis"), b.optDouble("dis")));
        return new JSONArray().put(obj("results", new JSONArray(results)));
    }

    private void addStar(String target, Map<String, String> p, String profile) throws Exception {
        stars.add(pick(obj("starusername", target, "starname", starRecords.get(target).optString("starname"),
                "profile", profile == null ? "work" : profile, "time", Instant.now().toEpochMilli()), new JSONObject(p),
                "starrername", "starrerloc", "stardistance", "devicetype", "category", "busRating", "other", "busId"));
    }

    private int received(String u) {
        return (int) stars.stream().filter(star -> star.optString("starusername").equals(u)).count();
    }

    private JSONObject user(String u) {
        JSONObject r = users.get(u);
        if (r == null) {
            throw new Failure(404, "not found");
        }
        return r;
    }

    private static String need(Map<String, String> p, String key) {
        if (!p.containsKey(key)) {
            throw new Failure(400, "missing " + key);
        }
        return p.get(key);
    }

    /** Copies the named fields of from into into as strings ("" when missing). */
    private static JSONObject pick(JSONObject into, JSONObject from, String... keys) {
        for (String k : keys) {
            StubServers.put(into, k, from.optString(k));
        }
        return into;
    }

    private static String profileKey(String user, String profile) {
        return profile.equals("work") ? user : user + "#" + profile;
    }

    private static JSONObject location(double lat, double lon) {
        return obj("Latitude", lat, "Longitude", lon);
    }

    private static double number(JSONObject o, String key) {
        try {
            return Double.parseDouble(o.optString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle (haversine) distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
