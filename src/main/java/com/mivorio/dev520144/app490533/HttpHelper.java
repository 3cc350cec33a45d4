package com.mivorio.dev520144.app490533;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/** The HTTP steps of a download. */
final class HttpHelper {

    /** A connection to uri, not yet opened; a null accept header or user agent is not sent. */
    static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        if (acceptHeader != null)
            connection.setRequestProperty("Accept", acceptHeader);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        // Timeouts are in milliseconds, and zero means waiting without limit.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    /** True when the response's content type, without its parameters, is one of the types given. */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> unacceptableTypes) {
        String type = connection.getContentType();
        // Parameters and case are dropped, so "Text/HTML; charset=UTF-8" is checked as
        // "text/html". The collection must hold lowercase types.
        return type != null && unacceptableTypes.contains(type.split(";")[0].trim().toLowerCase());
    }

    /**
     * Saves the response body to file, reporting each whole percent (each read when the length is
     * unknown) to the task. Stops when the task is cancelled and then deletes the partial file.
     */
    static void saveToFile(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
        // The streams close before disconnect runs, and both happen before a cancelled file is
        // deleted.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            long total = connection.getContentLength();
            long progress = 0;
            long reported = -1;
            byte[] buffer = new byte[8192];
            // Cancellation is checked before every read, so at most one more buffer is written
            // after it.
            for (int n; !task.cancelled && (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
                progress += n;
                // With a total of 200000, 8192 bytes give 4. An unknown length (-1) or zero makes
                // every read a new value.
                long percent = total > 0 ? progress * 100 / total : progress;
                if (percent != reported) {
                    reported = percent;
                    task.onProgress(progress, total);
                }
            }
        } finally {
            connection.disconnect();
        }
        // Returns normally when cancelled. Callers must check task.cancelled to tell it from a
        // finished download.
        if (task.cancelled)
            file.delete();
    }
}
