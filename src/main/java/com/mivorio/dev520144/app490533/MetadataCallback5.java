/*
 * Callback for a metadata lookup on the list screen. It removes dialog 3, fills the activity's
 * track info fields from the item and the metadata, marks the track info as showing, opens dialog
 * 2 and logs an analytics event.
 */
package com.mivorio.dev520144.app490533;

final class MetadataCallback5 implements MetadataCallback {
    final Podcast13529 podcast;
    final AudioItem item;

    MetadataCallback5(Podcast13529 activity, AudioItem item) {
        this.podcast = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata2 metaData) {
        this.podcast.removeDialog(3);
        Podcast13529.resetTrackInfo(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year empty. Title and description always come
        // from the item, and the shoutcast field is always blank.
        if (metaData != null) {
            this.podcast.trackInfoArtist = metaData.getArtist();
            this.podcast.trackInfoAlbum = metaData.getAlbum();
            this.podcast.trackInfoYear = metaData.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast13529.showTrackInfoView(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast13529.hideTrackInfoView(this.podcast);
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
