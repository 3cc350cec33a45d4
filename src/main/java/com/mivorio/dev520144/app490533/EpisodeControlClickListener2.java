/*
 * Click listener that pauses playback on the Podcast13531_Episode screen through its pausePlayback
 * method.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodeControlClickListener2 implements View.OnClickListener {
    private EpisodeControlClickListener2(final Podcast13531_Episode episode2) {
        episode = episode2;
    }

    /**
     * Package-visible constructor that only delegates to the private one.
     */
    EpisodeControlClickListener2(final Podcast13531_Episode episode2, final byte b) {
        this(episode2);
    }

    @Override
    public void onClick(final View v) {
        episode.pausePlayback();
    }

    final Podcast13531_Episode episode;
}
