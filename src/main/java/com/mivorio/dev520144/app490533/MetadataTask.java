package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's server status from the Shoutcast status page beside it (7.html at the
 * server's root, whose body is "current listeners,status,peak listeners,max listeners,unique
 * listeners,bitrate,song title") and hands it to the listener on the main thread. A failure is
 * first reported with the stream's URI and its code, then the empty metadata is handed on.
 */
public final class MetadataTask extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoTask {
    /** The server answered, but not with the page. */
    static final int ERROR_NO_PAGE = -1;
    /** The server could not be reached or read. */
    static final int ERROR_CONNECTION = -2;
    /** The page is not a status page. */
    static final int ERROR_BAD_PAGE = -3;

    /**
     * Cleared on cancel, so nothing reaches the screen afterwards.
     */
    private AdEventListener listener;
    private String uri;
    /**
     * 0 means no failure. At most one code is set per run.
     */
    private int error;

    public MetadataTask(AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... uris) {
        // Only the first URI is used.
        uri = uris[0];
        try {
            // A Shoutcast server answers with the page, rather than the stream, only to a browser.
            HttpURLConnection connection = HttpHelper.openConnection(new URL(new URL(uri), "/7.html").toString(), null,
                    "Mozilla/5.0", 30000, 30000);
            try {
                // Any code other than 200 counts as no page.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = ERROR_NO_PAGE;
                    return TrackMetadata.empty();
                }
                // Tags are stripped before the split. The limit of 7 keeps commas inside the
                // title: "<body>12,1,40,100,9,128,A, B</body>" gives title "A, B".
                String[] values = readBody(connection).replaceAll("<[^>]*>", "").trim().split(",", 7);
                // Fewer than seven fields means the page is not a status page.
                if (values.length < 7) {
                    error = ERROR_BAD_PAGE;
                    return TrackMetadata.empty();
                }
                // The numbers are trimmed but the title is not. A non-numeric field throws
                // NumberFormatException, which is reported as a bad page.
                return new TrackMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                        Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                        Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
            } finally {
                // Runs on both early returns and on exceptions.
                connection.disconnect();
            }
        } catch (NumberFormatException e) {
            error = ERROR_BAD_PAGE;
        } catch (IOException e) {
            error = ERROR_CONNECTION;
        }
        return TrackMetadata.empty();
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1;)
                body.write(buffer, 0, n);
            // The body is decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && listener != null) {
            // The failure comes first, so receivers can remember the URI before the empty metadata
            // arrives.
            if (error != 0)
                listener.onStatusChange(uri, error);
            listener.onAdReady(metadata);
        }
    }
}
