package com.mivorio.dev520144.app490533;

/** Replaces the "getting track info" dialog of podcast 13540 with the track info of a stream. */
final class ShowTrackInfoRunnable5 implements Runnable {
    final Podcast13540 podcast;
    final AudioItem item;
    final TrackMetadata metadata;

    ShowTrackInfoRunnable5(Podcast13540 podcast, AudioItem item, TrackMetadata metadata) {
        this.podcast = podcast;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        // Dropping dialog 3 with removeDialog means it is created afresh the next time it is
        // shown.
        podcast.removeDialog(3);
        podcast.setTrackInfo(item, metadata);
        // The scroll position goes back to zero, so a new track's info opens at its top rather
        // than where the last one was left.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // The label records whether the stream's status page may still be fetched.
        if (podcast.differsFromLast(item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
