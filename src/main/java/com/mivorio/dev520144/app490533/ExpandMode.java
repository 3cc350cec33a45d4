package com.mivorio.dev520144.app490533;

/** How a playlist's feed entries are expanded: on request of the user. */
public enum ExpandMode {
    /**
     * This is the only mode, so no feed entry expands by itself.
     */
    MANUAL
}
