/*
 * Receives broadcasts from the audio cache service and turns them into status text, menu,
 * progress-bar and playback changes on the episode activity passed to the constructor. Each
 * per-track branch first compares the broadcast URI with activity.getCurrentFileUrl(), so events
 * for tracks other than the one on screen are ignored. A finished download either shows DOWNLOADED
 * or, when the AUTOPLAY extra is true, starts AudioService through activity.startAndBind. In both
 * cases the new status is written back to the cache service together with the current play
 * position, when the activity has both services and a playlist.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13540_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast13540_Episode activity;

	public Podcast13540_Episode$AudioCacheServiceReceiver(Podcast13540_Episode in_activity)
	{
		activity = in_activity;
	}
	
	@Override
	public void onReceive(Context context,
			Intent intent) {
		String action = intent.getAction();
		// Only the load of the cache file that the activity saves in onStop
		// ("Podcast13540_cache.dat") refreshes the menu. A load of any other file leaves the
		// screen as it is.
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			// The audio cache service has loaded.
			String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			if (filename != null && filename.equals("Podcast13540_cache.dat")) {
				// Refresh the menu items.
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// The length check matters because getCurrentFileUrl() returns "" when the activity
			// has no playlist. Without it, an empty URI extra would match that empty string.
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// Active track download has started.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFileUrl())) {
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(action)) {
			// Both actions mean the file is now local, so they share one branch. ALREADY_IN_CACHE
			// follows the same autoplay path as a fresh download.
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// Active track download has finished.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFileUrl())) {
				// The progress bar view is looked up once and kept in the activity field. The
				// FileDownloaderReceiver reuses that same field.
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateMenuItems();
				// Was this a download-and-play request?
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY",
						false);
				// The flag comes from the download request. onContextItemSelected sends true for
				// "download and play" and false for a plain download when it has to use an intent.
				if (autoplay) {
					// Yes. Play it.
					Intent audioStartIntent = new Intent(
							"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
							activity.getApplicationContext(), AudioService.class);
					activity.setStatusText(CacheStatus.PLAYING);
					
					// The position is read from the bound audio service. -1 stands for "no audio
					// service", and then the status is stored without a position. For example,
					// with the service at 42000 ms, setStatusAt(uri, 42000, PLAYING) is called.
					if (activity.cacheService != null
							&& activity.playlist != null) {
						// Remember where we are.
						int seekProgress = activity.audioService != null ? activity.audioService
								.getPosition() : -1;
						if (seekProgress != -1) {
							activity.cacheService.setStatusAt(fromUri, seekProgress,
									CacheStatus.PLAYING);
						} else {
							activity.cacheService.setStatus(fromUri,
									CacheStatus.PLAYING);
						}
					}
					
					// Player type 2 is the value the activity's AudioServiceReceiver requires
					// before it reacts to STATE_CHANGED broadcasts. Without it, this screen would
					// ignore the playback it just started.
					audioStartIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
							activity.currentTrack);
					audioStartIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					// startAndBind starts the service and binds to it only if it is not bound yet.
					// If it is already bound, it just refreshes the seek bar.
					activity.startAndBind(audioStartIntent);
				} else {
					// This mirrors the autoplay branch but records DOWNLOADED instead of PLAYING.
					activity.setStatusText(CacheStatus.DOWNLOADED);
					if (activity.cacheService != null
							&& activity.playlist != null) {
						// Remember where we are.
						int seekProgress = activity.audioService != null ? activity.audioService
								.getPosition() : -1;
						if (seekProgress != -1) {
							activity.cacheService.setStatusAt(fromUri, seekProgress,
									CacheStatus.DOWNLOADED);
						} else {
							activity.cacheService.setStatus(fromUri,
									CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// A downloaded file has been deleted.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFileUrl())) {
				// The "deleted" text shows first. A ClearStatusRunnable2 built from this receiver
				// is then posted on the activity's handler to run 4500 ms later.
				activity.setStatus(context.getString(R.string.status_deleted));
				if (activity.handler != null) {
        			activity.handler.postDelayed(new ClearStatusRunnable2(this), 4500);
				}
				// Pop up a toast message that the delete has succeeded.
				Toast.makeText(activity,
						context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// Track download was cancelled.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFileUrl())) {
				activity.setStatusText(CacheStatus.CANCELLED);
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFileUrl())) {
				// The audio cache service has encountered an error.
				String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				// A non-empty message from the service is shown inside the error_message format
				// string. An empty or missing one falls back to the ERROR status label.
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.setStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					activity.setStatusText(CacheStatus.ERROR);
				}
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE"
				.equals(action)) {
			// This action carries the URI in the FILE extra, not FROM_URI like the other cache
			// actions.
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			// Active track download status has changed.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFileUrl())) {
				String statusString = intent
						.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
				if (statusString != null) {
					// The STATUS extra holds the name of a CacheStatus value, which valueOf turns
					// back into that value. A missing extra skips the update entirely.
					CacheStatus status = CacheStatus.valueOf(statusString);
					activity.setStatusText(status);
					activity.updateMenuItems();
				}
			}
		}
	}
	
}
