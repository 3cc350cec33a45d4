package com.mivorio.dev520144.app490533;

/**
 * When a bundled file can't be opened, the track-info dialog shows just the episode's title and
 * description.
 */
final class TrackInfoErrorRunnable5 implements Runnable {
    final Podcast13518 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable5(Podcast13518 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        // This path clears no pending task or item fields; it only replaces dialog 3.
        podcast.removeDialog(3);
        podcast.trackInfoTitle = item.getTitle();
        // Artist, album, year and Shoutcast stay blank rather than null.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // The "Error" label keeps this path apart from "MediaMetadata" in analytics.
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
