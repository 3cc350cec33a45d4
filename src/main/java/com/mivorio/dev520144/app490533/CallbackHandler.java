package com.mivorio.dev520144.app490533;

/**
 * Each run flips the list screen's time label between visible and invisible, so ticking it makes
 * the label blink.
 */
final class CallbackHandler implements Runnable {
    final Podcast13518 podcast;

    CallbackHandler(Podcast13518 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE; loadingPlaylist serves as the blink
            // phase, flipped on every run.
            podcast.timeCurrentView.setVisibility(podcast.loadingPlaylist ? 0 : 4);
            podcast.loadingPlaylist = !podcast.loadingPlaylist;
        }
    }
}
