/*
 * Turns audio-cache broadcasts into updates on the list screen it was built with. Status changes
 * and a loaded cache file redraw the list. A finished or already-cached download whose URI is in
 * the current playlist starts playback at that track, but only when the broadcast asked for
 * autoplay. Deleting a playlist URI and a cache error each show a long toast, and cancellations
 * change nothing. The receiver reads the activity's playlist and audioService fields directly, so
 * both are null-checked before use.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13539$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	final Podcast13539 activity;
	
	public Podcast13539$AudioCacheServiceReceiver(Podcast13539 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The cast assumes the adapter is a BaseAdapter; it is null until the activity sets
			// one, and then the redraw is skipped.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				int index = -1;
				if (activity.playlist != null) {
					// indexOfUri gives -1 for a URI outside the playlist, and -1 also stands when
					// there is no playlist, so downloads for other lists are ignored.
					index = activity.playlist.indexOfUri(url);
				}
				if (index != -1) {
					if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY",
							false)) {
						// The service gets this playlist before the play intent, so TRACK_INDEX
						// refers to this list; if the service is not bound yet, the intent is
						// still sent and startAudioService binds it.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refresh();
							activity.audioService.setActive(true);
						}
						Intent playIntent = new Intent(
							"com.mivorio.dev520144.app490533.audio.action.PLAY", null, activity,
							AudioService.class);
						playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
								index);
						playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
								2);
						activity.startService(playIntent);
						activity.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (activity.playlist != null && activity.playlist.indexOfUri(url) != -1) {
					Toast.makeText(activity, R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			// Only this screen's cache file triggers a reload; LOADED broadcasts for other file
			// names are ignored.
			if (fileName != null && fileName.equals("Podcast13539_cache.dat")) {
				activity.loadCache();
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			String msg = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
			if (msg != null && msg.length() > 0) {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
