/*
 * Callback that fills the track-info fields from media metadata and shows the track-info dialog.
 * The title and description always come from the item itself.
 */
package com.mivorio.dev520144.app490533;

final class PodcastMetadataCallback implements MetadataCallback {
    final Podcast13523 activity;
    final AudioItem item;

    PodcastMetadataCallback(Podcast13523 podcast13523, AudioItem audioItem) {
        this.activity = podcast13523;
        this.item = audioItem;
    }

    public final void onMetadata(TrackMetadata2 metadata) {
        // Dialog 3, the one CancelTaskListener also removes, is dropped first, and the fields are
        // cleared so no values from an earlier track remain.
        this.activity.removeDialog(3);
        Podcast13523.clearTrackFields(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // Without metadata, artist, album and year become empty strings, so only the title and
        // description have content.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The view is prepared and showingTrackInfo set before showDialog(2), so handlers that run
        // while the dialog builds see it as showing.
        Podcast13523.prepareTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        Podcast13523.resetTrackInfoView(this.activity);
        this.activity.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
