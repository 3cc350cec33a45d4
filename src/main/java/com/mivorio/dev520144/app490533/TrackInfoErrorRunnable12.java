package com.mivorio.dev520144.app490533;

/**
 * Shows the track info dialog of podcast 13537 with only the item's own title and description,
 * when its bundled file could not be read.
 */
final class TrackInfoErrorRunnable12 implements Runnable {
    final Podcast13537 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable12(Podcast13537 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        // This path clears no pending task or item fields; it only replaces dialog 3.
        podcast.removeDialog(3);
        podcast.trackTitle = item.getTitle();
        // No tags could be read, so artist, album, year and Shoutcast stay blank.
        podcast.trackArtist = "";
        podcast.trackAlbum = "";
        podcast.trackYear = "";
        podcast.trackShoutcast = "";
        podcast.trackDescription = item.getDescription();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // The "Error" label keeps this path apart from "MediaMetadata" in analytics.
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
