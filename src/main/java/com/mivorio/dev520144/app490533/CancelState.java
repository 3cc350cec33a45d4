package com.mivorio.dev520144.app490533;

/** Set on a PlaylistStorage to stop a load in progress. */
public enum CancelState {
    /**
     * The only value; setting it makes a running load give up.
     */
    CANCELLED
}
