package com.mivorio.dev520144.app490533;

import android.view.View;

/** Starts the episode in the screen's play mode and records a Play event. */
final class PlayClickListener18 implements View.OnClickListener {
    final Podcast13537_Episode episode;

    /** The byte only selects this constructor, as in the sibling screens' listeners. */
    PlayClickListener18(Podcast13537_Episode episode, byte marker) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // Reads defaultPlayMode at each click, so a change to it applies on the next play.
        Podcast13537_Episode.play(episode, episode.defaultPlayMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13537");
    }
}
