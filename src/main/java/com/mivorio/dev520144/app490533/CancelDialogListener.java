/*
 * Cancel handler that clears the activity's showingTrackInfo flag when the dialog it is attached
 * to is dismissed by cancelling.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final Podcast13523 activity;

    CancelDialogListener(Podcast13523 podcast13523) {
        this.activity = podcast13523;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
