package com.mivorio.dev520144.app490533;

import android.view.View;

/** Pauses the episode when the pause button or the button row is pressed. */
final class PauseClickListener12 implements View.OnClickListener {
    final Podcast13537_Episode episode;

    /** The byte only selects this constructor, as in the sibling screens' listeners. */
    PauseClickListener12(Podcast13537_Episode episode, byte marker) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // Only delegates, so any check for a missing episode lies in pausePlayback.
        episode.pausePlayback();
    }
}
