/*
 * Shows the track-info dialog on the Podcast13533 screen when reading metadata for an item failed.
 * It clears the loading dialog and pending task and state. Title and description come from the
 * item; artist, album, year and stream fields are blank.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoErrorRunnable7 implements Runnable {

    final Podcast13533 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable7(Podcast13533 podcast,
                            AudioItem item) {

        this.podcast = podcast;
        this.item = item;
    }

    public final void run() {

        podcast.removeDialog(3);

        podcast.clearTrackInfoTask();

        podcast.clearTrackInfoItem();

        // Read from the item field, which is unaffected by clearTrackInfoItem just above.
        podcast.trackInfoTitle =
                item.getTitle();

        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription =
                item.getDescription();

        // The fields above must be set before prepareTrackInfo runs.
        podcast.prepareTrackInfo();

        podcast.showingTrackInfo = true;

        podcast.showDialog(2);

        Analytics.trackSecondaryEvent(
                "Podcast",
                "Show Track Info",
                "Error (AssetFileDescriptor)");
    }
}
