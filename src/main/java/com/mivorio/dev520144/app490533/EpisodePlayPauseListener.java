/*
 * Click handler for the episode pause control that delegates to the episode's pausePlayback.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodePlayPauseListener implements View.OnClickListener {
    final Podcast13523_Episode episode;

    private EpisodePlayPauseListener(Podcast13523_Episode podcast13523_Episode) {
        this.episode = podcast13523_Episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    EpisodePlayPauseListener(Podcast13523_Episode podcast13523_Episode, byte b) {
        this(podcast13523_Episode);
    }

    public final void onClick(View v) {
        this.episode.pausePlayback();
    }
}
