/*
 * Collects the items of an RSS 2.0 channel by acting as the SAX handler for its own parse.
 * startElement opens a new entry at each item and reads media thumbnails from attributes.
 * characters gathers text. endElement copies the trimmed text into the open entry and appends the
 * entry to the list when its item closes. Elements outside an item, such as the channel's own
 * title, are skipped because no entry is open.
 */
package com.zenvidex.starme.RSS;

import android.net.Uri;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

// An RSS 2.0 channel's items, filled by the SAX parser (it is its own handler).
public class RssFeed extends DefaultHandler {
    /**
     * Namespace URI that a thumbnail element must carry to be read as an item image.
     */
    private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";

    private final List<RssEntry> mEntries = new ArrayList<RssEntry>();
    /**
     * Non-null only between an item's start tag and end tag.
     */
    private RssEntry mEntry;
    private final StringBuilder mText = new StringBuilder();

    public List<RssEntry> getEntries() {
        return mEntries;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Resetting the buffer on every start tag means an end tag sees only the text after the
        // last opening tag, so "<title> Hi </title>" yields "Hi".
        mText.setLength(0);
        if (localName.equals("item")) {
            mEntry = new RssEntry();
        } else if (mEntry != null && MEDIA_NAMESPACE.equals(uri) && localName.equals("thumbnail")) {
            String url = MediaAttributes.stringValue(attributes, "url");
            // A thumbnail without a url attribute leaves any earlier value in place, and a later
            // thumbnail in the same item replaces it.
            if (url != null) {
                mEntry.mThumbnail = Uri.parse(url);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Only unqualified elements inside an item are handled, so the closing media thumbnail
        // tag, which has a namespace URI, is ignored.
        if (mEntry == null || uri.length() != 0) {
            return;
        }
        String text = mText.toString().trim();
        if (localName.equals("item")) {
            mEntries.add(mEntry);
            mEntry = null;
        } else if (localName.equals("title")) {
            mEntry.mTitle = text;
        } else if (localName.equals("description")) {
            mEntry.mDescription = text;
        } else if (localName.equals("link")) {
            mEntry.mLink = Uri.parse(text);
        }
    }
}
