/*
 * Runnable that ends a track info request after a failure. It closes dialog 3, clears the pending
 * request and fills the track fields with only the item's title and description. It then resets
 * the scroll, opens dialog 2 and records an analytics event.
 */
package com.mivorio.dev520144.app490533;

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
        this.podcast.pendingItem = null;
        this.podcast.trackInfoTask = null;
        this.podcast.trackTitle = this.item.getTitle();
        // The remaining fields are blanked so that no earlier track's data is shown.
        this.podcast.trackArtist = "";
        this.podcast.trackAlbum = "";
        this.podcast.trackYear = "";
        this.podcast.trackShoutcast = "";
        this.podcast.trackDescription = this.item.getDescription();
        this.podcast.scrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
