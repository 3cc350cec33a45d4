package com.mivorio.dev520144.app490533;

import android.view.View;

/** The pause button of the episode screen of podcast 13522. */
final class PauseClickListener6 implements View.OnClickListener {
    final Podcast13522_Episode episode;

    /** The byte only selects this constructor, as in the sibling screens' listeners. */
    PauseClickListener6(Podcast13522_Episode episode, byte marker) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // Each click pauses only the screen bound here; the clicked view is never read.
        episode.pausePlayback();
    }
}
