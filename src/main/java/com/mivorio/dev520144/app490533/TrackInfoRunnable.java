/*
 * Runnable that closes dialog 3, applies the loaded metadata to the podcast screen, and opens
 * dialog 2 at the top. It then logs a valid or invalid analytics label depending on
 * differsFromLastBadHtml for the item's URI.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoRunnable implements Runnable
{
    final Podcast13514 podcast;
    final AudioItem item;
    final TrackMetadata result;

    TrackInfoRunnable(final Podcast13514 podcast, final AudioItem item, final TrackMetadata result) {
        this.podcast = podcast;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.applyTrackInfo(this.item, this.result);
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        // lastBadHtml is the URL stored by ItemLoadCallback when a load reports status -1 or -3.
        if (this.podcast.differsFromLastBadHtml(this.item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        }
        else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
