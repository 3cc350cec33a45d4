/*
 * Handles the playlist manager service's broadcasts for the podcast list activity. A LOADED or
 * EXPANDED broadcast takes Podcast13527_PlaylistManager.getCurrentPlaylist() as the activity's new
 * playlist, forces repeat off, applies the activity's shuffle mode, passes the list to the audio
 * service, and redraws the list and options menu. NOT_LOADED falls back to expanding the playlist
 * from resources. An ERROR_EXPANDING status stops the refresh spinner. The activity registers the
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13527$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast13527 activity;

    public Podcast13527$PlaylistManagerReceiver(final Podcast13527 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean playReady = false;
            // playReady is decided before the playlist is replaced. It holds when a service is
            // bound and either has no playlist or plays one equal to the activity's old list, so a
            // service playing some other list is not switched over.
            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                playReady = true;
            }
            // Repeat is reset to OFF on every reload, whatever mode the preferences hold.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = this.activity.getPlayMode();
            final Playlist loaded = Podcast13527_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's list, adapter and menu untouched.
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // applyPlaylistToService runs before updateListView, so the current track it
                // carries over is in the list when the adapter redraws.
                this.activity.applyPlaylistToService(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                // After a load the list is written back through the manager's SAVE action. The
                // EXPANDED branch skips this, because expandPlaylist already asks the manager to
                // save after expanding.
                this.activity.savePlaylist();
                if (playReady) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the playlist is rebuilt from the resource
            // arrays instead; that request answers with PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playReady2 = false;
            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                playReady2 = true;
            }
            final RepeatMode repeatMode2 = RepeatMode.OFF;
            final ShuffleMode shuffleMode2 = this.activity.getPlayMode();
            final Playlist expanded = Podcast13527_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setShuffleMode(shuffleMode2);
                this.activity.applyPlaylistToService(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                if (playReady2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.invalidateOptionsMenu();
            }
            // The refresh spinner is hidden even when the expanded playlist came back null.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant, so the sender must put an enum name in STATUS.
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
