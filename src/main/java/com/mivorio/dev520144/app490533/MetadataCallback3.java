package com.mivorio.dev520144.app490533;

/**
 * Hands a file's tags, read by FileInfoTask, to the list screen's track info.
 */
final class MetadataCallback3 implements MetadataCallback {
    final Podcast13515 podcast;
    final AudioItem item;

    MetadataCallback3(Podcast13515 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata2 trackMetadata2) {
        // Uses the item captured at creation, not whatever the screen shows now.
        podcast.showTrackInfo(item, trackMetadata2);
    }
}
