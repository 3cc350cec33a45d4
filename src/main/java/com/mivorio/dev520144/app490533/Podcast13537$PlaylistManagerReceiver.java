/*
 * Applies the playlist manager service's results to the list screen. A loaded or expanded playlist
 * replaces the screen's playlist, gets the screen's repeat and shuffle modes, is synced into the
 * audio service and rebound to the list. A playlist that could not be loaded triggers an expand
 * request, and an expand error hides the refresh spinner. The load path also sends a save request,
 * and the expand path hides the spinner once it is done, whether or not a playlist came back.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13537$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast13537 activity;
	
	public Podcast13537$PlaylistManagerReceiver(Podcast13537 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is swapped: true when the player has no playlist yet or
			// holds the one the screen showed, so the new instance is pushed into the player only
			// then and playback of another list is left alone.
			boolean hadCurrentPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The modes are read before the swap and applied to the manager's playlist before it
			// is synced.
			RepeatMode repeatMode = Podcast13537.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();

			// Fetch the playlist from the playlist manager
			Playlist fromManager = Podcast13537_PlaylistManager.getCurrentPlaylist();

			// A null result leaves the screen's current playlist and list as they were.
			if (fromManager != null) {
				activity.playlist = fromManager;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				Podcast13537.syncServicePlaylist(activity, activity.playlist);
				Podcast13537.bindListAdapterFor(activity, activity.getListView());
				// Sends a save request for the playlist file, which now carries the modes set
				// above.
				activity.savePlaylistFile();

				if (hadCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Podcast13537.refreshTrackInfo();
				Podcast13537.refreshPlayerViews();
				Podcast13537.isManualControl();
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean hadCurrentPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = Podcast13537.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();

			Playlist fromManager = Podcast13537_PlaylistManager.getCurrentPlaylist();
			if (fromManager != null) {
				activity.playlist = fromManager;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				Podcast13537.syncServicePlaylist(activity, activity.playlist);
				Podcast13537.bindListAdapterFor(activity, activity.getListView());

				if (hadCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Podcast13537.isManualControl();
				activity.invalidateOptionsMenu();
			}
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException when the extra names no PlaylistStatus
				// constant; of the valid statuses only ERROR_EXPANDING changes anything, by
				// clearing the refresh spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
