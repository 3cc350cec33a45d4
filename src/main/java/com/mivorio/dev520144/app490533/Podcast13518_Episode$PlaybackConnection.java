package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the player. A player holding this podcast's playlist lends the
 * screen its instance; one that is idle is handed the screen's playlist; a screen without a
 * playlist takes the player's when it is this screen's podcast.
 */
public class Podcast13518_Episode$PlaybackConnection implements ServiceConnection {
	final Podcast13518_Episode episode;

	public Podcast13518_Episode$PlaybackConnection(Podcast13518_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
		episode.serviceBound = true;
		Playlist servicePlaylist = episode.audioService.getPlaylist();
		if (episode.playlist != null) {
			// Taking the player's instance keeps the current index and state read here in step
			// with the player.
			if (episode.playlist.isSamePlaylist(servicePlaylist)) {
				episode.playlist = servicePlaylist;
			} else if (servicePlaylist == null || servicePlaylist.size() == 0
					|| servicePlaylist.getState() == PlaybackState.Stopped) {
				// Playback of another podcast is never replaced here
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.refresh();
			}
		} else if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
			String className = episode.getClass().getName();
			if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
				episode.playlist = servicePlaylist;
				// currentTrack could not be set without a playlist, so the player's track is
				// shown.
				episode.showTrack(servicePlaylist.getCurrentIndex());
			}
		}
		episode.updateControls();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
