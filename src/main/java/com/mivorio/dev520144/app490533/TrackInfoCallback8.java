package com.mivorio.dev520144.app490533;

/**
 * Shows the tags read from an episode's file in the track info dialog of podcast 13537; the
 * title and description always come from the item.
 */
final class TrackInfoCallback8 implements MetadataCallback {
    final Podcast13537 podcast;
    final AudioItem item;

    TrackInfoCallback8(Podcast13537 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackMetadata2 metadata) {
        // The lookup has finished, so dialog 3 is removed before dialog 2 is shown.
        podcast.removeDialog(3);
        // This class clears its pending task and item through static helpers, not direct field
        // writes.
        Podcast13537.clearTrackInfoTask(podcast);
        Podcast13537.clearTrackInfoItem(podcast);
        podcast.trackTitle = item.getTitle();
        // With no tags read, artist, album and year become empty strings rather than null.
        if (metadata != null) {
            podcast.trackArtist = metadata.getArtist();
            podcast.trackAlbum = metadata.getAlbum();
            podcast.trackYear = metadata.getYear();
        } else {
            podcast.trackArtist = "";
            podcast.trackAlbum = "";
            podcast.trackYear = "";
        }
        podcast.trackShoutcast = "";
        podcast.trackDescription = item.getDescription();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
