package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class ResultListener implements Runnable {
    final Podcast13536 podcast;

    ResultListener(Podcast13536 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setVisibility(podcast.playerReady ? View.VISIBLE : View.INVISIBLE);
            podcast.playerReady = !podcast.playerReady;
        }
    }
}
