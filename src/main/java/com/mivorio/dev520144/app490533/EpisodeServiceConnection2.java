package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles its playlist with the one the
 * service already holds.
 */
final class EpisodeServiceConnection2 implements ServiceConnection {
    final Podcast13530_Episode episode;

    EpisodeServiceConnection2(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // audioBound is set only when the binder yields a non-null service.
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.syncProgress();
            if (this.episode.playlist != null) {
                Playlist existing;
                existing = this.episode.audioService.getPlaylist();
                // An empty service playlist is simply replaced with this episode's playlist.
                if (existing == null || existing.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                } else if (this.episode.playlist.matches(existing)) {
                    this.episode.playlist = existing;
                } else if (existing.getState() != PlaybackState.Preparing && existing.getState() != PlaybackState.Playing && existing.getState() != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // When paused on this same track, the progress ticker is stopped, since a paused
                // position does not change.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.state == PlaybackState.Paused) {
                    AudioItem item = this.episode.playlist.getCurrentItem();
                    if (!(item == null || !item.matches(this.episode.audioService.getCurrentItem()))) {
                        this.episode.stopProgressTicker();
                    }
                }
            } else {
                Playlist existing = this.episode.audioService.getPlaylist();
                // With no playlist of its own, the screen only adopts the service playlist in mode
                // 2 and when it is non-empty.
                if (existing == null || existing.size() <= 0 || this.episode.audioService.getMode() != 2) {
                    return;
                }
                String episodeName = this.episode.getClass().getName();
                // Ownership is matched by exact class name or by the stored owner name being
                // contained in it.
                if (episodeName.equals(existing.getOwnerClassName()) || episodeName.contains(existing.getOwnerName())) {
                    this.episode.playlist = existing;
                    Podcast13530_Episode.access$2800(this.episode, this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
