/*
 * Runs when this episode screen binds to the audio service. It stores the service, marks it bound
 * and refreshes the seek bar. It then either shares, hands over or keeps playlists depending on
 * equality and the service playlist's state, or adopts the service's playlist when the screen has
 * none. Disconnecting resets both fields.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the player: either adopts the player's playlist or hands it this
 * screen's one. Active playback of another playlist is never replaced.
 */
final class AudioServiceConnection9 implements ServiceConnection {
    final Podcast13514_Episode episode;

    AudioServiceConnection9(Podcast13514_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder; a null service leaves the screen unbound and skips
        // all syncing.
        episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateSeekBar();
            Playlist servicePlaylist = episode.audioService.getPlaylist();
            if (episode.playlist != null) {
                // A null or empty service playlist is always replaced by the screen's one.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (episode.playlist.isSamePlaylist(servicePlaylist)) {
                        // The screen takes the service's instance so both read the same index and
                        // state.
                        episode.playlist = servicePlaylist;
                    } else if (servicePlaylist.getState() != PlaybackState.Preparing && servicePlaylist.getState() != PlaybackState.Playing
                            && servicePlaylist.getState() != PlaybackState.Paused) {
                        // Reached only when the differing service playlist is idle; otherwise it
                        // stays and the screen keeps its own list.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.refresh();
                    }
                } else {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                }
                // The menu is rebuilt once the playlist outcome is settled.
                episode.invalidateOptionsMenu();
            } else if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
                // With no playlist of its own, the screen adopts the player's one when it names
                // this screen as its owner.
                String name = episode.getClass().getName();
                // The owner check takes an exact class-name match or a substring match on the
                // owner name.
                if (name.equals(servicePlaylist.getOwnerClassName()) || name.contains(servicePlaylist.getOwnerName())) {
                    episode.playlist = servicePlaylist;
                    episode.showTrack(episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
