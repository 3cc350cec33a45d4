package com.mivorio.dev520144.app490533;

/** Who moves a playlist to its next track: the user, or the player when a track ends. */
public enum AdvanceMode {
    MANUAL, AUTOMATIC
}
