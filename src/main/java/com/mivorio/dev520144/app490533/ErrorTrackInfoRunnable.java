/*
 * Shows the track info dialog when no metadata is available. It removes dialog 3, resets and
 * refreshes the track info state, and takes the title and description from the item. It blanks
 * artist, album, year and notes, then shows dialog 2 and logs an error-source analytics event.
 */
package com.mivorio.dev520144.app490533;

final class ErrorTrackInfoRunnable implements Runnable {
    final Podcast13525 podcast;
    final AudioItem item;

    ErrorTrackInfoRunnable(Podcast13525 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.resetTrackInfo();
        this.podcast.refreshTrackInfoState();
        this.podcast.trackTitle = this.item.getTitle();
        this.podcast.trackArtist = "";
        this.podcast.trackAlbum = "";
        this.podcast.trackYear = "";
        this.podcast.trackNotes = "";
        this.podcast.trackDescription = this.item.getDescription();
        this.podcast.prepareTrackInfo();
        this.podcast.trackInfoVisible = true;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
