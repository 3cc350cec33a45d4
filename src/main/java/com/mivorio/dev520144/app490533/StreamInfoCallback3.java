package com.mivorio.dev520144.app490533;

/**
 * Receives a live stream's status-page metadata for the track info of podcast 13530. A stream
 * whose page is missing or unreadable is remembered, so it is not fetched again.
 */
final class StreamInfoCallback3 implements AdEventListener {
    final Podcast13530 podcast;
    final AudioItem item;

    StreamInfoCallback3(Podcast13530 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onAdReady(TrackMetadata metadata) {
        // Metadata arriving does not clear lastBadHtml; only a failing status code changes it.
        Podcast13530.postTrackInfo(podcast, item, metadata);
    }

    @Override
    public void onStatusChange(String uri, int status) {
        if (status == MetadataTask.ERROR_NO_PAGE || status == MetadataTask.ERROR_BAD_PAGE) {
            // One address only: a later failing stream overwrites it, so the earlier one is no
            // longer remembered.
            podcast.lastBadHtml = uri;
        }
    }
}
