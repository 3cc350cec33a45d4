/*
 * Serves queued playlist requests on a single IntentService worker thread and reports each result
 * as a broadcast. LOAD reads a named file into the static currentPlaylist, subject to a maximum
 * age. EXPAND then builds a fuller playlist from it using string-array resources and may save it,
 * while SAVE writes the current playlist to a file. Each step records its status both in a field
 * and in private SharedPreferences, which the static status queries read. CANCEL is handled on the
 * main thread in onStartCommand by flagging volatile fields that the worker checks between steps.
 */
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast13526_PlaylistManager extends IntentService {
	/**
	 * Shared by all instances in the process. LOAD and EXPAND set it on the worker thread, and
	 * setCurrentPlaylist sets it from outside.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last PlaylistStorage created by a load or save. It is volatile so the main thread can mark
	 * it cancelled while the worker uses it.
	 */
	private volatile PlaylistStorage playlistStore;
	/**
	 * Last PlaylistBuilder created by EXPAND, kept so cancel() can reach it mid-build; it keeps
	 * its value across requests.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Mirror of the most recent setStatus value. It is read for broadcast STATUS extras and by
	 * onDestroy to spare a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Raised by CANCEL and never lowered, so any later LOAD or EXPAND handled by this instance
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back a playlist only if the store finished without cancel or failure and its timestamp
	 * is within maxAge. Otherwise it gives null, with status set to STALE, NOT_FOUND or
	 * ERROR_LOADING, or left alone after a cancel.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		playlistStore = new PlaylistStorage();
		if (playlistStore != null) {
			try {
				// now is taken before load, so only the data's age counts, not the read time.
				// Example: maxAge 3600000 with a timestamp 7200000 ms old gives age 7200000 >
				// 3600000, so the result is STALE.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long age = now - playlistStore.timestamp;
					// maxAge of zero or below disables the check. A timestamp later than now makes
					// age negative, which also counts as stale.
					if (maxAge > 0 && (age < 0 || age > maxAge))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!playlistStore.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				// Reported as NOT_FOUND so receivers can tell a missing file from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Static reader for other components, giving UNKNOWN when no status was ever stored. valueOf
	 * throws IllegalArgumentException for text that is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {

		// No storage is created for a null playlist or a null or empty filename; ERROR_SAVING is
		// broadcast instead.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is recorded before the write because onDestroy does not cancel the store while
		// status is SAVING.
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStorage(playlist);
		if (playlistStore != null) {
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				// The success path ends here; on IOException, control reaches the ERROR_SAVING
				// lines below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps field and preference in step. commit() is synchronous, so readStatus from another
	 * component sees the value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the status field, which is why each caller sets the status
	 * before calling. Null filename or id extras are left out.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Counts EXPANDING as loading as well as LOADING.
	 */
	static boolean isLoading(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Counts EXPANDING as saving too; an expand with SAVE_AFTER_EXPANDING passes through SAVING
	 * after EXPANDED.
	 */
	static boolean isSaving(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	public Podcast13526_PlaylistManager() {
		// Names the IntentService worker thread.
		super("Podcast13526_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Except during SAVING, a running or pending store is marked CANCELLED so its load stops.
		// A busy builder is always cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null
				&& (playlistStore.isRunning() || playlistStore.isPending()))
			playlistStore.state = CancelState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents arrive here one by one on the worker thread in the order started, so a queued
		// LOAD completes before a following EXPAND reads currentPlaylist.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
				// defaults to one day
				long maxAge = intent.getLongExtra(
						"com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				// Missing or empty filename: ERROR_LOADING is reported and nothing is read.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked only after loadPlaylist returns. Any cancel signal gives
					// CANCELLED_LOADING and discards a playlist that was read, leaving
					// currentPlaylist as it was.
					if (!cancelled
							&& (playlistStore == null || !playlistStore
									.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent resultIntent = new Intent();
								resultIntent
										.setAction("com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.broadcast.PLAYLIST_LOADED");
								resultIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist changes only on an uncancelled, successful
								// load.
								currentPlaylist = playlist;
								resultIntent.putExtra(
										"com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
										filename);
								sendBroadcast(resultIntent);
							}
						} else {
							// Reached when loadPlaylist returned null; the STATUS extra carries
							// STALE, NOT_FOUND or ERROR_LOADING as the reason.
							Intent resultIntent = new Intent();
							resultIntent
									.setAction("com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							resultIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS",
									status.name());
							resultIntent.putExtra(
									"com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(resultIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if ("com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.action.EXPAND".equals(action)) {
				// Needs currentPlaylist set by an earlier LOAD or setCurrentPlaylist; otherwise
				// ERROR_EXPANDING is broadcast without an id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					Playlist expandedPlaylist = null;
					final String playlistId = playlist.getId();
					// Missing ids become 0 and are passed as is to getStringArray, so callers must
					// supply valid string-array resource ids for all four extras.
					final int filesResId = intent.getIntExtra(
							"com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descResId = intent.getIntExtra(
							"com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResId = intent.getIntExtra(
							"com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent
							.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
					// True only when SAVE_AFTER_EXPANDING is set and the filename is not empty. A
					// null filename passes this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfter = !"".equals(filename)
							&& intent.getBooleanExtra(
									"com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							// Assigned to the field before building, so a CANCEL during build()
							// can reach it.
							expander = new PlaylistBuilder(playlist.getId(),
									playlist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] desc = res.getStringArray(descResId);
								String[] types = res.getStringArray(typesResId);
								// The new playlist takes title, image URL, author and category
								// from the current one, plus tracks built from the four arrays.
								expandedPlaylist = expander.setTitle(
										playlist.getTitle()).setImageUrl(playlist.getImageUrl())
										.setAuthor(playlist.getAuthor())
										.setCategory(playlist.getCategory())
										.addTracks(files, titles, desc, types)
										.build();
							}
						}
					}
					// A cancelled builder means CANCELLED_EXPANDING, even when build() returned a
					// playlist.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent resultIntent = new Intent();
							resultIntent
									.setAction("com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is swapped before broadcasting, so receivers and a
							// following SAVE get the expanded playlist.
							currentPlaylist = expandedPlaylist;
							resultIntent.putExtra(
									"com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(resultIntent);
						}
						// Runs the save inside this request after EXPANDED, so status moves on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (saveAfter)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.action.SAVE".equals(action)) {
				// Writes the current shared playlist; a null playlist or filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread as intents arrive and before they are queued, so a CANCEL can
		// flag work the worker is doing now.
		if (intent != null
				&& "com.mivorio.dev520144.app490533.Podcast13526.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null)
				playlistStore.state = CancelState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// Requests the service to stop; the CANCEL intent still reaches the queue through
			// super and is ignored there.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
