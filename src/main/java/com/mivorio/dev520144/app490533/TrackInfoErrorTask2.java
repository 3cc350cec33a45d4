package com.mivorio.dev520144.app490533;

/**
 * Shows the track info dialog with only title and description when metadata reading failed.
 */
final class TrackInfoErrorTask2 implements Runnable {
    final Podcast13531 podcast;
    final AudioItem item;

    TrackInfoErrorTask2(Podcast13531 podcast13531, AudioItem audioItem) {
        this.podcast = podcast13531;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast13531.access$4800(this.podcast);
        Podcast13531.access$5100(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Blank fields keep the dialog free of values left from a previous track.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast13531.access$4400(this.podcast);
        // Marks the info dialog as open before it is shown.
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
