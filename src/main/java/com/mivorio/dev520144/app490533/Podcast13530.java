/*
 * Runs the podcast episode list screen. It builds or loads a playlist and shows it through a
 * PlaylistAdapter. Playback, caching and ringtone requests go out as intents to the audio, cache,
 * playlist manager and ringtone services. onStart binds the audio and cache services and registers
 * four broadcast receivers, which call back into the package-private fields and static helpers
 * here; onStop saves the playlist, unbinds the services and unregisters the receivers. An
 * expandable playlist is loaded or refreshed asynchronously through the playlist manager, whose
 * broadcasts replace the playlist field; other playlists are built from resource arrays in
 * onCreate. Track info is fetched by background tasks behind a loading dialog and shown in a
 * second dialog whose text survives recreation through the instance state bundle.
 */
package com.mivorio.dev520144.app490533;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast13530 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
	 * applied only once.
	 */
	private Parcelable savedListState;
	/**
	 * Created with the activity, so anything posted to it runs on the activity's thread. Task
	 * callbacks use it to reach the dialogs.
	 */
	private final Handler mainHandler = new Handler();
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Null until the service connection supplies the service, and cleared again in onDestroy, so
	 * it is checked for null before use.
	 */
	AudioService audioService;
	/**
	 * The playlist shown in the list. The playlist manager receiver replaces it, and
	 * setCurrentPlaylist shares it with the manager before episode, save and expand requests.
	 */
	Playlist playlist;
	PlaylistListener playlistListener;
	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in the next onPause.
	 */
	private boolean configurationChanging;
	private Toast statusToast = null;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the options menu exists. onCreateOptionsMenu applies
	 * it once refreshMenuItem is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item. Only expandable playlists set it.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	boolean restoreSelectionPending;
	/**
	 * Added to list positions to get playlist indices. This class never assigns it, so it stays 0
	 * and a list position equals the playlist index.
	 */
	private int positionOffset;
	/**
	 * Cleared together with bindingInProgress in onStop after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Stops startAudioService from sending a second bind while one is still pending.
	 */
	private boolean bindingInProgress = false;
	AudioCacheService cacheService;
	/**
	 * The same guard for the cache service bind sent in onStart; onStop resets both flags after
	 * unbinding.
	 */
	private boolean cacheBindPending;
	boolean cacheServiceBound;
	private static boolean downloadEnabled = true;
	private ImageView backgroundImage;
	private String statusText;
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionVisible = false;
	/**
	 * -1 until onCreate reads the theme id, so the theme is looked up only once per instance.
	 */
	int themeStyle = -1;

	private int displayRotation = -1;

	/**
	 * Looked up lazily by setTimeCurrentText and kept for later updates.
	 */
	TextView timeCurrentView;
	
	private TextView trackTitleView;
	/**
	 * Read by the audio service receiver for position updates and set to null in onStop, so
	 * updates that arrive after that leave the bar alone.
	 */
	SeekBar progressBar;

	boolean restartPending = false;

	/**
	 * The latest track info loader, kept so onStop can cancel it.
	 */
	TrackInfoLoader loadTask;

	private Podcast13530$AudioCacheServiceReceiver cacheServiceReceiver;
	private Podcast13530$PlaylistManagerReceiver playlistReceiver;
	private Podcast13530$SetRingtoneReceiver ringtoneReceiver;
	private Podcast13530$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Both connections are reused for every bind and unbind, so onStop unbinds the same objects
	 * that were bound.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection29(this);
	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection12(this);
	private ProgressTicker callbackWrapper = new ProgressTicker(new PlaybackCallback(this));
	Runnable refreshRunnable = new RefreshRunnable4(this);

	/**
	 * Dialog ids passed to showDialog. Opening DLG_LOADING_TRACK_INFO is what starts the track
	 * info fetch, in onPrepareDialog.
	 */
	private static final int DLG_PROGRESS = 0;
	private static final int DLG_TRACK_INFO = 2;
	private static final int DLG_LOADING_TRACK_INFO = 3;

	// Helpers used by the receivers, callbacks and tasks of this activity.
	static String formatTime(int millis) {
		return TimeFormatter.formatMillis(millis);
	}

	static void refreshList(Podcast13530 podcast, ListView listView) {
		podcast.refreshListView(listView);
	}

	/**
	 * Fills the track info fields from an item and optional stream metadata. With real metadata,
	 * the song title follows the item title after a blank line, and trackInfoShoutcast lists
	 * online status, listeners, peak, maximum and bitrate, one per line. Without metadata only the
	 * item title is used and the stream section is empty. Artist, album and year are always
	 * cleared, so onPrepareDialog hides those rows.
	 */
	static void applyTrackInfo(Podcast13530 podcast, AudioItem item, TrackMetadata metadata) {
		// Compared by identity, so only the shared empty instance and null count as no metadata.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, item title "Episode 5" and song title "Intro" give "Episode 5", a
				// blank line, then "Intro".
				podcast.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				podcast.trackInfoTitle = item.getTitle();
			}
			podcast.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? podcast.getString(R.string.metadata_status_online)
					: podcast.getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(podcast.getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(podcast.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(podcast.getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(podcast.getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
	}

	static boolean isPositionDebugEnabled() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and a file at the path the cache
	 * service maps the URI to.
	 */
	static boolean isCachedFileAvailable(Podcast13530 podcast, String uri) {
		return podcast.cacheService != null && uri != null && uri.length() > 0
			&& new File(podcast.cacheService.getFilePath(uri)).exists();
	}

	static void postTrackInfo(Podcast13530 podcast, AudioItem item, TrackMetadata metadata) {
		podcast.showTrackInfo(item, metadata);
	}

	// Carries the player's current track, repeat mode and position over to a newly loaded playlist.
	static void restorePlaylistState(Podcast13530 podcast, Playlist newPlaylist) {
		if (podcast.audioService != null && newPlaylist != null) {
			Playlist appPlaylist = podcast.audioService.getPlaylist();
			if (appPlaylist != null) {
				Playlist.checkState();
				// When the service already holds the activity's own playlist object, the index
				// copy is skipped and only the repeat mode is carried over.
				if (!appPlaylist.isSameInstance(podcast.playlist)) {
					if (!appPlaylist.isSamePlaylist(newPlaylist)) {
						// Returns before setPlaylist, so a service playing some other playlist
						// keeps it.
						return;
					}
					int appTrackIndex = appPlaylist.getCurrentIndex();
					// Example: the service index is 4, but its current item is no longer item 4 of
					// its list. The playing item is then searched for in the new list instead.
					if (appTrackIndex == -1 ||
						!AudioItem.isSame(
							appPlaylist.getItem(appTrackIndex), 
							podcast.audioService.getCurrentItem())) {
						AudioItem item = podcast.audioService.getCurrentItem();
						if (item != null) {
							appTrackIndex = newPlaylist.indexOf(item);
							if (appTrackIndex == -1) {
								appTrackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							appTrackIndex = -1;
						}
					}
					// An index of -1 is rejected here, so a track that is missing from the new
					// list leaves the new list's current index as it was.
					if (newPlaylist.isValidIndex(appTrackIndex)) {
						newPlaylist.setCurrentIndex(appTrackIndex);
					}
				}
				newPlaylist.setRepeatMode(podcast.audioService.getRepeatMode());
			}
			podcast.audioService.setPlaylist(newPlaylist);
			podcast.audioService.refresh();
		}
	}

	static boolean isNowPlayingDebugEnabled() {
		return false;
	}

	static boolean checkNewTrackInfo(Podcast13530 podcast, String uri) {
		return podcast.isNewTrackInfo(uri);
	}

	static boolean keepInForeground() {
		return true;
	}

	/**
	 * Resets the stored dialog scroll so the next track info dialog opens at the top; returns the
	 * new value.
	 */
	static int resetTrackInfoScrollY(Podcast13530 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Clears the item whose track info was being fetched and returns the new value.
	 */
	static AudioItem clearPendingItem(Podcast13530 podcast) {
		podcast.pendingItem = null;
		return null;
	}

	static boolean isPlaylistDebugEnabled() {
		return false;
	}

	/**
	 * Clears the running track info task reference and returns the new value.
	 */
	static TrackInfoTask clearPendingTask(Podcast13530 podcast) {
		podcast.pendingTask = null;
		return null;
	}

	static void setTimeCurrentText(Podcast13530 podcast, String text) {
		// The view is looked up once and cached; if the layout has no such view, the text is
		// dropped.
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(text);
		}
	}

	static void updateStatusText(Podcast13530 podcast, String text) {
		podcast.setStatusText(text);
	}

	static void startTrackInfoLoader(Podcast13530 podcast) {
		// Each call replaces loadTask with a new loader, and only that latest one is cancelled by
		// onStop.
		podcast.loadTask = new TrackInfoLoader(podcast);
		if (podcast.loadTask != null) {
			podcast.loadTask.execute(new Void[0]);
		}
	}

	static void playFirstTrack(Podcast13530 podcast) {
		podcast.playTrack(0);
	}

	static boolean clearRestoreSelectionPending(Podcast13530 podcast) {
		podcast.restoreSelectionPending = false;
		return false;
	}

	static PlaylistListener clearPlaylistListener(Podcast13530 podcast) {
		podcast.playlistListener = null;
		return null;
	}

	/**
	 * Picks the shared text in order. First comes the active service's now-playing text plus its
	 * current item URI. Next comes the playlist's current item, formatted by buildTitleText. Last
	 * comes listening_to with the action bar title.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is skipped, so it never appears in the shared text.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (shareText.length() > 0) {
					// A space separates the now-playing text from the URI only when there is text
					// before it. For example, "Show X" and URI u give listening_to filled with
					// "Show X", a space, then u.
					shareText += " ";
				}
				shareText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildTitleText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * Formats "title (artist, album, date) uri", leaving out missing parts and dropping the
	 * parentheses when all three are missing, then wraps the result in listening_to. An item
	 * without a title falls back to its URI. A null item, or one with neither title nor URI, wraps
	 * an empty string. For example, title "Ep 2" with only album "Live" gives "Ep 2 (Live) "
	 * followed by the URI.
	 */
	private String buildTitleText(AudioItem item) {
		String titleText = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getDate();
				boolean haveArtist = false;
				boolean haveAlbum = false;
				boolean haveDate = false;
				if (artist != null && artist.length() > 0) {
					haveArtist = true;
				}
				if (album != null && album.length() > 0) {
					haveAlbum = true;
				}
				if (date != null && date.length() > 0) {
					haveDate = true;
				}
				if (haveArtist || haveAlbum || haveDate) {
					title += " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum) {
							title += ", " + album;
						}
						if (haveDate) {
							// Each date string is parsed by DateParser and shown abbreviated, date
							// only.
							title += ", " + DateUtils.formatDateTime(
									this, DateParser.parse(date).getTime(),
									DateUtils.FORMAT_ABBREV_ALL|
									DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (haveAlbum) {
						title += album;
						if (haveDate) {
							title += ", " + DateUtils.formatDateTime(
									this, DateParser.parse(date).getTime(),
									DateUtils.FORMAT_ABBREV_ALL|
									DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (haveDate) {
						title += DateUtils.formatDateTime(
								this, DateParser.parse(date).getTime(),
								DateUtils.FORMAT_ABBREV_ALL|
								DateUtils.FORMAT_SHOW_DATE);
					}
					title += ")";
				}
				// The title is non-empty at this point, so a space always separates it from the
				// URI.
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
				titleText = title;
			}
			else {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					titleText = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, titleText);
	}
	
	/**
	 * Selects index in the playlist. When the adapter has an item there and the service is bound,
	 * it makes this playlist the service's active one and sends the play action with the index.
	 * The list adapter is not null-checked, so call this only after refreshListView has set one.
	 * The service is bound here if it is not bound yet.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, 
				audioService.getClass());
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
			if (cacheService != null) {
				// The cache service's stored position for the URI is sent as SEEK_TO so playback
				// resumes there. A negative value is not sent.
				int seekTo = cacheService.getProgress(item.getUri());
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			// Cleared so the next setStatusText looks the title view up again.
			trackTitleView = null;
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Creates the adapter on the first call; later calls point the existing adapter at the current
	 * playlist and, if bound, the cache service. The scroll position that savePreferences stored
	 * is then restored. If a selection restore is pending, track 0 starts when the service is
	 * stopped, or paused on another playlist.
	 */
	private void refreshListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(
					this, playlist, cacheService,
					R.layout.podcast_list_row_podcast13530);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (cacheService != null) {
						adapter.setCacheService(cacheService);
					}
				}
			}
			
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (restoreSelectionPending && playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
					playTrack(0);
				}
				// Cleared after one attempt, so later refreshes never restart playback.
				restoreSelectionPending = false;
			}
		}
	}
	
	/**
	 * False when the service or the playlist is missing. Receivers and the prev and next buttons
	 * use it to tell this playlist from another one.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	final ShuffleMode getShuffleMode() {
		// Starts non-null, so callers such as expandPlaylist, the shuffle indicator and the
		// playlist manager receiver get SEQUENTIAL.
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Records the first visible row and its pixel offset so refreshListView can return to the same
	 * scroll. For example, row 7 scrolled 20 pixels up gives listIndex 7 and listTop -20. The
	 * playback state name and current index are stored only when a playlist exists.
	 */
	private void savePreferences() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child 0, so its offset is stored as 0.
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", 
						playlist.getState().name());
					editor.putInt("currentTrack", 
						playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are in place before a following
				// refresh reads them.
				editor.commit();
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE in a
	 * shared preferences file separate from the activity's own preferences. A single toast is
	 * reused, so quick taps replace the message instead of queueing several. The menu handlers
	 * pass null text, which shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences(
			"com.mivorio.dev520144.app490533.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", 
					repeatMode.name());
				editor.commit();
			}
		}
		if (statusText != null && statusText.length() > 0 &&
                statusText != null && statusText.length() > 0) {
        	if (statusToast == null) {
        		statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        	}
        	if (statusToast != null) {
        		statusToast.setText(statusText);
        		statusToast.show();
        	}
        }
	}

	/**
	 * Shows the spinner in place of the refresh item if the menu exists. Otherwise
	 * progressWhenReady is set, and onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
	    if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	progressWhenReady = false;
	    }
	    else {
	    	progressWhenReady = true;
	    }
	}

	/**
	 * Also clears the pending flag, so a later menu rebuild does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
	    if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(null);
	    }
	    progressWhenReady = false;
	}
	
	/**
	 * Publishes a freshly built playlist, with no tracks set, as the manager's current playlist.
	 * It then asks the manager to fill that playlist from four resource arrays and save it to the
	 * playlist JSON file afterwards. The spinner runs until PLAYLIST_EXPANDED or an ERROR
	 * broadcast arrives. If the builder returns null, a toast is shown and the list is redrawn
	 * with the old playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Podcast13530_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Podcast13530/podcast_playlist_490533_520144_13530")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13530_Episode")
			.build();
		if (newPlaylist != null) {
			// Published before the request goes out; the receiver later takes the manager's
			// current playlist as the result.
			Podcast13530_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast13530_track_files);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast13530_track_titles);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast13530_track_descriptions);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast13530_track_types);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
				"Podcast13530_playlist.json");
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Hands the playlist to the manager through its static setter and asks for it to be saved to
	 * the same JSON file that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.action.SAVE", null,
			this, Podcast13530_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
			"Podcast13530_playlist.json");
		Podcast13530_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    /**
     * Keeps the text so onSaveInstanceState can store it, and writes it into the track title view,
     * which is looked up once and cached.
     */
    private final void setStatusText(String statusText) {
    	this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
    }
    
	/**
	 * Asks the manager to load the playlist JSON file with the given maximum age in milliseconds.
	 * The reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the playlist receiver handles both.
	 */
	private void loadPlaylist(long maxFileAgeInMs) {
    	Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.action.LOAD", null,
    			this, Podcast13530_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
    			"Podcast13530_playlist.json");
    	intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS",
    			maxFileAgeInMs);
    	startService(intent);
	}
	
	/**
	 * Binds with auto-create, with at most one bind in flight at a time. onStart, playTrack's
	 * fallback path and the cache receiver's autoplay path all lead here or to an equivalent bind.
	 */
	final void startAudioService() {
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, 
				this, AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
	    	int id = v.getId();
	    	
	    	if (id == R.id.play) {
	            if (audioService != null) {
	        		// The service gets this playlist before play, so TRACK_INDEX refers to it.
	        		// Without a playlist, index 0 is sent.
	        		audioService.setPlaylist(playlist);
					audioService.refresh();
	            	Intent intent = new Intent(audioService.getPlayAction(), null, this, 
	            			audioService.getClass());
	            	intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", 
	            		playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
	            	startService(intent);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13530");
	            }
	        }
	        else if (id == R.id.pause) {
	            if (audioService != null) {
	            	Intent intent = new Intent(audioService.getPauseAction(), null, this, 
	            			audioService.getClass());
	            	startService(intent);
	            }
	        }
	        else if (id == R.id.stop) {
	            if (audioService != null) {
	            	Intent intent = new Intent(audioService.getStopAction(), null, this, 
	            			audioService.getClass());
	            	startService(intent);
	            }
	        }
	        else if (id == R.id.prev) {
	            // When the service plays this playlist, the request goes to the service. Otherwise
	            // only this playlist's selection moves, and the list is redrawn to show it.
	            if (isPlayingThisPlaylist()) {
	            	Intent intent = new Intent(audioService.getPreviousAction(), null, this, 
	            			audioService.getClass());
	            	startService(intent);
	            }
	            else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
	        }
	        else if (id == R.id.next) {
	            if (isPlayingThisPlaylist()) {
	            	Intent intent = new Intent(audioService.getNextAction(), null, this, 
	            			audioService.getClass());
	            	startService(intent);
		        }
		        else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
	        }
			else if (id == R.id.indicator_shuffle_box) {
				// The new mode and its message are computed but not applied.
				ShuffleMode shuffleMode = getShuffleMode();
				String statusMsg;
				ShuffleMode newMode;
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					newMode = ShuffleMode.SHUFFLE;
					statusMsg = getString(R.string.audio_shuffle_is_on);
				}
				else {
					newMode = ShuffleMode.SEQUENTIAL;
					statusMsg = getString(R.string.audio_shuffle_is_off);
				}
			}
			
			else if (id == R.id.indicator_repeat_box) {
				// The switch starts from the player's current mode, so each tap moves to the next
				// mode.
				RepeatMode repeatMode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
				// The cycle is OFF, ONE_TRACK, ALL_TRACKS, then OFF again. Without a bound service
				// the start is always OFF, so each tap sets ONE_TRACK.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
	        }
		}
    }
	
	/**
	 * True when the URI is non-null and differs from the lastBadHtml field; a null URI never
	 * counts as new. The parameter hides the field, hence this.lastBadHtml.
	 */
	private boolean isNewTrackInfo(String lastBadHtml) {
		boolean isNew = lastBadHtml != null && 
				!lastBadHtml.equals(this.lastBadHtml);
		return isNew;
	}
	
	/**
	 * Clears the pending task and item first, so onSaveInstanceState and onDestroy no longer see
	 * finished work. The dialog update is then posted to the main handler so it runs on the
	 * activity's thread.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		this.pendingTask = null;
		this.pendingItem = null;
		if (mainHandler != null) {
			mainHandler.post(new ShowTrackInfoRunnable4(this, item, metadata));
		}
	}

	TrackInfoTask pendingTask;
	AudioItem pendingItem;
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids are list positions, as onCreateContextMenu adds each entry with info.position,
		// and group ids choose the action. An id of -1 goes straight to the superclass.
		boolean handled = false;
		int menuItemId = item.getItemId();
		if(menuItemId == -1) {
			return super.onContextItemSelected(item);
		}
		// With positionOffset at 0, the item at position 3 acts on playlist index 3.
		int index = menuItemId + positionOffset;
		boolean handledByGroupId = true;
		switch(item.getGroupId()) {
			case 1: // Set Ringtone
				if (ringtoneMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Set Notification Sound
				if (notificationMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Set Alarm Sound
				if (alarmMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share Item
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText = buildTitleText(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, 
									ActionBarHelper.getTitle(this, themeStyle));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
				
			case 6: // Get Info
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// onPrepareDialog reads pendingItem when the loading dialog opens, so it
						// is set before showDialog.
						pendingItem = audioItem;
						showDialog(DLG_LOADING_TRACK_INFO);
					}
				}
				break;
				
			// Streaming context menu
			case 11: // Download and Play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isRemote() &&
						!audioItem.getTrackType().isLiveStream()) {
						// With the cache service bound, the download is requested directly.
						// Otherwise the cache service is started with an intent carrying the URI
						// and an AUTOPLAY extra, which the cache receiver reads when the download
						// finishes.
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						}
						else {
							Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
							i.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
							startService(i);
						}
						Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13530");
					}
				}
				break;
			case 12: // Download to Cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isRemote() &&
						!audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						}
						else {
							Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
							i.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
				break;
			case 13: // Stop Download
				// Cancelling needs the bound cache service; with no binding, the choice does
				// nothing.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			// Streaming or downloaded context menu
			case 14: // Stream
				playTrack(index);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13530");
				break;
			case 15: // Play		
				playTrack(index);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13530");
				break;
			case 16: // Pause
				boolean canPause = false;
				// Pause and Stop act only on the track the service is currently on, in this same
				// playlist.
				if (audioService != null && playlist != null) {
					canPause = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
				}
				if (canPause) {
					audioService.refresh();
					audioService.setActive(true);
	            	Intent intent = new Intent(audioService.getPauseAction(), null, this, 
	            			audioService.getClass());
	            	startService(intent);
				}
				break;
			case 17: // Stop
				boolean canStop = false;
				if (audioService != null && playlist != null) {
					canStop = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
				}
				if (canStop) {
					audioService.refresh();
					audioService.setActive(true);
	            	Intent intent = new Intent(audioService.getStopAction(), null, this, 
	            			audioService.getClass());
	            	startService(intent);
				}
				break;
			case 18: // Rewind
				// When the service is on this track, it seeks to 0 and the stored cache progress
				// is reset. Otherwise only the stored progress is reset, which playTrack later
				// reads for SEEK_TO. The list is redrawn only when one of these happened.
				if (audioService != null && playlist != null) {
					boolean canRewind = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (canRewind) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
						}
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(index), 0);
						canRewind = true;
					}
					if (canRewind) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			// Downloaded context menu
			case 19: // Delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						}
						else {
							Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
								    getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", 
								audioItem.getUri());
							startService(i);
						}
					}
				}
				break;
				
			default: // don't know what the group is if it is not one of the above
				handledByGroupId = false;
				break;
		}
		// Any known group counts as handled, even when its flag or guards stopped the action.
		// Unknown groups go to the superclass.
		if (!handledByGroupId) {
			handled = super.onContextItemSelected(item);
		}
		else {
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid, that the track is not a live stream, and, for the ringtone type, that the device has
	 * a phone. Each failure shows a toast naming the sound type. Otherwise it sends the item, the
	 * playlist folder and the type to SetRingtoneService, whose reply goes to the ringtone
	 * receiver.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		boolean sdCardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!sdCardMounted) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		} else {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
					else {
						TelephonyManager mTelephonyMgr = 
							(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A null telephony manager counts as having a phone; only PHONE_TYPE_NONE
						// blocks a ringtone.
						boolean hasPhone = !(mTelephonyMgr != null &&
							mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						if (!hasPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Throws for any value other than the three RingtoneManager types; setAsRingtone is only ever
	 * called with those three constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
				default:
					throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
	
	boolean showingTrackInfo;
	/**
	 * Saved and restored with the instance state. A live stream URI equal to it is not queried
	 * again and shows empty metadata. volatile makes writes visible across threads.
	 */
	volatile String lastBadHtml;
	
	/**
	 * The inflated track info layout, kept so onPrepareDialog and onSaveInstanceState can reach
	 * its child views.
	 */
	private View trackInfoView;
	/**
	 * Text sections of the track info dialog, filled by applyTrackInfo and kept across recreation;
	 * onPrepareDialog hides each section whose text is empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's description, saved in onSaveInstanceState and reset by
	 * resetTrackInfoScrollY.
	 */
	int trackInfoScrollY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.init(this);
		
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.podcast13530_background_image);
		}
		boolean trackInfoActive;
		// Restores the track info and refresh state written by onSaveInstanceState under the same
		// keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(
				"ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString(
				"LastBad7Html");
			String debugText = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable(
				"GettingTrackInfo");
			// A pending item counts as track info in progress, so the load below uses a maximum
			// age of 0 instead of a day.
			trackInfoActive = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoActive = false;
		}
		restoreSelectionPending = false;
		// When the manager is idle, an expandable playlist is loaded from the saved file, with a
		// maximum age of one day (86400000 ms is 24 × 60 × 60 × 1000). A playlist that cannot be
		// expanded is built directly from the four resource arrays and shown.
		if (!Podcast13530_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13530_track_types, R.array.Podcast13530_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long ONE_DAY_MILLISECS = 86400000L; 
				if (showingTrackInfo || trackInfoActive) {
					ONE_DAY_MILLISECS = 0L;
				}
				loadPlaylist(ONE_DAY_MILLISECS);
			}
			else {
				playlist = new PlaylistBuilder(this)
					.setName("Podcast13530/podcast_playlist_490533_520144_13530")
					.setTracks(this, R.array.Podcast13530_track_files, R.array.Podcast13530_track_titles,
						R.array.Podcast13530_track_descriptions, R.array.Podcast13530_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13530_Episode")
					.build();
				refreshListView(lv);
			}
		}
		else {
			// While the manager is busy, the request already in flight will answer through the
			// playlist receiver. On a fresh start only the refresh-item flag is worked out, and
			// the spinner shows if an expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13530_track_types, R.array.Podcast13530_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast13530_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this, 
			(LinearLayout)findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the per-track menu. Group ids match the cases in onContextItemSelected, and each item
	 * id is the list position. Remote, uncached items get download, stream, pause, stop and rewind
	 * entries according to their cache status. Other items get play, pause, stop, rewind and
	 * delete according to the playlist state. Without a bound cache service only Share can appear.
	 * Invalid indices get no entries at all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because onCreate registers the context menu on the list view.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position;
		int index = position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				String title = item.getTitle();
				menu.setHeaderTitle(title);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (cacheService != null) {
				// Example: a remote, uncached URI with status QUEUED gets no download entries and
				// no Cancel, but still gets Stream, because QUEUED is not among the statuses that
				// hide it.
				if (item != null && item.isRemote() && !item.isLocalFile() &&
					!cacheService.isCached(item.getUri())) {
					if (downloadEnabled) {
						CacheStatus cacheStatus = cacheService.getStatus(item.getUri());
						boolean downloadable = 
							cacheStatus != CacheStatus.QUEUED &&
							cacheStatus != CacheStatus.DOWNLOADING &&
							cacheStatus != CacheStatus.DOWNLOADED &&
							cacheStatus != CacheStatus.PLAYING;
						if (downloadable) {
							// Download and Play is withheld while the track is streaming, but
							// Download to Cache is still offered.
							if (cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11,info.position,0,
									R.string.audio_context_menu_download_and_play);
							}
							menu.add(12,info.position,0,
									R.string.audio_context_menu_download);
						}
					}
					CacheStatus cacheStatus = cacheService != null ?
						cacheService.getStatus(item.getUri()) : null;
					boolean downloading = cacheStatus == CacheStatus.DOWNLOADING;
					if (downloading) {
						menu.add(13,info.position,0,
								R.string.audio_context_menu_cancel_download);
					}
					cacheStatus = cacheService != null ?
						cacheService.getStatus(item.getUri()) : null;
					boolean streamable = 
						cacheStatus != CacheStatus.STREAMING &&
						cacheStatus != CacheStatus.DOWNLOADING &&
						cacheStatus != CacheStatus.DOWNLOADED &&
						cacheStatus != CacheStatus.PLAYING;
					if (streamable) {
						menu.add(14,info.position,0,
								R.string.audio_context_menu_stream);
					}
					boolean currentTrack = false;
					if (audioService != null && playlist != null) {
						currentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					}
					// audioService is non-null here, because currentTrack can only be true when it
					// is.
					if (currentTrack && this.audioService.isPlaying()) {
						menu.add(16,info.position,0,
								R.string.audio_context_menu_pause);
					}
					if (currentTrack && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						menu.add(17,info.position,0,
								R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18,info.position,0,
									R.string.audio_context_menu_rewind);
						}
					}
					else if (cacheService.getProgress(item.getUri()) > 0) {
						menu.add(18,info.position,0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					boolean currentTrack = false;
					if (audioService != null && playlist != null) {
						currentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					}
					// These entries follow the shown playlist's own playback state, not the
					// service's. For the current track while Playing: no Play, but Pause and Stop,
					// plus Rewind once the position is above 0.
					PlaybackState playbackState = playlist.getState();
					if (!currentTrack || playbackState != PlaybackState.Playing) {
						menu.add(15,info.position,0,
								R.string.audio_context_menu_play);
					}
					if (currentTrack) {
						if (playbackState == PlaybackState.Playing ||
							playbackState == PlaybackState.Preparing) {
							menu.add(16,info.position,0,
									R.string.audio_context_menu_pause);
						}
						if (playbackState != PlaybackState.Stopped) {
							menu.add(17,info.position,0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18,info.position,0,
									R.string.audio_context_menu_rewind);
						}
					}
					else if (cacheService.getProgress(item.getUri()) > 0) {
						menu.add(18,info.position,0,
								R.string.audio_context_menu_rewind);
					}
					if (item != null && cacheService.isCached(item.getUri())) {
						menu.add(19,info.position,0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Each dialog is created once per id; onPrepareDialog refills it every time showDialog runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
	    switch (id) {
	        case DLG_PROGRESS: {
	            dialog = DialogFactory.createDialog(this);
	            break;
	        }
	        case DLG_TRACK_INFO: {
	        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,null);
	        	dialog = new AlertDialog.Builder(this)
	        		.setTitle(R.string.track_info_dialog_title)
	        		.setView(trackInfoView)
	        		.setPositiveButton(android.R.string.ok, new TrackInfoOkListener7(this))
	        		.setOnCancelListener(new TrackInfoCancelListener7(this))
	        		.create();
	        	break;
	        }
	        case DLG_LOADING_TRACK_INFO: {
	        	ProgressDialog progressDialog = new ProgressDialog(this);
	        	dialog = progressDialog;
	    		progressDialog.setMessage(getString(R.string.getting_track_info));
	    		progressDialog.setIndeterminate(true);
	    		progressDialog.setOnCancelListener(new LoadingCancelListener(this));
	    		break;
	    	}
	        default: {
	        	dialog = super.onCreateDialog(id);
	        	break;
	        }
	    }
	    return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
	    switch (id) {
	        case DLG_TRACK_INFO:
	        	// Filled only while showingTrackInfo is set; otherwise the previous contents stay.
	        	if (showingTrackInfo && trackInfoView != null) {
			    	TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
			    	if (titleText != null) {
				    	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
				    		titleText.setText(trackInfoTitle);
				    	}
				    	else {
				    		titleText.setText(getString(R.string.track_has_no_title));
				    	}
			    	}
			    	
			    	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			    	View artistLine = trackInfoView.findViewById(R.id.artist_line);
			    	TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
			    	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
			    		if (artistHeading != null) {
			    			artistHeading.setVisibility(View.VISIBLE);
			    		}
			    		if (artistLine != null) {
			    			artistLine.setVisibility(View.VISIBLE);
			    		}
			    		if (artistText != null) {
				    		artistText.setText(trackInfoArtist);
			    			artistText.setVisibility(View.VISIBLE);
			    		}
			    	}
			    	else {
			    		if (artistHeading != null) {
			    			artistHeading.setVisibility(View.GONE);
			    		}
			    		if (artistLine != null) {
			    			artistLine.setVisibility(View.GONE);
			    		}
			    		if (artistText != null) {
			    			artistText.setVisibility(View.GONE);
			    		}
			    	}

			    	View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			    	View albumLine = trackInfoView.findViewById(R.id.album_line);
				    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
			    	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
			    		if (albumHeading != null) {
			    			albumHeading.setVisibility(View.VISIBLE);
			    		}
			    		if (albumLine != null) {
			    			albumLine.setVisibility(View.VISIBLE);
			    		}
			    		if (albumText != null) {
				    		albumText.setText(trackInfoAlbum);
			    			albumText.setVisibility(View.VISIBLE);
			    		}
			    	}
			    	else {
			    		if (albumHeading != null) {
			    			albumHeading.setVisibility(View.GONE);
			    		}
			    		if (albumLine != null) {
			    			albumLine.setVisibility(View.GONE);
			    		}
			    		if (albumText != null) {
			    			albumText.setVisibility(View.GONE);
			    		}
			    	}

			    	View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			    	View yearLine = trackInfoView.findViewById(R.id.year_line);
				    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
			    	if (trackInfoYear != null && trackInfoYear.length() > 0) {
			    		if (yearHeading != null) {
			    			yearHeading.setVisibility(View.VISIBLE);
			    		}
			    		if (yearLine != null) {
			    			yearLine.setVisibility(View.VISIBLE);
			    		}
			    		if (yearText != null) {
				    		yearText.setText(trackInfoYear);
			    			yearText.setVisibility(View.VISIBLE);
			    		}
				    }
			    	else {
			    		if (yearHeading != null) {
			    			yearHeading.setVisibility(View.GONE);
			    		}
			    		if (yearLine != null) {
			    			yearLine.setVisibility(View.GONE);
			    		}
			    		if (yearText != null) {
			    			yearText.setVisibility(View.GONE);
			    		}
			    	}

			    	View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			    	View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			    	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
			    		if (shoutcastHeading != null) {
			    			shoutcastHeading.setVisibility(View.VISIBLE);
			    		}
			    		if (shoutcastLine != null) {
			    			shoutcastLine.setVisibility(View.VISIBLE);
			    		}
			    		if (shoutcastText != null) {
				    		shoutcastText.setText(trackInfoShoutcast);
			    			shoutcastText.setVisibility(View.VISIBLE);
			    		}
				    }
			    	else {
			    		if (shoutcastHeading != null) {
			    			shoutcastHeading.setVisibility(View.GONE);
			    		}
			    		if (shoutcastLine != null) {
			    			shoutcastLine.setVisibility(View.GONE);
			    		}
			    		if (shoutcastText != null) {
			    			shoutcastText.setVisibility(View.GONE);
			    		}
			    	}
			    	
			    	View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			    	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
			    	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    				if (descriptionHeading != null) {
	    					descriptionHeading.setVisibility(View.VISIBLE);
	    				}
	    				if (descriptionLine != null) {
	    					descriptionLine.setVisibility(View.VISIBLE);
	    				}
	    				if (descriptionText != null) {
		    				descriptionText.setText(trackInfoDescription);
	    					descriptionText.setVisibility(View.VISIBLE);
			    			ScrollView trackInfoScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			    			if (trackInfoScrollView != null) {
			    				// Posted so the scroll runs after the dialog's views are laid out.
			    				trackInfoScrollView.post(new ScrollRestoreRunnable2(this, trackInfoScrollView));
			    			}
	    				}
			    	}
			    	else {
			    		if (descriptionHeading != null) {
			    			descriptionHeading.setVisibility(View.GONE);
			    		}
			    		if (descriptionLine != null) {
			    			descriptionLine.setVisibility(View.GONE);
			    		}
			    		if (descriptionText != null) {
			    			descriptionText.setVisibility(View.GONE);
			    		}
			    	}
				}
	        	break;
	        	
	        case DLG_LOADING_TRACK_INFO: {
	        	// Live streams fetch metadata only when the URI differs from lastBadHtml;
	        	// otherwise the dialog opens right away with empty metadata. Assets are opened
	        	// from the playlist folder, and other tracks are read by URI. Each started task is
	        	// kept in pendingTask so onDestroy can cancel it.
	        	AudioItem item = pendingItem;
	        	if (item != null) {
	        		if (item.getTrackType().isLiveStream()) {
	        			if (isNewTrackInfo(item.getUri())) {
	        				pendingItem = item;
	        				StreamInfoCallback3 callback = new StreamInfoCallback3(this, item);
	        				MetadataTask task = new MetadataTask(callback);
	        				pendingTask = task;
	        				task.execute(new String[] { item.getUri() });
	        			}
	        			else {
	        				showTrackInfo(item, TrackMetadata.empty());
	        			}
	        		}
	        		else {
	        			pendingItem = item;
	        			FileInfoCallback2 callback = new FileInfoCallback2(this, item);
	        			if (item.isAsset()) {
	        				AssetInfoTask task = new AssetInfoTask(callback);
	        				pendingTask = task;
	        				try {
	        					String uri = item.getUri();
	        					String folder = playlist.getFolder();
	        					// Folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3". A null or
	        					// empty folder uses the URI as it is.
	        					String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
	        					task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
	        				} catch (IOException e) {
	        					e.printStackTrace();
	        					// Pending state is cleared so a later save does not store the
	        					// failed item; the error is reported through a posted runnable.
	        					pendingTask = null;
	        					pendingItem = null;
	        					if (mainHandler != null) {
	        						mainHandler.post(new AssetErrorRunnable2(this, item));
	        					}
	        				}
	        			}
	        			else {
	        				FileInfoTask task = new FileInfoTask(callback);
	        				pendingTask = task;
	        				task.execute(new String[] { item.getUri() });
	        			}
	        		}
	        	}
	        	else {
	        		// Reached when no item is pending, for example when the dialog is prepared
	        		// again after the pending item was cleared.
	        		if (mainHandler != null) {
	        			mainHandler.post(new MissingItemRunnable(this));
	        		}
	        		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
	        	}
	        	break;
	        }
	        
	        case DLG_PROGRESS:
	        	DialogFactory.prepareDialog(dialog);
	        	break;
	        	
	        default:
	        	break;
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_list_options_menu, menu);
	    
	    if (shareActionVisible) {
	    	MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				ShareActionProvider sap = (ShareActionProvider) mi.getActionProvider();
				if (sap != null) {
					sap.a("share_history.xml");
					Intent shareIntent = buildShareIntent();
					sap.a(shareIntent);
				}
			}
	    }
	    else {
	    	menu.removeItem(R.id.share);
	    }
	    
	    ActionBarHelper.addMenuItems(inflater, menu);

	    // The refresh item is captured only when it is needed, and a spinner request that came
	    // before the menu existed is applied now.
	    if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (progressWhenReady) {
		    	showRefreshProgress();
		    }
	    }
	    else {
		    refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
	    }
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// A running track info task is cancelled with interruption, so its callback no longer sees
		// this activity's state afterwards.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		// Both drawables are cleared so the background image is not held after the activity is
		// destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + positionOffset;
		if ( index >= 0 ) {
			Intent intent = new Intent(this,Podcast13530_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			// The intent carries only the index, so the playlist itself is passed through the
			// manager's static current playlist.
			Podcast13530_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.launch(this,
				new ActivityLaunchRunnable(
				this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    switch (item.getItemId()) {
	    	case R.id.stop: {
	            if (audioService != null) {
	            	Intent intent = new Intent(audioService.getStopAction(), null, this, 
	            			audioService.getClass());
	            	startService(intent);
		        }
	    		handled = true;
	            break;
	        }
	    	case R.id.preferences: {
	    		startActivity(new Intent(this, PodcastPreferences.class));
	    		handled = true;
	            break;
	        }
	    	case R.id.refresh: {
	    		// Saves the scroll position first, so the refreshed list can return to it when
	    		// refreshListView reads the preferences.
	    		savePreferences();
	    		expandPlaylist();
				Analytics.trackEventWithLabel("Podcast", 
						"Refresh", 
						"Podcast13530");
				Analytics.trackSecondaryEvent("Podcast", 
					"Refresh", null);
				handled = true;
	            break;
	        }
	
	        case R.id.share: {
			startActivity(buildShareIntent());
			handled = true;
			break;
	        }
	        
	        case R.id.shuffle_mode_on: {
	        	// The selected mode is not applied, so the item stays unhandled.
	        	ShuffleMode newMode = ShuffleMode.SHUFFLE;
				break;
	        }
	        
	        case R.id.shuffle_mode_off: {
				ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
				break;
	        }
	        
	        case R.id.repeat_mode_off: { 
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, 
						null);
		    		handled = true;
		        }
	        	break;
	        }
	        
	        case R.id.repeat_mode_single: {
				if (playlist != null) {
	                setRepeatMode(RepeatMode.ONE_TRACK, 
	                	null);
		    		handled = true;
		        }
	        	break;
	        }
	        
	        case R.id.repeat_mode_all: {
				if (playlist != null) {
	                setRepeatMode(RepeatMode.ALL_TRACKS, 
	                	null);
		    		handled = true;
		        }
	        	break;
	        }
	        
	        case R.id.goto_current_track: {
				// Opens the episode only when the service plays this playlist and it has a current
				// index; any other case shows a toast. onPrepareOptionsMenu hides the item under
				// the same condition.
				if (playlist != null && audioService != null) {
					boolean ok = true;
					boolean isPlayingThisPlaylist = 
						playlist.isSamePlaylist(audioService.getPlaylist());
					int index = playlist.getCurrentIndex();
					if (!isPlayingThisPlaylist || index == -1) {
						ok = false;
					}
					if (ok) {
						Intent intent = new Intent(this,Podcast13530_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", index);
						Podcast13530_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
					else {
						Toast.makeText(this,R.string.no_current_track,Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this,R.string.no_current_track,Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
	        }
	    }
	    // Items left unhandled go to ActionBarHelper first, then to the superclass.
	    return handled || ActionBarHelper.handleMenuItem(this, item) ||
	    		super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause, so coming back to the screen restores it.
		savePreferences();
    	configurationChanging = false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    MenuItem mi = menu.findItem(R.id.goto_current_track);
		if (mi != null) {
			if (playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = 
					playlist.isSamePlaylist(audioService.getPlaylist());
				boolean hasTrack = 
					playlist.getCurrentIndex() != -1;
				mi.setVisible(isPlayingThisPlaylist && hasTrack);
			}
			else {
				mi.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Brings an expandable playlist up to date when the screen comes back. An EXPANDED status
		// expands again, and SAVED reloads with the one-day age limit. Any other status waits for
		// the manager's broadcast.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus playlistStatus = Podcast13530_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, when the list view is ready to take it.
		savedListState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The keys mirror those read in onCreate. The dialog scroll is read from the live view
		// only while the dialog is showing; otherwise the last stored value is not written.
		savedListState = getListView().onSaveInstanceState();
		state.putParcelable("listState", savedListState);
		if (pendingItem != null) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}
		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlayMode(this);
		
		// Both services are bound at most once across repeated starts, guarded by the bound and
		// pending flags.
		startAudioService();
		if (!cacheServiceBound && !cacheBindPending ) {
			cacheBindPending = true;
			bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class),
				cacheServiceConnection, BIND_AUTO_CREATE );
		}
		
		// A receiver that is still non-null is still registered, so it is not registered twice.
		// Each filter lists the actions its receiver handles, plus some that it ignores.
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Podcast13530$AudioCacheServiceReceiver(this);
			if (cacheServiceReceiver != null) {
				registerReceiver(cacheServiceReceiver,filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13530$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver,filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast13530$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver,filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast13530$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver,filter);
			}
		}
		Analytics.onScreenView(this, "Podcast");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when the manager is not already saving or expanding, so this
		// request does not overlap one in flight.
		if (playlistExpandable && !Podcast13530_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
		if (listAdapter != null) {
			// Detached before the cache service is unbound, so the adapter stops using it.
			listAdapter.setCacheService((PlaylistListener) null);
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindPending = false;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so later lookups find the views again; with progressBar null,
		// position broadcasts no longer touch the UI.
		trackTitleView = null;
		progressBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
