/*
 * Shows the list screen's track info dialog with only the item's title and description. It removes
 * dialog 3 first and logs an analytics event for the error path.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoErrorRunnable6 implements Runnable {
    final Podcast13529 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable6(Podcast13529 activity, AudioItem item2) {
        this.podcast = activity;
        this.item = item2;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // Existing track info is reset and the view hidden before the fields are refilled. Artist,
        // album, year and shoutcast are blanked.
        Podcast13529.resetTrackInfo(this.podcast);
        Podcast13529.hideTrackInfoView(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast13529.showTrackInfoView(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
