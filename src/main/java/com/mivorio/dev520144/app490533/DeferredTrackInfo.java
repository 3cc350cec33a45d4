package com.mivorio.dev520144.app490533;

/** Replaces the "getting track info" dialog of podcast 13537 with the track info of a stream. */
final class DeferredTrackInfo implements Runnable {
    final Podcast13537 podcast;
    final AudioItem item;
    final TrackMetadata metadata;

    DeferredTrackInfo(Podcast13537 podcast, AudioItem item, TrackMetadata metadata) {
        this.podcast = podcast;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        // Dialog 3 is the "getting track info" dialog; removing it rather than dismissing it keeps
        // it from being restored with the screen.
        podcast.removeDialog(3);
        Podcast13537.applyTrackMetadata(podcast, item, metadata);
        // The flag is set before dialog 2 is shown, so track info counts as open from here.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // The label records whether the stream's status page may still be fetched.
        if (Podcast13537.isNewHtmlFor(podcast, item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
