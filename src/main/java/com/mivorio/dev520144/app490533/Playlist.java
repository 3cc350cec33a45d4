package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The tracks of one podcast screen with the player's place in them. The player keeps the instance
 * it is given and updates its current index and state.
 */
public class Playlist {
    private final String id;
    private final String name;
    private final Map<String, String> properties;
    private final List<AudioItem> tracks;
    private final String ownerClassName;
    private ShuffleMode shuffleMode;
    private RepeatMode repeatMode;
    /**
     * -1 means no current track; volatile so other threads see the player's updates at once.
     */
    private volatile int currentIndex = -1;
    private volatile PlaybackState state = PlaybackState.Stopped;
    private static final Random RANDOM = new Random();

    /**
     * Shuffle and repeat modes can change later; the tracks and id cannot.
     */
    Playlist(String id, String name, Map<String, String> properties, List<AudioItem> tracks, String ownerClassName,
            ShuffleMode shuffleMode, RepeatMode repeatMode) {
        this.id = id;
        this.name = name;
        this.properties = properties;
        // Copied and wrapped, so later changes to the caller's list never reach the playlist, and
        // getTracks callers cannot modify it.
        this.tracks = Collections.unmodifiableList(new ArrayList<>(tracks));
        this.ownerClassName = ownerClassName;
        this.shuffleMode = shuffleMode;
        this.repeatMode = repeatMode;
    }

    /**
     * True when the podcast's tracks hold a feed, which the playlist manager must fetch and expand
     * before the list can show its episodes.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        final Resources res = context.getResources();
        final String[] types = res.getStringArray(typesResId);
        final String[] files = res.getStringArray(filesResId);
        // Walks only as far as the shorter array; a feed entry with an empty file does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            // valueOf throws IllegalArgumentException for a type name that is not an AudioEntry
            // constant.
            if (AudioEntry.valueOf(types[i]) == AudioEntry.PODCAST && files[i].length() > 0)
                return true;
        }
        return false;
    }

    /** Called by the screens before they compare playlists; a built playlist holds no state to settle. */
    public static void checkState() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    Map<String, String> getProperties() {
        return properties;
    }

    public String getTitle() {
        // The builder stores no null values, so each of these getters returns null for a value
        // never set.
        return properties.get("title");
    }

    public String getDescription() {
        return properties.get("description");
    }

    public String getAuthor() {
        return properties.get("author");
    }

    public String getCategory() {
        return properties.get("category");
    }

    public String getImageUrl() {
        return properties.get("imageUrl");
    }

    public String getLink() {
        return properties.get("link");
    }

    public String getLastModified() {
        return properties.get("lastModified");
    }

    public String getMetadata() {
        return properties.get("metadata");
    }

    public String getOptions() {
        return properties.get("options");
    }

    public String getSettings() {
        return properties.get("settings");
    }

    public String getTrackOrder() {
        return properties.get("trackOrder");
    }

    public String getPosition() {
        return properties.get("position");
    }

    public String getAdvertPosition() {
        return properties.get("advertPosition");
    }

    public String getType() {
        return properties.get("type");
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    /** The class name of the episode screen that shows this playlist's tracks. */
    public String getOwnerClassName() {
        return ownerClassName;
    }

    /**
     * The name of the podcast that owns this playlist, the folder part of its id
     * ("Podcast135NN"); its episode screen's class name contains it.
     */
    public String getOwnerName() {
        return getFolder();
    }

    /** The podcast's folder, the part of the id before its name; bundled files are read from it. */
    public String getFolder() {
        // Example: "Podcast13537/news" gives "Podcast13537"; a null id, no slash or a leading
        // slash give "".
        final int slash = id != null ? id.indexOf('/') : -1;
        return slash > 0 ? id.substring(0, slash) : "";
    }

    public boolean hasId(String playlistId) {
        // A null id matches nothing, not even a null argument.
        return id != null && id.equals(playlistId);
    }

    /** True for this very object: the player holds the instance it was handed. */
    public boolean isSameInstance(Playlist other) {
        // Stricter than isSamePlaylist: a reloaded copy with the same id is not the same instance.
        return this == other;
    }

    /** True when the other is the same podcast's playlist, a copy or a reload of this one. */
    public boolean isSamePlaylist(Playlist other) {
        // Compares ids only; playlists with null ids never match.
        return other != null && hasId(other.id);
    }

    public String getUri(int index) {
        return isValidIndex(index) ? tracks.get(index).getUri() : null;
    }

    /** -1 when no item has that URI. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++)
            if (tracks.get(i).getUri().equals(uri))
                return i;
        return -1;
    }

    /** -1 when no item is the same as the given one. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++)
            if (tracks.get(i).isSameAs(item))
                return i;
        return -1;
    }

    public void setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index clears the current track to -1 instead of failing.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    /** True for the index of the current track. */
    public boolean isCurrentIndex(int index) {
        // -1 never counts here, even when currentIndex is -1.
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public PlaybackState getState() {
        return state;
    }

    public void setPlaybackState(PlaybackState state) {
        this.state = state;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Moves to the next track and says whether there was one. A track that repeats on its own
     * (ONE_TRACK) comes again only when it ends, not when the user skips it.
     */
    public boolean next(AdvanceMode mode) {
        // With ONE_TRACK an automatic advance keeps the index and returns true so the caller
        // replays it; without a current track it falls through to move.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
            return true;
        return move(1);
    }

    /** Moves to the previous track and says whether there was one. */
    public boolean previous() {
        return move(-1);
    }

    /**
     * Shuffle picks any other track at random; otherwise the list is walked by step and starts
     * over at its other end only when all tracks repeat.
     */
    private boolean move(int step) {
        int index;
        // A single track skips shuffle and takes the sequential path, so the repeat rules apply to
        // it.
        if (shuffleMode == ShuffleMode.SHUFFLE && tracks.size() > 1) {
            // Example: with 5 tracks and current 2, picks 0 to 3 and shifts 2 and 3 up to 3 and 4,
            // so the current track is never chosen and the other four are equally likely.
            index = RANDOM.nextInt(isValidIndex(currentIndex) ? tracks.size() - 1 : tracks.size());
            if (isValidIndex(currentIndex) && index >= currentIndex)
                index++;
        } else {
            // From no current track (-1), a step forward lands on 0, while a step back falls off
            // the front.
            index = currentIndex + step;
            if (!isValidIndex(index)) {
                // An empty list stops even under ALL_TRACKS.
                if (repeatMode != RepeatMode.ALL_TRACKS || tracks.isEmpty())
                    return false;
                // Wraps: forward past the end to 0, back past the front to the last track.
                index = step > 0 ? 0 : tracks.size() - 1;
            }
        }
        // currentIndex changes only on success; a false return leaves it as it was.
        currentIndex = index;
        return true;
    }
}
