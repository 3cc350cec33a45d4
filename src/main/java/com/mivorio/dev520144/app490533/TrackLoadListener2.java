/*
 * Listener for one item that forwards fetched metadata to the activity. On error codes -3 and -1,
 * it records the event XML as lastBadHtml.
 */
package com.mivorio.dev520144.app490533;

final class TrackLoadListener2 implements AdEventListener {
    final Podcast13531 podcast;
    final AudioItem item;

    TrackLoadListener2(Podcast13531 podcast13531, AudioItem audioItem) {
        this.podcast = podcast13531;
        this.item = audioItem;
    }

    @Override
    public final void onAdReady(TrackMetadata metadata) {
        this.podcast.postTrackInfo(this.item, metadata);
    }

    @Override
    public final void onStatusChange(String eventXml, int errorCode) {
        String str = "onError: " + errorCode + " for: " + eventXml;
        // Any other error code changes nothing.
        switch (errorCode) {
            case -3:
            case -1:
                this.podcast.lastBadHtml = eventXml;
            default:
        }
    }
}
