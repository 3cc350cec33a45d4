/*
 * Pull-parses an RSS stream in a single pass into a feed and its entries. Title and author tags
 * met outside any item set the feed's own fields; tags inside an item fill the entry that is open.
 * An entry joins the list only at its closing item tag. Namespace prefixes are stripped before the
 * names are compared.
 */
package com.mivorio.dev520144.app490533;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS podcast feed. Each item becomes an ActivityEntry: text1 the title, text2 the
 * description, text3 the publication date, text4 the duration, and items its enclosure URIs.
 */
final class ActivityFeed {
    /**
     * Both fields stay empty when the channel has no such tag.
     */
    String title = "";
    String author = "";
    final List<ActivityEntry> entries = new ArrayList<>();

    static ActivityFeed read(InputStream in) throws IOException, XmlPullParserException {
        final XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream.
        parser.setInput(in, null);
        final ActivityFeed feed = new ActivityFeed();
        ActivityEntry entry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                // The entry is cleared so tags after the item go to the feed again.
                feed.entries.add(entry);
                entry = null;
            }
            if (event != XmlPullParser.START_TAG)
                continue;
            // Namespace prefixes (itunes:) are dropped, whether or not the parser processes them.
            final String tag = parser.getName().substring(parser.getName().indexOf(':') + 1);
            if ("item".equals(tag)) {
                entry = new ActivityEntry(feed, (byte) 0);
            } else if (entry == null) {
                if ("title".equals(tag))
                    feed.title = XmlParserHelper.readText(parser);
                else if ("author".equals(tag))
                    feed.author = XmlParserHelper.readText(parser);
            } else if ("title".equals(tag)) {
                entry.text1 = XmlParserHelper.readText(parser);
            } else if ("description".equals(tag)) {
                entry.text2 = XmlParserHelper.readText(parser);
            } else if ("pubDate".equals(tag)) {
                entry.text3 = XmlParserHelper.readText(parser);
            } else if ("duration".equals(tag)) {
                entry.text4 = XmlParserHelper.readText(parser);
            } else if ("enclosure".equals(tag)) {
                // Each enclosure appends its url, so an item can hold none or several.
                entry.items.add(XmlParserHelper.findAttribute(parser, "url"));
            }
        }
        return feed;
    }
}
