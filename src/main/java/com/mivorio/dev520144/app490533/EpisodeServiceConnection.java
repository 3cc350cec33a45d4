/*
 * Binds the episode screen to the audio playback service and reconciles their playlists. If the
 * episode has a playlist, an empty service is given it. A service holding the same playlist has
 * its instance adopted, so both share one object. A different playlist replaces the service's only
 * when that playlist is not preparing, playing or paused, so active playback is never displaced.
 * If the episode has no playlist, it adopts the service's playlist when the service is in mode 2
 * and names this class as owner, then selects the current track. Disconnecting clears the bound
 * flag and the reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
	final Podcast13524_Episode episode;

	EpisodeServiceConnection(Podcast13524_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;

			// The seek bar is updated as soon as the service is available, before any playlist
			// work.
			episode.updateSeekBar();

			if (episode.playlist != null) {
				Playlist audioServicePlaylist = episode.audioService.getPlaylist();
				if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
					// Service has no playlist, hand it this one
					episode.audioService.setPlaylist(episode.playlist);
					// refresh follows every setPlaylist call here, so the service picks up the
					// newly handed playlist.
					episode.audioService.refresh();
				} else {
					// Make sure service is same as this playlist
					if (episode.playlist.isSamePlaylist(audioServicePlaylist)) {
						// Keeping the service's instance means later index and state reads on the
						// episode see the service's live playlist.
						episode.playlist = audioServicePlaylist;
					} else {
						if (audioServicePlaylist.getState() != PlaybackState.Preparing && audioServicePlaylist.getState() != PlaybackState.Playing
								&& audioServicePlaylist.getState() != PlaybackState.Paused) {
							// Service playlist wasn't active, set this as current service playlist
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.refresh();
						}
					}
				}
				episode.invalidateOptionsMenu();

				if (episode.audioService != null) {
					// Stopping the progress timer applies only when the episode's track is the
					// playlist's current one and the service is paused on that same item.
					if (episode.playlist.getCurrentIndex() == episode.trackIndex) {
						if (episode.audioService.getState() == PlaybackState.Paused) {
							AudioItem current = episode.playlist.getCurrentItem();
							if (current != null && current.isSameAs(episode.audioService.getCurrentItem())) {
								episode.stopProgressTimer();
							}
						}
					}
				}
			} else {
				Playlist audioServicePlaylist = episode.audioService.getPlaylist();
				if (audioServicePlaylist != null) {
					if (audioServicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
						String className2 = episode.getClass().getName();
						// Ownership matches on the exact class name or on the class name
						// containing the playlist's owner name.
						if (className2.equals(audioServicePlaylist.getOwnerClassName()) || className2.contains(audioServicePlaylist.getOwnerName())) {
							episode.playlist = audioServicePlaylist;
							episode.selectTrack(episode.playlist.getCurrentIndex());
						}
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
