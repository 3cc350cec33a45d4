/*
 * Shows the list screen's track info dialog filled from the fetched metadata, after removing
 * dialog 3. It logs which analytics label applies, depending on isNewHtml for the item's URI.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoValidationRunnable implements Runnable {
    final Podcast13529 podcast;
    final AudioItem item;
    final TrackMetadata trackInfo;

    TrackInfoValidationRunnable(Podcast13529 activity, AudioItem item2, TrackMetadata metadata) {
        this.podcast = activity;
        this.item = item2;
        this.trackInfo = metadata;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // setTrackInfo receives both the item and the metadata, unlike the fallback paths, which
        // use only the item.
        Podcast13529.setTrackInfo(this.podcast, this.item, this.trackInfo);
        Podcast13529.showTrackInfoView(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        if (this.podcast.isNewHtml(this.item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
