/*
 * Handles the end of a tag lookup for one Podcast13516 episode: it nulls the activity's
 * trackInfoTask and trackInfoItem, removes dialog 3, copies the item's title and description plus
 * the tags into the activity's track-info fields, and shows dialog 2.
 */
package com.mivorio.dev520144.app490533;

/**
 * Shows the tags read from an episode's file in the track info dialog (2), in place of the
 * "getting track info" dialog (3).
 */
final class TrackInfoCallback2 implements MetadataCallback {
    final Podcast13516 activity;
    final AudioItem item;

    TrackInfoCallback2(Podcast13516 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackMetadata2 metadata) {
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        // A null metadata result gives empty strings, not null, for artist, album and year.
        activity.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        activity.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        activity.trackInfoYear = metadata != null ? metadata.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Stays true until TrackInfoOkListener3 or TrackInfoCancelListener3 sets it back to false.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
