/*
 * Applies the playlist manager service's results to the podcast list screen. On LOADED or EXPANDED
 * it takes the manager's current playlist, resets repeat to OFF and shuffle to the screen's mode,
 * syncs it into the audio service, rebinds the list, refreshes the service when it was playing
 * this list, and rebuilds the options menu; LOADED also saves the playlist. EXPANDED and an
 * ERROR_EXPANDING error hide the refresh spinner. NOT_LOADED falls back to expanding the playlist
 * from the resource arrays.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13528$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The screen whose playlist, list and menu are replaced with the manager's result.
     */
    final Podcast13528 activity;

    public Podcast13528$PlaylistManagerReceiver(Podcast13528 podcast) {
        super();
        this.activity = podcast;
    }

	@Override
	public void onReceive(Context pContext, Intent pIntent) 
	{
		final String action = pIntent.getAction();
		if ("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one; a bound service holding no playlist also counts, so it is handed
			// the new playlist below.
			final boolean isPlayingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Repeat is reset to OFF on every load rather than kept from the previous playlist
			// object.
			final RepeatMode newRepeatMode = RepeatMode.OFF;
			final ShuffleMode newShuffleMode = activity.getShuffleMode();
			
			// The result comes from the manager's static getCurrentPlaylist, not from intent
			// extras; a null result leaves the screen unchanged.
			final Playlist newPlaylist = Podcast13528_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setShuffleMode(newShuffleMode);
				// syncServicePlaylist carries the service's current track index and playback state
				// onto the new playlist before the list is rebuilt from it.
				activity.syncServicePlaylist(activity.playlist);
				
				// Get updated list items on the main list
				activity.updateListAdapter(activity.getListView());
				
				// Get the new playlist saved 
				activity.savePlaylist();
				
				// syncServicePlaylist already calls setPlaylist and refresh whenever the service
				// is bound; they run again here for the case decided above.
				if (isPlayingThisPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				// The go-to-current-track item depends on the playlist and the service, so the
				// menu is rebuilt.
				activity.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With no saved playlist to load, the playlist is built again from the resource arrays
			// and sent to the manager to expand; expandPlaylist also shows the refresh spinner.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same check as for LOADED, again taken before the playlist is replaced.
			final boolean isPlayingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			final RepeatMode newRepeatMode = RepeatMode.OFF;
			final ShuffleMode newShuffleMode = activity.getShuffleMode();
			
			final Playlist newPlaylist = Podcast13528_PlaylistManager.getCurrentPlaylist();
			{
				if (newPlaylist != null)
				{
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(newRepeatMode);
					activity.playlist.setShuffleMode(newShuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					
					// Get updated list items on the main list
					activity.updateListAdapter(activity.getListView());
					
					if (isPlayingThisPlaylist)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					
					activity.invalidateOptionsMenu();
				}
			}
			// Hidden even when the manager returned no playlist, which ends the spinner started by
			// expandPlaylist.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved
		}
		else if ("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String playlistManagerStatus = pIntent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
			if (playlistManagerStatus != null)
			{
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant, so the extra must hold an exact constant name.
				final PlaylistStatus managerState = PlaylistStatus.valueOf(playlistManagerStatus);
				switch (managerState)
				{
					// Only a failed expansion hides the spinner; other error states leave it as it
					// is.
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
