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
        // The progress dialog (3) is removed before the track info dialog (2) is shown.
        this.podcast.removeDialog(3);
        Podcast13514.access$3000(this.podcast, this.item, this.result);
        Podcast13514.access$4400(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        // The analytics label records whether the item path passed the check.
        if (Podcast13514.access$3800(this.podcast, this.item.getPath())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        }
        else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
