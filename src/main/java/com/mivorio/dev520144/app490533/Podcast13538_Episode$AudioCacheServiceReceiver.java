/*
 * Relays audio cache service broadcasts to the episode screen it was built with. Each action is
 * matched by its full string. Every branch except LOADED first requires the URI extra to equal the
 * episode's current file, so events for other tracks are dropped. When a download finishes or the
 * file is already cached, it hides the download bar, refreshes the download menu items, and then
 * either starts playback through the audio service (when the autoplay extra is set) or marks the
 * file downloaded. The other branches set the status text and refresh the menu items.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13538_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, cache and service fields this receiver reads and writes. The activity
	 * registers it with registerReceiver and no handler, so onReceive runs on the main thread and
	 * may touch views directly.
	 */
	final Podcast13538_Episode episode;

	public Podcast13538_Episode$AudioCacheServiceReceiver(Podcast13538_Episode episode) {
		this.episode = episode;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED carries a file name instead of a URI. Only the episode's own cache file name, the
		// one onStop saves under, triggers a menu refresh.
		if("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName;
			fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			if(fileName != null && fileName.equals("Podcast13538_cache.dat")) {
				this.episode.updateDownloadMenuItems();
			}
		} else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fileUri2 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// getCurrentFile returns "" when there is no playlist or item, and the length check
			// keeps an empty extra from matching that case.
			if(fileUri2 != null && fileUri2.length() > 0 && fileUri2.equals(this.episode.getCurrentFile())) {
				this.episode.updateDownloadMenuItems();
			}
		} else {
			String fileUri;
			// The negated test sends DOWNLOADED and ALREADY_IN_CACHE to the final else. Every
			// other action is tested in turn inside this block.
			if(!"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				if("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
					fileUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
					if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile())) {
						this.episode.showStatus(context.getString(R.string.status_deleted));
						if(this.episode.handler != null) {
							// After 4500 ms a StateSyncRunnable built around this receiver runs on
							// the activity's handler. The deleted status stays visible until then.
							this.episode.handler.postDelayed(new StateSyncRunnable(this), 4500L);
						}

						Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				} else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
					fileUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
					if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile())) {
						this.episode.setStatusText(CacheStatus.CANCELLED);
						this.episode.updateDownloadMenuItems();
					}
				} else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
					fileUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
					if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile())) {
						String e = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
						if(e != null && e.length() > 0) {
							// A non-empty error message extra is formatted into the error_message
							// string. Without one, the generic ERROR status label is shown.
							this.episode.showStatus(context.getString(R.string.error_message, new Object[]{e}));
						} else {
							this.episode.setStatusText(CacheStatus.ERROR);
						}

						this.episode.updateDownloadMenuItems();
					}
				} else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
					fileUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
					if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile())) {
						String newStatus = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
						if(newStatus != null) {
							// valueOf needs the exact name of a CacheStatus constant. An unknown
							// name throws IllegalArgumentException, and nothing here catches it.
							CacheStatus status = CacheStatus.valueOf(newStatus);
							this.episode.setStatusText(status);
							this.episode.updateDownloadMenuItems();
						}
					}
				}
			} else {
				fileUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
				if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile())) {
					int currentPos;
					if(this.episode.downloadProgress == null) {
						// The bar is looked up once and kept on the activity for the other
						// receivers. 8 is View.GONE, which hides it now that the download is over.
						this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
					}

					if(this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setVisibility(8);
					}

					this.episode.updateDownloadMenuItems();
					// The autoplay flag defaults to false, so a broadcast without it only marks
					// the file downloaded.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					if(autoPlay) {
						Intent audioIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
						this.episode.setStatusText(CacheStatus.PLAYING);
						if(fileUri != null && this.episode.audioCache != null && this.episode.playlist != null) {
							// The position comes from the bound audio service, or is -1 when the
							// service is unbound. With a position the status is stored through
							// setStatusAt, otherwise through setStatus.
							currentPos = this.episode.audioService != null?this.episode.audioService.getPosition():-1;
							if(currentPos != -1) {
								this.episode.audioCache.setStatusAt(fileUri, currentPos, CacheStatus.PLAYING);
							} else {
								this.episode.audioCache.setStatus(fileUri, CacheStatus.PLAYING);
							}
						}

						audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.episode.currentTrack);
						// Player type 2 is the value this activity puts in every play intent, and
						// the audio service receiver accepts only that type.
						audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
						this.episode.startAudioService(audioIntent);
					} else {
						this.episode.setStatusText(CacheStatus.DOWNLOADED);
						if(fileUri != null && this.episode.audioCache != null && this.episode.playlist != null) {
							currentPos = this.episode.audioService != null?this.episode.audioService.getPosition():-1;
							if(currentPos != -1) {
								this.episode.audioCache.setStatusAt(fileUri, currentPos, CacheStatus.DOWNLOADED);
							} else {
								this.episode.audioCache.setStatus(fileUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		}

	}
}
