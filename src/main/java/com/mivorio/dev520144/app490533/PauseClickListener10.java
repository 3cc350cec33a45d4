/*
 * Pauses the episode screen's playback when its view is clicked.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class PauseClickListener10 implements View.OnClickListener {
    final Podcast13529_Episode episode;

    private PauseClickListener10(Podcast13529_Episode activity) {
        this.episode = activity;
    }

    /**
     * The byte is ignored; it only selects this package-visible constructor.
     */
    PauseClickListener10(Podcast13529_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
