/*
 * Connects the episode screen to the playback service and matches the episode's playlist against
 * the one the service already holds. On connect it stores the service, marks it bound and
 * refreshes progress. It then does one of three things: it hands its own playlist to the service,
 * it adopts the service's matching playlist, or it leaves a different active playlist alone. With
 * no local playlist, it can adopt the service's playlist when the owner names match. On disconnect
 * it clears the reference and the bound flag, so the rest of the episode code stops calling the
 * service.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection13 implements ServiceConnection {
    final Podcast13525_Episode episode;

    AudioServiceConnection13(Podcast13525_Episode podcast13525_Episode) {
        this.episode = podcast13525_Episode;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            this.episode.updateProgress();
            if (this.episode.playlist != null) {
                Playlist playlist = this.episode.audioService.getPlaylist();
                // When the service has no playlist or an empty one, this episode's playlist
                // replaces it and the service is refreshed.
                if (playlist == null || playlist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                } else if (this.episode.playlist.isSamePlaylist(playlist)) {
                    this.episode.playlist = playlist;
                } else if (playlist.getState() != PlaybackState.Preparing && playlist.getState() != PlaybackState.Playing && playlist.getState() != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // The ticker restarts only when the service is paused on the track this screen
                // shows, checked both by index and by item identity.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.getState() == PlaybackState.Paused) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.startTicker();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist playlist2 = this.episode.audioService.getPlaylist();
            if (playlist2 != null && playlist2.size() > 0 && this.episode.audioService.getMode() == 2) {
                String name = this.episode.getClass().getName();
                // The service playlist is adopted only in mode 2, and only when its owner class
                // name equals this activity's class name or its owner name appears in it; the
                // current track is then loaded.
                if (name.equals(playlist2.getOwnerClassName()) || name.contains(playlist2.getOwnerName())) {
                    this.episode.playlist = playlist2;
                    this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                    return;
                }
                return;
            }
            return;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }
}
