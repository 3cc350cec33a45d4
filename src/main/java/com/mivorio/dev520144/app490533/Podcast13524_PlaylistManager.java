package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service is a copy of Podcast13523_PlaylistManager keyed on 13524. Its actions, broadcasts
 * and preference file are separate, but the extra keys are shared.
 */
public class Podcast13524_PlaylistManager extends IntentService {

		/**
		 * The task that is expanding a playlist, if we are currently doing that, and it is not cancelled
		 */
		private volatile PlaylistBuilder playlistExpander;

		/**
		 * The task that is loading a playlist, or saving the current playlist, if we are currently doing that, and it is not cancelled
		 */
		private volatile PlaylistStorage playlistStorage;

		/**
		 * The current state of the service
		 */
		private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		/**
		 * True if the service has been cancelled, false otherwise
		 */
		private volatile boolean cancelled;

		/**
		 * The current playlist, if there is one
		 */
		private static Playlist currentPlaylist;

		public Podcast13524_PlaylistManager()
		{
			super("Podcast13524_PlaylistManager");
		}

		/**
		 * Gets the current playlist 
		 * @return The current playlist, or null if there is no current playlist 
		 */
		static Playlist getCurrentPlaylist() {
			return currentPlaylist;
		}

		/**
		 * Sets the current playlist
		 * @param newPlaylist
		 */
		static void setCurrentPlaylist(Playlist newPlaylist) {
			currentPlaylist = newPlaylist;
		}

