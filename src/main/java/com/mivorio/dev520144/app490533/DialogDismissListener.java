/*
 * Dialog button handler that clears the showingTrackInfo flag whichever button was pressed, just
 * as cancelling the dialog does.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Podcast13531 podcast;

    DialogDismissListener(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
