/*
 * Turns audio cache service broadcasts into updates on the list screen it was built for. Status
 * changes and a loaded cache data file redraw the list. A finished download, or one already in the
 * cache, can start playback through the audio service when it belongs to the shown playlist.
 * Deletions and errors appear as toasts. Every branch reads the activity's playlist, audioService
 * and list adapter fields directly, and onStart registers the receiver while onStop unregisters
 * it.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13530$AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * The activity whose fields and static helpers every branch reads; it is held for the
         * receiver's whole lifetime.
         */
        final Podcast13530 activity;

        public Podcast13530$AudioCacheServiceReceiver(Podcast13530 activity) {
                super();
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                Podcast13530.keepInForeground();
                String action = intent.getAction();
                if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                        // The cast assumes the list adapter is a BaseAdapter. A null adapter,
                        // which means no list has been built yet, skips the redraw.
                        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                        if (adapter != null) {
                                adapter.notifyDataSetChanged();
                        }
                }
                else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                                "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                        // A fresh download and a request for a file already in the cache both
                        // arrive here, so autoplay behaves the same in either case. A missing or
                        // empty URI ends the handling.
                        String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                        if (uri != null && uri.length() > 0) {
                                // Stays -1 when there is no playlist, so the test below treats
                                // that case like a URI that is not in the list.
                                int trackIndex = -1;
                                if (activity.playlist != null) {
                                        trackIndex = activity.playlist.indexOfUri(uri);
                                }
                                // Plays only when the URI is in the shown playlist and the sender
                                // asked for autoplay. For example, the fallback intent for
                                // "Download and Play" sets AUTOPLAY to true, while "Download to
                                // Cache" sets it to false.
                                if (trackIndex != -1 &&
                                        intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                                        // The service gets this playlist before the PLAY intent,
                                        // so the track index in that intent refers to the list the
                                        // index was looked up in.
                                        if (activity.audioService != null) {
                                                activity.audioService.setPlaylist(activity.playlist);
                                                activity.audioService.refresh();
                                                activity.audioService.setActive(Podcast13530.keepInForeground());
                                        }

                                        // PLAY goes out through startService with the index and
                                        // player type 2. startAudioService then binds, unless a
                                        // binding already exists or is in progress.
                                        Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
                                                activity, AudioService.class);
                                        i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
                                        i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                                        activity.startService(i);
                                        activity.startAudioService();
                                }
                        }
                }
                else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
                        String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                        // Only deletions of tracks in the shown playlist are reported. Other URIs
                        // are ignored without feedback.
                        if (uri != null && uri.length() > 0 && activity.playlist != null
                                        && activity.playlist.indexOfUri(uri) != -1) {
                                Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                }
                else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
                        String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
                        // Only the LOADED broadcast for this screen's own cache data file restarts
                        // the track info loader and redraws the list. Loads of any other file
                        // change nothing.
                        if (filename != null && filename.equals("Podcast13530_cache.dat")) {
                                Podcast13530.startTrackInfoLoader(activity);
                                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                                if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                }
                        }
                }
                else if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)
                                && "com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
                        // Only the ERROR action reaches this point; CANCELLED falls through with
                        // no effect. A null or empty message shows nothing.
                        String statusText = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                        if (statusText != null && statusText.length() > 0) {
                                Toast.makeText(activity, statusText, Toast.LENGTH_LONG).show();
                        }
                }
        }
}
