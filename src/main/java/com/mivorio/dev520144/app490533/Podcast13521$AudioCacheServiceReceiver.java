/*
 * Listens for broadcasts from the audio cache service and turns each one into a list refresh, a
 * toast or a playback start on the podcast list activity. It reads and writes that activity's
 * package-private fields directly, so it only works while the activity is alive and registered
 * (onStart to onStop). STATUS_CHANGE and the loading of the cache file named
 * "Podcast13521_cache.dat" redraw the list. DELETED and ERROR show toasts. DOWNLOADED and
 * ALREADY_IN_CACHE share one branch, which can start playback of the downloaded track when the
 * AUTOPLAY extra is set.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Holds the activity it was built with, so each instance serves one activity and is created again
 * in each onStart after onStop drops it.
 */
public class Podcast13521$AudioCacheServiceReceiver extends BroadcastReceiver
{
    final Podcast13521 podcast;
    
    public Podcast13521$AudioCacheServiceReceiver(final Podcast13521 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // A status change only asks the list rows to rebind. The adapter can be null before
        // updateList has installed one, which is why it is checked.
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            final BaseAdapter baseAdapter = (BaseAdapter)podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                // The toast appears only when the deleted URI belongs to the playlist currently
                // shown. Deletions of other files, or deletions that arrive before any playlist is
                // set, pass silently.
                if ((stringExtra != null) && (stringExtra.length() > 0) && podcast.playlist != null && podcast.playlist.indexOfUri(stringExtra) != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, 1).show();
                }
            }
            else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
                // Only the cache file this screen owns triggers startCacheLoadTask and a redraw.
                // LOADED broadcasts for other file names are ignored.
                if (stringExtra2 != null && stringExtra2.equals("Podcast13521_cache.dat")) {
                    podcast.startCacheLoadTask();
                    final BaseAdapter baseAdapter2 = (BaseAdapter)podcast.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
            }
            else if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
                if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
                    final String stringExtra3 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                    if (stringExtra3 != null && stringExtra3.length() > 0) {
                        Toast.makeText(podcast, stringExtra3, 1).show();
                    }
                }
            }
        }
        else {
            // For a finished or already cached download, the URI is looked up in the shown
            // playlist. The index stays -1 when there is no playlist or the URI is not in it, and
            // then nothing plays.
            final String stringExtra4 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (stringExtra4 != null && stringExtra4.length() > 0) {
                int index;
                if (podcast.playlist != null) {
                    index = podcast.playlist.indexOfUri(stringExtra4);
                }
                else {
                    index = -1;
                }
                if (index != -1 && intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                    // When the service is already bound it gets this playlist first, so the PLAY
                    // intent's TRACK_INDEX refers to the same list. Without a binding, the intent
                    // still starts AudioService, and startAudioService then binds to it.
                    if (podcast.audioService != null) {
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.refresh();
                        podcast.audioService.setActive(true);
                    }
                    final Intent intent2 = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, podcast, AudioService.class);
                    intent2.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
                    intent2.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    podcast.startService(intent2);
                    podcast.startAudioService();
                }
            }
        }
    }
}
