/*
 * Click handler that calls pausePlayback on the episode and, unlike the play button, logs no
 * analytics event.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final Podcast13538_Episode episode;

    ToggleClickListener(Podcast13538_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View view) {
        episode.pausePlayback();
    }
}
