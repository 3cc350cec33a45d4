/*
 * Fills the Podcast13533 screen's track-info fields once metadata for an item arrives, and shows
 * the track-info dialog. Title and description always come from the item. Artist, album and year
 * come from the metadata, or are blank when none was found.
 */
package com.mivorio.dev520144.app490533;

final class MediaMetadataCallback implements MetadataCallback {

    final Podcast13533 podcast;
    final AudioItem item;

    MediaMetadataCallback(Podcast13533 podcast,
                          AudioItem item) {

        this.podcast = podcast;
        this.item = item;
    }

    public final void onMetadata(TrackMetadata2 track) {

        // The loading dialog and pending task are cleared first so only the info dialog remains
        // afterwards.
        podcast.removeDialog(3);

        podcast.clearTrackInfoTask();

        podcast.trackInfoTitle =
                item.getTitle();

        // Null metadata still shows the dialog, with blank artist, album and year.
        if (track != null) {

            podcast.trackInfoArtist = track.getArtist();
            podcast.trackInfoAlbum = track.getAlbum();
            podcast.trackInfoYear = track.getYear();

        } else {

            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription =
                item.getDescription();

        // The fields above must be set before prepareTrackInfo runs.
        podcast.prepareTrackInfo();

        podcast.showingTrackInfo = true;

        // Cleared only after the fields were copied from the item.
        podcast.clearTrackInfoItem();

        podcast.showDialog(2);

        Analytics.trackSecondaryEvent(
                "Podcast",
                "Show Track Info",
                "MediaMetadata");
    }
}
