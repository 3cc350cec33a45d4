/*
 * Applies playlist manager results to the activity. A load or an expansion swaps in the manager's
 * current playlist, forces repeat off, reapplies the activity's shuffle mode, hands the list to
 * the audio service and rebinds the list adapter. A load also saves the playlist again, while an
 * expansion also stops the refresh spinner. A failed load triggers an expansion, and an expansion
 * error only stops the spinner.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13535$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast13535 activity;

	public Podcast13535$PlaylistManagerReceiver(Podcast13535 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the playlist is replaced: true when the service is bound and either
			// has no playlist or already plays the playlist shown here, so the new list should
			// take its place in the service.
			boolean isCurrentPlaylist = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null ||
			activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Podcast13535_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's playlist, list and menu untouched.
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupListAdapter(activity.getListView());
				activity.savePlaylist();
				// syncServicePlaylist can return without handing the list to the service; when the
				// service followed this screen before the swap, this makes sure it receives the
				// new list.
				if (isCurrentPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isCurrentPlaylist = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null ||
			activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Podcast13535_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupListAdapter(activity.getListView());
				if (isCurrentPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.invalidateOptionsMenu();
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist stops
			// either way.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// valueOf throws IllegalArgumentException for text matching no PlaylistStatus
				// constant; only ERROR_EXPANDING has an effect here.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
