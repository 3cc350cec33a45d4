/*
 * Runs after a live stream's metadata arrives for podcast 13513: removes dialog 3, stores the
 * track info, opens dialog 2, then logs an event labelled by the stream's uri check.
 */
package com.mivorio.dev520144.app490533;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Podcast13513 podcast;
    final AudioItem item;
    final TrackMetadata info;

    ShowTrackInfoRunnable2(Podcast13513 podcast, AudioItem item, TrackMetadata info) {
        this.podcast = podcast;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        // removeDialog drops the dialog entirely, so a later showDialog(3) builds it afresh.
        podcast.removeDialog(3);
        // Set before showDialog(2) so the dialog can read this item's info.
        podcast.setTrackInfo(item, info);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // The analytics label records whether the stream's 7.html was found bad before.
        if (podcast.isNewBadHtml(item.getUri())) {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}
