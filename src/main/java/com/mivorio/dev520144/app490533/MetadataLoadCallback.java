package com.mivorio.dev520144.app490533;

/**
 * Receives a live stream's server status for the track-info dialog; a stream whose status page is
 * missing or bad is remembered, so it is not asked again.
 */
final class MetadataLoadCallback implements AdEventListener {
    final Podcast13519 activity;
    final AudioItem item;

    MetadataLoadCallback(Podcast13519 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onAdReady(TrackMetadata metadata) {
        activity.loadTrackInfo(item, metadata);
    }

    @Override
    public final void onStatusChange(String uri, int error) {
        // ERROR_CONNECTION is left out, so an unreachable server is not remembered. MetadataTask
        // reports the code before onAdReady, so this is set first.
        if (error == MetadataTask.ERROR_NO_PAGE || error == MetadataTask.ERROR_BAD_PAGE) {
            activity.lastBad7Html = uri;
        }
    }
}
