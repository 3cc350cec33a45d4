/*
 * Fills the Podcast13532 screen's track-info fields from received metadata, then removes dialog 3
 * and shows dialog 2. The title and description always come from the item. Artist, album and year
 * come from the metadata, or are blank when it is null. The pending request is cleared and the
 * event is logged.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistMetadataListener2 implements MetadataCallback {
    PlaylistMetadataListener2(final Podcast13532 podcast2, final AudioItem item2) {
        podcast = podcast2;
        item = item2;
    }

    @Override
    public void onMetadata(final TrackMetadata2 info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only the title and description filled.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        // Cleared before the dialog opens, so a later cancel finds no task to cancel.
        podcast.infoTask = null;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }

    final Podcast13532 podcast;
    final AudioItem item;
}
