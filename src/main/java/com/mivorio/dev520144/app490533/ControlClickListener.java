/*
 * Click listener that pauses playback on the episode screen.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class ControlClickListener implements View.OnClickListener
{
    final Podcast13513_Episode episode;

    private ControlClickListener(final Podcast13513_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    ControlClickListener(final Podcast13513_Episode episode, final byte marker) {
        this(episode);
    }

    public final void onClick(final View view) {
        this.episode.pausePlayback();
    }
}
