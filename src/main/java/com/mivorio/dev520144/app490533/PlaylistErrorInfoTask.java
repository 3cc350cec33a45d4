/*
 * Shows the track-info dialog with only the item's title and description. It removes dialog 3,
 * clears the pending request, blanks artist, album, year and the remaining text fields, shows
 * dialog 2 and logs the event.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistErrorInfoTask implements Runnable {
    PlaylistErrorInfoTask(final Podcast13532 podcast2, final AudioItem item2) {
        podcast = podcast2;
        item = item2;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.infoTask = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The dialog opens scrolled to the top.
        podcast.trackInfoScrollY = 0;
        // Set before showDialog, so the flag is true while dialog 2 is up; the dialog's listeners
        // clear it.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Podcast13532 podcast;
    final AudioItem item;
}
