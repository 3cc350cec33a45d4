/*
 * Binds the Podcast13533_Episode screen to the audio service and reconciles its playlist with the
 * service's. If the screen has a playlist, it either gives that playlist to the service or takes
 * the service's matching one. A playlist that is preparing, playing or paused in the service is
 * left alone. If the screen has none, it can adopt the service's playlist and show its current
 * track when the owner matches. On disconnect it clears the flag and the reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection4 implements ServiceConnection {

    final Podcast13533_Episode episode;

    EpisodeServiceConnection4(Podcast13533_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName className,
                                         IBinder binder) {

        episode.audioService = (AudioService) ((ServiceBinder)binder).getService();

        // A binder whose service is null leaves the bound flag false and skips every step below.
        if (episode.audioService != null) {

            episode.audioServiceBound = true;

            episode.updateProgressDisplay();

            if (episode.playlist != null) {

                Playlist runningPlaylist =
                        episode.audioService.getPlaylist();

                // An idle service with no or an empty playlist simply takes this screen's
                // playlist.
                if ((runningPlaylist == null) ||
                        (runningPlaylist.size() == 0)) {

                    episode.audioService.setPlaylist(episode.playlist);

                    episode.audioService.refresh();

                } else if (episode.playlist.isSamePlaylist(runningPlaylist)) {

                    episode.playlist = runningPlaylist;

                } else if ((runningPlaylist.getState() != PlaybackState.Preparing) &&
                        (runningPlaylist.getState() != PlaybackState.Playing) &&
                        (runningPlaylist.getState() != PlaybackState.Paused)) {

                    episode.audioService.setPlaylist(episode.playlist);

                    episode.audioService.refresh();
                }

                episode.invalidateOptionsMenu();

                // When this track is paused in the service, the time label blinks because the
                // position will not change.
                if ((episode.audioService != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex)
                        && episode.audioService.getState() == PlaybackState.Paused) {

                    AudioItem runningTrack = episode.playlist.getCurrentItem();

                    if (runningTrack != null) {

                        // The ticker starts only when the playlist's current item is the same as
                        // the item the service holds.
                        if (runningTrack.isSameAs(episode.audioService.getCurrentItem())) {

                            episode.startProgressTicker();
                        }
                    }
                }
            } else {

                Playlist runningPlaylist =
                        episode.audioService.getPlaylist();

                // Adoption needs a non-empty service playlist and service mode 2.
                if ((runningPlaylist != null) &&
                        (runningPlaylist.size() > 0) &&
                        (episode.audioService.getMode() == 2)) {

                    String episodeName =
                            episode.getClass().getName();

                    // Matches if the owner class name equals this screen's class name, or if the
                    // class name contains the owner name.
                    if (episodeName.equals(runningPlaylist.getOwnerClassName()) ||
                            episodeName.contains(runningPlaylist.getOwnerName())) {

                        episode.playlist = runningPlaylist;

                        // Shows the track at the adopted playlist's current index.
                        episode.showTrack(
                                episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName arg0) {

        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
