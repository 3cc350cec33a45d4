/*
 * Click listener that starts playback on the Podcast13531_Episode screen and then records a play
 * event in Analytics.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodePlayClickListener3 implements View.OnClickListener {
    private EpisodePlayClickListener3(final Podcast13531_Episode episode2) {
        episode = episode2;
    }

    EpisodePlayClickListener3(final Podcast13531_Episode episode2, final byte b) {
        this(episode2);
    }

    @Override
    public void onClick(final View view) {
        // playerMode is read when the click happens, not when the listener is built.
        episode.startPlayback(episode.playerMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13531");
    }

    final Podcast13531_Episode episode;
}
