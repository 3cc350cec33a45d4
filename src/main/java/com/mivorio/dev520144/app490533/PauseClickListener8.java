package com.mivorio.dev520144.app490533;

import android.view.View;

/** The pause button of the episode screen of podcast 13521. */
final class PauseClickListener8 implements View.OnClickListener {
    final Podcast13521_Episode episode;

    /**
     * Unlike most sibling listeners, this one takes no marker byte.
     */
    PauseClickListener8(Podcast13521_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        episode.pausePlayback();
    }
}
