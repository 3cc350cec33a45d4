package com.mivorio.dev520144.app490533;

import android.view.View;

/** The play button of the episode screen of podcast 13539: plays the episode in the preferred mode. */
final class PlayClickListener2 implements View.OnClickListener {
    final Podcast13539_Episode episode;

    /** The byte only selects this constructor, as in the sibling screens' listeners. */
    PlayClickListener2(Podcast13539_Episode episode, byte marker) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // The mode is read at each click, so changing the screen's playMode applies on the next
        // play.
        episode.playTrack(episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13539");
    }
}
