package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.util.Log;

/**
 * The second tracker Analytics can fan out to; Analytics keeps it off (secondaryEnabled). It has no
 * service behind it, so it writes each call it is handed to the log, and nothing while opted out.
 */
final class SecondaryTracker {
	private static final String TAG = "SecondaryTracker";

	/**
	 * Static, so one opt-out silences every instance, including one built through the byte
	 * constructor.
	 */
	private static boolean optedOut = false;

	private SecondaryTracker() {
	}

	/**
	 * The byte is ignored; this builds the same tracker as the private constructor.
	 */
	SecondaryTracker(byte paramByte) {
		this();
	}

	static SecondaryTracker getInstance() {
		return TrackerHolder.INSTANCE;
	}

	static boolean isOptedOut() {
		return optedOut;
	}

	final void init(Context paramContext) {
		// The context must not be null.
		log("init " + paramContext.getPackageName());
	}

	final void onScreenView(String paramString) {
		log("onScreenView " + paramString);
	}

	final void onStart() {
		log("onStart");
	}

	final void trackScreen(String paramString) {
		log("trackScreen " + paramString);
	}

	final void trackEvent(String category, String action, String label, Long value) {
		log("trackEvent " + category + " / " + action + " / " + label + " / " + value);
	}

	final void setOptOut(boolean paramBoolean) {
		optedOut = paramBoolean;
	}

	/**
	 * Every call passes through here, so while opted out nothing is logged, init included.
	 */
	private static void log(String message) {
		if (!optedOut) {
			Log.i(TAG, message);
		}
	}
}
