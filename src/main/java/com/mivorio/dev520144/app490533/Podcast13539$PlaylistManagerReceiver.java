/*
 * Applies the playlist manager service's results to the screen. On LOADED and EXPANDED it takes
 * the manager's current playlist, forces repeat off and the screen's shuffle mode onto it, syncs
 * it into the playback service and rebinds the list. LOADED also writes the playlist back through
 * savePlaylist. EXPANDED instead clears the refresh spinner, even when no playlist came back.
 * NOT_LOADED falls back to expanding from resources, and an ERROR whose status is ERROR_EXPANDING
 * clears the spinner too.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13539$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast13539 activity;
	
	public Podcast13539$PlaylistManagerReceiver(Podcast13539 activity) {
		this.activity = activity; 
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist field is replaced, so it compares the service's
			// playlist with the one the screen showed until now; a bound service with no playlist
			// counts as playing.
			boolean isPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Podcast13539_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.sync(activity.playlist);
				activity.populateList(activity.getListView());
				activity.savePlaylist();
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || 
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Podcast13539_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.sync(activity.playlist);
				activity.populateList(activity.getListView());
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.invalidateOptionsMenu();
			}
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusValue =
				intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				// valueOf throws IllegalArgumentException for a status text that names no
				// PlaylistStatus constant.
				PlaylistStatus status =
					PlaylistStatus.valueOf(statusValue);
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
