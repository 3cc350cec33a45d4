/*
 * Click listener for the episode screen's play button. It starts playback in the activity's
 * current playMode and records an analytics event.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class PlayClickListener13 implements View.OnClickListener {
    final Podcast13528_Episode episode;

    private PlayClickListener13(Podcast13528_Episode activity) {
        this.episode = activity;
    }

    /**
     * The byte argument is unused. It only gives this constructor a separate signature, and the
     * constructor delegates to the private one.
     */
    PlayClickListener13(Podcast13528_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlaying(this.episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13528");
    }
}
