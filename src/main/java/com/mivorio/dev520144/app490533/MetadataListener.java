/*
 * Receives track metadata and fills the Podcast13539 track-info fields: title and description from
 * the AudioItem, artist, album and year from the metadata, then removes dialog 3, shows dialog 2
 * and logs an analytics event.
 */
package com.mivorio.dev520144.app490533;

final class MetadataListener implements MetadataCallback {
    final Podcast13539 podcast;
    final AudioItem item;

    MetadataListener(Podcast13539 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackMetadata2 metadata) {
        podcast.removeDialog(3);
        podcast.infoTrack = null;
        podcast.trackInfoTitle = item.getTitle();
        // A null metadata still shows the dialog, with artist, album and year set to empty
        // strings.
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
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
