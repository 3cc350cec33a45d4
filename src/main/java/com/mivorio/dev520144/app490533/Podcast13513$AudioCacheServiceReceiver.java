/*
 * Reacts to audio cache broadcasts for the list activity passed to the constructor, branching on
 * the intent action. Status changes, and a load of the cache file named Podcast13513_cache.dat,
 * make the list adapter redraw so rows show fresh cache state; that load also starts a new
 * CacheStateTask2. A downloaded or already-cached track that is in the current playlist and
 * carries the AUTOPLAY flag is handed to the audio service to play. Deletions of playlist tracks
 * and cache errors are shown as toasts. The receiver reads and writes the activity's playlist,
 * audioService and cacheStateTask fields directly, so it relies on running on the main thread,
 * where registerReceiver delivers by default.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13513$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose fields this receiver updates; it registers the receiver in onStart and
     * unregisters it in onStop, so callbacks only arrive while it is started.
     */
    final Podcast13513 activity;

    public Podcast13513$AudioCacheServiceReceiver(Podcast13513 activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Podcast13513 thisActivity = activity;

        final String action = intent.getAction();

        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

            // The adapter is null until refreshList has run once, for example while the playlist
            // is still loading.
            BaseAdapter adapter = (BaseAdapter)thisActivity.getListAdapter();

            if (adapter != null) {
                // Makes each row query its cache status again.
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uriString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

            // The playlist is null until it is built or loaded; without this check a broadcast
            // arriving early would dereference it.
            if (uriString != null && uriString.length() > 0 && thisActivity.playlist != null) {
                int trackIndex = -1;

                // indexOfUri yields -1 when the URI is not a track of this playlist, so downloads
                // made for other playlists are ignored.
                trackIndex = thisActivity.playlist.indexOfUri(uriString);

                if (trackIndex != -1) {
                    // if cached track should be autoplayed
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);

                    // The flag defaults to false, so a plain download only reaches this branch and
                    // stops here; the download-and-play context item sets it to true when it
                    // starts the cache service by intent.
                    if (autoPlay) {
                        // The service gets this playlist before the PLAY intent so that
                        // TRACK_INDEX is read against it. If the service is not bound yet, this
                        // step is skipped, the PLAY intent still starts it, and startAudioService
                        // binds afterwards.
                        if (thisActivity.audioService != null) {
                            thisActivity.audioService.setPlaylist(thisActivity.playlist);
                            thisActivity.audioService.refresh();
                            thisActivity.audioService.setActive(true);
                        }

                        // start playing the new track

                        Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, thisActivity, AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
                        // Same player type value that startAudioService and the play button send.
                        serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                        thisActivity.startService(serviceIntent);

                        // Binds only if no binding exists or is in progress, so repeated autoplay
                        // broadcasts don't bind twice.
                        thisActivity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            String uriString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

            if (uriString != null && uriString.length() > 0) {
                // Only tracks of the shown playlist produce a toast; deletions of other cached
                // files are silent.
                if (thisActivity.playlist != null && thisActivity.playlist.indexOfUri(uriString) != -1) {
                    Toast.makeText(thisActivity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");

            // Other file names are ignored, and a missing extra counts as a different name.
            if (fileName != null && fileName.equals("Podcast13513_cache.dat")) {

                // The previous task reference is overwritten here; onStop cancels whichever task
                // this field holds at that time.
                thisActivity.cacheStateTask = new CacheStateTask2(thisActivity);
                if (thisActivity.cacheStateTask != null) {
                    thisActivity.cacheStateTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter)thisActivity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");

            // A null or empty message shows nothing.
            if (message != null && message.length() > 0) {
                Toast.makeText(thisActivity, message, Toast.LENGTH_LONG).show();
            }
        }

    }

}
