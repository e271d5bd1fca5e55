/*
 * Plain holder for one parsed feed item, whose fields the feed parser in this package sets
 * directly.
 */
package com.zenvidex.starme.RSS;

import android.net.Uri;

// One <item> of an RSS feed.
public class RssEntry {
    /**
     * Title and description start empty, but link and thumbnail stay null unless the item supplies
     * them.
     */
    String mTitle = "";
    String mDescription = "";
    Uri mLink;
    Uri mThumbnail;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public Uri getLink() {
        return mLink;
    }

    public Uri getThumbnail() {
        return mThumbnail;
    }
}
