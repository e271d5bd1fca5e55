/*
 * Fetches the news feed for one symbol over HTTP on a worker thread and parses it into a list of
 * entries. request wraps the caller's handler in an adapter, then starts an AsyncTask whose
 * background step connects, checks the status and runs a namespace-aware SAX parse into an
 * RssFeed. The result goes back through onPostExecute, so exactly one of the caller's two
 * callbacks runs, on the main thread. A null feed marks failure, and the task's status code and
 * exception fields carry the details across threads.
 */
package com.zenvidex.starme.RSS;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

// Fetches a stock symbol's news feed in the background and parses it.
public class RssEntryLoader {
    /**
     * The symbol is appended after Uri.encode, so characters such as '^' or spaces are
     * percent-encoded.
     */
    private static final String FEED_URL = "http://feeds.finance.yahoo.com/rss/2.0/headline?region=US&lang=en-US&s=";

    public interface RssEntryResponseHandler {
        void onResponse(List<RssEntry> entries);
        void onErrorResponse();
    }

    public void request(final String symbol, final RssEntryResponseHandler handler) {
        // This adapter turns a parsed feed into its entry list and turns any failure into
        // onErrorResponse after logging it.
        final AsyncRssResponseHandler responseHandler = new AsyncRssResponseHandler() {
            public void onSuccess(RssFeed response) {
                handler.onResponse(response.getEntries());
            }

            // The header and body arguments are always null here. The status code is 0 if the
            // connection failed before a response, and e is null when the server answered with a
            // status other than 200.
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("starMe", "Feed " + symbol + ": " + statusCode + " " + e);
                handler.onErrorResponse();
            }
        };

        // doInBackground runs off the main thread and onPostExecute on it. The two fields below
        // carry failure details from the first to the second.
        new AsyncTask<Void, Void, RssFeed>() {
            private int mStatusCode;
            private Exception mError;

            @Override
            protected RssFeed doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(FEED_URL + Uri.encode(symbol)).openConnection();
                    try {
                        // Reading the response code sends the request. Any status other than 200,
                        // such as 404, ends with a null feed and no parse.
                        mStatusCode = connection.getResponseCode();
                        if (mStatusCode != HttpURLConnection.HTTP_OK) {
                            return null;
                        }
                        RssFeed feed = new RssFeed();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        // RssFeed matches elements by local name and namespace URI, so it needs
                        // namespace-aware parsing.
                        factory.setNamespaceAware(true);
                        InputStream in = connection.getInputStream();
                        factory.newSAXParser().parse(in, feed);
                        in.close();
                        return feed;
                    } finally {
                        // This runs on every exit, including the early return and any exception
                        // from the parse.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    mError = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RssFeed feed) {
                if (feed != null) {
                    responseHandler.onSuccess(feed);
                } else {
                    responseHandler.onFailure(mStatusCode, null, null, mError);
                }
            }
        }.execute();
    }
}
