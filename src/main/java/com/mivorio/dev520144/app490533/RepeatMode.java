/*
 * Repeat settings: off, the current track, or all tracks.
 */
package com.mivorio.dev520144.app490533;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
