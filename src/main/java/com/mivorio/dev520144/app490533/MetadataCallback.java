package com.mivorio.dev520144.app490533;

/** Receives the tags read from an audio file, on the main thread. */
public interface MetadataCallback {
    /**
     * Implementations here update views directly.
     */
    void onMetadata(TrackMetadata2 metadata);
}
