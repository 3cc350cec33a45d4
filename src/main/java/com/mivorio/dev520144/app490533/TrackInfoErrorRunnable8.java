package com.mivorio.dev520144.app490533;

/**
 * Fallback when the bundled file could not be read: dialog 2 shows the item's title and
 * description and blank metadata.
 */
final class TrackInfoErrorRunnable8 implements Runnable {
    final Podcast13527 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable8(Podcast13527 activity, AudioItem item) {
        this.podcast = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This path clears no pending task or item fields; it only replaces dialog 3.
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // The scroll resets so this item's info does not open at the previous item's position.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        // The "Error" label keeps this path apart from "MediaMetadata" in analytics.
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
