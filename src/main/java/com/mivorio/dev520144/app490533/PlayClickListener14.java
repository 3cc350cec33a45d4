/*
 * Click handler that starts episode playback with the activity's default play type and records an
 * analytics event.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class PlayClickListener14 implements View.OnClickListener {
    final Podcast13530_Episode episode;

    private PlayClickListener14(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    /**
     * Package-visible constructor that delegates to the private one.
     */
    PlayClickListener14(Podcast13530_Episode podcast13530_Episode, byte b) {
        this(podcast13530_Episode);
    }

    @Override
    public final void onClick(View v) {
        // Playback is started before the event is recorded.
        this.episode.play(this.episode.m_nDefaultPlayType);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13530");
    }
}
