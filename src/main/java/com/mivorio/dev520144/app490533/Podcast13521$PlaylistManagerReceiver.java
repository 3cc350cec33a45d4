/*
 * Receives results from Podcast13521_PlaylistManager and installs them in the podcast list
 * activity. The manager passes the playlist itself through its static getCurrentPlaylist slot; the
 * broadcast only says which step finished. A LOADED or EXPANDED playlist gets repeat OFF and the
 * activity's shuffle mode, replaces the activity's playlist, is synced to the audio service and
 * shown. NOT_LOADED triggers an expand. An ERROR with status ERROR_EXPANDING stops the progress
 * indicator.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13521$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast13521 podcast;
    
    public Podcast13521$PlaylistManagerReceiver(final Podcast13521 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // autoContinue is worked out before podcast.playlist is replaced, so it compares
            // against the list that was shown until now. It is true when the bound service has no
            // playlist yet or is already on that same list.
            final boolean autoContinue = (podcast.audioService != null) && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = podcast.getShuffleMode();
            // A null result leaves the current playlist and list untouched, and this branch does
            // not call hideProgress.
            final Playlist loaded = Podcast13521_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                podcast.playlist = loaded;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.updateList(podcast.getListView());
                // Only the LOADED path writes the playlist back. The EXPANDED path skips this
                // because expandPlaylist already asks the manager to SAVE_AFTER_EXPANDING.
                podcast.savePlaylist();
                if (autoContinue) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refresh();
                }
                podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no stored playlist could be used, the screen rebuilds it. That request ends in
            // a later EXPANDED or ERROR broadcast to this same receiver.
            podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean autoContinue = (podcast.audioService != null) && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = podcast.getShuffleMode();
            final Playlist expanded = Podcast13521_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                podcast.playlist = expanded;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.updateList(podcast.getListView());
                if (autoContinue) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refresh();
                }
                podcast.invalidateOptionsMenu();
            }
            // The progress indicator is cleared even when the manager returned no playlist, so the
            // spinner cannot stay up after a failed expand.
            podcast.hideProgress();
        }
        else if (!"com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a status string
                    // that is not a constant name. Only ERROR_EXPANDING has a reaction; other
                    // statuses leave the UI as it is.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        default:
                            break;
                            
                        case ERROR_EXPANDING:
                            podcast.hideProgress();
                            break;
                    }
                }
            }
        }
    }
}
