/*
 * Finishes a file-tag read for podcast 13513. It closes the progress dialog (3), clears the
 * pending task and item, fills the track-info fields from the tags and the item, then opens the
 * track-info dialog (2) and logs MediaMetadata as the source.
 */
package com.mivorio.dev520144.app490533;

final class TrackTagListener implements MetadataCallback {
    final Podcast13513 podcast;
    final AudioItem item;

    TrackTagListener(Podcast13513 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackMetadata2 metadata) {
        podcast.removeDialog(3);
        // With the task cleared, TrackInfoProgressCancelListener2 finds none and does nothing if a
        // cancel arrives afterwards.
        podcast.trackInfoTask = null;
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
