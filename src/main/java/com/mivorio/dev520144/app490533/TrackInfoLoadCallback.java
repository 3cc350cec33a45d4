/*
 * Handles a tag-lookup result for Podcast13519: it nulls trackInfoTask and trackInfoItem before
 * removing dialog 3, fills the track-info fields from the item and the tags, and shows dialog 2.
 * TrackInfoFailedRunnable covers the failed-asset path with blank tags.
 */
package com.mivorio.dev520144.app490533;

/**
 * Receives an episode file's tags and shows them in the track-info dialog (2) in place of the
 * "getting track info" dialog (3).
 */
final class TrackInfoLoadCallback implements MetadataCallback {
    final Podcast13519 activity;
    final AudioItem item;

    TrackInfoLoadCallback(Podcast13519 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata2 metadata) {
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        // With null metadata, artist, album and year become empty strings, matching the failure
        // path.
        activity.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        activity.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        activity.trackInfoYear = metadata != null ? metadata.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
