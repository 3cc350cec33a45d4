/*
 * Handles the playlist manager's replies to the load, expand and save requests that the activity
 * sends. A loaded or expanded playlist is taken from the manager's shared current playlist and
 * given the default repeat and shuffle modes. It is then reconciled with what the audio service is
 * playing, shown in the list, and handed to the service if the service was on the old playlist. A
 * failed load falls back to expanding from resources. An expansion error stops the refresh
 * spinner.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13530$PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * The activity whose playlist field each successful reply replaces.
         */
        final Podcast13530 activity;

        public Podcast13530$PlaylistManagerReceiver(Podcast13530 activity) {
                super();
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                        // Get tracking information from the player before taking over the new playlist
                        Podcast13530 podcast = activity;
                        // Computed before podcast.playlist is replaced, because afterwards the
                        // test would compare the service against the new list. It is true when the
                        // service has no playlist or holds the one being replaced.
                        boolean activePlaylist =
                                podcast.audioService != null &&
                                (podcast.audioService.getPlaylist() == null ||
                                podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
                        RepeatMode repeatMode = Podcast13530.getDefaultRepeatMode();
                        ShuffleMode shuffleMode = podcast.getShuffleMode();
                        // Read from the manager's static current playlist. A null result leaves
                        // the old playlist and the list untouched.
                        Playlist playlist = Podcast13530_PlaylistManager.getCurrentPlaylist();
                        if(playlist != null) {
                                podcast.playlist = playlist;
                                // The modes are set before restorePlaylistState, which overwrites
                                // the repeat mode with the service's own mode whenever the service
                                // holds a playlist.
                                podcast.playlist.setRepeatMode(repeatMode);
                                podcast.playlist.setShuffleMode(shuffleMode);
                                Podcast13530.restorePlaylistState(podcast, podcast.playlist);
                                Podcast13530.refreshList(podcast, podcast.getListView());
                                // Only the load path saves here. The expand path skips this call,
                                // because expandPlaylist already puts SAVE_AFTER_EXPANDING in its
                                // request.
                                podcast.savePlaylist();
                                if (activePlaylist) {
                                        podcast.audioService.setPlaylist(podcast.playlist);
                                        podcast.audioService.refresh();
                                }
                                Podcast13530.isPlaylistDebugEnabled();
                                Podcast13530.isPositionDebugEnabled();
                                Podcast13530.keepInForeground();
                                // Rebuilds the options menu so the refresh and current-track items
                                // match the new playlist.
                                podcast.invalidateOptionsMenu();
                        }
                }
                else if ("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                        // A load that fails leads to a fresh expansion from the resource arrays.
                        // Its outcome comes back as PLAYLIST_EXPANDED or ERROR.
                        activity.expandPlaylist();
                }
                else if ("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                        // Get tracking information from the player before taking over the new playlist
                        Podcast13530 podcast = activity;
                        // Same steps as the loaded case, except that nothing is saved here.
                        boolean activePlaylist =
                                podcast.audioService != null &&
                                (podcast.audioService.getPlaylist() == null ||
                                podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
                        RepeatMode repeatMode = Podcast13530.getDefaultRepeatMode();
                        ShuffleMode shuffleMode = podcast.getShuffleMode();
                        Playlist playlist = Podcast13530_PlaylistManager.getCurrentPlaylist();
                        if(playlist != null) {
                                podcast.playlist = playlist;
                                podcast.playlist.setRepeatMode(repeatMode);
                                podcast.playlist.setShuffleMode(shuffleMode);
                                Podcast13530.restorePlaylistState(podcast, podcast.playlist);
                                Podcast13530.refreshList(podcast, podcast.getListView());
                                if (activePlaylist) {
                                        podcast.audioService.setPlaylist(podcast.playlist);
                                        podcast.audioService.refresh();
                                }
                                Podcast13530.keepInForeground();
                                podcast.invalidateOptionsMenu();
                        }
                        // Runs even when no playlist came back, so the spinner started by
                        // expandPlaylist stops either way.
                        podcast.hideRefreshProgress();
                }
                else if (!"com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                                && "com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.ERROR".equals(action)) {
                        // Only the ERROR action reaches this point; PLAYLIST_SAVED falls through
                        // with no effect.
                        String statusValue = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
                        if (statusValue != null) {
                                // valueOf throws IllegalArgumentException for a name that is not a
                                // PlaylistStatus constant. Only ERROR_EXPANDING clears the
                                // spinner; other statuses are ignored.
                                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                                switch(status) {
                                        case ERROR_EXPANDING:
                                                activity.hideRefreshProgress();
                                                break;
                                        default:
                                                break;
                                }
                        }
                }
        }
}
