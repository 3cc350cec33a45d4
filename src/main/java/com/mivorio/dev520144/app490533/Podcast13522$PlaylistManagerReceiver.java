/*
 * Applies the results of the playlist manager service to the activity. A loaded or expanded
 * playlist is read from the manager's static current playlist and given repeat OFF and the
 * activity's shuffle mode. It is then synced with the audio service and shown in the list, and the
 * loaded case saves it again. A missing saved playlist starts an expansion, and both an expansion
 * result and an ERROR_EXPANDING status hide the refresh indicator.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13522$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast13522 activity;
			
	public Podcast13522$PlaylistManagerReceiver(Podcast13522 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// This is computed before activity.playlist is replaced. It is true when the service
			// has no playlist or holds the same playlist as the old one, so the service is
			// switched to the new list only when it was not holding some other playlist.
			boolean restarting = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			// The manager's result is read from this static accessor, not from the intent. A null
			// result leaves the activity's playlist and list unchanged.
			Playlist theNewPlaylist = Podcast13522_PlaylistManager.getCurrentPlaylist();
			if (theNewPlaylist != null) {
				activity.playlist = theNewPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				// Make sure the current and previous playlist are in sync.
				activity.syncServicePlaylist(activity.playlist);
				
				activity.populateList(activity.getListView());
				// savePlaylist also stores this playlist as the manager's current playlist before
				// it sends the SAVE intent.
				activity.savePlaylist();
				if (restarting) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Rebuilds the options menu so that items depending on the playlist, such as go to
				// current track, are evaluated again.
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist. Go into expand mode.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean restarting = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist theNewPlaylist = Podcast13522_PlaylistManager.getCurrentPlaylist();
			if (theNewPlaylist != null) {
				activity.playlist = theNewPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				// Make sure the current and previous playlist are in sync.
				activity.syncServicePlaylist(activity.playlist);
				
				activity.populateList(activity.getListView());
				if (restarting) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.invalidateOptionsMenu();
			}
			
			// This runs whether or not a playlist came back, so every PLAYLIST_EXPANDED broadcast
			// clears the refresh indicator and its pending flag.
			activity.hideRefreshProgress();
			
		} else if ("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.ERROR".equals(action)) {
			String s = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
			if (s != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant. Of the valid statuses, only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(s);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}

		
	}
	
}
