/*
 * Collects playlist fields through chained setters and turns them into a Playlist in build().
 * Items given as AudioItems come first, then the resource-array entries in the order added; a feed
 * entry becomes its feed's episodes when expanded, any other entry one item. Null property values
 * are skipped, so the matching Playlist getters return null.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a Playlist. Feed entries are fetched and replaced by their episodes unless the expand
 * mode is MANUAL, in which case the playlist manager's EXPAND does that. build() runs on a worker
 * thread; cancel() may be called from another one, and build() then returns null once the fetch in
 * progress ends.
 */
public class PlaylistBuilder {
    private String id;
    private String name;
    private final Map<String, String> properties = new HashMap<>();
    private final List<AudioItem> tracks = new ArrayList<>();
    /**
     * Each element is file, title, description and type in that order; build() reads index 0 as
     * the URI and index 3 as an AudioEntry name.
     */
    private final List<String[]> entries = new ArrayList<>();
    /**
     * Null unless set, which build() treats like any mode but MANUAL, so feeds get fetched.
     */
    private ExpandMode expandMode;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String detailActivity;

    private volatile boolean pending = true;
    private volatile boolean running;
    private volatile boolean cancelled;

    /**
     * Leaves id and name null until setName, and the context goes unused.
     */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The playlist's path, "Podcast135NN/name": its id, and its name after the folder. */
    public PlaylistBuilder setName(String path) {
        id = path;
        // For "Podcast13541/feed" the id keeps the whole path and the name is "feed"; without a
        // slash lastIndexOf gives -1, so the name is the whole path.
        name = path.substring(path.lastIndexOf('/') + 1);
        return this;
    }

    public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        final Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /** Appends one track per index of the four parallel arrays, after any tracks already set. */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The other three arrays must be at least as long as files, or indexing throws; their
        // extra elements are ignored.
        for (int i = 0; i < files.length; i++)
            entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
        return this;
    }

    public PlaylistBuilder setTracks(List<AudioItem> tracks) {
        if (tracks != null)
            this.tracks.addAll(tracks);
        return this;
    }

    public PlaylistBuilder setExpandMode(ExpandMode expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder setDetailActivity(String className) {
        detailActivity = className;
        return this;
    }

    private PlaylistBuilder set(String key, String value) {
        if (value != null)
            properties.put(key, value);
        return this;
    }

    public PlaylistBuilder setTitle(String title) {
        return set("title", title);
    }

    public PlaylistBuilder setDescription(String description) {
        return set("description", description);
    }

    public PlaylistBuilder setAuthor(String author) {
        return set("author", author);
    }

    public PlaylistBuilder setCategory(String category) {
        return set("category", category);
    }

    public PlaylistBuilder setImageUrl(String imageUrl) {
        return set("imageUrl", imageUrl);
    }

    public PlaylistBuilder setLink(String link) {
        return set("link", link);
    }

    public PlaylistBuilder setLastModified(String lastModified) {
        return set("lastModified", lastModified);
    }

    public PlaylistBuilder setMetadata(String metadata) {
        return set("metadata", metadata);
    }

    public PlaylistBuilder setOptions(String options) {
        return set("options", options);
    }

    public PlaylistBuilder setSettings(String settings) {
        return set("settings", settings);
    }

    public PlaylistBuilder setTrackOrder(String trackOrder) {
        return set("trackOrder", trackOrder);
    }

    public PlaylistBuilder setPosition(String position) {
        return set("position", position);
    }

    public PlaylistBuilder setAdvertPosition(String advertPosition) {
        return set("advertPosition", advertPosition);
    }

    public PlaylistBuilder setType(String type) {
        return set("type", type);
    }

    /** Returns null when a feed can't be fetched or read, or when cancelled. */
    public Playlist build() {
        pending = false;
        running = true;
        try {
            // Works on a copy of the direct tracks, so the builder's own list never gains feed
            // episodes.
            final List<AudioItem> items = new ArrayList<>(tracks);
            for (String[] entry : entries) {
                // An unknown type name makes valueOf throw IllegalArgumentException, which the
                // catch turns into a null result.
                final AudioEntry type = AudioEntry.valueOf(entry[3]);
                if (type == AudioEntry.PODCAST && expandMode != ExpandMode.MANUAL)
                    items.addAll(fetchEpisodes(entry[0]));
                else
                    items.add(new AudioItem(entry[0], entry[1], entry[2], "", "", "", 0, type));
                // Checked after every entry, the last one too, so a cancel during the final fetch
                // still yields null.
                if (cancelled)
                    return null;
            }
            return new Playlist(id, name, properties, items, detailActivity, shuffleMode, repeatMode);
        } catch (IOException | XmlPullParserException | IllegalArgumentException e) {
            // One unreadable feed discards the whole playlist instead of dropping just that entry.
            e.printStackTrace();
            return null;
        } finally {
            // Cleared on success and failure alike, so isRunning is false once build() returns.
            running = false;
        }
    }

    private List<AudioItem> fetchEpisodes(String feedUri) throws IOException, XmlPullParserException {
        final List<AudioItem> episodes = new ArrayList<>();
        // A malformed URI throws MalformedURLException, an IOException, so it ends in build()'s
        // null result.
        final HttpURLConnection conn = (HttpURLConnection) new URL(feedUri).openConnection();
        try (InputStream in = conn.getInputStream()) {
            final ActivityFeed feed = ActivityFeed.read(in);
            // An entry may list several URIs; each becomes its own AudioItem sharing the entry's
            // texts and the feed's author and title.
            for (ActivityEntry e : feed.entries) {
                for (Object uri : e.items)
                    episodes.add(new AudioItem((String) uri, e.text1, e.text2, feed.author, feed.title, e.text3,
                            parseDuration(e.text4), AudioEntry.AUDIO_FILE));
            }
        } finally {
            // Runs after try-with-resources has closed the stream, also when reading fails.
            conn.disconnect();
        }
        return episodes;
    }

    /** Reads "H:MM:SS", "M:SS" or plain seconds; 0 when absent or unreadable. */
    private static int parseDuration(String text) {
        int seconds = 0;
        try {
            // Each colon part multiplies the total by 60 before adding: "1:02:03" gives
            // (1*60+2)*60+3 = 3723 and "90" gives 90; an empty string splits to one empty part,
            // which fails to parse, so 0.
            for (String part : text.trim().split(":"))
                seconds = seconds * 60 + Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    public void cancel() {
        // Only sets the flag; build() sees it after its current entry, so with no entries a cancel
        // has no effect.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** True until build() starts. */
    public boolean isPending() {
        return pending;
    }

    public boolean isRunning() {
        return running;
    }
}
