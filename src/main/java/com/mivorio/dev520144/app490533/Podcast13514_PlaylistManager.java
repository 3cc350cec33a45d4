/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, each
 * chosen by the Intent action. Load reads a stored playlist file and accepts it only if it is
 * within a maximum age. Expand rebuilds the current playlist's tracks from string-array resources
 * and can then save it, and save writes the current playlist to a file. Each step persists its
 * status to a private preferences file so the static query methods can read it from any component,
 * and each outcome is announced by a broadcast. A cancel intent sets flags on the main thread that
 * the worker checks after its work returns.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13514_PlaylistManager extends IntentService {
	
	/**
	 * The preferences file name is unique to this manager class, so its persisted status never
	 * mixes with another manager's.
	 */
	private static final String PREFS_PLAYLIST_MANAGER = "com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager";
	private static final String PREFS_PLAYLIST_MANAGER_STATUS = "STATUS";
	/**
	 * Actions and broadcasts use this class-specific prefix, so a receiver can tell which manager
	 * sent a broadcast.
	 */
	private static final String INTENT_PREFIX = "com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager";
	// extras use a prefix shared by all playlist managers
	private static final String INTENT_EXTRA_PREFIX = "com.mivorio.dev520144.app490533.PlaylistManager";
	private static final String INTENT_ACTION_LOAD_PLAYLIST = INTENT_PREFIX + ".action.LOAD";
	private static final String INTENT_ACTION_EXPAND_PLAYLIST = INTENT_PREFIX + ".action.EXPAND";
	private static final String INTENT_ACTION_SAVE_PLAYLIST = INTENT_PREFIX + ".action.SAVE";
	/**
	 * Broadcast actions sent from onHandleIntent, savePlaylist and broadcastError; each of these
	 * broadcasts adds CATEGORY_DEFAULT.
	 */
	private static final String INTENT_BROADCASTACTION_PLAYLIST_LOADED = INTENT_PREFIX + ".broadcast.PLAYLIST_LOADED";
	private static final String INTENT_BROADCASTACTION_PLAYLIST_NOT_LOADED = INTENT_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String INTENT_BROADCASTACTION_PLAYLIST_EXPANDED = INTENT_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	private static final String INTENT_BROADCASTACTION_PLAYLIST_SAVED = INTENT_PREFIX + ".broadcast.PLAYLIST_SAVED";
	private static final String INTENT_ACTION_CANCEL = INTENT_PREFIX + ".action.CANCEL";
	private static final String INTENT_BROADCASTACTION_ERROR = INTENT_PREFIX + ".broadcast.ERROR";
	private static final String INTENT_EXTRA_FILENAME = INTENT_EXTRA_PREFIX + ".extra.FILENAME";
	/**
	 * Read as a long; when absent, onHandleIntent uses a one-day default, and zero or less turns
	 * off the age check in loadPlaylistFile.
	 */
	private static final String INTENT_EXTRA_MAX_AGE_MILLISECS = INTENT_EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	private static final String INTENT_EXTRA_PLAYLIST_ID = INTENT_EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	private static final String INTENT_EXTRA_STATUS = INTENT_EXTRA_PREFIX + ".extra.STATUS";
	/**
	 * These four extras hold resource ids of string arrays read during expand; an absent extra
	 * reads as 0.
	 */
	private static final String INTENT_EXTRA_FILES_RES_ID = INTENT_EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String INTENT_EXTRA_TITLES_RES_ID = INTENT_EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID = INTENT_EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String INTENT_EXTRA_TRACK_TYPES_RES_ID = INTENT_EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	/**
	 * Takes effect only when the filename extra is not the empty string.
	 */
	private static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = INTENT_EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static, so the playlist outlives any one service instance and is shared with callers through
	 * the accessors; load and expand replace it only on success, and the save action reads it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * The status queries read the persisted value rather than the instance field, so they work
	 * from other components even while no service instance exists.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when the key has never been written; otherwise the stored text is mapped
	 * back to the enum by name, which matches because setStatus always stores name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
		if ((sp != null) && sp.contains(PREFS_PLAYLIST_MANAGER_STATUS)) {
			playlistStatus = PlaylistStatus.valueOf(sp.getString(PREFS_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	/**
	 * Shared between the worker thread running onHandleIntent and the main thread running
	 * onStartCommand and onDestroy, hence volatile; status mirrors the last value given to
	 * setStatus and is what broadcasts report.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage storage;
	private volatile PlaylistBuilder builder;
	/**
	 * Set only by a cancel intent and never cleared, so it stays true for the rest of this
	 * instance's life; a new instance starts with false.
	 */
	private volatile boolean cancelRequested = false;

	public Podcast13514_PlaylistManager() {
		// The superclass uses this name for the worker thread it creates.
		super("Podcast13514_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// cancel pending storage work unless we are saving
		if (status != PlaylistStatus.SAVING) {
			// Only storage work that is still pending or running is marked, by setting its state
			// field directly.
			if (storage != null) {
				if (storage.isPending() || storage.isRunning()) {
					storage.state = CancelState.CANCELLED;
				}
			}
		}
		// The builder is cancelled whatever the status, including while a save follows an expand.
		if (builder != null) {
			if (builder.isPending() || builder.isRunning()) {
				builder.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
		} else {
			final String action = intent.getAction();
			if (INTENT_ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				// The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in
				// an int before widening to long.
				final long maxAge = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // get the params from the Intent or use default
				
				if ((filename == null) || ("".equals(filename))) {
					// no filename given
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					// setStatus must come first because broadcastError copies the current status
					// into its extra; with a null filename no filename extra is added.
					broadcastError(filename, null);
				} else {
					// try to load the stored playlist file
					final Playlist playlist = loadPlaylistFile(filename, maxAge);
					
					// Checked after loading because a cancel can arrive on the main thread while
					// the file is read; this outcome overrides whatever status loadPlaylistFile
					// set, even FRESH.
					if (cancelRequested || (storage != null && storage.isCancelled()) || (builder != null && builder.isCancelled())) {
						// a cancel request arrived in the meantime: report the load as cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					} else {
						// Here the status set by loadPlaylistFile, such as NOT_FOUND, STALE or
						// ERROR_LOADING, goes into the NOT_LOADED broadcast so receivers can tell
						// the reason.
						if (playlist == null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(INTENT_BROADCASTACTION_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(INTENT_EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						} else {
							// Playlist loaded successfully at this point
							
							if (playlist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(INTENT_BROADCASTACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is stored before the broadcast is sent, so a
								// receiver calling getCurrentPlaylist sees it; the status stays
								// FRESH as loadPlaylistFile set it.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						}
					}
				}
			} else if (INTENT_ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String expandingPlaylistId = null;
				
				// Read once into a local, so a concurrent setCurrentPlaylist cannot change which
				// playlist is expanded partway through.
				final Playlist existingPlaylist = currentPlaylist;
				if (existingPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				} else {
					// Kept so the error broadcasts after building can name the playlist.
					expandingPlaylistId = existingPlaylist.getId();
					
					// read all the intent params first
					final int filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
					// A null filename also passes the empty-string test; if saving is then
					// requested, savePlaylist reports ERROR_SAVING.
					boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist playlist = null;
					// A cancel seen before building starts skips creating the builder altogether.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylist.getId());						
					} else if (existingPlaylist != null) {
						// Use builder to expand the playlist
						final Resources resources = getResources();
						if (resources != null) {
							// The builder starts from the existing id and name; the tracks are
							// rebuilt from the resource arrays.
							builder = new PlaylistBuilder(existingPlaylist.getId(), existingPlaylist.getName());
							if (builder != null) {
								// All four arrays come from the ids read above and go to addTracks
								// in this order.
								final String[] entryMediaUriStrings = resources.getStringArray(filesResId);
								final String[] entryTitles = resources.getStringArray(titlesResId);
								final String[] entryDescriptions = resources.getStringArray(descriptionsResId);
								final String[] entryTrackTypeStrings = resources.getStringArray(trackTypesResId);
								
								playlist =
										builder
										   .setTitle(existingPlaylist.getTitle())
										   .setAuthor(existingPlaylist.getAuthor())
										   .setDescription(existingPlaylist.getDescription())
										   .setImageUrl(existingPlaylist.getImageUrl())
										   .addTracks(entryMediaUriStrings, entryTitles, entryDescriptions, entryTrackTypeStrings)
										   .build();
							}
						}
					}
					
					// at this point we have either cancelled, failed or expanded
					
					if ((builder != null) && (builder.isCancelled())) {
						// cancelled during expansion
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandingPlaylistId);						
					} else if (playlist == null) {
						// error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandingPlaylistId);						
					} else {
						// On success the new playlist replaces currentPlaylist before the EXPANDED
						// broadcast, which carries its id.
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(INTENT_BROADCASTACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						if (playlist != null) {
							// The save runs in this same worker call, so the status moves from
							// EXPANDED to SAVING and then SAVED or ERROR_SAVING, and its broadcast
							// follows the EXPANDED one.
							if (saveAfter) {
								savePlaylist(playlist, filename);
							}
						}		
					}
				}
			} else if (INTENT_ACTION_SAVE_PLAYLIST.equals(action)) {
				// SAVING is set before the arguments are checked; savePlaylist sets it again on
				// its own success path, which expand also uses.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(INTENT_EXTRA_FILENAME));
			} else if (INTENT_ACTION_CANCEL.equals(action)) {
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// an earlier intent is still being handled on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (INTENT_ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (storage != null) {
					// The load and expand paths check these marks after their work returns and
					// report CANCELLED_LOADING or CANCELLED_EXPANDING.
					storage.state = CancelState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any builder still pending
				// or running.
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued; onHandleIntent takes no action for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns a playlist only when the file was read without cancel or failure and is within
	 * maxAge; every other path returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylistFile(String filename, long maxAge) {
		Playlist playlist = null;
		// A new storage object is made for each load and published in the field so onStartCommand
		// and onDestroy can cancel it.
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// The time is taken before reading, so the read's own duration does not add to the
				// file's age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// A cancelled read leaves the status at LOADING, a failed read sets ERROR_LOADING, and both return null.
				if (storage.isCancelled() || storage.hasFailed()) {
					if (!storage.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: now 100,000 and timestamp 40,000 give age 60,000, which is STALE
					// for maxAge 50,000 and FRESH for 86,400,000. A timestamp in the future gives
					// a negative age, also STALE.
					long playlistAge = (now - storage.timestamp);
					if ((maxAge > 0) && ((playlistAge < 0) || (playlistAge > maxAge))) {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}						
			} catch (FileNotFoundException e) {
				// at this point, all we know is that there's currently no Playlist stored
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Any other I/O error ends as ERROR_LOADING with a null result.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Checks the inputs, writes the playlist through a new storage object, and broadcasts SAVED;
	 * invalid input or an IOException gives ERROR_SAVING and an ERROR broadcast that carries the
	 * filename when it is not null.
	 */
	private void savePlaylist(Playlist playlistToSave, String saveAsFilename) {
		if ((playlistToSave == null) || (saveAsFilename == null) || ("".equals(saveAsFilename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveAsFilename, null);						
		} else {

			// at this point we have the playlist to save and a filename to save as
			setStatus(PlaylistStatus.SAVING);

			// Published in the field so a cancel intent can mark it, while onDestroy leaves it
			// alone as long as the status is SAVING.
			storage = new PlaylistStorage(playlistToSave);
			if (storage == null) {
				return;
			}
			try {
				storage.save(this, saveAsFilename);
				// SAVED is persisted before the broadcast, so a receiver that calls readStatus
				// sees it.
				setStatus(PlaylistStatus.SAVED);
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(INTENT_BROADCASTACTION_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, saveAsFilename);
				sendBroadcast(broadcastIntent);
				// Returning here skips the error lines below, which only the catch path reaches.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				// falls through to error
			}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveAsFilename, null);						
		}		
	}

	/**
	 * Updates both the field and the preferences file; commit writes synchronously, so readStatus
	 * in any component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sp = getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MANAGER_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the ERROR broadcast with the current status; the filename and playlist id extras are
	 * added only when not null, so receivers must treat them as optional.
	 */
	private void broadcastError(String filename, String currentPlaylistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(INTENT_BROADCASTACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(INTENT_EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
		}
		if (currentPlaylistId != null) {
			broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, currentPlaylistId);
		}
		
		sendBroadcast(broadcastIntent);
	}
}
