package com.mivorio.dev520144.app490533;

/** Where a playlist manager is in its LOAD, EXPAND and SAVE work; persisted by name. */
public enum PlaylistStatus {
    /**
     * Renaming a constant makes valueOf throw for names that were already saved.
     */
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
