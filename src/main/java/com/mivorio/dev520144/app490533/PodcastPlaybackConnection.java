/*
 * Handles binding to the playback service for the podcast list and makes the service's playlist
 * agree with the activity's. An empty service gets the activity's playlist. An equal one is
 * adopted and handed to the adapter. A different, non-empty one is left untouched. The options
 * menu is invalidated on every connect.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackConnection implements ServiceConnection {
    final Podcast13523 activity;

    PodcastPlaybackConnection(Podcast13523 podcast13523) {
        this.activity = podcast13523;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // serviceBound is set before the null check, so it is true even if the binder returned no
        // service.
        this.activity.serviceBound = true;
        this.activity.resetTrackInfo();
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist svcList = this.activity.audioService.getPlaylist();
            // Pushing the playlist then calling refresh makes the service load it; setActive
            // follows the auto-play setting.
            if (svcList == null || svcList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setActive(Podcast13523.isAutoPlayEnabled());
            } else if (this.activity.playlist.isSamePlaylist(svcList)) {
                this.activity.playlist = svcList;
                this.activity.audioService.refresh();
                this.activity.audioService.setActive(Podcast13523.isAutoPlayEnabled());
                Podcast13523.isAutoPlayEnabled();
                PlaylistAdapter la = (PlaylistAdapter) this.activity.getListAdapter();
                if (la != null) {
                    la.setPlaylist(svcList);
                }
            }
            this.activity.isAutoPlayEnabled();
            Podcast13523.updateButtons(this.activity);
            // A scroll requested before the service bound is applied now, then the view scrolls to
            // the track info.
            if (this.activity.pendingAutoScroll) {
                Podcast13523.applyPendingScroll(this.activity);
                Podcast13523.scrollToTrackInfo(this.activity);
            }
        }
        this.activity.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
