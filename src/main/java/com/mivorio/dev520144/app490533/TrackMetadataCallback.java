/*
 * Finishes a file-tag read for podcast 13541. It closes the progress dialog, fills the screen's
 * track-info fields from the tags and the item, clears the pending fetch state and opens the
 * track-info dialog (2), logging MediaMetadata as the source.
 */
package com.mivorio.dev520144.app490533;

/**
 * Shows the tags read from an episode's file in the track info dialog of podcast 13541; the
 * title and description always come from the item.
 */
final class TrackMetadataCallback implements MetadataCallback {
    final Podcast13541 podcast;
    final AudioItem item;

    TrackMetadataCallback(Podcast13541 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackMetadata2 metadata) {
        podcast.removeDialog(3);
        // The pending item is dropped first; the task itself is cleared just before the dialog
        // opens.
        podcast.clearMetadataItem();
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty, so the dialog still opens.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // An episode has no stream status, so this field is blanked and no earlier stream's status
        // stays in it.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.clearMetadataTask();
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
