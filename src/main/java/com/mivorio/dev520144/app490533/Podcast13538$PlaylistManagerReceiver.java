/*
 * Applies PlaylistManager results to the Podcast13538 activity. A loaded or expanded playlist
 * replaces the activity's playlist and is handed to AudioService. A missing saved playlist starts
 * an expansion. An expansion error stops the refresh spinner. Loaded and expanded results take the
 * same steps, except that a loaded playlist is saved again.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13538$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast13538 podcast;

	public Podcast13538$PlaylistManagerReceiver(Podcast13538 podcastInstance) {
		podcast = podcastInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Worked out before the playlist field is replaced, because afterwards the comparison
			// would be against the new object. True when the service is bound and either has no
			// playlist yet or holds the same playlist as the activity.
			boolean playingThisPlaylist = podcast.audioService != null
					&& (podcast.audioService.getPlaylist() == null
					|| podcast.audioService.getPlaylist().isSamePlaylist(
							podcast.playlist));

			// Each reloaded playlist starts with repeat off; syncPlaylist then copies the
			// service's repeat mode when the service already has a playlist.
			RepeatMode repeatMode = RepeatMode.OFF;

			ShuffleMode shuffleMode = podcast.currentShuffleMode();
			Playlist newPlaylist = Podcast13538_PlaylistManager
					.getCurrentPlaylist();

			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				Podcast13538.syncPlaylist(podcast, podcast.playlist);
				Podcast13538.bindListView(podcast, podcast.getListView());

				podcast.savePlaylist();

				if (playingThisPlaylist) {
					podcast.audioService
							.setPlaylist(podcast.playlist);
					podcast.audioService.refresh();
				}

				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved copy could be used, so the playlist is rebuilt from the resource arrays;
			// that run ends with PLAYLIST_EXPANDED or ERROR.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playingThisPlaylist = podcast.audioService != null
					&& (podcast.audioService.getPlaylist() == null
					|| podcast.audioService.getPlaylist().isSamePlaylist(
							podcast.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;

			ShuffleMode shuffleMode = podcast.currentShuffleMode();
			Playlist newPlaylist = Podcast13538_PlaylistManager
					.getCurrentPlaylist();

			// Unlike the loaded case, no save happens here; expandPlaylist asks the manager to
			// save after expanding.
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				Podcast13538.syncPlaylist(podcast, podcast.playlist);
				Podcast13538.bindListView(podcast, podcast.getListView());

				if (playingThisPlaylist) {
					podcast.audioService
							.setPlaylist(podcast.playlist);
					podcast.audioService.refresh();
				}

				podcast.invalidateOptionsMenu();
			}
			// The spinner is stopped even when no playlist came back, so a failed expansion does
			// not leave it running.
			podcast.hideRefreshing();
		} else if ("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String playlistStatusText = intent
					.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
			if (playlistStatusText != null) {
				PlaylistStatus playlistStatus;
				// A status name that is not a PlaylistStatus constant makes valueOf throw, and the
				// broadcast is then ignored.
				try {
					playlistStatus = PlaylistStatus
							.valueOf(playlistStatusText);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					podcast.hideRefreshing();
					break;
				}
			}
		}
	}
}
