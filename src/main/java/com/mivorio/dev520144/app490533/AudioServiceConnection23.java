/*
 * Keeps the episode screen and the shared AudioService on one playlist as the binding comes up,
 * and forgets the service when it is lost. A connect fills audioService and audioBound and syncs
 * the progress UI before any playlist is moved. It then takes the branch for whether the screen
 * has a playlist. A disconnect clears both fields, so screen code must test them first.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13536 to the player. An empty player takes the screen's
 * playlist and a matching one is adopted; a screen without a playlist takes the player's when it
 * belongs to this podcast.
 */
final class AudioServiceConnection23 implements ServiceConnection {
    final Podcast13536_Episode episode;

    AudioServiceConnection23(Podcast13536_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Throws ClassCastException if the binder is not a ServiceBinder holding an AudioService.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        episode.audioBound = true;
        episode.syncProgressUi();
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
            // The menu is rebuilt whichever branch ran above.
            episode.invalidateOptionsMenu();
        } else if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
            String className = episode.getClass().getName();
            // A match is either the full class name or an owner name found anywhere inside it.
            if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                episode.playlist = servicePlaylist;
                // Loads the track at the player's current index so screen and player point at the
                // same item.
                episode.loadTrack(servicePlaylist.getCurrentIndex());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
