/*
 * Turns a Playlist into one JSON object holding a timestamp, id, name, owner, shuffle and repeat
 * modes, string properties and a tracks array, and reads it back. load only reads and parses the
 * file and records its timestamp. getPlaylist then builds the Playlist from the data a successful
 * load left behind. save writes the playlist given to the constructor and stamps it with the
 * current time. The pending and running flags and the state field let another thread follow or
 * stop the work.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes one playlist file, JSON in the app's private files, with the time it was
 * saved. Setting state to CANCELLED from another thread stops a load.
 */
public class PlaylistStorage {
    /**
     * Written by another thread to cancel a load; it is volatile so the read loop sees the change.
     */
    public volatile CancelState state;
    /** When the file was saved, in ms since the epoch. */
    public long timestamp;

    private final Playlist playlist;
    /**
     * Set only after a whole file has been read and parsed. A cancelled or failed load leaves the
     * earlier value in place, which is null on a new instance.
     */
    private volatile JSONObject data;
    private volatile boolean pending = true;
    private volatile boolean running;

    public PlaylistStorage() {
        this(null);
    }

    public PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Throws FileNotFoundException when there is no such file. */
    public void load(Context context, String filename) throws IOException {
        // pending clears as soon as a load starts, even if the load then fails; running stays true
        // until the finally block.
        pending = false;
        running = true;
        try (InputStream in = context.openFileInput(filename)) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            // Reads 8 KB at a time and checks for cancellation before each read. A cancel returns
            // early, with no exception and with data unchanged.
            for (int n; !isCancelled() && (n = in.read(buffer)) != -1;)
                bytes.write(buffer, 0, n);
            if (isCancelled())
                return;
            // The timestamp is read before data is assigned, so a file without one throws and
            // leaves data as it was.
            final JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            data = json;
        } catch (JSONException e) {
            // Bad JSON comes out as IOException, so callers handle one exception type; a
            // FileNotFoundException from openFileInput passes through as itself.
            throw new IOException(e);
        } finally {
            running = false;
        }
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    /** True when load() read no playlist. */
    public boolean hasFailed() {
        return data == null;
    }

    /**
     * Returns null when a required field is missing or a stored enum name matches no ShuffleMode,
     * RepeatMode or AudioEntry, because valueOf then throws IllegalArgumentException. Absent
     * optional strings come back as null. The required fields are uri, title, duration and type
     * for each track, and id and both modes for the playlist.
     */
    public Playlist getPlaylist(Context context) {
        try {
            final JSONObject json = data;
            final Map<String, String> properties = new HashMap<>();
            final JSONObject props = json.getJSONObject("properties");
            for (Iterator<String> keys = props.keys(); keys.hasNext();) {
                final String key = keys.next();
                properties.put(key, props.getString(key));
            }
            final List<AudioItem> tracks = new ArrayList<>();
            final JSONArray array = json.getJSONArray("tracks");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject t = array.getJSONObject(i);
                tracks.add(new AudioItem(t.getString("uri"), t.getString("title"), t.optString("description", null),
                        t.optString("artist", null), t.optString("album", null), t.optString("date", null), t.getInt("duration"),
                        AudioEntry.valueOf(t.getString("type"))));
            }
            return new Playlist(json.getString("id"), json.optString("name", null), properties, tracks,
                    json.optString("owner", null), ShuffleMode.valueOf(json.getString("shuffleMode")),
                    RepeatMode.valueOf(json.getString("repeatMode")));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overwrites the whole file, because MODE_PRIVATE does not append. The timestamp field changes
     * before the write, so it moves even if the write then fails.
     */
    public void save(Context context, String filename) throws IOException {
        pending = false;
        running = true;
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            final JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                // org.json's put drops a key whose value is null, and load's optString then reads
                // that missing key back as null.
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("artist", item.getArtist())
                        .put("album", item.getAlbum()).put("date", item.getDate()).put("duration", item.getDuration())
                        .put("type", item.getTrackType().name()));
            }
            timestamp = System.currentTimeMillis();
            final JSONObject json = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
                    .put("name", playlist.getName()).put("owner", playlist.getOwnerClassName())
                    .put("shuffleMode", playlist.getShuffleMode().name()).put("repeatMode", playlist.getRepeatMode().name())
                    .put("properties", new JSONObject(playlist.getProperties())).put("tracks", tracks);
            // Encoded as UTF-8, to match the UTF-8 decoding in load.
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            running = false;
        }
    }

    /** True until a load or save starts. */
    public boolean isPending() {
        return pending;
    }

    public boolean isRunning() {
        return running;
    }
}
