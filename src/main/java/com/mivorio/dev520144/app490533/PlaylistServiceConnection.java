/*
 * Binds the playlist screen to the audio playback service. An empty service is given this
 * playlist. A service holding the same playlist has its instance adopted, refreshed and shared
 * with the adapter. A different non-empty service playlist is left alone. Menus are then updated,
 * and a pending auto-play starts before saved progress is restored. Disconnecting only clears the
 * bound flag; the audioService field is left as it is.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
	final Podcast13525 podcast;

	PlaylistServiceConnection(Podcast13525 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceBound = true;

		podcast.isAutoPlayEnabled();

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist audioServicePlaylist = podcast.audioService.getPlaylist();
			if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
				// Service has no playlist, hand it this one
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refresh();
				// The service is made active only when auto-play is enabled.
				podcast.audioService.setActive(podcast.isAutoPlayEnabled());
			} else {
				// Make sure service is same as this playlist
				if (podcast.playlist.isSamePlaylist(audioServicePlaylist)) {
					podcast.playlist = audioServicePlaylist;
					podcast.audioService.refresh();
					podcast.audioService.setActive(podcast.isAutoPlayEnabled());

					podcast.isAutoPlayEnabled();
					PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
					if (adapter != null) {
						// The adapter is pointed at the adopted service playlist so the list shows
						// the same object the service plays from.
						adapter.setPlaylist(audioServicePlaylist);
					}
				}
			}
			podcast.isAutoPlayEnabled();
			podcast.updateMenuItems();

			if (podcast.needsAutoPlay) {
				// Auto-play starts first and saved progress is restored afterwards.
				podcast.startAutoPlay();
				podcast.restoreSavedProgress();
			}
		}

		// The options menu is invalidated even when there was no playlist or service.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.serviceBound = false;
	}
}
