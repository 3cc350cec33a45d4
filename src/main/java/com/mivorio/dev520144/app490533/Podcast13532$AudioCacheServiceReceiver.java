/*
 * Handles the cache service's broadcasts for the activity that created it. The activity registers
 * it in onStart and unregisters it in onStop. Status changes and a finished cache load redraw the
 * list, and a load also starts a new CacheSyncTask. A finished or already-cached download can
 * start playback of that track when its AUTOPLAY extra is set. Deletions and errors show a long
 * toast, and cancellations are ignored.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13532$AudioCacheServiceReceiver extends BroadcastReceiver {
    	/**
    	 * The owning activity, whose playlist, services, adapter and tasks this receiver reads and
    	 * changes directly.
    	 */
    	final Podcast13532 activity;

    	public Podcast13532$AudioCacheServiceReceiver(Podcast13532 activity) {
    		super();
    		this.activity = activity;
    	}

		@Override public void onReceive(Context context, Intent intent) {
    		Podcast13532 activity = this.activity;

    		String action = intent.getAction();

    		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
    		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
    			"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
				// The index stays -1 when the broadcast has no URI or the activity has no playlist
				// yet. It is also -1 when the URI is not in this playlist, so downloads for other
				// playlists never start playback here.
				int index = (uri != null && uri.length() > 0 && activity.playlist != null) ? activity.playlist.indexOfUri(uri) : -1;

				// This is reached, for example, after "download and play" starts a download with
				// AUTOPLAY true and the download ends. The service is given the playlist first, so
				// the TRACK_INDEX in the play intent points into the right list.
				if ((index != -1) && intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
		            if (activity.audioService != null) {
		        		activity.audioService.setPlaylist(activity.playlist);
		    			activity.audioService.refresh();
		    			activity.audioService.setActive(true);
		            }

		            Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
		                activity, AudioService.class);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
				    activity.startService(playIntent);

				    // Binds the audio service if it is not bound and no bind is already in
				    // progress, so later player broadcasts reach the activity.
				    activity.startAudioService();
				}
    		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
    			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
    			// Only deletions of tracks in this playlist are reported, so files removed for
    			// other playlists stay silent.
    			if ((uri != null) && (uri.length() > 0) && (activity.playlist != null) && (activity.playlist.indexOfUri(uri) != -1)) {
        			Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
    			}
    		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
    			String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
    			// Only a load of this activity's own cache file starts the sync task and redraws
    			// the list; loads of other cache files are ignored.
    			if ((fileName != null) && fileName.equals("Podcast13532_cache.dat")) {
    				activity.metadataTask = new CacheSyncTask(activity);
    				if (activity.metadataTask != null) activity.metadataTask.execute();

        			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        			if (adapter != null) {
        				adapter.notifyDataSetChanged();
        			}
    			}
    		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
    		} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
    			// Empty or missing messages are dropped so that no blank toast appears.
    			String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
    			if ((message != null) && (message.length() > 0)) {
        			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    }
