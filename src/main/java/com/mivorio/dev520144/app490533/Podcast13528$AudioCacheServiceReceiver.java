/*
 * Turns audio-cache broadcasts into updates on the podcast list screen it was built with.
 * onReceive branches on the action. A status change redraws the list, and a load of this screen's
 * cache file restarts the cache sync task and then redraws the list. A finished or already cached
 * download of a track in the current playlist can start playback, a deleted playlist file and
 * error text are shown as toasts, and cancellation changes nothing. The activity's playlist, audio
 * service and list adapter are read directly, and the activity registers this receiver in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13528$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose list, playlist and audio service the branches below read and update.
     */
    final Podcast13528 activity;

    public Podcast13528$AudioCacheServiceReceiver(Podcast13528 podcast) {
        super();
        this.activity = podcast;
    }

	@Override
	public void onReceive(Context pContext, Intent pIntent) 
	{
		final String action = pIntent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// Cast to BaseAdapter only to call notifyDataSetChanged, so rows redraw with the new
			// cache status; it is null until the activity has set a list adapter.
			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			final String fromUri = pIntent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// A missing or empty URI is ignored, since no playlist track could match it.
			if ((fromUri != null) && (fromUri.length() > 0))
			{
				int trackIndex = -1;
				if (activity.playlist != null)
				{
					// indexOfUri gives -1 for a URI outside this playlist, and with no playlist
					// the index stays -1, so downloads of other URIs leave the screen alone.
					trackIndex = activity.playlist.indexOfUri(fromUri);
				}
				if (trackIndex != -1)
				{
					// Only downloads requested with AUTOPLAY true start playback; the context
					// menu's download-and-play entry sets it to true when it sends the download
					// intent itself.
					final boolean autoplay = pIntent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					if (autoplay)
					{
						// A bound service is given this playlist and marked active first, so the
						// TRACK_INDEX sent next refers to the same list the index was found in.
						if (activity.audioService != null)
						{
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refresh();
							activity.audioService.setActive(true);
						}
						// Player type 2 matches the value startAudioService binds with; that call
						// then binds only if no binding exists or is already in progress.
						final Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, activity, AudioService.class);
						intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
						activity.startService(intent);
	    				activity.startAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action))
		{
			final String fromUri = pIntent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0))
			{
				int trackIndex = -1;
				if (activity.playlist != null)
				{
					trackIndex = activity.playlist.indexOfUri(fromUri);
				}
				if (trackIndex != -1)
				{
					// The deletion toast appears only for files of tracks in the current playlist.
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action))
		{
			// Sync the cache state
			final String fileName = pIntent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
			// Only the load of this screen's own cache file triggers a resync; LOADED broadcasts
			// for other file names share the action and are ignored.
			if ((fileName != null) && (fileName.equals("Podcast13528_cache.dat")))
			{
				// Each call stores a new sync task in cacheLoadTask, which onStop cancels.
				activity.startCacheLoadTask();
				
				// Update the list
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action))
		{
			// Nothing to do on cancellation
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action))
		{
			final String errorMessage = pIntent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
			// Missing or empty error text shows nothing, so no blank toast appears.
			if ((errorMessage != null) && (errorMessage.length() > 0))
			{
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
