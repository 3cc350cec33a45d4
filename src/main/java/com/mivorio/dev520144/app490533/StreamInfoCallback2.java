package com.mivorio.dev520144.app490533;

/**
 * Hands a live stream's status, read by MetadataTask, to the list screen's track info.
 */
final class StreamInfoCallback2 implements AdEventListener {
    final Podcast13515 podcast;
    final AudioItem item;

    StreamInfoCallback2(Podcast13515 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onAdReady(TrackMetadata trackMetadata) {
        podcast.showTrackInfo(item, trackMetadata);
    }

    /**
     * A status page that is missing (-1) or can't be read (-3) is not asked for again.
     */
    @Override
    public final void onStatusChange(String url, int status) {
        if (status == -1 || status == -3) {
            // Only the last failing url is kept; a later one replaces it, and metadata arriving
            // does not clear it.
            podcast.lastBadHtml = url;
        }
    }
}
