/*
 * Turns the audio cache service's broadcasts into updates on the owning Podcast13523 activity.
 * onReceive dispatches on the action name. A status change redraws the list. A finished or already
 * cached download can start that track when the intent asks for autoplay. A deletion shows a toast
 * for tracks in the current playlist. A load of the cache file starts a CacheUpdateTask, and an
 * error shows its message. The activity registers this receiver in onStart and unregisters it in
 * onStop, and every branch reads or writes the activity's fields directly.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13523$AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Activity whose playlist, services and list adapter the branches read and update; set
		 * once by the constructor.
		 */
		final Podcast13523 activity;

		public Podcast13523$AudioCacheServiceReceiver(Podcast13523 activity) {
				this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
						BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
						if (adapter != null)
								adapter.notifyDataSetChanged();
				} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				           "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

						String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
						if (fromUri != null && fromUri.length() > 0) {
								// -1 means not found, and it stays -1 when the activity has no
								// playlist, so a URI outside the current list never starts
								// playback.
								int position = -1;
								if (activity.playlist != null) {
										position = activity.playlist.indexOfUri(fromUri);
								}
								if (position != -1) {
										if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
												if (activity.audioService != null) {
														// The service is pointed at the activity's playlist
														// before the PLAY intent, so TRACK_INDEX refers to
														// that list; a URI found at index 3 plays as track
														// 3.
														activity.audioService.setPlaylist(activity.playlist);
														activity.audioService.refresh();
														activity.audioService.setActive(true);
												}
												Intent play = new Intent(
														"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
														activity, AudioService.class);
												play.putExtra(
														"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", position);
												play.putExtra(
														"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
														2);
												activity.startService(play);
												// Binds the activity to the player service, unless a
												// bind is already pending or done.
												activity.startPlayerService();
										}
								}
						}
				} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
						String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
						if (fromUri != null && fromUri.length() > 0) {
								if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1)
										Toast.makeText(activity,
										               R.string.downloaded_file_deleted,
										               Toast.LENGTH_LONG).show();
						}
				} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
						String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
						// Only the cache file with exactly this name triggers the update; LOADED
						// broadcasts for other files are ignored.
						if (fileName != null && fileName.equals("Podcast13523_cache.dat")) {
								// Each call stores a new task in the field, and onStop cancels
								// whichever task is stored there.
								activity.cacheUpdateTask = new CacheUpdateTask(activity);
								if (activity.cacheUpdateTask != null) {
										Void[] params = {};
										activity.cacheUpdateTask.execute(params);
								}

								BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
								if (adapter != null)
										adapter.notifyDataSetChanged();
						}
				} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
				} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
						String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
						if (message != null && message.length() > 0) {
								Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
						}
				}
		}
}
