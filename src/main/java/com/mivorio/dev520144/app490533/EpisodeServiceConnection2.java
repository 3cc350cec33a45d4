/*
 * Connects Podcast13530_Episode to the audio service and brings the two playlists into line. When
 * the activity has its own playlist, it installs it in the service if the service has none or is
 * idle on another one. If the two playlists match, it adopts the service's copy instead, then
 * refreshes the menu. Without a playlist of its own, it adopts the service's playlist when the
 * service is in mode 2 and that playlist belongs to this activity class, and shows its current
 * track. On disconnect it clears the connected flag and the reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection2 implements ServiceConnection {
    final Podcast13530_Episode episode;

    EpisodeServiceConnection2(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.m_AudioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.m_AudioService != null) {
            this.episode.m_bAudioServiceConnected = true;
            this.episode.updateSeekBar();
            if (this.episode.m_Playlist != null) {
                Playlist existing;
                existing = this.episode.m_AudioService.getPlaylist();
                // A missing or empty service playlist is replaced with this activity's and the
                // service refreshed.
                if (existing == null || existing.size() == 0) {
                    this.episode.m_AudioService.setPlaylist(this.episode.m_Playlist);
                    this.episode.m_AudioService.refresh();
                } else if (this.episode.m_Playlist.isSamePlaylist(existing)) {
                    // Taking the service's instance means both sides refer to one playlist object
                    // afterwards.
                    this.episode.m_Playlist = existing;
                } else if (existing.getState() != PlaybackState.Preparing && existing.getState() != PlaybackState.Playing && existing.getState() != PlaybackState.Paused) {
                    this.episode.m_AudioService.setPlaylist(this.episode.m_Playlist);
                    this.episode.m_AudioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // When the shown track is the service's paused current item, the position blinking
                // is stopped.
                if (this.episode.m_AudioService != null && this.episode.m_Playlist.getCurrentIndex() == this.episode.m_nCurrentTrackIndex && this.episode.m_AudioService.getState() == PlaybackState.Paused) {
                    AudioItem item = this.episode.m_Playlist.getCurrentItem();
                    if (!(item == null || !item.isSameAs(this.episode.m_AudioService.getCurrentItem()))) {
                        this.episode.stopPositionBlink();
                    }
                }
            } else {
                Playlist existing = this.episode.m_AudioService.getPlaylist();
                // Returns without adopting anything unless the service has a non-empty playlist
                // and is in mode 2.
                if (existing == null || existing.size() <= 0 || this.episode.m_AudioService.getMode() != 2) {
                    return;
                }
                String episodeName = this.episode.getClass().getName();
                // Ownership matches if this class name equals the playlist's owner class name or
                // contains its owner name.
                if (episodeName.equals(existing.getOwnerClassName()) || episodeName.contains(existing.getOwnerName())) {
                    this.episode.m_Playlist = existing;
                    this.episode.showTrack(this.episode.m_Playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.m_bAudioServiceConnected = false;
        this.episode.m_AudioService = null;
    }
}
