/*
 * Fills in and shows the track info dialog for Podcast13526 once media metadata for an item
 * arrives. It removes dialog 3, resets track info, and takes the title and description from the
 * item. Artist, album and year come from the metadata. It then prepares the info, marks it
 * visible, refreshes state, shows dialog 2 and logs the source.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistMetadataListener implements MetadataCallback {
    final Podcast13526 podcast;
    final AudioItem item;

    PlaylistMetadataListener(Podcast13526 podcast13526, AudioItem audioItem) {
        this.podcast = podcast13526;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev520144.app490533.MetadataCallback
    public final void onMetadata(TrackMetadata2 trackMetadata2) {
        this.podcast.removeDialog(3);
        this.podcast.resetTrackInfo();
        this.podcast.trackTitle = this.item.getTitle();
        // A null metadata result still shows the dialog, with artist, album and year left blank.
        if (trackMetadata2 != null) {
            this.podcast.trackArtist = trackMetadata2.getArtist();
            this.podcast.trackAlbum = trackMetadata2.getAlbum();
            this.podcast.trackYear = trackMetadata2.getYear();
        } else {
            this.podcast.trackArtist = "";
            this.podcast.trackAlbum = "";
            this.podcast.trackYear = "";
        }
        this.podcast.trackNotes = "";
        this.podcast.trackDescription = this.item.getDescription();
        this.podcast.prepareTrackInfo();
        this.podcast.trackInfoVisible = true;
        this.podcast.refreshTrackInfoState();
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
