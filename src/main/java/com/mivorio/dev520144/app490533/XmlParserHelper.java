/*
 * Small XmlPullParser helpers for reading an element's text and finding an attribute value by
 * name.
 */
package com.mivorio.dev520144.app490533;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserHelper {
	public static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = parser.nextText();
		// If the parser is not already on an END_TAG, nextTag moves it forward so the caller
		// continues from the closing tag.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Compares names ignoring case and returns the first match; a null or empty name, or no match,
	 * gives an empty string.
	 */
	public static String findAttribute(final XmlPullParser parser, String name) {
		String result = "";
		if (name != null && !"".equals(name)) {
			final int attrCount = parser.getAttributeCount();
			for (int i = 0; i < attrCount; i++) {
				if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
					result = parser.getAttributeValue(i);
					break;
				}
			}
		}
		return result;
	}

}
