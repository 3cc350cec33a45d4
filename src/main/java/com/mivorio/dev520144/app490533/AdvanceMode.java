package com.mivorio.dev520144.app490533;

/** Who moves a playlist to its next track. */
public enum AdvanceMode {
    MANUAL
}
