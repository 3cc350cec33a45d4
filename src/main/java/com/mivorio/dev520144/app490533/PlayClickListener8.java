package com.mivorio.dev520144.app490533;

import android.view.View;

/** The play button of the episode screen of podcast 13535: plays the episode in the preferred mode. */
final class PlayClickListener8 implements View.OnClickListener {
    final Podcast13535_Episode episode;

    private PlayClickListener8(Podcast13535_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte is never read; it only selects this constructor, which delegates to the private
     * one.
     */
    PlayClickListener8(Podcast13535_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public void onClick(View view) {
        episode.playTrack(episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13535");
    }
}
