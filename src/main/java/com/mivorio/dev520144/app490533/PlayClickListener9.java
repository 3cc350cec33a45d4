package com.mivorio.dev520144.app490533;

import android.view.View;

/** The play button of the episode screen of podcast 13520: plays the episode in the preferred mode. */
final class PlayClickListener9 implements View.OnClickListener {
    final Podcast13520_Episode episode;

    /** The byte only selects this constructor, as in the sibling screens' listeners. */
    PlayClickListener9(Podcast13520_Episode episode, byte marker) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // The mode is read at each click, so changing the screen's playMode applies on the next
        // play.
        episode.startPlayback(episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13520");
    }
}
