/*
 * Listener for a track info fetch on the list screen. When the metadata is ready, it is passed
 * with the item to fetchTrackInfo.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoCallback5 implements AdEventListener {
    final Podcast13529 podcast;
    final AudioItem item;

    TrackInfoCallback5(Podcast13529 activity, AudioItem item2) {
        this.podcast = activity;
        this.item = item2;
    }

    @Override
    public final void onStatusChange(String url, int statusCode) {
        String tmp = "onError: " + statusCode + " for: " + url;
        switch (statusCode) {
            // Case -3 falls through to the return, so only codes -3 and -1 store the URL in
            // lastHtml, and every other code leaves it unchanged.
            case -3:
                this.podcast.lastHtml = url;
            case -2:
            default:
                return;
            case -1:
                this.podcast.lastHtml = url;
        }
    }

    @Override
    public final void onAdReady(TrackMetadata meta) {
        this.podcast.fetchTrackInfo(this.item, meta);
    }
}
