/*
 * Click handler that clears the activity's showingTrackInfo flag when a dialog button is pressed.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class ClickDialogListener implements DialogInterface.OnClickListener {
    final Podcast13523 activity;

    ClickDialogListener(Podcast13523 podcast13523) {
        this.activity = podcast13523;
    }

    public final void onClick(DialogInterface dialog, int value) {
        this.activity.showingTrackInfo = false;
    }
}
