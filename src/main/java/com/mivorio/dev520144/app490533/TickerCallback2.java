package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the episode screen's time label between visible and invisible, so ticking it blinks the label. */
final class TickerCallback2 implements Runnable {
    final Podcast13521_Episode episode;

    TickerCallback2(Podcast13521_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            // The state is episode.seeking, not the view: while it is false the tick hides the
            // label, and it flips only if the label exists.
            episode.currentTimeText.setVisibility(episode.seeking ? View.VISIBLE : View.INVISIBLE);
            episode.seeking = !episode.seeking;
        }
    }
}
