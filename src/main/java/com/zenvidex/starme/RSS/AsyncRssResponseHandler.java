/*
 * Receives the outcome of an asynchronous RSS request: a parsed feed or failure details.
 */
package com.zenvidex.starme.RSS;

import org.apache.http.Header;

public interface AsyncRssResponseHandler {
    public void onSuccess(RssFeed response);
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e);
}
