package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Binds the list screen to the player and hands the player this screen's playlist, carrying the
 * player's track and state over to it.
 */
final class AudioServiceConnection8 implements ServiceConnection {
    final Podcast13516 activity;

    AudioServiceConnection8(Podcast13516 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be this app's ServiceBinder, or the cast fails.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        if (activity.playlist != null) {
            // Only a screen with its own playlist syncs with the player and redraws its rows to
            // show the carried-over state.
            Podcast13516.syncPlaylistWithService(activity, activity.playlist);
            BaseAdapter ad = (BaseAdapter) activity.getListAdapter();
            if (ad != null) {
                ad.notifyDataSetChanged();
            }
        }
        // Runs even without a playlist, since the bound state changed.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        activity.audioService = null;
    }
}
