package com.mivorio.dev520144.app490533;

/**
 * Receives a live stream's metadata and remembers the stream whose status page failed, so it is
 * not asked again.
 */
final class MetadataCallback4 implements AdEventListener {
    final Podcast13516 activity;
    final AudioItem item;

    MetadataCallback4(Podcast13516 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onAdReady(TrackMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    @Override
    public void onStatusChange(String url, int status) {
        // These are MetadataTask's ERROR_NO_PAGE and ERROR_BAD_PAGE. A connection failure (-2) is
        // not remembered.
        if (status == -1 || status == -3) {
            activity.lastTrackUrl = url;
        }
    }
}
