/*
 * Each click is passed straight to the episode screen's pausePlayback, with no state beyond the
 * screen.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

/** The pause button of the episode screen of podcast 13535. */
final class PauseClickListener13 implements View.OnClickListener {
    final Podcast13535_Episode episode;

    private PauseClickListener13(Podcast13535_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte is ignored; it only picks this constructor.
     */
    PauseClickListener13(Podcast13535_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public void onClick(View view) {
        episode.pausePlayback();
    }
}
