package com.mivorio.dev520144.app490533;

/**
 * Shows the fetched stream info in dialog 2 in place of the loading dialog 3.
 */
final class InfoRunnable implements Runnable {
    final Podcast13527 podcast;
    final AudioItem item;
    final TrackMetadata metadata;

    InfoRunnable(Podcast13527 activity, AudioItem item, TrackMetadata metadata) {
        this.podcast = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // The loading dialog is removed before dialog 2 is filled and shown.
        this.podcast.removeDialog(3);
        this.podcast.fillTrackInfo(this.item, this.metadata);
        // The scroll is reset so new info starts at the top, not where the last dialog was left.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        // Only the analytics label depends on whether the stream's status page could be read.
        if (this.podcast.isNewBadHtml(this.item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
