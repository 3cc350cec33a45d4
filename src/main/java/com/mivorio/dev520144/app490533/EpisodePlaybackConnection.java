/*
 * Handles binding to the playback service for an episode screen and makes the screen's playlist
 * agree with the service's. With its own playlist, the episode either pushes it to the service or
 * adopts the service's equal copy, then stops seek updates if the service is paused on this very
 * item. Without one, it adopts the service's playlist in mode 2, but only when the playlist's
 * owner matches this screen's class. Disconnecting clears playerBound and the service reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackConnection implements ServiceConnection {
    final Podcast13523_Episode episode;

    EpisodePlaybackConnection(Podcast13523_Episode podcast13523_Episode) {
        this.episode = podcast13523_Episode;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A null service leaves playerBound false and skips all syncing below.
        this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        if (this.episode.audioService != null) {
            this.episode.playerBound = true;
            this.episode.refreshProgress();
            if (this.episode.playlist != null) {
                Playlist svcList = this.episode.audioService.getPlaylist();
                // An empty or missing service playlist is simply replaced with this screen's one.
                if (svcList == null || svcList.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                } else if (this.episode.playlist.isSamePlaylist(svcList)) {
                    this.episode.playlist = svcList;
                } else if (svcList.getState() != PlaybackState.Preparing && svcList.getState() != PlaybackState.Playing && svcList.getState() != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // When the service is paused on this screen's track and item, seek-bar updates are
                // stopped. Every path in this branch returns, so the adoption code below runs only
                // when the episode had no playlist.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.getState() == PlaybackState.Paused) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.stopSeekUpdates();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist playlist = this.episode.audioService.getPlaylist();
            if (playlist != null && playlist.size() > 0) {
                boolean z;
                String myClsName;
                if (this.episode.audioService.getMode() == 2) {
                    z = true;
                } else {
                    z = false;
                }
                if (z) {
                    myClsName = this.episode.getClass().getName();
                    // A match on either the exact class name or a substring is enough. For
                    // example, an owner name of "Podcast13523" matches this class's full name
                    // "…Podcast13523_Episode" by substring.
                    if (myClsName.equals(playlist.getOwnerClassName()) || myClsName.contains(playlist.getOwnerName())) {
                        this.episode.playlist = playlist;
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.episode.playerBound = false;
        this.episode.audioService = null;
    }
}
