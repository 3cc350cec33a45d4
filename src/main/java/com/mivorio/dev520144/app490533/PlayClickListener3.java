/*
 * Click handler that starts episode playback in the episode's current playMode and records a Play
 * analytics event labelled Podcast13538.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class PlayClickListener3 implements View.OnClickListener {
    final Podcast13538_Episode episode;

    PlayClickListener3(Podcast13538_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View v) {
        episode.startPlayback(episode.playMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13538");
    }
}
