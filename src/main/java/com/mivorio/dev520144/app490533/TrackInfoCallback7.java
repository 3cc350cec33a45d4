/*
 * Receives the results of a track-info lookup for one item on the Podcast13533 screen. A ready
 * result is passed with the item to loadTrackInfo. A status of -3 or -1 records the URL on the
 * screen as lastHtml; every other status is ignored.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoCallback7 implements AdEventListener {

    final Podcast13533 podcast;
    final AudioItem item;

    TrackInfoCallback7(Podcast13533 podcast,
                       AudioItem item) {

        this.podcast = podcast;
        this.item = item;
    }

    public final void onAdReady(
            TrackMetadata metadata) {

        // The item given at construction is passed along, so the result is tied to the track it
        // was requested for.
        podcast.loadTrackInfo(
                item, metadata);
    }

    public final void onStatusChange(String url, int status) {

        String message =
                "onError: " + status + " for: " + url;

        switch (status) {

            // Both codes share one path: the reported URL replaces the screen's lastHtml.
            case -3:
            case -1: {

                podcast.lastHtml = url;

                break;
            }
            default:
                break;
        }
    }
}
