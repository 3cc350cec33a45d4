/*
 * Click handler that pauses the episode's playback.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodeControlClickListener implements View.OnClickListener {
    final Podcast13530_Episode episode;

    private EpisodeControlClickListener(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    /**
     * Package-visible constructor that delegates to the private one.
     */
    EpisodeControlClickListener(Podcast13530_Episode podcast13530_Episode, byte b) {
        this(podcast13530_Episode);
    }

    @Override
    public final void onClick(View v) {
        this.episode.pause();
    }
}
