package com.mivorio.dev520144.app490533;

/** The player's state; its names travel in the STATE extra of the player's broadcasts. */
public enum PlaybackState {
    /**
     * Receivers read the STATE extra by name, so renaming a constant breaks them.
     */
    Stopped, Preparing, Playing, Paused
}
