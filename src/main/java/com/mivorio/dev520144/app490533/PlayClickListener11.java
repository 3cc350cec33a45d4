/*
 * Each click starts the screen's track through playWithMode with its stored playMode, then logs a
 * Play event labelled "Podcast13514".
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Plays the displayed track in the screen's play mode.
 */
final class PlayClickListener11 implements View.OnClickListener {
    final Podcast13514_Episode episode;

    PlayClickListener11(Podcast13514_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.playWithMode(episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13514");
    }
}
