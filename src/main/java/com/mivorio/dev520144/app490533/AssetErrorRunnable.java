/*
 * Fills the Podcast13539 track-info fields from the AudioItem alone, with artist, album, year and
 * shoutcast text set empty, then removes dialog 3, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev520144.app490533;

final class AssetErrorRunnable implements Runnable {
    final Podcast13539 podcast;
    final AudioItem item;

    AssetErrorRunnable(Podcast13539 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.infoTrack = null;
        podcast.trackInfoTask = null;
        // Only the title and description come from the item; the other shared fields are emptied
        // so no earlier track's values remain in them.
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
