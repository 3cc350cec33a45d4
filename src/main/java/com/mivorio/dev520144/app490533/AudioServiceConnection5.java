/*
 * Binding callback for the playback service on the episode screen. On connect it updates the seek
 * bar, then reconciles playlists. With a playlist of its own, the screen either adopts the
 * service's equal playlist or hands its own to the service. Without one, it takes over the
 * service's playlist when the service is in mode 2 and the playlist's owner matches this class,
 * then starts that track.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection
{
    final Podcast13513_Episode episode;

    AudioServiceConnection5(final Podcast13513_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                final Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // A null or empty service playlist is simply replaced by this screen's playlist.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (this.episode.playlist.isSamePlaylist(servicePlaylist)) {
                        // Adopting the service's instance means both sides share the same playlist
                        // object.
                        this.episode.playlist = servicePlaylist;
                    }
                    else if (servicePlaylist.getState() != PlaybackState.Preparing && servicePlaylist.getState() != PlaybackState.Playing && servicePlaylist.getState() != PlaybackState.Paused) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.refresh();
                    }
                }
                else {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // Shows the spinner when the service is paused on the very item this screen
                // displays.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.getState() == PlaybackState.Paused) {
                    final AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.startProgressSpinner();
                    }
                }
            }
            else {
                final Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == 2) {
                    final String name = this.episode.getClass().getName();
                    // Matches either the full owner class name or an owner name contained in this
                    // class's name.
                    if (name.equals(servicePlaylist.getOwnerClassName()) || name.contains(servicePlaylist.getOwnerName())) {
                        this.episode.playlist = servicePlaylist;
                        this.episode.playTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    /**
     * Clears the reference so other callbacks such as the progress runnable stop using the
     * service.
     */
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }
}
