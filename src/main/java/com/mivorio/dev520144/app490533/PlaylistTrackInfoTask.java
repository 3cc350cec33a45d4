/*
 * Shows the track-info dialog from fetched metadata. It removes dialog 3, copies the metadata into
 * the screen through applyTrackMetadata, resets the scroll, sets showingTrackInfo and shows dialog
 * 2. It then logs whether isNewHtml accepted the item's URI.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistTrackInfoTask implements Runnable {
    PlaylistTrackInfoTask(final Podcast13532 podcast2, final AudioItem item2, final TrackMetadata trackInfo2) {
        podcast = podcast2;
        item = item2;
        trackInfo = trackInfo2;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.applyTrackMetadata(item, trackInfo);
        podcast.trackInfoScrollY = 0;
        // Set before showDialog, so the flag is already true while the dialog is shown.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        if (podcast.isNewHtml(item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }

    final Podcast13532 podcast;
    final AudioItem item;
    final TrackMetadata trackInfo;
}
