package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Plays the displayed track in the screen's play mode.
 */
final class PlayClickListener7 implements View.OnClickListener {
    final Podcast13515_Episode episode;

    private PlayClickListener7(Podcast13515_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte parameter is unused; it only selects this constructor.
     */
    PlayClickListener7(Podcast13515_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        // The mode is read at click time; the play event is tracked only after playWithMode
        // returns.
        episode.playWithMode(episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13515");
    }
}
