/*
 * Shows the Podcast13524 track-info dialog for an item and its loaded metadata, then reports in
 * analytics whether new HTML exists for the item's URI.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoRunnable4 implements Runnable {
    final Podcast13524 activity;
    final AudioItem item;
    final TrackMetadata result;

    TrackInfoRunnable4(Podcast13524 podcast13524, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = podcast13524;
        this.item = audioItem;
        this.result = trackMetadata;
    }

    public final void run() {
        // Dialog 3 is removed before the info is applied and the scroll reset, and
        // showingTrackInfo is set before dialog 2 opens.
        this.activity.removeDialog(3);
        Podcast13524.applyTrackInfo(this.activity, this.item, this.result);
        Podcast13524.resetScrollPosition(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // The label only records whether hasNewHtml was true; it does not change what is shown.
        if (Podcast13524.hasNewHtml(this.activity, this.item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
