/*
 * Handles the cache's DOWNLOADED, ALREADY_IN_CACHE, DELETED, ERROR and STATUS_CHANGE broadcasts,
 * acting only when the broadcast names the file the episode screen shows. Depending on the
 * broadcast, it hides the download bar, starts playback, or shows a status or an error text. It
 * then makes the screen rebuild its menu, so download, cancel and delete match the new state.
 * Broadcasts for other files or other actions return before that refresh.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Passes the download cache's broadcasts about the displayed file on to the episode screen.
 */
public class Podcast13514_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast13514_Episode episode;

    public Podcast13514_Episode$AudioCacheServiceReceiver(Podcast13514_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Most actions name their file in FROM_URI, while STATUS_CHANGE names it in FILE, so each
        // branch checks the matching extra.
        String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
        if (("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) && episode.isCurrentFile(fromUri)) {
            // The bar goes away whether the file was just downloaded or was already cached.
            hideProgress();
            if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                // Downloaded to be played: it plays from the cache where the seek bar was.
                episode.playWithMode(episode.playMode);
            } else {
                episode.showStatus(CacheStatus.DOWNLOADED);
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action) && episode.isCurrentFile(fromUri)) {
            episode.setStatusText(context.getString(R.string.status_deleted));
            Toast.makeText(episode, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action) && episode.isCurrentFile(fromUri)) {
            hideProgress();
            String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
            // A null or empty message falls back to the generic ERROR label; otherwise the message
            // is wrapped in the error_message string.
            if (errorMessage != null && errorMessage.length() > 0) {
                episode.setStatusText(context.getString(R.string.error_message, errorMessage));
            } else {
                episode.showStatus(CacheStatus.ERROR);
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action) && episode.isCurrentFile(file)) {
            // The STATUS extra carries a CacheStatus name, which is turned back into the enum
            // here.
            episode.showStatus(CacheStatus.valueOf(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS")));
        } else {
            // Unmatched broadcasts leave the menu alone.
            return;
        }
        // The menu is rebuilt so that download, cancel and delete follow the status just shown.
        episode.invalidateOptionsMenu();
    }

    /**
     * Looks the bar up once and stores it on the screen, where FileDownloaderReceiver uses the
     * same field.
     */
    private void hideProgress() {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        episode.downloadProgress.setVisibility(View.GONE);
    }
}
