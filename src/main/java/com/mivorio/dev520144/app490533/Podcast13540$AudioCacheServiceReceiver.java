/*
 * Reacts to broadcasts from the audio cache service for the podcast list screen, reading and
 * changing the activity's package-visible fields directly. A status change redraws the list. A
 * finished or already cached download whose URI is in the current playlist starts that track, but
 * only when the intent carries the autoplay flag. Deleting a playlist item shows a toast, and a
 * loaded cache file with this screen's name starts the activity's cache load task. The activity
 * creates and registers the receiver in onStart and unregisters it in onStop, so it only runs
 * while the screen is started.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13540$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose list, playlist and service references this receiver reads and updates; it
	 * is held for the receiver's whole lifetime.
	 */
	final Podcast13540 podcast;

	public Podcast13540$AudioCacheServiceReceiver(Podcast13540 pod) {
		super();
		this.podcast = pod;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast assumes the list adapter extends BaseAdapter; a null adapter means
            // refreshList has not yet run, and nothing is redrawn.
            final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        	// The extra holds the item's source URI, which is matched against the playlist by URI
        	// rather than by position.
        	final String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if ((fileName != null) && (fileName.length() > 0)) {
            	// Stays -1 while no playlist is loaded, so a download that finishes before the
            	// playlist arrives starts nothing.
            	int podcastTrackIndex = -1;
            	if (podcast.playlist != null) {
            		podcastTrackIndex = podcast.playlist.indexOfUri(fileName);
            	}
            	if (podcastTrackIndex != -1) {
                    // Only downloads requested with autoplay set, as the download-and-play menu
                    // entry does, reach playback; a plain download ends here.
                    final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        // A bound service gets this playlist first, so the track index in the PLAY
                        // intent refers to it. If the service is not bound, the intent below still
                        // starts it and bindAudioService connects afterwards.
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.refresh();
                            podcast.audioService.setActive(true);
                        }
                        final Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, podcast, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", podcastTrackIndex);
                        playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                        podcast.startService(playIntent);
                        // bindAudioService does nothing while a bind is done or pending, so
                        // repeated downloads do not stack binds.
                        podcast.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if ((fileName != null) && (fileName.length() > 0)) {
                // Deletions of files outside this screen's playlist pass without a toast.
                if ((podcast.playlist != null) && (podcast.playlist.indexOfUri(fileName) != -1)) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            // Other screens can send LOADED too; only the cache file with this exact name belongs
            // to this screen.
            if ((fileName != null) && fileName.equals("Podcast13540_cache.dat")) {
                // The new task is stored in loadCacheTask, which onStop cancels.
                podcast.startLoadCacheTask();
                final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            final String errorString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
            // A missing or empty message is ignored, so no blank toast appears.
            if ((errorString != null) && (errorString.length() > 0)) {
                Toast.makeText(podcast, errorString, Toast.LENGTH_LONG).show();
            }
        }
    }     
}
