/*
 * Shows the track info when metadata arrives and, on a status change of -3 or -1, stores that URI
 * in the podcast's lastTrackUrl; other statuses change nothing.
 */
package com.mivorio.dev520144.app490533;

final class TrackErrorListener implements AdEventListener {
    final Podcast13539 podcast;
    final AudioItem item;

    TrackErrorListener(Podcast13539 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onAdReady(TrackMetadata info) {
        podcast.showTrackInfo(item, info);
    }

    @Override
    public void onStatusChange(String uri, int status) {
        String logMessage = "onError: " + status + " for: " + uri;
        switch (status) {
            case -3:
            case -1:
                podcast.lastTrackUrl = uri;
                break;
        }
    }
}
