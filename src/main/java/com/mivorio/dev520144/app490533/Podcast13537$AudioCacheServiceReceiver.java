/*
 * Reacts to the audio cache service's broadcasts for the podcast list screen it holds. Status
 * changes and a newly loaded cache file redraw the list. A finished or already cached download
 * marked for autoplay hands the screen's playlist to the audio player and starts that track. A
 * deleted file from the playlist and any error message appear as long toasts. It reads and writes
 * the screen's package-visible fields directly, and the screen registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13537$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen whose list adapter, playlist and player fields each broadcast reads or changes; set
	 * once by the constructor.
	 */
	final Podcast13537 activity;
	
	public Podcast13537$AudioCacheServiceReceiver(Podcast13537 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast13537.isManualControl();

		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// Autoplay needs the downloaded URI to be in this screen's playlist; with no
				// playlist the index stays -1 and nothing is played.
				int index = activity.playlist != null ? activity.playlist.indexOfUri(fromUri) : -1;
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
					if (activity.audioService != null) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
						activity.audioService.setActive(Podcast13537.isManualControl());
					}
					// The play request carries the playlist index, so a URI found at position 3 is
					// sent as TRACK_INDEX 3. The bind that follows does nothing when the screen is
					// already bound or a bind is pending.
					Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, activity, AudioService.class);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					activity.startService(playIntent);
					
					activity.bindPlayerService();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1) {
				Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String resultFileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			// Only a loaded file with exactly this name restarts the cache data load and redraws
			// the list; any other file name is ignored.
			if (resultFileName != null && resultFileName.equals("Podcast13537_cache.dat")) {
				Podcast13537.startCacheLoad(activity);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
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
