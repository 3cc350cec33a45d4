/*
 * Keeps the podcast list screen in step with the playlist manager service, which loads, expands
 * and saves this screen's playlist in the background and hands the result over through its static
 * current-playlist slot. On LOADED or EXPANDED, the receiver takes that playlist into the
 * activity, sets the repeat and shuffle modes, passes it to a bound audio service, rebuilds the
 * list and refreshes the options menu. LOADED also asks the manager to save it. NOT_LOADED starts
 * an expansion, and EXPANDED or an ERROR_EXPANDING status takes down the refresh spinner.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13540$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast13540 podcast;

	public Podcast13540$PlaylistManagerReceiver(Podcast13540 pod) {
		super();
		this.podcast = pod;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// This is computed before the activity's playlist is replaced, so it compares against
    		// the old one. It is true when the service is bound and either has no playlist or is
    		// playing the one this screen showed.
    		boolean isCurrentPlaylist = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)); 
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = podcast.getPlayOrder();
            {
				// The manager publishes its result in this static slot; if the slot is null, the
				// screen keeps its current playlist.
				final Playlist playlist = Podcast13540_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
				    podcast.playlist = playlist;
				    podcast.playlist.setRepeatMode(repeatMode);
	                podcast.playlist.setShuffleMode(shuffleMode);
	                // syncServicePlaylist runs before refreshList, so the new playlist already
	                // carries the service's current track and playback state when the rows are
	                // drawn.
	                podcast.syncServicePlaylist(podcast.playlist);
					podcast.refreshList(podcast.getListView());
	                // savePlaylist puts this same playlist back into the manager's slot before it
	                // sends the SAVE action.
	                podcast.savePlaylist();
	                // The service is pointed at the new instance only when this screen owned
	                // playback; a service playing another screen's playlist is left alone.
	                if (isCurrentPlaylist) {
	                	podcast.audioService.setPlaylist(podcast.playlist);
	                	podcast.audioService.refresh();
	                }
	                podcast.invalidateOptionsMenu();
				}
            }
        } else if ("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the playlist is expanded from resources
            // instead. That shows the refresh spinner until EXPANDED or ERROR arrives.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		boolean isCurrentPlaylist = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)); 
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = podcast.getPlayOrder();
            {
				final Playlist playlist = Podcast13540_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
				    podcast.playlist = playlist;
				    podcast.playlist.setRepeatMode(repeatMode);
	                podcast.playlist.setShuffleMode(shuffleMode);
	                // These are the same steps as for LOADED, without the save, because
	                // expandPlaylist already asks the manager to save after expanding.
	                podcast.syncServicePlaylist(podcast.playlist);
					podcast.refreshList(podcast.getListView());
	                
	                if (isCurrentPlaylist) {
	                	podcast.audioService.setPlaylist(podcast.playlist);
	                	podcast.audioService.refresh();
	                }
                    podcast.invalidateOptionsMenu();
				}
            }        
            // This runs even when the slot was null, so the spinner comes down after any expansion
            // result.
            podcast.hideRefreshProgress();        
        } else if ("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String playlistStatusText = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
            if (playlistStatusText != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant, so the manager has to send an exact constant name.
                final PlaylistStatus playerState = PlaylistStatus.valueOf(playlistStatusText);
                switch (playerState) {
                // Only an expansion failure removes the spinner; other error statuses leave the
                // screen as it is.
                case ERROR_EXPANDING:
                    podcast.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
