/*
 * Reconciles the podcast list's playlist with the AudioService's when the binding comes up, then
 * rebuilds the options menu. A playlist from another podcast already in the player is left as it
 * is. A disconnect clears only serviceBound and keeps audioService set, so callers must test the
 * flag before using the service.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection26 implements ServiceConnection {
    final Podcast13513 podcast;

    AudioServiceConnection26(Podcast13513 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;

        // Without a screen playlist, or if getService returned null, nothing is handed over; only
        // the menu is rebuilt.
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // An empty player takes this playlist; the same podcast's playlist in the player is
            // adopted, so the list and the player share one object.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                podcast.playlist = servicePlaylist;
                podcast.audioService.refresh();
                // Points the rows at the player's instance too, so list and player read one
                // object; a null adapter is skipped.
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
        // Runs on every connect, whichever branch ran.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
