package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Pauses the shown episode.
 */
final class PauseClickListener9 implements View.OnClickListener {
    final Podcast13517_Episode episode;

    /** The byte argument only selects this constructor. */
    PauseClickListener9(Podcast13517_Episode episode, byte b) {
        this.episode = episode;
    }

    @Override
    public void onClick(View v) {
        // Every click pauses this one screen's episode, whichever view was clicked.
        episode.pausePlayback();
    }
}
