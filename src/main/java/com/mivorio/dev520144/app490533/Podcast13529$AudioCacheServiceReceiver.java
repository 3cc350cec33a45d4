/*
 * Handles audio cache broadcasts for the podcast list activity it was built with. A status change
 * or a cache load redraws the list rows, and a finished or already-cached download of a track in
 * the current playlist can start playback of that track. Deleting a listed track or a cache error
 * shows a toast, and a cancellation does nothing. It reads the activity's package-visible fields
 * (playlist, audioService) directly. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

// Updates the podcast list when the audio cache service reports changes
public class Podcast13529$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose list adapter, playlist and service fields the branches below read; set
     * once in the constructor.
     */
    final Podcast13529 podcast;

    public Podcast13529$AudioCacheServiceReceiver(Podcast13529 context) {
        podcast = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each action is compared as constant.equals(action), so a null action matches no branch
        // and throws no NullPointerException.
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast assumes the list adapter is a BaseAdapter; notifyDataSetChanged makes the
            // list rebind its rows from current data.
            BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uriString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // An absent or empty FROM_URI extra ends handling before any playlist lookup.
            if ((uriString != null) && (uriString.length() > 0)) {
                // -1 stays the not-found marker when there is no playlist, and the check below
                // treats the same value from indexOfUri as no match, so URIs outside this playlist
                // are ignored.
                int position = -1;
                if (podcast.playlist != null) {
                    position = podcast.playlist.indexOfUri(uriString);
                }
                if (position != -1) {
                    // and (optionally) play it
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    // AUTOPLAY defaults to false, so only senders that set it start playback, such
                    // as the download-and-play context action when the cache service is not bound.
                    if (autoPlay) {
                        if (podcast.audioService != null) {
                            // A bound service is given this playlist first, so TRACK_INDEX in the
                            // play intent refers to the same list; refresh and setActive follow in
                            // the order playTrack uses.
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.refresh();
                            podcast.audioService.setActive(true);
                        }
                        // The play request goes through startService even with no bound service,
                        // so it still arrives before binding completes; player type 2 matches what
                        // the activity sends on play and start.
                        Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
                                podcast, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                        podcast.startService(playIntent);

                        // Make sure the activity is bound to the audio service
                        podcast.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            String uriString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if ((uriString != null) && (uriString.length() > 0)) {
                int position = -1;
                if (podcast.playlist != null) {
                    position = podcast.playlist.indexOfUri(uriString);
                }
                if (position != -1) {
                    // Only deletions of tracks in the current playlist are reported, and the list
                    // is not redrawn in this branch.
                    Toast.makeText(podcast,
                            R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            // Only a LOADED broadcast naming Podcast13529_cache.dat triggers work; other
            // filenames, or no filename, are ignored.
            if ((filename != null)
                    && (filename.equals("Podcast13529_cache.dat"))) {

                // startCacheLoadTask stores and runs a new CacheLoadTask3; the redraw below runs
                // at once, before that task finishes.
                podcast.startCacheLoadTask();

                BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do when a download is cancelled
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
            // A null or empty ERROR_MESSAGE shows nothing.
            if ((message != null) && (message.length() > 0)) {
                Toast.makeText(podcast,
                        message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
