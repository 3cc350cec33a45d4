/*
 * Listener for track-info loading: a ready result goes to the activity's loadTrackInfo, and
 * failing URLs are recorded.
 */
package com.mivorio.dev520144.app490533;

final class PodcastTrackInfoCallback implements AdEventListener {
    final Podcast13523 activity;
    final AudioItem item;

    PodcastTrackInfoCallback(Podcast13523 podcast13523, AudioItem audioItem) {
        this.activity = podcast13523;
        this.item = audioItem;
    }

    public final void onAdReady(TrackMetadata result) {
        this.activity.loadTrackInfo(this.item, result);
    }

    public final void onStatusChange(String url, int status) {
        String msg = "onError: " + status + " for: " + url;
        // Status -3 and -1 store the URL in lastBadHtml; every other status is ignored.
        switch (status) {
            case -3:
                this.activity.lastBadHtml = url;
                return;
            case -1:
                this.activity.lastBadHtml = url;
                return;
            default:
                return;
        }
    }
}
