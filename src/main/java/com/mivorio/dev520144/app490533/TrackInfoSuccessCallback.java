package com.mivorio.dev520144.app490533;

/**
 * Receives a live stream's server status for the track-info dialog; a stream whose status page is
 * missing or bad is remembered, so it is not asked again.
 */
final class TrackInfoSuccessCallback implements AdEventListener {
    final Podcast13518 podcast;
    final AudioItem item;

    TrackInfoSuccessCallback(Podcast13518 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onAdReady(TrackMetadata metadata) {
        // Hands the result on to be posted rather than showing it here.
        podcast.postTrackInfo(item, metadata);
    }

    @Override
    public final void onStatusChange(String uri, int error) {
        // Only these two errors mark the stream; any other error leaves lastBadHtml as it was.
        if (error == MetadataTask.ERROR_NO_PAGE || error == MetadataTask.ERROR_BAD_PAGE) {
            podcast.lastBadHtml = uri;
        }
    }
}
