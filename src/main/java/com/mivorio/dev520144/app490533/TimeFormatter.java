package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Text of play times and download sizes, and download sizes in progress-bar units.
 */
final class TimeFormatter {

    /**
     * A position or duration in milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    static String formatMillis(long millis) {
        // Sub-second parts are dropped: 59999 ms gives "0:59".
        return formatSeconds((int) (millis / 1000));
    }

    /**
     * A duration in seconds as "m:ss", or "h:mm:ss" from an hour on: 125 gives "2:05".
     */
    static String formatSeconds(int seconds) {
        int hours = seconds / 3600;
        // 3725 s gives 1 hour, 2 minutes and 5 seconds, so "1:02:05"; minutes are zero-padded only
        // when there is an hour.
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * A byte count in the units of a download's progress bar, kilobytes, so it fits an int.
     */
    static int toProgressUnits(long bytes) {
        // 1048576 bytes gives 1024; a remainder under one kilobyte is dropped.
        return (int) (bytes / 1024);
    }

    /**
     * The bytes downloaded of a known total, in the format's two places, e.g. "Downloading 1.5 MB
     * of 3.0 MB".
     */
    static String formatByteProgress(Context context, long bytes, long total, String format) {
        // format must hold two %s; each size is in whatever unit formatFileSize picks for it.
        return String.format(format, Formatter.formatFileSize(context, bytes), Formatter.formatFileSize(context, total));
    }

    /**
     * The bytes downloaded of an unknown total, e.g. "Downloading 1.5 MB".
     */
    static String formatByteCount(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }
}
