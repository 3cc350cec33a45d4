package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Plays the shown episode in the preferred play mode.
 */
final class PlayClickListener15 implements View.OnClickListener {
    final Podcast13517_Episode episode;

    /** The byte argument only selects this constructor. */
    PlayClickListener15(Podcast13517_Episode episode, byte b) {
        this.episode = episode;
    }

    @Override
    public void onClick(View v) {
        // Tracked only after playCurrent returns, so a play call that throws records no event.
        episode.playCurrent(episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13517");
    }
}
