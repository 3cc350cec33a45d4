package com.mivorio.dev520144.app490533;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of an audio file, given by its path or its remote URI, in the background and
 * hands them to the callback on the main thread; a file that can't be read gives the empty tags.
 */
public final class FileInfoTask extends AsyncTask<String, Void, TrackMetadata2> implements CancelableTask {
    private MetadataCallback callback;

    public FileInfoTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackMetadata2 doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first path is read. Remote URIs go through the header-map overload, here
            // with no extra headers.
            if (paths[0].startsWith("http://") || paths[0].startsWith("https://"))
                retriever.setDataSource(paths[0], new HashMap<String, String>());
            else
                retriever.setDataSource(paths[0]);
            // Artist falls back to the album artist when missing
            return new TrackMetadataBuilder().setTitle(retriever.extractMetadata(7))
                    .setArtist(retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13))
                    .setAlbum(retriever.extractMetadata(1)).setYear(retriever.extractMetadata(8))
                    .setDuration(retriever.extractMetadata(9)).setGenre(retriever.extractMetadata(6)).build();
        } catch (RuntimeException e) {
            // A source that can't be opened or read ends up here and yields the empty tags, never
            // null.
            e.printStackTrace();
        } finally {
            try {
                // Released in every case, on success too, so the retriever never stays open.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return TrackMetadata2.empty();
    }

    @Override
    protected void onCancelled() {
        // Dropping the callback lets its host be collected after cancelling.
        callback = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata2 metadata) {
        // Skipped once cancelled, so a cancelled request never shows anything.
        if (!isCancelled() && callback != null)
            callback.onMetadata(metadata);
    }
}
