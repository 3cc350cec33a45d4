/*
 * Reconciles the episode screen's playlist with the AudioService's when the binding comes up, and
 * drops the service reference when it goes down. A connect stores the service, sets audioBound and
 * refreshes the seek bar. It then takes one of two paths. If the screen has a playlist, it is
 * handed to an empty player, swapped for the player's matching instance, or pushed over another
 * list that is not busy; the menu is then rebuilt and a pulse may start. If the screen has none,
 * it takes the player's list when it owns it. A disconnect clears both fields, so screen code must
 * check them before calling the player.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22 implements ServiceConnection {
    final Podcast13527_Episode episode;

    AudioServiceConnection22(Podcast13527_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects a ServiceBinder whose service is an AudioService; any other binder
        // throws ClassCastException.
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.episode.audioBound = true;
        this.episode.updateSeekBar();
        Playlist servicePlaylist = this.episode.audioService.getPlaylist();
        if (this.episode.playlist != null) {
            // A null or zero-size player list counts as empty, so the screen's playlist becomes
            // the player's and the service is refreshed.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.episode.audioService.setPlaylist(this.episode.playlist);
                this.episode.audioService.refresh();
            } else if (this.episode.playlist.isSamePlaylist(servicePlaylist)) {
                // Taking the player's instance means both hold one object, so a change made
                // through either is seen by the other.
                this.episode.playlist = servicePlaylist;
            } else {
                PlaybackState state = servicePlaylist.getState();
                // Another podcast's list is displaced only outside Preparing, Playing and Paused;
                // for example a Stopped player takes this playlist, while a Paused one keeps its
                // own.
                if (state != PlaybackState.Preparing && state != PlaybackState.Playing && state != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
            }
            // Rebuilt on each of the three branches, including when nothing was changed.
            this.episode.invalidateOptionsMenu();
            // Blinks the time when this track is the paused current item.
            if (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.getState() == PlaybackState.Paused
                    && AudioItem.isSame(this.episode.playlist.getCurrentItem(), this.episode.audioService.getCurrentItem())) {
                this.episode.startPulse();
            }
        } else if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == 2) {
            // Without its own playlist, the screen takes the service's playlist when it belongs to
            // this screen by class name or folder.
            String className = this.episode.getClass().getName();
            if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                this.episode.playlist = servicePlaylist;
                // The screen opens on the item the player is currently at.
                this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Android calls this when the connection is lost, not on unbind; nulling the service keeps
        // the screen from calling into a dead binding.
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
