package com.mivorio.dev520144.app490533;

/**
 * When the bundled file could not be opened, shows the track info dialog with only the item's
 * title and description.
 */
final class ErrorPostRunnable implements Runnable {
    final Podcast13516 activity;
    final AudioItem item;

    ErrorPostRunnable(Podcast13516 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Dialog 3 is removed, not just dismissed, before dialog 2 is shown.
        activity.removeDialog(3);
        // Empty metadata, so only the item's own title and description have anything to show.
        Podcast13516.setTrackInfo(activity, item, TrackMetadata.empty());
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
