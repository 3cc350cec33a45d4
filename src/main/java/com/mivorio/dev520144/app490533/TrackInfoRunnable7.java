package com.mivorio.dev520144.app490533;

/** Replaces the "getting track info" dialog of podcast 13538 with the track info of a stream. */
final class TrackInfoRunnable7 implements Runnable {
    final Podcast13538 podcast;
    final AudioItem item;
    final TrackMetadata result;

    TrackInfoRunnable7(Podcast13538 podcast, AudioItem item, TrackMetadata result) {
        this.podcast = podcast;
        this.item = item;
        this.result = result;
    }

    /**
     * Runs with the fetched result; the item's URI, not the result, decides the analytics label.
     */
    @Override
    public void run() {
        // The progress dialog (3) is removed before the track info dialog (2) is shown.
        podcast.removeDialog(3);
        // Filled through a static helper before showDialog(2), so the dialog opens on this result.
        Podcast13538.fillTrackInfo(podcast, item, result);
        // Stays true until an OK listener clears it.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // The label records whether the stream's status page may still be fetched.
        if (Podcast13538.checkNewHtml(podcast, item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
