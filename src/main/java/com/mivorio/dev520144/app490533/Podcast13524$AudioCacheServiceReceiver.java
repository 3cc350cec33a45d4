/*
 * Reacts to audio-cache broadcasts for the podcast list screen, which it holds in a field and
 * reads and changes directly. Status changes and a finished load of the screen's own cache file
 * redraw the list. A completed or already-cached download can start playback of that track.
 * Deletions of tracks in this playlist and error messages appear as toasts. Podcast13524 registers
 * it in onStart and unregisters it in onStop, so it acts only while the screen is started.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13524$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast13524 podcast;

    public Podcast13524$AudioCacheServiceReceiver(Podcast13524 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any cache status change can alter a row's download state, so the whole adapter is told
        // to rebind its rows.
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // -1 means the URI is not in this screen's playlist, or there is no playlist yet;
                // either case blocks autoplay below.
                int downloadTrackIndex = -1;
                if (podcast.playlist != null) {
                    downloadTrackIndex = podcast.playlist.indexOfUri(fromUri);
                }
                // Autoplay needs both a track in the current playlist and the AUTOPLAY extra from
                // the sender. The DOWNLOAD intents built in Podcast13524 set it true for
                // download-and-play and false for a plain download.
                boolean autoplay = ((downloadTrackIndex != -1)
                        && intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false));
                if (autoplay) {
                    // The bound service gets this playlist first, so the TRACK_INDEX in the PLAY
                    // intent refers to this playlist and not to whatever the service held before.
                    if (podcast.audioService != null) {
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.refresh();
                        podcast.audioService.setActive(true);
                    }
                    // Player type 2 is the same value onClick and startAudioService send.
                    Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, podcast, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", downloadTrackIndex);
                    playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    podcast.startService(playIntent);
                    // Binds to the audio service if it is neither bound nor binding, so later
                    // broadcasts and menus find audioService set.
                    podcast.startAudioService();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // Only deletions of tracks in this screen's playlist are announced; other deleted
            // files pass silently.
            if (fromUri != null && fromUri.length() > 0 && podcast.playlist != null
                    && podcast.playlist.indexOfUri(fromUri) != -1) {
                Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFilename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            // Only a load of this screen's own cache file triggers cleanup and a redraw.
            if (cacheFilename != null && cacheFilename.equals("Podcast13524_cache.dat")) {
                // The new CacheCleanupTask is kept in metadataTask, which onStop cancels.
                Podcast13524.startCacheCleanup(podcast);
                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            String msg = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
            // A missing or empty message is ignored rather than shown as a blank toast.
            if (msg != null && msg.length() > 0) {
                Toast.makeText(podcast, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
