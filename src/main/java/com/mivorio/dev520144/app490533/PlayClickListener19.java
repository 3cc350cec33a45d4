package com.mivorio.dev520144.app490533;

import android.view.View;

/** Starts the episode in the screen's play mode and records a Play event. */
final class PlayClickListener19 implements View.OnClickListener {
    final Podcast13536_Episode episode;

    /** The byte only selects this constructor, as in the sibling screens' listeners. */
    PlayClickListener19(Podcast13536_Episode episode, byte marker) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        // The mode is read at click time; an exception from playTrack skips the event.
        episode.playTrack(episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13536");
    }
}
