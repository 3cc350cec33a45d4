package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the podcast screen to the audio service and keeps the screen's playlist and the service's
 * playlist in step.
 */
final class PlaylistServiceConnection6 implements ServiceConnection {

    final Podcast13533 podcast;

    PlaylistServiceConnection6(Podcast13533 podcast) {

        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName className,
                                         IBinder binder) {

        podcast.audioService = (AudioService) ((ServiceBinder)binder).getService();

        // Marked bound before any playlist work, so later steps can see the binding.
        podcast.serviceBound = true;

        Podcast13533.access$3100();

        if ((podcast.playlist != null) &&
                (podcast.audioService != null)) {

            Playlist runningPlaylist =
                    podcast.audioService.getPlaylist();

            if ((runningPlaylist != null) &&
                    (runningPlaylist.size() != 0)) {

                // If the service already runs an equal playlist, the screen adopts that instance
                // so both share one playback state.
                if (podcast.playlist.matches(runningPlaylist)) {

                    podcast.playlist = runningPlaylist;

                    podcast.audioService.preparePlaylist();

                    podcast.audioService.setCacheAvailable(Podcast13533.access$4200());

                    Podcast13533.access$4200();

                    PlaylistAdapter listAdapter =
                            (PlaylistAdapter) podcast.getListAdapter();

                    if (listAdapter != null) {

                        listAdapter.setPlaylist(runningPlaylist);
                    }
                }

            } else {

                podcast.audioService.setPlaylist(podcast.playlist);

                podcast.audioService.preparePlaylist();

                podcast.audioService.setCacheAvailable(Podcast13533.access$4200());
            }

            Podcast13533.access$4200();

            Podcast13533.access$6300(podcast);

            // A pending reload runs only after the service has a playlist to work with.
            if (podcast.needsReload) {

                Podcast13533.access$6900(podcast);

                Podcast13533.access$7000(podcast);
            }

        }

        // Runs even if no playlist was set, so the menu reflects the new binding.
        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName arg0) {

        podcast.serviceBound = false;
    }
}
