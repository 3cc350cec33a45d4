/*
 * Click handler that starts playback in the episode's current playMode and then logs a Play
 * analytics event labelled with the podcast name.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodePlayButtonListener implements View.OnClickListener {
    final Podcast13525_Episode episode;

    private EpisodePlayButtonListener(Podcast13525_Episode podcast13525_Episode) {
        this.episode = podcast13525_Episode;
    }

    /**
     * The byte parameter is ignored; it only sets this constructor apart from the private one it
     * delegates to.
     */
    EpisodePlayButtonListener(Podcast13525_Episode podcast13525_Episode, byte b) {
        this(podcast13525_Episode);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.episode.playWithMode(this.episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13525");
    }
}
