/*
 * Callback that fills the activity's track fields from media metadata, closes dialog 3, clears the
 * pending request and task, and opens dialog 2.
 */
package com.mivorio.dev520144.app490533;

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
        this.podcast.pendingItem = null;
        this.podcast.trackTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank; the title
        // and description come from the item either way.
        if (meta != null) {
            this.podcast.trackArtist = meta.getArtist();
            this.podcast.trackAlbum = meta.getAlbum();
            this.podcast.trackYear = meta.getYear();
        } else {
            this.podcast.trackArtist = "";
            this.podcast.trackAlbum = "";
            this.podcast.trackYear = "";
        }
        this.podcast.trackShoutcast = "";
        this.podcast.trackDescription = this.item.getDescription();
        this.podcast.scrollY = 0;
        this.podcast.showingTrackInfo = true;
        // The task is cleared, so a later cancel of the dialog finds nothing to cancel.
        this.podcast.trackInfoTask = null;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
