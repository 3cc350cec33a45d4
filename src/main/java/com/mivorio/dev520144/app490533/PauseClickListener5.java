package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Pauses the displayed track.
 */
final class PauseClickListener5 implements View.OnClickListener {
    final Podcast13515_Episode episode;

    private PauseClickListener5(Podcast13515_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte parameter is unused; it only selects this constructor.
     */
    PauseClickListener5(Podcast13515_Episode episode, byte marker) {
        // Delegates to the private constructor, which alone stores the screen; the byte goes
        // nowhere.
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
