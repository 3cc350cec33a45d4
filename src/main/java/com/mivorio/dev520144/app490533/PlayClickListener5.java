package com.mivorio.dev520144.app490533;

import android.view.View;

/** The play button of the episode screen of podcast 13541: plays the episode in the preferred mode. */
final class PlayClickListener5 implements View.OnClickListener {
    final Podcast13541_Episode episode;

    /** The byte only selects this constructor, as in the sibling screens' listeners. */
    PlayClickListener5(Podcast13541_Episode episode, byte marker) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // This screen keeps its mode in playbackMode, read at each click; tracking follows the
        // play call.
        episode.playTrack(episode.playbackMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13541");
    }
}
