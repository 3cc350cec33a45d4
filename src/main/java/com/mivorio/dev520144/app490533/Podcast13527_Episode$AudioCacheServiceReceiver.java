/*
 * Keeps the episode screen in step with broadcasts from the audio cache service. Each action
 * updates that screen's status line, download progress bar and options-menu items. Apart from the
 * cache-file load, every branch acts only when the intent's URI extra equals the episode's current
 * URL, so events about other tracks change nothing. A finished or already-cached download hides
 * the progress bar and then either records PLAYING and starts the audio service on the current
 * track (autoplay) or records DOWNLOADED. The receiver reads and writes the episode's
 * package-visible fields directly, so it only makes sense while that activity has it registered.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13527_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views, cache reference, service reference and track index every branch reads
     * and writes.
     */
    final Podcast13527_Episode episode;

    public Podcast13527_Episode$AudioCacheServiceReceiver(Podcast13527_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The load event is matched by cache file name rather than by track URI. Only the file
        // this screen saves in onStop triggers a menu refresh.
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            if (filename != null && filename.equals("Podcast13527_cache.dat")) {
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // A null or empty URI is dropped before the comparison, so a screen with no loaded
            // track, whose current URL is empty, never matches.
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            boolean autoplay;

            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    // The progress bar is found lazily and kept on the activity so later
                    // broadcasts reuse it. The null check below tolerates a layout without it.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateMenuVisibility();

                    // A missing AUTOPLAY extra counts as false, which takes the DOWNLOADED branch
                    // further down.
                    autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // The play intent is built before the status changes, but it is only sent
                        // at the end, after the track index and player type are attached.
                        Intent startServiceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                        episode.showStatus(CacheStatus.PLAYING);
                        // The status is recorded in the cache only while both a cache and a
                        // playlist are present; the status line above is shown either way.
                        if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
                            // With a bound audio service the PLAYING status is stored at the
                            // service's current playback position. With none the offset is -1, and
                            // the position-less setStatus is used instead.
                            int offset = episode.audioService != null ? episode.audioService.getPosition() : -1;
                            if (offset != -1) {
                                episode.audioCache.setStatusAt(fromUri, offset, CacheStatus.PLAYING);
                            } else {
                                episode.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
                            }
                        }

                        // The track index and player type 2 tell the audio service which entry to
                        // play. The audio-service receiver only applies state changes that carry
                        // this same player type.
                        startServiceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.currentTrack);
                        startServiceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                        // startPlayback starts the service and also binds to it if the activity is
                        // not bound yet.
                        episode.startPlayback(startServiceIntent);
                    } else {
                        episode.showStatus(CacheStatus.DOWNLOADED);
                        if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
                            // Same offset choice as the autoplay branch, this time recording
                            // DOWNLOADED.
                            int offset = episode.audioService != null ? episode.audioService.getPosition() : -1;
                            if (offset != -1) {
                                episode.audioCache.setStatusAt(fromUri, offset, CacheStatus.DOWNLOADED);
                            } else {
                                episode.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    // The deleted notice is replaced by a task posted 4500 ms later on the
                    // activity's handler. The toast below is shown whether or not the handler
                    // exists.
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    if (episode.progressHandler != null) {
                        episode.progressHandler.postDelayed(new ClearStatusTask4(this), 4500);
                    }
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    episode.showStatus(CacheStatus.CANCELLED);
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    String error = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown through the error_message format. A null
                    // or empty one falls back to the generic ERROR label.
                    if (error != null && error.length() > 0) {
                        episode.setStatusText(context.getString(R.string.error_message, error));
                    } else {
                        episode.showStatus(CacheStatus.ERROR);
                    }
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the track under the FILE extra, not FROM_URI like the other
            // actions, but compares it the same way.
            String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            if (file != null && file.length() > 0) {
                if (file.equals(episode.getCurrentUrl())) {
                    String statusName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
                    if (statusName != null) {
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // CacheStatus constant, and nothing here catches it.
                        CacheStatus status = CacheStatus.valueOf(statusName);
                        episode.showStatus(status);
                        episode.updateMenuVisibility();
                    }
                }
            }
        }
    }
}
