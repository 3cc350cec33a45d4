package com.mivorio.dev520144.app490533;

/**
 * Receives a live stream's status-page metadata for the track info of podcast 13541. A stream
 * whose page is missing or unreadable is remembered, so it is not fetched again.
 */
final class MetadataTaskCallback implements AdEventListener {
    final Podcast13541 podcast;
    final AudioItem item;

    MetadataTaskCallback(Podcast13541 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onAdReady(TrackMetadata metadata) {
        podcast.applyTrackInfo(item, metadata);
    }

    @Override
    public void onStatusChange(String uri, int status) {
        // ERROR_CONNECTION is left out, so an unreachable server is not remembered. MetadataTask
        // reports the code before onAdReady, so this is set first.
        if (status == MetadataTask.ERROR_NO_PAGE || status == MetadataTask.ERROR_BAD_PAGE) {
            podcast.lastBadHtml = uri;
        }
    }
}
