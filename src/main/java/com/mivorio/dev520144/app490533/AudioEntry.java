package com.mivorio.dev520144.app490533;

/**
 * The type of a track, named in each podcast's track_types array: a podcast feed that EXPAND
 * turns into its episodes, a remote audio file, a live stream, or a file bundled in the assets.
 */
public enum AudioEntry {
    /**
     * AudioItem parcels a constant by its name, so renaming one breaks valueOf on a parcel read
     * back.
     */
    PODCAST, AUDIO_FILE, LIVE_STREAM, ASSET;

    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    public boolean isStream() {
        return this == LIVE_STREAM;
    }
}
