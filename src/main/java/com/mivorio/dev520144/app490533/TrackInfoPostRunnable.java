package com.mivorio.dev520144.app490533;

/**
 * Replaces the "getting track info" dialog (3) with the track-info dialog (2) for a live stream.
 */
final class TrackInfoPostRunnable implements Runnable {
    final Podcast13518 podcast;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoPostRunnable(Podcast13518 podcast, AudioItem item, TrackMetadata metadata) {
        this.podcast = podcast;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 goes first, so the progress dialog is not left behind the info dialog.
        podcast.removeDialog(3);
        podcast.setTrackInfo(item, metadata);
        // Set before showDialog(2), so the flag already reads true while the dialog is created.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
