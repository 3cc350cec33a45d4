package com.mivorio.dev520144.app490533;

import android.view.View;

/** The play button of the episode screen of podcast 13522: plays the episode in the preferred mode. */
final class PlayClickListener12 implements View.OnClickListener {
    final Podcast13522_Episode episode;

    /** The byte only selects this constructor, as in the sibling screens' listeners. */
    PlayClickListener12(Podcast13522_Episode episode, byte marker) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // The mode is read at each click, so changing the screen's playMode takes effect on the
        // next play.
        Podcast13522_Episode.startPlayback(episode, episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13522");
    }
}
