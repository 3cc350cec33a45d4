package com.mivorio.dev520144.app490533;

/**
 * Fallback when the track info cannot be read. It closes dialog 3, clears the pending request, and
 * shows dialog 2 with only the item's title and description, leaving the other fields empty. It
 * also logs an error analytics event.
 */
final class TrackInfoErrorRunnable3 implements Runnable
{
    final Podcast13514 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable3(final Podcast13514 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // The request is finished, so its item and task references are dropped.
        this.podcast.infoItem = null;
        this.podcast.infoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
