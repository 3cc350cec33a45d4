package com.mivorio.dev520144.app490533;

/**
 * Replaces the "getting track info" dialog (3) with the track-info dialog (2) for a live stream.
 */
final class TrackInfoApplier implements Runnable {
    final Podcast13519 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoApplier(Podcast13519 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Removed rather than hidden, so dialog 3 is built anew when next shown.
        activity.removeDialog(3);
        // Applied before showDialog(2), so the dialog opens with this item's info.
        activity.applyTrackInfo(item, metadata);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
