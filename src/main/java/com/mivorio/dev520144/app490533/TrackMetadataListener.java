package com.mivorio.dev520144.app490533;

/**
 * Fills the track info fields from media metadata and opens the info dialog.
 */
final class TrackMetadataListener implements MetadataCallback {
    final Podcast13531 podcast;
    final AudioItem item;

    TrackMetadataListener(Podcast13531 podcast13531, AudioItem audioItem) {
        this.podcast = podcast13531;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata2 meta) {
        this.podcast.removeDialog(3);
        Podcast13531.access$4800(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year as empty strings rather than null.
        if (meta != null) {
            this.podcast.trackInfoArtist = meta.getArtist();
            this.podcast.trackInfoAlbum = meta.getAlbum();
            this.podcast.trackInfoYear = meta.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast13531.access$4400(this.podcast);
        // Set before showDialog(2) so the open dialog is tracked; cleared by the cancel and
        // dismiss listeners.
        this.podcast.showingTrackInfo = true;
        Podcast13531.access$5100(this.podcast);
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
