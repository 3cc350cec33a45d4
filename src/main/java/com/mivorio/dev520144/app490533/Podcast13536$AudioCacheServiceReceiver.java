/*
 * Reacts to broadcasts from the audio cache service on behalf of the list activity it was built
 * with. Status changes and a finished cache load redraw the list, a finished or already-cached
 * download can start playback of that track, deleting a track of the current playlist shows a
 * notice, and an error broadcast shows its message. It reads and writes the activity's playlist,
 * audioService and loadTask fields directly. The activity registers it in onStart and unregisters
 * it in onStop, so it only runs while the activity is started.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13536$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast13536 activity;

	public Podcast13536$AudioCacheServiceReceiver(Podcast13536 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context arg0, Intent intent) {
 		final String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    		// The adapter reads cache status per row, so a redraw is enough to show the new
    		// download state.
    		final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				// -1 covers both a missing playlist and a URI that is not in it, and either way
				// the broadcast is not for this list.
				final int index = this.activity.playlist != null ? this.activity.playlist.indexOfUri(uri) : -1;
				if (index != -1) {
					// AUTOPLAY defaults to false, so only downloads requested with AUTOPLAY true,
					// such as download-and-play, start playback here.
					final boolean play = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					if (play) {
			       		// The service is given this playlist before the PLAY intent so that
			       		// TRACK_INDEX is read against the right list.
			       		if (this.activity.audioService != null) {
			       			this.activity.audioService.setPlaylist(this.activity.playlist);
			       			this.activity.audioService.refresh();
			       			this.activity.audioService.setActive(true);
			   			}						
						// PLAY is sent with startService, and startAudioService then binds only if
						// no bind is done or pending.
						final Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.activity, AudioService.class);
		    			playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
		    			playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
		    			this.activity.startService(playIntent);
		    			this.activity.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				final int index = this.activity.playlist == null ? -1 : this.activity.playlist.indexOfUri(uri);
		    	if (index != -1) {
		    		Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
		    	}
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			// Only a LOADED broadcast for this activity's own cache file starts a reload; other
			// file names are ignored.
			if (fileName != null && fileName.equals("Podcast13536_cache.dat")) {
				// A new task is created on each load, and onStop cancels whichever task is stored
				// in loadTask.
				this.activity.loadTask = new CacheLoadTask6(this.activity);
				if (this.activity.loadTask != null) this.activity.loadTask.execute();
	    		final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
			// A missing or empty message shows no toast.
			final String text = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
			if (text != null && text.length() > 0) {
				Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
