package com.mivorio.dev520144.app490533;

/**
 * Shows the track info dialog of podcast 13541 with only the item's own title and description,
 * when its bundled file could not be read.
 */
final class AssetTrackInfoErrorRunnable implements Runnable {
    final Podcast13541 podcast;
    final AudioItem item;

    AssetTrackInfoErrorRunnable(Podcast13541 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        // Any metadata item and task still pending are dropped before the fields are filled by
        // hand.
        podcast.clearMetadataItem();
        podcast.clearMetadataTask();
        podcast.trackInfoTitle = item.getTitle();
        // Emptied rather than left alone, so no value from an earlier track shows under this
        // title.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The reset makes the dialog start at the top of the new text.
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
