/*
 * Callback for a metadata lookup. It closes dialog 3, fills the podcast screen's track-info fields
 * from the item and the metadata, and opens dialog 2 scrolled to the top. It also logs an
 * analytics event.
 */
package com.mivorio.dev520144.app490533;

final class MetadataCallback2 implements MetadataCallback
{
    final Podcast13514 podcast;
    final AudioItem item;

    MetadataCallback2(final Podcast13514 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(final TrackMetadata2 trackMetadata2) {
        this.podcast.removeDialog(3);
        // The lookup is over, so the pending item and task references are cleared.
        this.podcast.infoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (trackMetadata2 != null) {
            this.podcast.trackInfoArtist = trackMetadata2.getArtist();
            this.podcast.trackInfoAlbum = trackMetadata2.getAlbum();
            this.podcast.trackInfoYear = trackMetadata2.getYear();
        }
        else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.infoTask = null;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
