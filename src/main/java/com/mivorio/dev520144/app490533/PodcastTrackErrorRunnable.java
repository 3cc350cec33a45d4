/*
 * Fallback for when a track's file cannot be read: it shows the track-info dialog with only the
 * item's own title and description.
 */
package com.mivorio.dev520144.app490533;

final class PodcastTrackErrorRunnable implements Runnable {
    final Podcast13523 activity;
    final AudioItem item;

    PodcastTrackErrorRunnable(Podcast13523 podcast13523, AudioItem audioItem) {
        this.activity = podcast13523;
        this.item = audioItem;
    }

    public final void run() {
        // Dialog 3 is removed and the fields and view are reset first, so nothing from an earlier
        // track leaks in.
        this.activity.removeDialog(3);
        Podcast13523.clearTrackFields(this.activity);
        Podcast13523.resetTrackInfoView(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // All metadata-only fields are blanked because none could be read.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Podcast13523.prepareTrackInfoView(this.activity);
        // showingTrackInfo is set before showDialog(2), in the same order as the metadata path.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
