/*
 * Connects Podcast13531_Episode to the audio service and brings the two playlists into line. When
 * the activity has its own playlist, it installs it in the service if the service has none or is
 * idle on another one. If the two playlists match, it adopts the service's copy instead, then
 * refreshes the menu. Without a playlist of its own, it adopts the service's playlist when the
 * service is in mode 2 and that playlist belongs to this activity class, and shows its current
 * track. On disconnect it drops the reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection3 implements ServiceConnection {
    final Podcast13531_Episode episode;

    EpisodePlayerConnection3(Podcast13531_Episode podcast13531_Episode) {
        this.episode = podcast13531_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.audioService != null) {
            this.episode.audioServiceBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                Playlist existing;
                existing = this.episode.audioService.getPlaylist();
                // An empty or missing service playlist is replaced and the service refreshed.
                if (existing == null || existing.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                } else if (this.episode.playlist.isSamePlaylist(existing)) {
                    // Adopting the service's instance leaves both sides on one object, so later
                    // index checks compare the same playlist.
                    this.episode.playlist = existing;
                } else if (existing.getState() != PlaybackState.Preparing && existing.getState() != PlaybackState.Playing && existing.getState() != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // When the shown track is the service's paused current item, the ticker is
                // stopped.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.getState() == PlaybackState.Paused) {
                    AudioItem item = this.episode.playlist.getCurrentItem();
                    if (!(item == null || !item.isSameAs(this.episode.audioService.getCurrentItem()))) {
                        this.episode.stopTicker();
                    }
                }
            } else {
                Playlist existing = this.episode.audioService.getPlaylist();
                if (existing == null || existing.size() <= 0 || this.episode.audioService.getMode() != 2) {
                    return;
                }
                String episodeName = this.episode.getClass().getName();
                // Ownership matches if this class name equals the playlist's owner class name or
                // contains its owner name.
                if (episodeName.equals(existing.getOwnerClassName()) || episodeName.contains(existing.getOwnerName())) {
                    this.episode.playlist = existing;
                    this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;
    }
}
