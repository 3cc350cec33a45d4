/*
 * Click listener that starts playback in the episode screen's current playbackMode and logs a Play
 * analytics event.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class PlayClickListener6 implements View.OnClickListener
{
    final Podcast13513_Episode episode;

    private PlayClickListener6(final Podcast13513_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    PlayClickListener6(final Podcast13513_Episode episode, final byte marker) {
        this(episode);
    }

    public final void onClick(final View view) {
        this.episode.startPlayback(this.episode.playbackMode);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13513");
    }
}
