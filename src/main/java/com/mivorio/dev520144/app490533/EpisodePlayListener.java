/*
 * Click handler for the episode play button that starts playback in the episode's current play
 * mode and records an analytics event.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodePlayListener implements View.OnClickListener {
    final Podcast13523_Episode episode;

    private EpisodePlayListener(Podcast13523_Episode podcast13523_Episode) {
        this.episode = podcast13523_Episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    EpisodePlayListener(Podcast13523_Episode podcast13523_Episode, byte b) {
        this(podcast13523_Episode);
    }

    public final void onClick(View v) {
        this.episode.playWithMode(this.episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13523");
    }
}
