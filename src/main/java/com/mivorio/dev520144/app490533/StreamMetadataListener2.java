package com.mivorio.dev520144.app490533;

/**
 * Receives a live stream's status-page metadata for the track info of podcast 13513.
 */
final class StreamMetadataListener2 implements AdEventListener {
    final Podcast13513 podcast;
    final AudioItem item;

    StreamMetadataListener2(Podcast13513 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onAdReady(TrackMetadata info) {
        podcast.loadTrackInfo(item, info);
    }

    @Override
    public void onStatusChange(String uri, int status) {
        switch (status) {
            // A stream whose status page is missing or not a status page is remembered, so it is
            // not asked again.
            case -3:
            case -1:
                // Keeps one address; a later failing stream replaces it. Other codes pass through
                // the switch with no effect.
                podcast.mLastBad7Html = uri;
                break;
        }
    }
}
