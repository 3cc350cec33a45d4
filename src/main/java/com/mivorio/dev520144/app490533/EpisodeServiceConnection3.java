/*
 * Connects the Podcast13532_Episode screen to the audio player and decides whose playlist is used.
 * If the screen has a playlist, an empty player is given it, and a player with the same playlist
 * passes its instance to the screen. A player with a different playlist is overwritten only when
 * it is not preparing, playing or paused. The menu is then rebuilt, and the progress timer is
 * paused if the player is paused on this track. Without a screen playlist, the screen takes over
 * the player's playlist in mode 2 when the owner matches. Disconnection clears the player and
 * playerBound.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3 implements ServiceConnection {
    EpisodeServiceConnection3(final Podcast13532_Episode episode2) {
        episode = episode2;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        if (episode.audioService != null) {
            // playerBound is set only when a service came back.
            episode.playerBound = true;
            episode.updateSeekBar();

            if (episode.playlist != null) {
                final Playlist playlist = episode.audioService.getPlaylist();
                // An empty player gets this screen's playlist.
                if ((playlist == null) || (playlist.size() == 0)) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                } else {
                    if (episode.playlist.isSamePlaylist(playlist)) {
                        // The screen switches to the player's instance, so both hold the same
                        // playlist object from here on.
                        episode.playlist = playlist;
                    } else {
                        // A playlist the player is preparing, playing or paused on is kept, and
                        // the screen keeps its own playlist in that case.
                        if ((playlist.getState() != PlaybackState.Preparing) && (playlist.getState() != PlaybackState.Playing)
                                && (playlist.getState() != PlaybackState.Paused)) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.refresh();
                        }
                    }
                }

                episode.invalidateOptionsMenu();
                if (episode.audioService != null) {
                    // getCurrentIndex is read from whichever playlist the screen now holds and
                    // compared with the screen's currentTrack.
                    if (episode.playlist.getCurrentIndex() == episode.currentTrack) {
                        if (episode.audioService.getState() == PlaybackState.Paused) {
                            final AudioItem item = episode.playlist.getCurrentItem();
                            // The timer is paused only if the current item also matches the
                            // player's.
                            if ((item != null) && item.isSameAs(episode.audioService
                                    .getCurrentItem())) {
                                episode.pauseProgressTimer();
                            }
                        }
                    }
                }
            } else {
                final Playlist playlist = episode.audioService.getPlaylist();
                if ((playlist != null) && (playlist.size() > 0)) {
                    // Adoption is considered only in mode 2; otherwise the screen keeps its null
                    // playlist.
                    if (episode.audioService.getMode() == 2) {
                        // Takes over the player's playlist when it was started from this screen.
                        final String className = episode.getClass().getName();
                        final boolean isMyPlaylist = className.equals(playlist.getOwnerClassName());
                        // Either an exact class-name match or a class name containing the owner
                        // name is enough.
                        if (isMyPlaylist || className.contains(playlist.getOwnerName())) {
                            episode.playlist = playlist;
                            // The screen then shows the track the player is on.
                            episode.showTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        episode.playerBound = false;
        episode.audioService = null;
    }

    final Podcast13532_Episode episode;
}
