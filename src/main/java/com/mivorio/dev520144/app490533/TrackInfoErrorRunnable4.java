/*
 * Fallback for a Podcast13513 track-info request: removes dialog 3, fills the track-info fields
 * from the item alone with artist, album, year and shoutcast left as empty strings, shows dialog
 * 2, and logs the event under the "Error (AssetFileDescriptor)" label.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoErrorRunnable4 implements Runnable {
    final Podcast13513 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable4(Podcast13513 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        // The asset could not be read: the dialog shows only the item's own title and description.
        podcast.removeDialog(3);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
