/*
 * Runs on the Podcast13519 activity when the asset could not be opened. It leaves trackInfoTask
 * and trackInfoItem as they are, where TrackInfoLoadCallback nulls them. It then swaps dialog 3
 * for dialog 2 with blank tags and logs the event under the error label.
 */
package com.mivorio.dev520144.app490533;

/**
 * When a bundled file can't be opened, the track-info dialog shows just the episode's title and
 * description.
 */
final class TrackInfoFailedRunnable implements Runnable {
    final Podcast13519 activity;
    final AudioItem item;

    TrackInfoFailedRunnable(Podcast13519 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
