/*
 * Starts playback on the Podcast13533_Episode screen on click, using its stored mode, then logs a
 * play event.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodeResumeClickListener implements View.OnClickListener {

    final Podcast13533_Episode episode;

    private EpisodeResumeClickListener(Podcast13533_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards the episode to the private
     * constructor.
     */
    EpisodeResumeClickListener(Podcast13533_Episode episode, byte b) {
        this(episode);
    }

    public final void onClick(View v) {
        episode.playWithMode(
                episode.playMode);

        // The label names the Podcast13533 screen.
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13533");
    }
}
