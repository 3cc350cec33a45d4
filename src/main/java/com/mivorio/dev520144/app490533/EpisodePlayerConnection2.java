/*
 * Connects the episode screen to the audio player service. On connect it marks the service bound,
 * updates the seek bar and reconciles playlists. If the screen has a playlist, it either hands it
 * to the service or adopts the service's equal instance, then starts blinking the time display
 * when this track is the paused current item. If the screen has no playlist, it may adopt the
 * service's playlist when the service's owner matches this activity. On disconnect the service
 * reference is cleared.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection2 implements ServiceConnection {
    final Podcast13528_Episode episode;

    EpisodePlayerConnection2(Podcast13528_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // A service holding no playlist, or an empty one, takes the screen's playlist and
                // is refreshed.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                } else if (this.episode.playlist.isSamePlaylist(servicePlaylist)) {
                    // An equal playlist is replaced by the service's own instance, so the screen
                    // reads the live index and state.
                    this.episode.playlist = servicePlaylist;
                } else {
                    PlaybackState servicePlaybackState = servicePlaylist.getState();
                    // A different playlist that is Preparing, Playing or Paused stays in the
                    // service. Any other state lets the screen's playlist replace it.
                    boolean currentPlaylist = servicePlaybackState == PlaybackState.Preparing || servicePlaybackState == PlaybackState.Playing || servicePlaybackState == PlaybackState.Paused;
                    if (!currentPlaylist) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.refresh();
                    }
                }
                this.episode.invalidateOptionsMenu();
                if (this.episode.audioService != null) {
                    // Blinks the time when this track is the paused current item.
                    if (this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && this.episode.audioService.getState() == PlaybackState.Paused) {
                        AudioItem item = this.episode.playlist.getCurrentItem();
                        // A matching index is not enough. The item must also be the same as the
                        // service's current item before the time starts blinking.
                        if (item != null && item.isSameAs(this.episode.audioService.getCurrentItem())) {
                            this.episode.startBlinking();
                        }
                    }
                }
            } else {
                Playlist servicePlaylist2 = this.episode.audioService.getPlaylist();
                // The service's playlist is only considered when it is non-empty and getMode()
                // returns 2.
                if (servicePlaylist2 != null && servicePlaylist2.size() > 0 && this.episode.audioService.getMode() == 2) {
                    // Ownership matches when the stored owner class name equals this class's name,
                    // or when this class's name contains the owner name as a substring.
                    boolean activityPlaylist = this.episode.getClass().getName().equals(servicePlaylist2.getOwnerClassName()) || this.episode.getClass().getName().contains(servicePlaylist2.getOwnerName());
                    if (activityPlaylist) {
                        this.episode.playlist = servicePlaylist2;
                        // Shows the track the adopted playlist is currently on.
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.audioBound = false;
        // The later callbacks and runnables null-check audioService, so clearing it stops them
        // from using a dead service.
        this.episode.audioService = null;
    }
}
