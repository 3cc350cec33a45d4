package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the player. The screen shares the player's playlist object when both
 * hold the same podcast's playlist; a screen that has none takes the player's when it belongs to
 * this screen.
 */
final class AudioServiceConnection18 implements ServiceConnection {
    final Podcast13517_Episode episode;

    AudioServiceConnection18(Podcast13517_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException here.
        episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        episode.audioBound = true;
        Playlist servicePlaylist = episode.audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() > 0) {
            if (episode.playlist != null) {
                if (episode.playlist.isSamePlaylist(servicePlaylist)) {
                    // Taking the player's instance makes the screen and the player share one
                    // object, so the player's track changes show on the screen. A different
                    // playlist held by the screen is kept as it is.
                    episode.playlist = servicePlaylist;
                }
            } else if (episode.audioService.getMode() == 2) {
                String className = episode.getClass().getName();
                if (className.equals(servicePlaylist.getOwnerClassName())
                        || className.contains(servicePlaylist.getOwnerName())) {
                    episode.playlist = servicePlaylist;
                    episode.showTrack(servicePlaylist.getCurrentIndex());
                }
            }
        }
        // These run whether or not a playlist was adopted, so the seek bar and the go-to item
        // always match the new binding.
        episode.updateSeekBar();
        episode.updateGoToTrackItem();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
