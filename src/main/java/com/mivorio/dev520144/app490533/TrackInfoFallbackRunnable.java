/*
 * Shows the podcast screen's track info dialog using only the item's title and description. It
 * removes dialog 3 first and logs an analytics event for the error path.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoFallbackRunnable implements Runnable {
    final Podcast13528 podcast;
    final AudioItem item;

    TrackInfoFallbackRunnable(Podcast13528 activity, AudioItem item2) {
        this.podcast = activity;
        this.item = item2;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // Reset and hide come before refilling, so no earlier track's artist, album or year can
        // stay visible. Those fields end up empty.
        Podcast13528.resetTrackInfo(this.podcast);
        Podcast13528.hideTrackInfoView(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast13528.showTrackInfoView(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
