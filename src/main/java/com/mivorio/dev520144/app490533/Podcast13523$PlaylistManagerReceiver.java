/*
 * Applies the playlist manager's results to the Podcast13523 activity. When a playlist is loaded
 * or expanded, it takes the manager's current playlist and resets repeat to OFF and shuffle to the
 * activity's play order. It then hands the playlist to the player service and rebuilds the list
 * adapter and the options menu; a loaded playlist is also saved again. When no playlist could be
 * loaded it falls back to expanding, and a finished expand or an expand error hides the refresh
 * spinner.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13523$PlaylistManagerReceiver extends BroadcastReceiver {

		final Podcast13523 activity;

		public Podcast13523$PlaylistManagerReceiver(Podcast13523 activity) {
				this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
						// Computed before activity.playlist is replaced, so resuming happens only
						// if the service has no playlist or holds the one the activity showed
						// before this load.
						boolean doResume = activity.audioService != null && (activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

						// Repeat is set to OFF on every load; the stored repeat mode is not read
						// here.
						RepeatMode repeat = RepeatMode.OFF;
						ShuffleMode shuffle = activity.getPlayOrder();
						Playlist pl = Podcast13523_PlaylistManager.getCurrentPlaylist();
						// A null current playlist leaves the activity's list as it was.
						if (pl != null) {
								activity.playlist = pl;
								activity.playlist.setRepeatMode(repeat);
								activity.playlist.setShuffleMode(shuffle);
								activity.updateServicePlaylist(activity.playlist);

								activity.setupListAdapter(activity.getListView());

								// Only this path saves; the expand request already carries
								// SAVE_AFTER_EXPANDING.
								activity.savePlaylist();

								if (doResume) {
										activity.audioService.setPlaylist(activity.playlist);
										activity.audioService.refresh();
								}

								activity.invalidateOptionsMenu();
						}
				} else if ("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
						// expandPlaylist shows the refresh progress, which stays until
						// PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING arrives.
						activity.expandPlaylist();
				} else if ("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
						boolean doResume = activity.audioService != null && (activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
						RepeatMode repeat = RepeatMode.OFF;
						ShuffleMode shuffle = activity.getPlayOrder();
						Playlist pl = Podcast13523_PlaylistManager.getCurrentPlaylist();
						if (pl != null) {
								activity.playlist = pl;
								activity.playlist.setRepeatMode(repeat);
								activity.playlist.setShuffleMode(shuffle);
								activity.updateServicePlaylist(activity.playlist);

								activity.setupListAdapter(activity.getListView());

								if (doResume) {
										activity.audioService.setPlaylist(activity.playlist);
										activity.audioService.refresh();
								}

								activity.invalidateOptionsMenu();
						}
						// Hidden even when no playlist came back, so the spinner cannot stay on
						// after an expand.
						activity.hideRefreshProgress();
				} else if ("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				} else if ("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.ERROR".equals(action)) {
						String statusStr = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
						if (statusStr != null) {
								// valueOf throws IllegalArgumentException for a name that is not a
								// PlaylistStatus constant.
								PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
								switch (status) {
								case ERROR_EXPANDING:
										activity.hideRefreshProgress();
										break;
								}
						}
				}
		}
}
