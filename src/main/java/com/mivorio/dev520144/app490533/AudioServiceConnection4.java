package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13541 to the player. The screen adopts the player's
 * playlist when it is the same podcast's, and hands the player its own when the player holds
 * nothing or is idle; playback of another list is never replaced. A screen without a playlist
 * takes the player's when a playlist screen gave it and it names this screen as its owner.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    final Podcast13541_Episode episode;

    AudioServiceConnection4(Podcast13541_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This cast throws ClassCastException when the binder is not a ServiceBinder.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        episode.serviceBound = true;
        // Updating the seek bar before the playlist checks keeps it correct even when no branch
        // below applies.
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
            episode.invalidateOptionsMenu();
        } else if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
            String className = episode.getClass().getName();
            if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                episode.playlist = servicePlaylist;
                episode.showTrack(servicePlaylist.getCurrentIndex());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
