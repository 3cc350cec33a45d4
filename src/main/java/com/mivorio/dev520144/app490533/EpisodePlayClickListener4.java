/*
 * Starts playback on the Podcast13532_Episode screen on click, then logs a play event.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodePlayClickListener4 implements View.OnClickListener {

    final Podcast13532_Episode episode;

    private EpisodePlayClickListener4(Podcast13532_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener4(Podcast13532_Episode episode, byte b) {
        this(episode);
    }

    public final void onClick(View v) {
        // Uses the mode stored on the episode screen, so the click itself carries no mode.
        episode.play(
                episode.playMode);

        // The label names the Podcast13532 screen.
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13532");
    }
}
