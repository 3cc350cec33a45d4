/*
 * Turns playlist manager broadcasts into activity state. A loaded or expanded playlist is taken
 * from the manager's static current playlist and given repeat OFF and the activity's shuffle mode.
 * It is then synced with the audio service and shown in the list, and if the service is idle or
 * already on this list, it is handed to the service. A failed load falls back to expanding from
 * resources, and a finished or failed expansion hides the refresh spinner.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13536$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast13536 activity;

	public Podcast13536$PlaylistManagerReceiver(Podcast13536 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Podcast13536 a = this.activity;
		final String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// playNow is decided against the old a.playlist before it is replaced: the service
			// follows only if it had no playlist or was already on this one, so a service playing
			// another list keeps that list.
			boolean playNow = false;
			if (a.audioService != null) {
				final Playlist inUsePlaylist = a.audioService.getPlaylist();
				playNow = 
					(inUsePlaylist == null) || (inUsePlaylist.isSamePlaylist(a.playlist));
			}
			final RepeatMode repeatMode = RepeatMode.OFF;
			final ShuffleMode shuffleMode = a.getShuffleMode();
			// The manager hands over its result through this static slot, and null leaves the list
			// and menu untouched.
			final Playlist currentPlaylist = Podcast13536_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				a.playlist = currentPlaylist;
				a.playlist.setRepeatMode(repeatMode);
				a.playlist.setShuffleMode(shuffleMode);
				a.syncServicePlaylist(a.playlist);
				a.refreshList(a.getListView());
				// Only the loaded branch saves here; the expanded branch does not, because
				// expandPlaylist already asks the manager to save after expanding.
				a.savePlaylist();
				if (playNow) {
					// playNow can only be true when audioService was non-null at the check above.
					a.audioService.setPlaylist(a.playlist);
					a.audioService.refresh();
				}
				// Re-runs onPrepareOptionsMenu so the jump-to-current-track item matches the new
				// playlist.
				a.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist was usable, so a fresh one is built from the resource arrays, and
			// its result arrives as PLAYLIST_EXPANDED or ERROR.
			a.expandPlaylist();
		} else if ("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playNow = false;
			if (a.audioService != null) {
				final Playlist inUsePlaylist = a.audioService.getPlaylist();
				playNow = 
					(inUsePlaylist == null) 
					|| (inUsePlaylist.isSamePlaylist(a.playlist));
			}
			final RepeatMode repeatMode = RepeatMode.OFF;
			final ShuffleMode shuffleMode = a.getShuffleMode();
			final Playlist currentPlaylist = Podcast13536_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				a.playlist = currentPlaylist;
				a.playlist.setRepeatMode(repeatMode);
				a.playlist.setShuffleMode(shuffleMode);
				a.syncServicePlaylist(a.playlist);
				a.refreshList(a.getListView());
				if (playNow) {
					a.audioService.setPlaylist(a.playlist);
					a.audioService.refresh();
				}
				a.invalidateOptionsMenu();
			}
			// Runs even when no playlist came back, ending the spinner that expandPlaylist
			// started.
			a.hideRefreshing();
		} else if ("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusString = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					// Only an expand error stops the spinner; other error statuses leave the
					// screen as it is.
					case ERROR_EXPANDING:
						a.hideRefreshing();
						break;
					default:
						break;
				}
			}
		}
	}
	
}
