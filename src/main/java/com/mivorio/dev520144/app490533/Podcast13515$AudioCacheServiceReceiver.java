/*
 * Reacts to the audio cache service's broadcasts for the list screen. Each broadcast ends by
 * having the list adapter redraw, so each row shows the cache status it reads. Before that, a
 * finished or already cached download marked for autoplay starts its episode through the
 * activity's playTrack. A deletion of one of this playlist's episodes shows a toast, and a cache
 * error with a message shows that message. The activity registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Redraws the list screen's cache statuses, and plays an episode downloaded to be played.
 */
public class Podcast13515$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast13515 activity;

    public Podcast13515$AudioCacheServiceReceiver(Podcast13515 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String url = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        // Only episodes of this playlist are acted on.
        int index = url != null && activity.playlist != null ? activity.playlist.indexOfUri(url) : -1;
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // The autoplay extra defaults to false, so a download started without it only
            // refreshes the rows.
            if (index != -1 && intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                activity.playTrack(index);
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            if (index != -1) {
                Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMsg = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
            // An error toast is not tied to this playlist: any URI's error message is shown, but a
            // null or empty message is skipped.
            if (errorMsg != null && errorMsg.length() > 0) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
        // STATUS_CHANGE, LOADED and the rest show in the rows.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
