package com.mivorio.dev520144.app490533;

import android.view.View;

/** The pause button of the episode screen of podcast 13540. */
final class PauseClickListener3 implements View.OnClickListener {
    final Podcast13540_Episode episode;

    /**
     * Takes no marker byte, unlike most sibling listeners.
     */
    PauseClickListener3(Podcast13540_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        episode.pausePlayback();
    }
}