		/**
		 * Loads the playlist with id playlistId from storage
		 * @param playlistId
		 * @param maxAgeMillisecs Maximum age in millisecs for cached playlist
		 * @return The loaded playlist
		 */
		private Playlist loadPlaylist(String playlistId, long maxAgeMillisecs) {

			// The method returns null when the file is stale, missing, unreadable or cancelled. In
			// each case the reason is left in status.
			Playlist loadedPlaylist = null;
			
			playlistStorage = new PlaylistStorage();
			if (playlistStorage != null)
			{
				try
				{
					long now = System.currentTimeMillis();
					
					playlistStorage.load(this, playlistId);
					if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed())
					{
						long age = now - playlistStorage.timestamp;
				    	// A maxAgeMillisecs of zero or less turns off the age check. A negative
				    	// age means the save time lies in the future, and that copy is also
				    	// treated as stale. With the default of 86400000 (one day), a copy saved
				    	// 90000000 ms ago is stale.
				    	if (maxAgeMillisecs > 0
				    			&& (age < 0 || age > maxAgeMillisecs))
				    	{
				    		// Too old
				    		setStatus(PlaylistStatus.STALE);
				    	}
				    	else
				    	{
				    		// Fresh - use it
				    		loadedPlaylist = playlistStorage.getPlaylist(this);
				    		setStatus(PlaylistStatus.FRESH);
				    	}
					}
					else if (!playlistStorage.isCancelled())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				catch (FileNotFoundException ex)
				{
					// No cached playlist
					setStatus(PlaylistStatus.NOT_FOUND);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			
			return loadedPlaylist;
		}

		/**
		 * Returns the playlist manager status
		 * @param c The context 
		 * @return The playlist manager status
		 */
		static PlaylistStatus readStatus(ContextWrapper c)
		{
			PlaylistStatus r = PlaylistStatus.UNKNOWN;
			
			// This preference file name must match the one used in setStatus.
			SharedPreferences sharedPreferences = c.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager", Context.MODE_PRIVATE);
			if (sharedPreferences != null)
			{
				if (sharedPreferences.contains("STATUS"))
				{
					// valueOf throws if the stored name is not a PlaylistStatus constant.
					r = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
				}
			}

			return r;
		}
		
		/**
		 * Returns true if the playlist service is expanding, false otherwise
		 * @param c The context 
		 * @return True if the playlist service is expanding, false otherwise
		 */
		static boolean isExpanding(ContextWrapper c) {

			return (readStatus(c) == PlaylistStatus.EXPANDING);
		}

		/**
		 * Returns true if the playlist service is loading or expanding, false otherwise
		 * @param c The context 
		 * @return True if the playlist service is loading or expanding, false otherwise
		 */
		static boolean isLoadingOrExpanding(ContextWrapper c) {

	    	PlaylistStatus status = readStatus(c);
	    	return (status == PlaylistStatus.LOADING
	    			|| status == PlaylistStatus.EXPANDING);
		}

		/**
		 * Returns true if the playlist service is saving or expanding, false otherwise
		 * @param c The context 
		 * @return True if the playlist service is saving or expanding, false otherwise
		 */
		static boolean isSavingOrExpanding(ContextWrapper c) {

	    	PlaylistStatus status = readStatus(c);
	    	return (status == PlaylistStatus.SAVING
	    			|| status == PlaylistStatus.EXPANDING);
		}

	    @Override
	    public void onCreate() {

	        super.onCreate();
	    }
		
	    @Override
	    public void onDestroy() {

			// Storage is left running while saving, so a save in progress is not dropped when the
			// service is destroyed. Loading and expanding tasks are cancelled.
			if (status != PlaylistStatus.SAVING
					&& playlistStorage != null
					&& (playlistStorage.isPending()
							|| playlistStorage.isRunning()))
			{
					playlistStorage.state = CancelState.CANCELLED;
			}
			
			if (playlistExpander != null
					&& (playlistExpander.isPending()
							|| playlistExpander.isRunning()))
			{
				playlistExpander.cancel();
			}

			super.onDestroy();
	    }

	    @Override
		protected void onHandleIntent(Intent intent) {

			if (intent != null)
			{
				final String action = intent.getAction();

				if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.action.LOAD".equals(action)) {
					setStatus(PlaylistStatus.LOADING);
	
					String playlistId =
	                		intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
	
	                long maxAgeMillisecs =
	                		intent.getLongExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS",
	                				86400000L);
	
					if (playlistId != null
		    				&& !"".equals(playlistId)) {
						Playlist loadedPlaylist = loadPlaylist(playlistId, maxAgeMillisecs);
	
						// A cancel can arrive from onStartCommand while the load runs, so the
						// cancel flags are checked again before anything is broadcast.
						if (!cancelled
								&& (playlistStorage == null || !playlistStorage.isCancelled())
								&& (playlistExpander == null || !playlistExpander.isCancelled()))
						{
							boolean loaded = (loadedPlaylist != null);
							
							if (loaded) {
	
						            	// Notify completion of loading

								  if (loadedPlaylist != null)
								  {
										Intent broadcastIntent = new Intent();
										broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_LOADED");
										broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);											
								    	
										setCurrentPlaylist(loadedPlaylist);
								    	
										broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", playlistId);
								    	sendBroadcast(broadcastIntent);
								  }
							}
							else
							{
								// We have failed to load it
					            
								// Notify this failure
					
					            	Intent broadcastIntent = new Intent();
									broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
									broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);											
							    	
									// status here holds the reason the load failed, for example
									// STALE or NOT_FOUND.
									broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
									broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", playlistId);
							    	sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							// Cancel loading
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(playlistId, null);
						}
					} else {
						// No filename
						setStatus(PlaylistStatus.ERROR_LOADING);
						broadcastError(playlistId, null);
					}
				} else if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.action.EXPAND".equals(action)) {
					setStatus(PlaylistStatus.EXPANDING);
	
					Playlist newPlaylist = null;
	
					final Playlist playlistToExpand = getCurrentPlaylist();
					
					if (playlistToExpand != null)
					{
						String playlistId = playlistToExpand.getId();
	
						int filesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 0);
						int titlesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 0);
						int descriptionsResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
						int trackTypesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
						
						final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
						boolean saveAfterExpanding = false;
						// A null filename passes this check, but savePlaylist rejects it later and
						// reports ERROR_SAVING.
						if (!"".equals(filename)) {
							saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						}
	
