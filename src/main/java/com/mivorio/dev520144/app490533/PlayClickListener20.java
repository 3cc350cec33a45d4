package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Plays the shown track in the screen's play mode and logs a play action.
 */
final class PlayClickListener20 implements View.OnClickListener {
    final Podcast13526_Episode episode;

    /**
     * The byte parameter is unused, as in the other screens' click listeners.
     */
    PlayClickListener20(Podcast13526_Episode episode, byte b) {
        this.episode = episode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // This screen passes its playerType as the mode, read at each click; tracking follows the
        // play call.
        this.episode.playTrack(this.episode.playerType);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13526");
    }
}
