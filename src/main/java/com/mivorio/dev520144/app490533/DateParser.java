package com.mivorio.dev520144.app490533;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Reads the dates of feeds (RFC 822) and of track tags (ISO dates or a year). */
public final class DateParser {
    /**
     * Patterns are tried in order, and the first full match wins. Locale.US keeps day and month
     * names English whatever the device language.
     */
    private static final String[] PATTERNS = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd", "yyyy" };

    private DateParser() {
    }

    /** Returns null when no pattern reads the whole text. */
    public static Date parse(String text) {
        if (text == null)
            return null;
        final String s = text.trim();
        for (String pattern : PATTERNS) {
            final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields such as day 32 instead of rolling them
            // over.
            format.setLenient(false);
            final ParsePosition position = new ParsePosition(0);
            final Date date = format.parse(s, position);
            // A partial read is rejected, e.g. "2012-05" read by "yyyy" only to index 4 of 7 gives
            // null.
            if (date != null && position.getIndex() == s.length())
                return date;
        }
        return null;
    }
}
