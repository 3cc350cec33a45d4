package com.mivorio.dev520144.app490533;

/**
 * Swaps the "getting track info" dialog (3) for the track info dialog (2), filled from the item and
 * its stream metadata.
 */
final class TrackInfoRunnable3 implements Runnable {
    final Podcast13516 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoRunnable3(Podcast13516 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        // Dialog 3 must go first, or the progress dialog stays open behind the info.
        activity.removeDialog(3);
        Podcast13516.setTrackInfo(activity, item, metadata);
        // Set before showDialog(2); only the OK listeners clear it again.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The label records whether the stream's status page could be read.
        if (activity.isNewTrackUrl(item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
