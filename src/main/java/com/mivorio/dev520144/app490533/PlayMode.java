package com.mivorio.dev520144.app490533;

/** The player preference: stream an episode, or download it to the cache and play the copy. */
public enum PlayMode {
    /**
     * Adding a mode means every screen that plays must handle it.
     */
    STREAM, DOWNLOAD
}
