package com.mivorio.dev520144.app490533;

import android.view.View;

/** The play button of the episode screen of podcast 13521: plays the episode in the preferred mode. */
final class PlayClickListener10 implements View.OnClickListener {
    final Podcast13521_Episode episode;

    PlayClickListener10(Podcast13521_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // The screen's playMode is read at click time, so a mode changed after setup still
        // applies.
        Podcast13521_Episode.playWithMode(episode, episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13521");
    }
}
