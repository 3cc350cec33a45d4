/*
 * Shows the track info dialog for Podcast13526 using metadata that has already been fetched. It
 * removes dialog 3, applies the metadata for the item, prepares the info and shows dialog 2. The
 * analytics label records whether isInfoPageValid accepted the item's URI.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoRunnable5 implements Runnable {
    final Podcast13526 podcast;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoRunnable5(Podcast13526 podcast13526, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.podcast = podcast13526;
        this.item = audioItem;
        this.metadata = trackMetadata;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.applyTrackMetadata(this.item, this.metadata);
        this.podcast.prepareTrackInfo();
        this.podcast.trackInfoVisible = true;
        this.podcast.showDialog(2);
        if (this.podcast.isInfoPageValid(this.item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
