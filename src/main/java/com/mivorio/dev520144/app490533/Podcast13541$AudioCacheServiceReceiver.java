/*
 * Turns broadcasts from the audio cache service into updates on the owning list activity. Status
 * changes and a finished cache load redraw the list. A finished or already-cached download whose
 * URI is in the current playlist can start playback of that track. Deleting a playlist track shows
 * a notice, and cache errors show their message. It reads the activity's package-visible fields
 * (playlist, audioService) directly, and the activity registers it in onStart and unregisters it
 * in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13541$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose list, playlist and player reference every branch uses; set once by the
	 * constructor.
	 */
	final Podcast13541 activity;

	public Podcast13541$AudioCacheServiceReceiver(Podcast13541 context) {
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast13541.isAutoStartEnabled();
		String action = intent.getAction();

		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// An absent or empty URI ends handling. So does an index of -1, which comes from a URI
			// missing from the playlist or from having no playlist at all.
			if (uri != null && uri.length() > 0) {
				int index = -1;
				if (activity.playlist != null) {
					index = activity.playlist.indexOfUri(uri);
				}
				if (index != -1) {
					boolean autoplay = intent.getBooleanExtra(
							"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					// Only downloads requested with AUTOPLAY set start playback here; a plain
					// download just ends.
					if (autoplay) {
						// When a player is already bound, it gets the playlist first, so the
						// TRACK_INDEX sent below points into the same list.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refresh();
							activity.audioService.setActive(Podcast13541.isAutoStartEnabled());
						}
						Intent play = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY",
								null, activity, AudioService.class);
						play.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
						play.putExtra(
								"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
								2);
						activity.startService(play);
						// Binding after the start lets the activity pick up the player if it was
						// not bound yet; bindAudioService does nothing when a bind is done or
						// pending.
						activity.bindAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (activity.playlist != null) {
					if (activity.playlist.indexOfUri(uri) != -1) {
						Toast.makeText(activity,
								R.string.downloaded_file_deleted,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			// Only a load of this activity's own cache file restarts the track-info task and
			// redraws; loads of other files are ignored.
			if (filename != null && filename.equals("Podcast13541_cache.dat")) {
				activity.startTrackInfoTask();

				BaseAdapter listAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			String errorText = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
			// A null or empty message shows no toast.
			if (errorText != null && errorText.length() > 0) {
				Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
			}
		}
	}
}
