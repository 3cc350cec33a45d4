/*
 * Listener for one item's track-info request. A ready result is passed with the item to the
 * screen's showTrackInfo, and a status change of -3 or -1 stores the URL in lastHtml.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistErrorListener implements AdEventListener {
    PlaylistErrorListener(final Podcast13532 podcast2, final AudioItem item) {
        podcast = podcast2;
        this.item = item;
    }

    @Override
    public void onAdReady(final TrackMetadata info) {
        podcast.showTrackInfo(item, info);
    }

    @Override
    public void onStatusChange(final String url, final int status) {
        final String msg = "onError: " + status + " for: " + url;
        // Any other status is ignored.
        switch (status) {
        case -3:
        case -1:
            podcast.lastHtml = url;
            break;

        default:
            break;
        }
    }

    final Podcast13532 podcast;
    final AudioItem item;
}
