package com.mivorio.dev520144.app490533;

/**
 * Receives the stream info of a live item and remembers the address of a status page that could
 * not be read.
 */
final class StreamInfoHost implements AdEventListener {
    final Podcast13528 podcast;
    final AudioItem item;

    StreamInfoHost(Podcast13528 activity, AudioItem item) {
        this.podcast = activity;
        this.item = item;
    }

    /**
     * Codes -1 and -3 store the url in lastBadHtml; all other codes are ignored.
     */
    @Override
    public final void onStatusChange(String url, int statusCode) {
        if (statusCode == -1 || statusCode == -3) {
            // Holds a single address; a newer failing url overwrites an older one.
            this.podcast.lastBadHtml = url;
        }
    }

    @Override
    public final void onAdReady(TrackMetadata metadata) {
        // Delivery of metadata leaves lastBadHtml unchanged.
        this.podcast.showTrackMetadata(this.item, metadata);
    }
}
