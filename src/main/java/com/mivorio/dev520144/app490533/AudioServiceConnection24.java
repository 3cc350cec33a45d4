/*
 * Brings the episode screen and the shared AudioService onto one playlist when the binding is
 * made, and drops the service when it is lost. A connect fills audioService and audioServiceBound
 * and updates the seek bar before any playlist work. Then one branch runs, chosen by whether the
 * screen has a playlist. A disconnect resets both fields, so screen code has to check them before
 * calling the player.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13537 to the player. An empty player takes the screen's
 * playlist and a matching one is adopted; a screen without a playlist takes the player's when it
 * belongs to this podcast.
 */
final class AudioServiceConnection24 implements ServiceConnection {
    final Podcast13537_Episode episode;

    AudioServiceConnection24(Podcast13537_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Throws ClassCastException unless the binder is a ServiceBinder holding an AudioService.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        episode.audioServiceBound = true;
        episode.updateSeekBar();
        Playlist servicePlaylist = episode.audioService.getPlaylist();
        if (episode.playlist != null) {
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                episode.audioService.setPlaylist(episode.playlist);
                episode.audioService.refresh();
            } else if (episode.playlist.isSamePlaylist(servicePlaylist)) {
                episode.playlist = servicePlaylist;
            } else if (servicePlaylist.getState() == PlaybackState.Stopped) {
                episode.audioService.setPlaylist(episode.playlist);
                episode.audioService.refresh();
            }
            // Rebuilt whichever of the three cases above applied.
            episode.invalidateOptionsMenu();
        } else if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
            String className = episode.getClass().getName();
            // Matches on the full class name or on an owner name found inside it.
            if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                episode.playlist = servicePlaylist;
                // Shows the track the player is currently on, through the static helper on the
                // screen class.
                Podcast13537_Episode.showTrack(episode, servicePlaylist.getCurrentIndex());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
