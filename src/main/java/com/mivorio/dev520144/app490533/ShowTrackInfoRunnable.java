/*
 * Shows the track-info dialog for an item: removes dialog 3, has calculateInfoDescription fill the
 * text from the item and TrackMetadata, resets the scroll, shows dialog 2 and logs whether
 * isTrackChanged held for the item's URI.
 */
package com.mivorio.dev520144.app490533;

final class ShowTrackInfoRunnable implements Runnable {
    final Podcast13539 podcast;
    final AudioItem item;
    final TrackMetadata info;

    ShowTrackInfoRunnable(Podcast13539 podcast, AudioItem item, TrackMetadata info) {
        this.podcast = podcast;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.calculateInfoDescription(item, info);
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        if (podcast.isTrackChanged(item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
