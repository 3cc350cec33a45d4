/*
 * Receives playlist manager broadcasts and drives the load, expand and save cycle of the
 * activity's playlist. A loaded playlist is adopted and saved again, a failed load starts an
 * expansion, and a finished expansion is adopted without saving and ends the refresh spinner; an
 * expansion error also ends the spinner. loadPlaylistFile adopts the playlist the manager holds as
 * current, applies shuffle and repeat modes, syncs it with the audio service and rebinds the list
 * adapter.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the playlist manager.
 */
public class Podcast13516$PlaylistManagerReceiver 
extends BroadcastReceiver
{
	final Podcast13516 activity;

	public Podcast13516$PlaylistManagerReceiver(final Podcast13516 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	    String action = intent.getAction();
	    if ("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
	    {
	    	// A playlist read from storage is adopted and then saved back through savePlaylist.
	    	loadPlaylistFile(true);
	    }
	    else if ("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
	    {
	    	// A load that found nothing usable falls back to expansion, whose outcome arrives
	    	// later as PLAYLIST_EXPANDED or ERROR.
	    	activity.expandPlaylist();
	    }
	    else if ("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
	    {
	    	// Saving is not requested here because expandPlaylist already asks the manager to save
	    	// after expanding.
	    	loadPlaylistFile(false);
	    	activity.hideRefreshProgress();
	    }
	    else if ("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
	    {
	    }
	    else if ("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.ERROR".equals(action))
	    {
	    	String statusString = 
	    		intent.getStringExtra(
	    				"com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
	    	if (null != statusString)
	    	{
	    		// valueOf throws IllegalArgumentException when the extra does not name a
	    		// PlaylistStatus constant; only ERROR_EXPANDING changes anything, by stopping the
	    		// refresh spinner.
	    		PlaylistStatus status = 
	    			PlaylistStatus.valueOf(statusString);
	    		switch (status)
	    		{
	    		case ERROR_EXPANDING:
	    			activity.hideRefreshProgress();
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    }
	}
	
	/**
	 * Takes the playlist from the playlist manager and shows it.
	 * @param save Save the playlist afterwards?
	 */
	private void loadPlaylistFile(final boolean save)
	{
    	// Decided against the old playlist before it is replaced: it ends true only when a service
    	// is bound and either holds no playlist or holds the same playlist as the activity, in
    	// which case the new instance is handed over below.
    	boolean dirtyDataPending = true;
		if (null == activity.audioService || 
				null != activity.audioService.getPlaylist() && 
				!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
		{
			dirtyDataPending = false;
		}

		// Repeat is reset to OFF on every adoption, while shuffle comes from the activity's
		// getShuffleMode.
		RepeatMode repeatMode = RepeatMode.OFF;
		ShuffleMode shuffleMode = activity.getShuffleMode();
    	Playlist playlist = 
    		Podcast13516_PlaylistManager.getCurrentPlaylist();
    	// When the manager has no current playlist the activity keeps its old one and nothing is
    	// refreshed.
    	if (null != playlist)
    	{
    		activity.playlist = playlist;
    		activity.playlist.setRepeatMode(repeatMode);
    		activity.playlist.setShuffleMode(shuffleMode);

    		// Copies the service's current track and playback state onto the new instance before
    		// the adapter is rebound, so the list shows the right row as playing.
    		Podcast13516.syncPlaylistWithService(activity, activity.playlist);
        	
        	// Rebinding also restores the saved scroll position and may start the pending
        	// first-track playback.
        	activity.updateListAdapter(activity.getListView());
        	
        	if (save)
        	{
        		activity.savePlaylist();
        	}

    		// Hands the adopted instance to the service again so the service plays from the object
    		// the list now shows.
    		if (dirtyDataPending)
    		{
    			activity.audioService.setPlaylist(activity.playlist);
    			activity.audioService.refresh();
    		}
        	
        	// Rebuilds the options menu so items such as go-to-current-track and refresh match the
        	// new playlist.
        	activity.invalidateOptionsMenu();
    	}
	}
}
