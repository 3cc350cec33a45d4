/*
 * Handles a tag-lookup result for Podcast13527: it removes dialog 3, nulls currentTask and
 * pendingItem, and writes the title, tags and description into the track-info fields. It then
 * zeroes trackInfoScrollY, shows dialog 2 and logs the event.
 */
package com.mivorio.dev520144.app490533;

/**
 * Shows track info built from a file's or bundled asset's tags; a null result leaves artist,
 * album and year blank.
 */
final class TrackInfoListener implements MetadataCallback {
    final Podcast13527 podcast;
    final AudioItem item;

    TrackInfoListener(Podcast13527 activity, AudioItem item) {
        this.podcast = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata2 metadata) {
        this.podcast.removeDialog(3);
        this.podcast.currentTask = null;
        this.podcast.pendingItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        this.podcast.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        this.podcast.trackInfoYear = metadata != null ? metadata.getYear() : "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // Zeroed here as in TrackInfoErrorRunnable8, so both paths into dialog 2 start from the
        // same scroll value.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
