/*
 * Runnable that closes dialog 3, copies the fetched metadata into the activity, resets the scroll
 * and opens dialog 2.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoShowTask implements Runnable {
    final Podcast13531 podcast;
    final AudioItem item;
    final TrackMetadata result;

    TrackInfoShowTask(Podcast13531 podcast13531, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.podcast = podcast13531;
        this.item = audioItem;
        this.result = trackMetadata;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.setTrackInfo(this.item, this.result);
        this.podcast.scrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        // The analytics label depends on what differsFromLastHtml returns for the item's URI,
        // which compares it with lastBadHtml set by the load listener.
        if (this.podcast.differsFromLastHtml(this.item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
