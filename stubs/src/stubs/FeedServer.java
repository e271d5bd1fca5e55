// Stand-in for Yahoo Finance's stock-news RSS feed (feeds.finance.yahoo.com, port 80):
// serves the seeded headlines for a ticker symbol as RSS 2.0 with media:thumbnail.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedServer implements HttpHandler {
    /** symbol -> [{title, link, description, thumbnail}] */
    public final Map<String, JSONArray> items = StubServers.map();

    void reset(JSONObject seed) throws JSONException {
        items.clear();
        JSONObject feed = seed.getJSONObject("feed");
        for (Iterator<String> it = feed.keys(); it.hasNext();) {
            String symbol = it.next();
            items.put(symbol, new JSONArray(feed.getJSONArray(symbol).toString()));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServers.params(ex);
        String symbol = p.getOrDefault("s", "").trim().toUpperCase(Locale.ROOT);
        JSONArray list = items.get(symbol);
        if (!ex.getRequestURI().getPath().equals("/rss/2.0/headline") || !ex.getRequestMethod().equals("GET")) {
            StubServers.send(ex, 404, "text/plain", "unknown path\n");
        } else if (list == null) {
            StubServers.send(ex, 404, "text/plain", "no news for symbol " + symbol + "\n");
        } else {
            String s = StubServers.xml(symbol);
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>\n"
                    + "<title>Yahoo! Finance: " + s + " News</title>\n"
                    + "<link>http://finance.yahoo.com/q/h?s=" + s + "</link>\n"
                    + "<description>Latest Financial News for " + s + "</description>\n");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                rss.append("<item><title>").append(StubServers.xml(item.optString("title")))
                        .append("</title><link>").append(StubServers.xml(item.optString("link")))
                        .append("</link><description>").append(StubServers.xml(item.optString("description")))
                        .append("</description>");
                if (item.has("thumbnail")) {
                    rss.append("<media:thumbnail url=\"").append(StubServers.xml(item.optString("thumbnail")))
                            .append("\" width=\"130\" height=\"86\"/>");
                }
                rss.append("</item>\n");
            }
            StubServers.send(ex, 200, "application/rss+xml; charset=utf-8", rss.append("</channel></rss>\n").toString());
        }
    }
}
