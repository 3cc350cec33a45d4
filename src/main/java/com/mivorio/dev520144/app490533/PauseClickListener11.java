/*
 * Clicking its view pauses playback on the episode screen.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class PauseClickListener11 implements View.OnClickListener {
    final Podcast13527_Episode episode;

    private PauseClickListener11(Podcast13527_Episode activity) {
        this.episode = activity;
    }

    /**
     * The unused byte only tells this constructor apart from the private one.
     */
    PauseClickListener11(Podcast13527_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
