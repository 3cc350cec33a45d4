package com.mivorio.dev520144.app490533;

/**
 * Shows the track info dialog with the fetched stream metadata, replacing the loading dialog.
 */
final class PodcastTrackInfoRunnable implements Runnable {
    final Podcast13523 activity;
    final AudioItem item;
    final TrackMetadata result;

    PodcastTrackInfoRunnable(Podcast13523 podcast13523, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = podcast13523;
        this.item = audioItem;
        this.result = trackMetadata;
    }

    public final void run() {
        // Removing dialog 3 dismisses the loading dialog and drops it, so it is built fresh next
        // time.
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.result);
        // The view is filled before dialog 2 is shown.
        Podcast13523.prepareTrackInfoView(this.activity);
        // The flag is set before the dialog appears.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // The label tells whether the stream's status page was read or had failed before.
        if (this.activity.hasNewHtml(this.item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
