/*
 * Handles binding to the playback service for the Podcast13524 screen. It makes the service's
 * playlist agree with the screen's and starts cache cleanup. On the first sync it plays the first
 * track and then clears the pending flag. An empty service gets the screen's playlist. An equal
 * one is adopted and handed to the adapter. A different, non-empty one is left untouched.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastTrackConnection implements ServiceConnection {
    final Podcast13524 activity;

    PodcastTrackConnection(Podcast13524 podcast13524) {
        this.activity = podcast13524;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // serviceBound is set before the null check, so it is true even when no service came back.
        this.activity.serviceBound = true;
        this.activity.resetTrackInfo();
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist svcList = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced, and setActive follows the auto-play
            // setting.
            if (svcList == null || svcList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setActive(Podcast13524.isAutoPlayEnabled());
            } else if (this.activity.playlist.isSamePlaylist(svcList)) {
                this.activity.playlist = svcList;
                this.activity.audioService.refresh();
                this.activity.audioService.setActive(Podcast13524.isAutoPlayEnabled());
                Podcast13524.isAutoPlayEnabled();
                PlaylistAdapter la = (PlaylistAdapter) this.activity.getListAdapter();
                if (la != null) {
                    la.setPlaylist(svcList);
                }
            }
            this.activity.isAutoPlayEnabled();
            Podcast13524.startCacheCleanup(this.activity);
            // The flag is cleared right after the first track is started, so later reconnects do
            // not restart playback.
            if (this.activity.initialSyncPending) {
                Podcast13524.playFirstTrack(this.activity);
                Podcast13524.clearInitialSync(this.activity);
            }
        }
        // The menu is invalidated on every connect, even when nothing was synced.
        this.activity.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
