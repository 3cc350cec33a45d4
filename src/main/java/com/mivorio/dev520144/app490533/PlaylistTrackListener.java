/*
 * Handles track results for one AudioItem on the playlist screen. Ready metadata goes to
 * handleTrackMetadata. Status codes -1 and -3 store the reported string in lastBad7Html; all other
 * codes leave state unchanged.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistTrackListener implements AdEventListener {
    final Podcast13526 podcast;
    final AudioItem item;

    PlaylistTrackListener(Podcast13526 podcast13526, AudioItem audioItem) {
        this.podcast = podcast13526;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev520144.app490533.AdEventListener
    public final void onAdReady(TrackMetadata trackMetadata) {
        this.podcast.handleTrackMetadata(this.item, trackMetadata);
    }

    @Override // com.mivorio.dev520144.app490533.AdEventListener
    public final void onStatusChange(String str, int i) {
        new StringBuilder("onError: ").append(i).append(" for: ").append(str);
        // Codes -1 and -3 share one branch, while -2 goes with default and changes nothing.
        switch (i) {
            case -3:
            case -1:
                this.podcast.lastBad7Html = str;
                return;
            case -2:
            default:
                return;
        }
    }
}
