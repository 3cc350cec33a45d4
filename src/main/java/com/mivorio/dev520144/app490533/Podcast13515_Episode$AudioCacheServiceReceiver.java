/*
 * Reacts to audio-cache broadcasts for the episode screen it was built with, keeping that screen's
 * status text, download progress bar and download menu items in step with the cache. onReceive
 * picks a branch by intent action. Apart from LOADED, which matches a fixed cache file name, each
 * branch acts only when the broadcast's file extra equals the episode's current file. It then
 * calls back into the episode's package-visible fields and methods, chiefly showStatus,
 * setStatusText and updateDownloadItems. When a finished download carries the autoplay extra, it
 * also marks the file as playing in the cache service and starts the audio service on the
 * displayed track.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13515_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Episode screen whose fields, views and bound services every branch reads and writes; set
     * once in the constructor.
     */
    final Podcast13515_Episode episode;

    public Podcast13515_Episode$AudioCacheServiceReceiver(Podcast13515_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED compares against the same cache file name the episode hands to saveCache in
        // onStop, so only loads of this podcast's cache refresh the menu items.
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            if (filename != null && filename.equals("Podcast13515_cache.dat")) {
                this.episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // Null and empty names are rejected before the comparison, so a broadcast without the
            // extra never matches, and neither does an episode whose getCurrentFile returns an
            // empty string for lack of a track.
            if (fromFile != null && fromFile.length() > 0 && fromFile.equals(this.episode.getCurrentFile())) {
                this.episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0 && fromFile.equals(this.episode.getCurrentFile())) {
                // The progress bar is looked up lazily and stored in the episode's shared field,
                // so whichever receiver reaches it first fills it in for the others.
                if (this.episode.downloadProgress == null) {
                    Podcast13515_Episode podcast13515_Episode = this.episode;
                    podcast13515_Episode.downloadProgress = (ProgressBar) podcast13515_Episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateDownloadItems();
                // AUTOPLAY defaults to false, so a download requested without that extra only ends
                // in the DOWNLOADED status below.
                if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                    // Start playback
                    Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                    // The playing label is shown before the PLAY intent is sent, so it appears
                    // while the service is still starting.
                    this.episode.showStatus(CacheStatus.PLAYING);
                    if (this.episode.audioCacheService != null && this.episode.playlist != null) {
                        int position;
                        // A position of -1, used when the audio service is unbound, selects the
                        // plain setStatus call; any other value, including 0, goes through
                        // setStatusAt with that position.
                        if (this.episode.audioService != null) {
                            position = this.episode.audioService.getPosition();
                        } else {
                            position = -1;
                        }
                        if (position != -1) {
                            // Set new status at position
                            this.episode.audioCacheService.setStatusAt(fromFile, position, CacheStatus.PLAYING);
                        } else {
                            // Set new status
                            this.episode.audioCacheService.setStatus(fromFile, CacheStatus.PLAYING);
                        }
                    }

                    // Start playback
                    serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.episode.currentTrack);
                    // The track index is the episode's currentTrack at the time of the broadcast,
                    // not a value carried by the intent.
                    serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    // startAudioService both starts the service and, if not yet bound, binds to
                    // it; when already bound it only refreshes the seek bar.
                    this.episode.startAudioService(serviceIntent);
                } else {
                    this.episode.showStatus(CacheStatus.DOWNLOADED);
                    if (this.episode.audioCacheService != null && this.episode.playlist != null) {
                        int position;
                        if (this.episode.audioService != null) {
                            position = this.episode.audioService.getPosition();
                        } else {
                            position = -1;
                        }
                        if (position != -1) {
                            // Set new status at position
                            this.episode.audioCacheService.setStatusAt(fromFile, position, CacheStatus.DOWNLOADED);
                        } else {
                            // Set new status
                            this.episode.audioCacheService.setStatus(fromFile, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0 && fromFile.equals(this.episode.getCurrentFile())) {
                // The deleted text is temporary: 4500 ms later updateStatus replaces it with the
                // cache's stored status for whatever file is current then, which can differ if the
                // user has switched track meanwhile.
                this.episode.setStatusText(context.getString(R.string.status_deleted));
                if (this.episode.handler != null) {
                    this.episode.handler.postDelayed(new Runnable() {
                        public void run() {
                            episode.updateStatus(episode.getCurrentFile());
                        }
                    }, 4500);
                }
                // The toast takes the episode activity as its context rather than the receiver's
                // context argument.
                Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0 && fromFile.equals(this.episode.getCurrentFile())) {
                this.episode.showStatus(CacheStatus.CANCELLED);
                this.episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0 && fromFile.equals(this.episode.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // A non-empty error message is shown through the error_message format string;
                // without one the generic ERROR label is used.
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    this.episode.showStatus(CacheStatus.ERROR);
                }
                this.episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names its file in the FILE extra, unlike the other cache broadcasts,
            // which use FROM_URI.
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            if (filename != null && filename.length() > 0 && filename.equals(this.episode.getCurrentFile())) {
                String statusString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
                if (statusString != null) {
                    // The STATUS extra must be the exact name of a CacheStatus constant, because
                    // Enum.valueOf throws IllegalArgumentException for any other string.
                    CacheStatus status = CacheStatus.valueOf(statusString);
                    this.episode.showStatus(status);
                    this.episode.updateDownloadItems();
                }
            }
        }
    }

}
