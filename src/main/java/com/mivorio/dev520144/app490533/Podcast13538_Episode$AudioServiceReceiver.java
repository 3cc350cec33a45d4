/*
 * Relays audio service playback broadcasts to the episode screen. STATE_CHANGED updates the play
 * and pause buttons, the progress timer and the status, but only when the broadcast is for player
 * type 2 and the playlist's current item is the track on screen. Any other STATE_CHANGED resets
 * the progress display and shows the play button. POSITION_CHANGED moves the seek bar and stores
 * the position in the cache. TRACK_CHANGED switches the shown track, and ERROR sets the error
 * status while the service is bound. NOW_PLAYING_TEXT_CHANGED is received but ignored.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13538_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13538_Episode episode;

	public Podcast13538_Episode$AudioServiceReceiver(Podcast13538_Episode episode) {
		this.episode = episode;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
			String newStatusStr = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			// The default of 0 means a broadcast without a player type never passes the type-2
			// test below.
			int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			AudioItem newCurrentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
			if(playerType == 2 && this.episode.playlist != null && newCurrentItem != null && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && newCurrentItem.isSameAs(this.episode.playlist.getCurrentItem()))) {
				// valueOf throws NullPointerException if the state extra is missing, and
				// IllegalArgumentException for a name that is not a PlaybackState.
				PlaybackState svc = PlaybackState.valueOf(newStatusStr);
				this.episode.setPlayPauseVisible(svc == PlaybackState.Playing);
				if(svc == PlaybackState.Playing) {
					this.episode.refreshProgress();
					this.episode.startProgressTimer();
					// statusFor keeps the cache's status, such as DOWNLOADED, and falls back to
					// PLAYING only when the cache reports NONE or is unbound.
					this.episode.setStatusText(this.episode.statusFor(this.episode.getCurrentFile(), CacheStatus.PLAYING));
				} else if(svc == PlaybackState.Paused) {
					this.episode.stopProgressTimer();
					this.episode.setStatusText(CacheStatus.PAUSED);
				} else if(svc == PlaybackState.Stopped) {
					this.episode.resetProgress();
					this.episode.startProgressTimer();
					this.episode.setStatusText(this.episode.statusFor(this.episode.getCurrentFile(), CacheStatus.STOPPED));
				} else if(svc == PlaybackState.Preparing) {
					this.episode.startProgressTimer();
					if(this.episode.playlist != null) {
						AudioItem newState = this.episode.playlist.getItem(this.episode.currentTrack);
						// "Buffering" is shown only for a remote item that the cache does not
						// hold, or when the cache is unbound. Cached and local items skip it.
						if(newState != null && newState.isRemote() && (this.episode.audioCache == null || !this.episode.audioCache.isCached(newState.getUri()))) {
							this.episode.showStatus(this.episode.getString(R.string.buffering));
						}
					}
				}

				// The state is parsed a second time. A Playing state also refreshes the
				// go-to-track menu item, after the status branches above have run.
				PlaybackState state = PlaybackState.valueOf(newStatusStr);
				if(state == PlaybackState.Playing) {
					this.episode.updateGotoMenuItem();
				}
			} else {
				// A broadcast for another player type or another track leaves the screen in its
				// idle layout: bar at zero and the play button showing.
				this.episode.resetProgress();
				this.episode.setPlayPauseVisible(false);
				this.episode.startProgressTimer();
			}
		} else if("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
			String toastStrErr = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			// isCurrentFile rejects null and empty names, so a position broadcast without a file
			// extra changes nothing.
			if(this.episode.isCurrentFile(toastStrErr)) {
				int pos = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
				if(this.episode.getSeekBar() != null) {
					this.episode.seekBar.setProgress(pos);
					this.episode.setCurrentTimeText(TimeFormatter.formatMillis(pos));
				}

				if(this.episode.audioCache != null) {
					// The position is stored per file, so refreshProgress and
					// updateProgressFromCache can restore it after the service stops or the screen
					// is recreated.
					this.episode.audioCache.setProgress(toastStrErr, pos);
				}
			}
		} else if(!"com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			if("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
				int toastStr = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
				// A missing index extra reads as -1. That causes no call only when the screen also
				// shows no track.
				if(toastStr != this.episode.currentTrack) {
					this.episode.playTrack(toastStr);
				}
			} else if("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
				this.episode.setStatusText(CacheStatus.ERROR);
			}
		}

	}
}
