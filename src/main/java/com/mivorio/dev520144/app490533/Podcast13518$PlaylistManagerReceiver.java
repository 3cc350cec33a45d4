/*
 * Broadcast receiver that applies PlaylistManager results to the owning Podcast13518 activity. On
 * a loaded or expanded playlist it adopts the manager's current playlist, forces repeat off and
 * the activity's shuffle mode, and hands the playlist to the audio service. It then rebinds the
 * list and refreshes the options menu; a loaded playlist is also saved back. A missing saved
 * playlist starts an expansion, and a finished or failed expansion hides the refresh spinner.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13518$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast13518 podcast;

	public Podcast13518$PlaylistManagerReceiver(
			Podcast13518 podcast) {
		super();

		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// 'Are we viewing our own playlist?' flag
			boolean isCurrentList;

			// Worked out before podcast.playlist is replaced below, so it compares the service's
			// playlist with the one shown until now. It is also true when the service holds no
			// playlist, and false when no service is bound.
			if (podcast.audioService != null) {
				isCurrentList = podcast.audioService == null || podcast.audioService.getPlaylist() == null ||
						podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
			} else {
				isCurrentList = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;

			ShuffleMode shuffleMode =
					podcast.getPlayMode();

			Playlist playlist = Podcast13518_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				podcast.playlist = playlist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);

				podcast.syncServicePlaylist(podcast.playlist);

				// Set in list
				podcast.bindListAdapter(podcast.getListView());

				podcast.savePlaylist();

				// isCurrentList can only be true when audioService was non-null, so this call
				// needs no further check.
				if (isCurrentList) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refresh();
				}
				
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// 'Are we viewing our own playlist?' flag
			boolean isCurrentList;

			if (podcast.audioService != null) {
				isCurrentList = podcast.audioService == null || podcast.audioService.getPlaylist() == null ||
						podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
			} else {
				isCurrentList = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;

			ShuffleMode shuffleMode =
					podcast.getPlayMode();

			Playlist playlist = Podcast13518_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				podcast.playlist = playlist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);

				podcast.syncServicePlaylist(podcast.playlist);
				podcast.bindListAdapter(podcast.getListView());

				if (isCurrentList) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refresh();
				}
				
				podcast.invalidateOptionsMenu();
			}

			podcast.hideRefreshIndicator();
		} else if ("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString =
					intent.getStringExtra(
							"com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a string that names no
				// PlaylistStatus constant. Only ERROR_EXPANDING has an effect.
				PlaylistStatus status =
						PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					podcast.hideRefreshIndicator();
					break;

				default:
					break;
				}
			}
		}
	}
}
