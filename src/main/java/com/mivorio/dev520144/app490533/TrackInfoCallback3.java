/*
 * Finishes a tag lookup for one Podcast13518 episode: it drops the stored lookup task and item,
 * removes dialog 3, fills the track-info fields from the item and the tags, and shows dialog 2. A
 * null result blanks artist, album and year.
 */
package com.mivorio.dev520144.app490533;

/**
 * Receives an episode file's tags and shows them in the track-info dialog (2) in place of the
 * "getting track info" dialog (3).
 */
final class TrackInfoCallback3 implements MetadataCallback {
    final Podcast13518 podcast;
    final AudioItem item;

    TrackInfoCallback3(Podcast13518 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata2 metadata) {
        podcast.trackInfoTask = null;
        podcast.trackInfoItem = null;
        podcast.removeDialog(3);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        podcast.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        podcast.trackInfoYear = metadata != null ? metadata.getYear() : "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // Stays true until TrackInfoOkListener4 or TrackInfoCancelListener4 sets it back to false.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
