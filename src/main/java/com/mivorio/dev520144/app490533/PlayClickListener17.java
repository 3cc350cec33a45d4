/*
 * Each click plays the Podcast13527 screen's track using its streamMode field, then logs a Play
 * event labelled with that podcast.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class PlayClickListener17 implements View.OnClickListener {
    final Podcast13527_Episode episode;

    private PlayClickListener17(Podcast13527_Episode activity) {
        this.episode = activity;
    }

    /**
     * The byte is ignored; it only selects this constructor.
     */
    PlayClickListener17(Podcast13527_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.playTrack(this.episode.streamMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13527");
    }
}
