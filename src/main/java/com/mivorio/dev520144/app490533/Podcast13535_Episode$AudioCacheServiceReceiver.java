/*
 * Updates one episode screen in response to broadcasts from the audio cache service. It refreshes
 * the status text, the download progress bar and the menu items, and it can also start playback.
 * Every branch except LOADED acts only when the broadcast's URI (FROM_URI, or FILE for
 * STATUS_CHANGE) equals the screen's current file, so events about other tracks are dropped. When
 * a download finishes or the file is already cached and the autoplay flag is set, the receiver
 * records PLAYING in the cache and sends a PLAY intent through the screen's startAudioService.
 * Otherwise it records DOWNLOADED.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13535_Episode$AudioCacheServiceReceiver extends BroadcastReceiver{
    /**
     * The screen whose views and package-visible fields every branch reads and writes directly;
     * the receiver keeps no state of its own.
     */
    final Podcast13535_Episode episode;

    public Podcast13535_Episode$AudioCacheServiceReceiver (Podcast13535_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED is matched by cache file name rather than by URI, and the name must equal the one
        // the screen's onStop passes to saveCache.
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            if (filename != null && filename.equals("Podcast13535_cache.dat")) {
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // getCurrentFile returns an empty string when no track is shown, so the length check
            // stops an empty FROM_URI extra from matching that case.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                // The progress bar is looked up on first use and kept in the screen's field; the
                // transfer is over, so the bar is hidden.
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshMenuItems();
                // AUTOPLAY defaults to false, so a broadcast without it takes the else branch and
                // only marks the file DOWNLOADED.
                if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                    Intent audioIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
                            episode.getApplicationContext(), AudioService.class);
                    episode.setStatus(CacheStatus.PLAYING);
                    if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
                        // -1 stands for "no known position". It stays -1 when the audio service is
                        // not bound, and the status is then stored without a position.
                        int currentBuffer = -1;
                        if (episode.audioService != null)
                            currentBuffer = episode.audioService.getPosition();
                        // With a known position, setStatusAt stores the status together with that
                        // position; otherwise setStatus stores the status alone.
                        if (currentBuffer != -1) {
                            episode.audioCache.setStatusAt(fromUri, currentBuffer, CacheStatus.PLAYING);
                        } else {
                            episode.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
                        }
                    }

                    // PLAYER_TYPE 2 is the same value the audio service receiver requires before
                    // it applies state broadcasts to this screen, so the two must stay equal.
                    audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.currentTrackIndex);
                    audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    // startAudioService starts the service and binds to it if not yet bound; if
                    // already bound, it only refreshes the seek bar.
                    episode.startAudioService(audioIntent);
                } else {
                    episode.setStatus(CacheStatus.DOWNLOADED);
                    if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
                        int currentBuffer = -1;
                        if (episode.audioService != null)
                            currentBuffer = episode.audioService.getPosition();
                        if (currentBuffer != -1) {
                            episode.audioCache.setStatusAt(fromUri, currentBuffer, CacheStatus.DOWNLOADED);
                        } else {
                            episode.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                episode.showStatus(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // The runnable gets this receiver and runs 4500 ms later, while the toast
                    // below appears at once.
                    episode.handler.postDelayed(new DeletedStatusRunnable3(this), 4500L);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                episode.setStatus(CacheStatus.CANCELLED);
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    // A non-empty message is shown through the error_message format string;
                    // otherwise the generic ERROR label from setStatus is shown.
                    episode.showStatus(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.setStatus(CacheStatus.ERROR);
                }
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                String status = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
                if (status != null) {
                    // The STATUS extra carries a CacheStatus constant name, turned back into the
                    // constant with valueOf.
                    CacheStatus cs = CacheStatus.valueOf(status);
                    episode.setStatus(cs);
                    episode.refreshMenuItems();
                }
            }
        }
    }
}
