package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles its playlist with the service's.
 */
final class AudioServiceConnection14 implements ServiceConnection {
    final Podcast13526_Episode episode;

    AudioServiceConnection14(Podcast13526_Episode episode) {
        this.episode = episode;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            // Runs before the playlists are reconciled, reading the service as it is.
            this.episode.updateProgressDisplay();
            if (this.episode.playlist != null) {
                Playlist playlist = this.episode.audioService.getPlaylist();
                // An empty service is given this screen's playlist, the same playlist is adopted,
                // and another one is replaced only while it is not playing.
                if (playlist == null || playlist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                } else if (this.episode.playlist.isSamePlaylist(playlist)) {
                    // The service's instance is adopted, not refreshed, so its state and index
                    // stay as the player left them.
                    this.episode.playlist = playlist;
                } else if (playlist.getState() != PlaybackState.Preparing && playlist.getState() != PlaybackState.Playing && playlist.getState() != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // Paused on this screen's track: the time label blinks.
                if (this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && this.episode.audioService.getState() == PlaybackState.Paused) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    // isSameAs is only called on a non-null item; a playlist without a current
                    // item skips the blink.
                    if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.pauseProgressTimer();
                    }
                }
                // Returns so the adoption below runs only for a screen without its own playlist.
                return;
            }
            // With no playlist of its own, the screen adopts the service's playlist when a
            // playlist screen (player type 2) of this podcast handed it over.
            Playlist playlist2 = this.episode.audioService.getPlaylist();
            // Mode 2 means a playlist screen handed the player this playlist.
            if (playlist2 != null && playlist2.size() > 0 && this.episode.audioService.getMode() == 2) {
                String name = this.episode.getClass().getName();
                // Owner is matched by full class name, or by the owner name appearing in it.
                if (name.equals(playlist2.getOwnerClassName()) || name.contains(playlist2.getOwnerName())) {
                    this.episode.playlist = playlist2;
                    // Shows the track the player is at, not the first one.
                    this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }
}
