/*
 * Applies the playlist manager's results to the activity. Both a finished load and a finished
 * expand install the manager's current playlist with repeat turned off and the activity's shuffle
 * mode. They then move the service's current track across, rebuild the list and refresh the
 * options menu. After a load the playlist is saved again, while a failed load falls back to
 * expanding from resources. Expand results and expand errors also clear the refresh spinner.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13532$PlaylistManagerReceiver extends BroadcastReceiver {
		final Podcast13532 activity;

    	public Podcast13532$PlaylistManagerReceiver(Podcast13532 activity) {
    		super();
    		this.activity = activity;
    	}

		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, so it compares the service's
				// playlist with the old one. It is also true when the service holds no playlist,
				// so the new list is then handed over.
				boolean isPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				boolean wasPlayingList = isPlaying;

				// Each loaded playlist starts with repeat off, whatever mode was saved, and
				// shuffle comes from the activity.
				RepeatMode repeat = RepeatMode.OFF;
				ShuffleMode shuffle = activity.currentShuffleMode();

			    Playlist newPlaylist = Podcast13532_PlaylistManager.getCurrentPlaylist();

				if (newPlaylist != null) {
					activity.playlist = newPlaylist;

					activity.playlist.setRepeatMode(repeat);
					activity.playlist.setShuffleMode(shuffle);

					// Runs before updateList so that the new playlist already carries the
					// service's current track and playback state when the adapter draws it.
					activity.syncServicePlaylist(activity.playlist);

					activity.updateList(activity.getListView());

	    			// Only a load saves here; an expand request already asks the manager to save
	    			// after expanding.
	    			activity.savePlaylist();

	    			if (wasPlayingList) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
	    			}

					activity.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load rebuilds the playlist from the resource arrays through the
				// manager; its result arrives as PLAYLIST_EXPANDED.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				boolean wasPlayingList = isPlaying;

				RepeatMode repeat = RepeatMode.OFF;
				ShuffleMode shuffle = activity.currentShuffleMode();

			    Playlist newPlaylist = Podcast13532_PlaylistManager.getCurrentPlaylist();

				if (newPlaylist != null) {
					activity.playlist = newPlaylist;

					activity.playlist.setRepeatMode(repeat);
					activity.playlist.setShuffleMode(shuffle);

					activity.syncServicePlaylist(activity.playlist);

					activity.updateList(activity.getListView());

	    			if (wasPlayingList) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
	    			}

					activity.invalidateOptionsMenu();
				}

				// Cleared even when the manager has no playlist, so the spinner never stays on
				// after an expand finishes.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");

				if (status != null) {
					// The status string names a PlaylistStatus constant. Only ERROR_EXPANDING
					// needs action here, because it ends the refresh that showed the spinner.
					PlaylistStatus statusObject = PlaylistStatus.valueOf(status);

					switch (statusObject) {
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
