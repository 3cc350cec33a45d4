package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Pauses the shown track.
 */
final class PauseClickListener21 implements View.OnClickListener {
    final Podcast13526_Episode episode;

    /**
     * The byte parameter is unused, as in the other screens' click listeners.
     */
    PauseClickListener21(Podcast13526_Episode episode, byte b) {
        this.episode = episode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only delegates, so any check for a missing episode lies in pausePlayback.
        this.episode.pausePlayback();
    }
}
