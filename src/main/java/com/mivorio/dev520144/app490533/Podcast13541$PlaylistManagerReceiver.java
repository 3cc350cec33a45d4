package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13541$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast13541 activity;

	public Podcast13541$PlaylistManagerReceiver(Podcast13541 context) {
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean wasPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = Podcast13541.getRepeatMode();
			ShuffleMode playMode = activity.getPlayMode();
			Playlist currentPlaylist = Podcast13541_PlaylistManager
					.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;

				// Make sure the playlist is updated with the right
				// settings
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playMode);

				activity.syncServicePlaylist(activity.playlist);

				// Update the list with the new playlist - important to
				// do this after the playlist
				// is reset with the last values
				activity.setupListAdapter(activity.getListView());

				activity.savePlaylist();

				if (wasPlaying) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Podcast13541.isTraceLogging();
				Podcast13541.isDebugLogging();
				Podcast13541.isAutoStartEnabled();
				// Update the options menu, since we
				// (potentially) have a new playlist
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = Podcast13541.getRepeatMode();
			ShuffleMode playMode = activity.getPlayMode();
			Playlist currentPlaylist = Podcast13541_PlaylistManager
					.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;

				// Make sure the playlist is updated with the right
				// settings
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playMode);

				activity.syncServicePlaylist(activity.playlist);

				// Update the list with the new playlist - important to
				// do this after the playlist
				// is reset with the last values
				activity.setupListAdapter(activity.getListView());

				if (wasPlaying) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Podcast13541.isAutoStartEnabled();
				// Update the options menu, since we
				// (potentially) have a new playlist
				activity.invalidateOptionsMenu();
			}

			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.ERROR".equals(action)) {
			String playlistStatus = intent
					.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
			if (playlistStatus != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(playlistStatus);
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
