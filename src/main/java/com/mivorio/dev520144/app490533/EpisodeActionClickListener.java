/*
 * Pauses playback on the Podcast13532_Episode screen when the view is clicked.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {

    final Podcast13532_Episode episode;

    private EpisodeActionClickListener(Podcast13532_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards the episode to the private
     * constructor.
     */
    EpisodeActionClickListener(Podcast13532_Episode episode, byte b) {
        this(episode);
    }

    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
