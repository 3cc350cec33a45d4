/*
 * Reacts to the audio cache service's broadcasts on behalf of the podcast list activity by
 * reaching directly into that activity's package-private fields and methods. A status change
 * redraws the list. A finished or already-cached download whose URI is in the activity's playlist
 * can start playback of that track when AUTOPLAY is set. A deletion shows a toast for URIs in the
 * playlist, and a LOADED broadcast for the cache data file starts the activity's cache task. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13527$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Owning activity; its playlist, audioService and list adapter are read and changed here
     * without copying.
     */
    final Podcast13527 activity;

    public Podcast13527$AudioCacheServiceReceiver(final Podcast13527 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            final BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // A missing or empty FROM_URI extra is ignored, because no playlist row can be matched
            // to it.
            if (stringExtra != null && stringExtra.length() > 0) {
                int trackIndex;
                // Without a playlist the index stays -1, so the autoplay block below is skipped.
                if (this.activity.playlist != null) {
                    trackIndex = this.activity.playlist.indexOfUri(stringExtra);
                } else {
                    trackIndex = -1;
                }
                // Playback starts only when both hold: the URI is found in the playlist and
                // AUTOPLAY is true. For example, a URI at index 4 with AUTOPLAY false only ends
                // this branch.
                if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                    // The playlist is handed to a bound service and marked active before the PLAY
                    // intent, so the index in that intent refers to this list.
                    if (this.activity.audioService != null) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                        final AudioService service = this.activity.audioService;
                        service.setActive(true);
                    }
                    // The PLAY intent carries the found index and PLAYER_TYPE 2, the same player
                    // type the activity uses for its play button and bindAudioService.
                    final Intent intent2 = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.activity, AudioService.class);
                    intent2.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
                    intent2.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    this.activity.startService(intent2);
                    this.activity.bindAudioService();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // Only deletions of files that belong to the current playlist are reported to the
            // user.
            if (stringExtra2 != null && stringExtra2.length() > 0 && this.activity.playlist != null && this.activity.playlist.indexOfUri(stringExtra2) != -1) {
                Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            // Only the load of the cache data file named here matters; LOADED broadcasts for other
            // file names are ignored.
            if (stringExtra3 != null && stringExtra3.equals("Podcast13527_cache.dat")) {
                this.activity.startCacheTask();
                final BaseAdapter baseAdapter2 = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter2 != null) {
                    baseAdapter2.notifyDataSetChanged();
                }
            }
        } else if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            final String stringExtra4 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
            if (stringExtra4 != null && stringExtra4.length() > 0) {
                Toast.makeText(this.activity, stringExtra4, Toast.LENGTH_LONG).show();
            }
        }
    }
}
