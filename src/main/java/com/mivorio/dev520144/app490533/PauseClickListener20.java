/*
 * Holds the episode screen it was built with and calls its pausePlayback on each click of the
 * view.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Pauses the displayed track.
 */
final class PauseClickListener20 implements View.OnClickListener {
    final Podcast13514_Episode episode;

    PauseClickListener20(Podcast13514_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
