/*
 * Shows the track-info dialog on the Podcast13533 screen from an item and its metadata. It removes
 * the loading dialog, applies and prepares the info, and marks the info as showing. It then logs
 * whether isNewHtml holds for the item's URI.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoDisplayRunnable implements Runnable {

    final Podcast13533 podcast;
    final AudioItem item;
    final TrackMetadata track;

    TrackInfoDisplayRunnable(Podcast13533 podcast,
                             AudioItem item,
                             TrackMetadata track) {

        this.podcast = podcast;
        this.item = item;
        this.track = track;
    }

    public final void run() {

        podcast.removeDialog(3);

        // Must run before prepareTrackInfo, which works from the fields set here.
        podcast.applyTrackInfo(
                item, track);

        podcast.prepareTrackInfo();

        podcast.showingTrackInfo = true;

        podcast.showDialog(2);

        // Only the analytics label depends on this check; the dialog is shown either way.
        if (podcast.isNewHtml(
                item.getUri())) {

            Analytics.trackSecondaryEvent(
                    "Podcast",
                    "Show Track Info",
                    "Valid 7.html");

        } else {

            Analytics.trackSecondaryEvent(
                    "Podcast",
                    "Show Track Info",
                    "Invalid 7.html");
        }
    }
}
