/*
 * Click handler that pauses playback on the episode screen through pausePlayback.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodePlayClickListener2 implements View.OnClickListener {
    final Podcast13525_Episode episode;

    private EpisodePlayClickListener2(Podcast13525_Episode podcast13525_Episode) {
        this.episode = podcast13525_Episode;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    EpisodePlayClickListener2(Podcast13525_Episode podcast13525_Episode, byte b) {
        this(podcast13525_Episode);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
