package com.mivorio.dev520144.app490533;

/**
 * A live stream's server status, as its Shoutcast status page (7.html) gives it. The shared empty
 * instance stands for "no status" and is compared by identity.
 */
public final class TrackMetadata {
    /**
     * Callers test for no status by identity with empty(), so a new instance with equal values
     * does not count as empty.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /** The values in the order of the status page. */
    public TrackMetadata(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static TrackMetadata empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /** 0 when the stream is offline. */
    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    /** In kbit/s. */
    public int getBitrate() {
        return bitrate;
    }

    /**
     * Empty in the shared empty instance; a null title is not replaced.
     */
    public String getSongTitle() {
        return songTitle;
    }
}
