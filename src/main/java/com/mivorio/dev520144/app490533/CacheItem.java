package com.mivorio.dev520144.app490533;

import java.io.Serializable;

/** One episode's entry in the download cache. */
public class CacheItem implements Serializable {
    /**
     * Entries are serialized; the fixed serialVersionUID keeps saved files readable across
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * One instance is shared by every absent entry, so any change to it would show for all of
     * them.
     */
    private static final CacheItem EMPTY = new CacheItem();

    CacheStatus status = CacheStatus.NONE;
    /** Where playback of the episode stopped, in ms. */
    int progress;
    /**
     * Empty rather than null when no file is stored.
     */
    String filePath = "";
    boolean cached;

    /** The shared entry of an episode the cache does not hold. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheStatus getStatus() {
        return status;
    }

    public boolean isCached() {
        return cached;
    }
}
