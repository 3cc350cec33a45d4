/*
 * Listener that forwards a loaded result to the podcast screen as track info and remembers the URL
 * of a failed load.
 */
package com.mivorio.dev520144.app490533;

final class ItemLoadCallback implements AdEventListener
{
    final Podcast13514 podcast;
    final AudioItem item;

    ItemLoadCallback(final Podcast13514 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onAdReady(final TrackMetadata trackMetadata) {
        this.podcast.postTrackInfo(this.item, trackMetadata);
    }

    @Override
    public final void onStatusChange(final String url, final int status) {
        new StringBuilder().append("onError: ").append(status).append(" for: ").append(url).toString();
        // Statuses -3 and -1 store the URL in lastBadHtml; every other status is ignored.
        switch (status) {
            case -3:
            case -1:
                this.podcast.lastBadHtml = url;
                break;
        }
    }
}
