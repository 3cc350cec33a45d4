/*
 * Routes cache-service broadcasts to the podcast list activity passed to the constructor. Status
 * changes and a finished load of the activity's own cache file redraw the list. A completed or
 * already-cached download of a track in the current playlist can start that track when the
 * broadcast asks for autoplay. Deletions of playlist tracks and error messages become toasts. Each
 * branch reads the activity's playlist, audioService and list adapter fields directly and
 * null-checks each one, because the receiver can fire before the services are bound or the
 * playlist is loaded.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives AudioCacheService broadcasts for the podcast list.
 *
 */
public class Podcast13514$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose fields every branch reads and whose methods it calls; it is fixed for the
     * receiver's lifetime.
     */
    final Podcast13514 activity;
    
    /**
     * Constructs an AudioCacheServiceReceiver object.
     *
     * @param activity
     *            The activity that will handle the broadcast
     */
    public Podcast13514$AudioCacheServiceReceiver(Podcast13514 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter is redrawn rather than rebuilt, so rows re-read cache status without
            // losing the list's scroll position.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // DOWNLOADED and ALREADY_IN_CACHE share this path. A missing or empty URI, no
            // playlist, or a URI not in the playlist (index -1) ends handling with no effect.
            String url = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOfUri(url);
                }
                if (index != -1) {
                    // Only broadcasts carrying AUTOPLAY true start playback. When the cache
                    // service is unbound, the download-and-play menu entry sends true and plain
                    // download sends false, so a plain download stops here.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // When bound, the service first receives the activity's playlist, so the
                        // PLAY intent's TRACK_INDEX refers to this list. When unbound, the intent
                        // still starts the service, and startAudioService then binds it.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refresh();
                            activity.audioService.setActive(true);
                        }
                        Intent newIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
                                activity, AudioService.class);
                        newIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
                        newIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                        activity.startService(newIntent);
                        activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOfUri(url);
                }
                if (index != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            if (filename != null && filename.equals("Podcast13514_cache.dat")) {
                // Only a load of the activity's own cache file starts a new CacheLoadTask2 and
                // redraws the list; loads of any other file name are ignored.
                activity.cacheLoadTask = new CacheLoadTask2(activity);
                if (activity.cacheLoadTask != null) {
                    activity.cacheLoadTask.execute();
                }
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            // A missing or empty message shows nothing, so no blank toast appears.
            String errorMsg = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
            if (errorMsg != null && errorMsg.length() > 0) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
