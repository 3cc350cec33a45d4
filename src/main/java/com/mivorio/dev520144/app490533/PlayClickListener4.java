package com.mivorio.dev520144.app490533;

import android.view.View;

/** The play button of the episode screen of podcast 13540: plays the episode in the preferred mode. */
final class PlayClickListener4 implements View.OnClickListener {
    final Podcast13540_Episode episode;

    /**
     * Unlike most sibling listeners, this constructor takes no marker byte.
     */
    PlayClickListener4(Podcast13540_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        episode.startPlayback(episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13540");
    }
}
