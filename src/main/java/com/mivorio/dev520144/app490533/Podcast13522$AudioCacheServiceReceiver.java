/*
 * Handles broadcasts from the audio cache service for the Podcast13522 activity it was built with.
 * Status changes and a load of the activity's cache file redraw the list. A finished or
 * already-cached download whose AUTOPLAY extra is true starts that track in the audio service, and
 * deletions and errors raise a toast. The download and delete branches look the broadcast URI up
 * in the activity's current playlist, so a URI that is not in that playlist is ignored. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/** A receiver for cached file download messages. */
public class Podcast13522$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose list adapter, playlist and service fields the branches read and change; it is
	 * set once by the constructor.
	 */
	final Podcast13522 activity;
	
	public Podcast13522$AudioCacheServiceReceiver(Podcast13522 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast13522 activity = this.activity;
		String action = intent.getAction();
		// A status change only redraws the rows. getListAdapter stays null until populateList
		// first sets an adapter, hence the null check.
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			
			BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

			// If the file was just downloaded now or earlier,
			// then play it.
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// A missing or empty URI cannot be matched to a track, so the broadcast is dropped.
			if (uri != null && uri.length() > 0) {
				// The index stays -1 when there is no playlist yet, and -1 blocks playback below.
				int trackIndex = -1;
				if (activity.playlist != null) {
					trackIndex = activity.playlist.indexOfUri(uri);
				}
				// Playback starts only when the URI is in the current playlist and the broadcast's
				// AUTOPLAY extra is true. For example, a URI found at playlist index 3 produces a
				// PLAY intent with TRACK_INDEX 3.
				if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
					// Make sure the audio service is set up properly.  It should already be.
					if (activity.audioService != null) {
						// Handing over the activity's playlist first makes TRACK_INDEX below refer
						// to this playlist's items.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
						activity.audioService.setActive(true);
					}
					// Tell the audio service to play the specified track.
					Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
							activity, AudioService.class);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					activity.startService(playIntent);        					
					// Binding after the start lets the activity obtain the service object.
					// bindAudioService does nothing if a bind is already done or in flight.
					activity.bindAudioService();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			// Just tell the user and move on.
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				int trackIndex = -1;
				if (activity.playlist != null) {
					trackIndex = activity.playlist.indexOfUri(uri);
				}
				if (trackIndex != -1) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {

			// Only a LOADED broadcast for this activity's own CACHE_FILENAME does any work; loads
			// of other files are ignored.
			String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			if (filename != null
					&& filename.equals(Podcast13522.CACHE_FILENAME)) {
				// The new task replaces whatever task the field held, and onStop cancels the task
				// stored there.
				activity.metadataTask = new CacheStateTask3(activity);
				if (activity.metadataTask != null) {
					activity.metadataTask.execute();
				}
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Just move on.
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			// An error is shown only when it carries a non-empty message.
			String text = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
			if (text != null && text.length() > 0) {
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			}
		}
	}
}