						if (cancelled)
						{
							// Cancel expanding
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistToExpand.getId());
						}
						else if (playlistToExpand != null) {
		
							Resources r = getResources();
							if (r != null) {
								playlistExpander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getTitle());
								if (playlistExpander != null)
								{
									// A resource id of 0, the default when an extra is missing,
									// makes getStringArray throw.
									final String[] files = r.getStringArray(filesResId);
									final String[] titles = r.getStringArray(titlesResId);
									final String[] descriptions = r.getStringArray(descriptionsResId);
									final String[] trackTypes = r.getStringArray(trackTypesResId);
		
									newPlaylist = playlistExpander
											.setTrackOrder(playlistToExpand.getTrackOrder())
											.setShuffleMode(playlistToExpand.getShuffleMode())
											.setRepeatMode(playlistToExpand.getRepeatMode())
											.setAdvertPosition(playlistToExpand.getAdvertPosition())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
	
						// A cancel arriving during build takes priority over a result that has
						// already been built.
						if (playlistExpander != null
								&& playlistExpander.isCancelled())
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						}
						else if (newPlaylist != null) {
			
							setStatus(PlaylistStatus.EXPANDED);
			
							boolean expanded = (newPlaylist != null);
		
							if (expanded) {
		
								final String filename2 = filename;
					            	
					            	// Notify completion of expansion
					            	
									Intent broadcastIntent = new Intent();
									broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
									broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);											
							    	
									setCurrentPlaylist(newPlaylist);
							    	
									broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							    	sendBroadcast(broadcastIntent);
							    	
									// The playlist is saved only after the EXPANDED broadcast has
									// gone out, so listeners may see the expansion before the save
									// finishes.
									if (saveAfterExpanding) {
										savePlaylist(newPlaylist, filename2);
									}
							}
						}
						else
						{
							// We have failed to expand it
		
							// Notify this failure
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
					else
					{
						// We have failed to expand it
	
						// Notify this failure
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					}
				} else if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.action.SAVE".equals(action)) {
					setStatus(PlaylistStatus.SAVING);

					savePlaylist(getCurrentPlaylist(),
							intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME"));
				} else if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.action.CANCEL".equals(action)) {
					// Cancelling is handled in onStartCommand
				}
			}
		}
		
		/**
		 * Saves the playlist as filename to storage
		 * @param playlistToSave
		 * @param filename
		 */
		private void savePlaylist(Playlist playlistToSave, String filename) {
			// Save the current playlist

			boolean saved = false;
			if (playlistToSave != null
					&& filename != null
					&& !"".equals(filename))
			{
				setStatus(PlaylistStatus.SAVING);
				playlistStorage = new PlaylistStorage(playlistToSave);
				if (playlistStorage == null)
				{
					return;
				}
				try {
					playlistStorage.save(this, filename);
					saved = true;

					// Notify completion of saving

				    setStatus(PlaylistStatus.SAVED);

				    Intent broadcastIntent = new Intent();
				    broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_SAVED");
				    broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);	
					broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
				    sendBroadcast(broadcastIntent);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			// This is reached when the input is null or empty, and also after an IOException.
			if (!saved)
			{
				// We have failed to save it
				
				// Notify this failure
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}				
		}

		/**
		 * Sets the service status, and stores it in shared preferences so that it can be read from other components
		 * @param newStatus
		 */
		private void setStatus(PlaylistStatus newStatus) {
			this.status = newStatus;
			SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager", Context.MODE_PRIVATE);
			if (sharedPreferences != null)
			{
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (editor != null)
				{
					editor.putString("STATUS", newStatus.name());
					// commit writes synchronously, so a component that calls readStatus straight
					// after this sees the new status.
					editor.commit();
				}
			}
		}

		/**
		 * Broadcast details of an error, together with the current status
		 * @param filename The filename, or null
		 * @param playlistId The playlist id, or null
		 */
		private void broadcastError(String filename, String playlistId) {

			Intent broadcastIntent = new Intent();
	        broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.ERROR");
	        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);	
	        // Every error broadcast carries the current status, so receivers can tell which step
	        // failed.
	        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
	        if (filename != null) {
	        	broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);			    	
	        }
	        if (playlistId != null) {
	        	broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", playlistId);			    	
			}
	        sendBroadcast(broadcastIntent);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {

			if (intent != null)
			{
				final String action = intent.getAction();

				if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.action.CANCEL".equals(action))
				{
					// CANCEL is acted on here, on the main thread, because onHandleIntent would
					// only reach it after every queued intent had finished. The volatile flags let
					// the worker thread see the change.
					cancelled = true;
	
					if (playlistStorage != null)
					{
						playlistStorage.state = CancelState.CANCELLED;
					}
					
					if (playlistExpander != null)
					{
						playlistExpander.cancel();
					}
					
					// stopSelf leads to onDestroy, which cancels any pending or running task a
					// second time.
					stopSelf();
				}
			}

			return super.onStartCommand(intent, flags, startId);
		}
}
