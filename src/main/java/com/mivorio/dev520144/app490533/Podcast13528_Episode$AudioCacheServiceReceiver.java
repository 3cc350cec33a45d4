/*
 * Turns cache-service broadcasts into updates on the episode screen it was built with. Each branch
 * reads the intent action, then compares the intent's source URI (a file name for LOADED, the FILE
 * extra for STATUS_CHANGE) with the episode's getCurrentUri, and drops events for other tracks. A
 * matching event sets the status label or message, may hide the download bar, and refreshes the
 * options menu through updateMenuItems. A finished download with autoplay starts playback through
 * startAndBindService. The receiver reads and writes the episode's package-visible fields
 * directly, so it depends on the episode keeping them in line with its service bindings.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13528_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and views every branch updates; set once in the constructor.
     */
    final Podcast13528_Episode episode;

    public Podcast13528_Episode$AudioCacheServiceReceiver(Podcast13528_Episode s) {
        episode = s;
    }

    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // LOADED carries a file name rather than a URI, and only "Podcast13528_cache.dat" triggers
        // a menu refresh; that is the name onStop saves the cache under.
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
        	final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
        	if (filename != null && filename.equals("Podcast13528_cache.dat")) {
        		episode.updateMenuItems();
        	}
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        	final String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // A missing or empty URI is dropped before the comparison, because getCurrentUri
            // returns "" when no track is shown and an empty extra would otherwise match it.
            if (from != null && from.length() > 0) {
                final String currentFile = episode.getCurrentUri();
                if (from.equals(currentFile)) {
                	episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
        		"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        	final String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                final String currentFile = episode.getCurrentUri();
                if (from.equals(currentFile)) {
                	// The progress bar is looked up on first use and stored on the episode, so
                	// later broadcasts and the downloader receiver reuse it; if the layout has no
                	// such view, hiding is skipped.
                	if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                	}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}

        			episode.updateMenuItems();

					// AUTOPLAY defaults to false, so a broadcast without the extra only records
					// the item as DOWNLOADED.
					if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
				        Intent play = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY",
												null,
												episode.getApplicationContext(),
												AudioService.class);
						episode.setStatusLabel(CacheStatus.PLAYING);
						if (from != null && episode.audioCache != null && episode.playlist != null) {
							// The value stays -1 when no audio service is bound or getPosition
							// returns -1, and then the status is stored with setStatus instead of
							// setStatusAt.
							int currentPosition = -1;
							if (episode.audioService != null) {
								currentPosition = episode.audioService.getPosition();
							}
							if (currentPosition != -1) {
					 			episode.audioCache.setStatusAt(from, currentPosition, CacheStatus.PLAYING);
							} else {
					 			episode.audioCache.setStatus(from, CacheStatus.PLAYING);
							}
						}
				        // The play intent carries the shown track index and player type 2, the
				        // same type this screen sends and that its audio-state receiver accepts.
				        play.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.currentTrackIndex);
						play.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
						// Starts the audio service and binds it if it is not bound yet, or
						// refreshes the seek bar if it already is.
						episode.startAndBindService(play);
					} else {
						episode.setStatusLabel(CacheStatus.DOWNLOADED);
						if (from != null && episode.audioCache != null && episode.playlist != null) {
							int currentPosition = -1;
							if (episode.audioService != null) {
								currentPosition = episode.audioService.getPosition();
							}
							if (currentPosition != -1) {
					 			episode.audioCache.setStatusAt(from, currentPosition, CacheStatus.DOWNLOADED);
							} else {
					 			episode.audioCache.setStatus(from, CacheStatus.DOWNLOADED);
							}
						}
					}
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
        	final String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                final String currentFile = episode.getCurrentUri();
                if (from.equals(currentFile)) {
                    // The deleted message appears at once, and a CacheStateUpdateRunnable2 built
                    // with this receiver is posted on the episode's handler to run 4500 ms later;
                    // if handler is null, only the message and the toast appear.
                    episode.setStatusMessage(context.getString(R.string.status_deleted));
                    if (episode.handler != null) {
                    	episode.handler.postDelayed(new CacheStateUpdateRunnable2(this), 4500L);
                    }
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
        	final String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                final String currentFile = episode.getCurrentUri();
                if (from.equals(currentFile)) {
                    episode.setStatusLabel(CacheStatus.CANCELLED);
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
        	final String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                final String currentFile = episode.getCurrentUri();
                if (from.equals(currentFile)) {
                	final String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                	// A non-empty error text is shown through the error_message format string; a
                	// missing or empty one falls back to the generic ERROR label.
                	if (errorMessage != null && errorMessage.length() > 0) {
                    	episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                	} else {
                    	episode.setStatusLabel(CacheStatus.ERROR);
                	}
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        	final String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            if (file != null && file.length() > 0) {
                final String currentFile = episode.getCurrentUri();
                if (file.equals(currentFile)) {
                	final String statusString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
					if (statusString != null) {
						// valueOf throws IllegalArgumentException unless STATUS names a
						// CacheStatus constant exactly, so senders must use the enum names.
						final CacheStatus status = CacheStatus.valueOf(statusString);
						episode.setStatusLabel(status);
	        			episode.updateMenuItems();
					}
                }
            }
		}
	}
}
