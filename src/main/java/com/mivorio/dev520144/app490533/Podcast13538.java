/*
 * Activity that lists a podcast's episodes and controls their playback, download and sharing. It
 * works with three services. AudioService (bound) plays tracks, AudioCacheService (bound)
 * downloads and tracks cache progress, and Podcast13538_PlaylistManager (started with intents)
 * loads, expands and saves the playlist. onStart binds the services and registers four receivers,
 * and onStop saves, unbinds and unregisters them. Playlist results arrive through those receivers,
 * which swap the playlist and rebind the list. Per-track actions come from a context menu: the
 * group id selects the action and the item id carries the list position.
 */
package com.mivorio.dev520144.app490533;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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

public class Podcast13538 extends SherlockListActivity implements View.OnClickListener {
	private static final int DIALOG_TRACK_INFO = 2;

	private static boolean cacheEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means no theme has been resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;

	/**
	 * The playlist shown in the list. The playlist receiver replaces it and the static helpers
	 * read it, so code here checks it for null before use.
	 */
	Playlist playlist;
	PlaylistListener playlistListener;

	CacheStateTask cacheLoadTask;

	TextView timeCurrentView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private PlayMode playerType = PlayMode.STREAM;

	AudioService audioService;
	/**
	 * The Binding flags stop a second bindService while a bind is still pending. onStop clears
	 * both the bound and binding flags so that the next onStart binds again.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	AudioCacheService audioCacheService;
	boolean audioCacheBound;
	private boolean audioCacheBinding;

	private Toast toast = null;

	private String statusText;
	/**
	 * Set when a refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu then starts it.
	 */
	private boolean refreshInProgress;
	/**
	 * List scroll state kept from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;

	// Flags for optional menu actions.
	private boolean playlistMenuEnabled = false;
	private boolean queueMenuEnabled = false;
	private boolean deleteMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;

	/**
	 * Added to each list position to get the playlist index, both in the context menu and on row
	 * clicks.
	 */
	boolean pendingAction = false;

	private int listOffset;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection25(
			this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection10(
			this);
	private ProgressTicker callbackWrapper = new ProgressTicker(
			new ActivityCallback2(this));
	Runnable activityRunnable = new ActivityRunnable(this);
	private boolean needRefreshAction;
	/**
	 * Whether the playlist is filled by the PlaylistManager (load/expand) rather than built
	 * straight from the resource arrays. It decides the onRestart reload and the save in onStop.
	 */
	private boolean playlistExpandable;

	private Podcast13538$PlaylistManagerReceiver playlistReceiver;
	private Podcast13538$AudioServiceReceiver audioServiceReceiver;
	private Podcast13538$AudioCacheServiceReceiver cacheReceiver;
	private Podcast13538$SetRingtoneReceiver ringtoneReceiver;

	private ImageView backgroundImage;

	private MenuItem refreshItem;

	private boolean retainingConfig;

	private final Handler handler = new Handler();
	private int displayRotation = -1;

	/**
	 * The inflated track-info layout; onPrepareDialog fills it from the trackInfo fields below.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by fillTrackInfo and saved in onSaveInstanceState, so an
	 * open info dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	boolean showingTrackInfo;
	/**
	 * When true, bindList may start track 0 once and then clears the flag.
	 */
	boolean autoSelectFromIntent;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * True only when both the service and a playlist exist and the service's playlist is the same
	 * playlist as this one.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Saves the list scroll position and the player state.
	private void savePosition() {
		// The index of the first visible row plus its top offset in pixels restore the exact
		// scroll position. For example, row 5 scrolled 20 px up is stored as listIndex 5 and
		// listTop -20, and bindList replays it with setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View listIndexView = getListView().getChildAt(0);
		int listTop = (listIndexView == null ? 0 : listIndexView.getTop());
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState",
							playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					// With no playlist the play intent asks for track 0.
					int trackIndex = 0;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					startService(playIntent);
					Analytics.trackEventWithLabel("Podcast", "Play",
							"Podcast13538");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, the service moves to the previous
				// track itself. Otherwise only the local cursor moves and the list is redrawn to
				// show it.
				if (audioService != null && isPlayingThisPlaylist()) {
					Intent stopIntent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast toast = Toast
							.makeText(
									this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.next) {
				if (audioService != null && isPlayingThisPlaylist()) {
					Intent stopIntent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast toast = Toast
							.makeText(
									this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
					getString(R.string.audio_shuffle_is_on);
				} else {
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode comes from the audio service, or from the saved setting when the service is not bound.
				RepeatMode repeatMode = audioService != null ? audioService.getRepeatMode() : null;
				if (repeatMode == null)
					repeatMode = RepeatMode.valueOf(getSharedPreferences(
							"com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE)
							.getString("REPEAT_MODE", RepeatMode.OFF.name()));

				// Cycle repeat mode.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem item) {
		boolean menuItemHandled = false;

		// The menu item id holds the list position of the selected row.
		int itemId = item.getItemId();

		// onCreateContextMenu adds every item with the row position as its id, so -1 is never one
		// of this activity's items.
		if (itemId != -1) {
			int trackIndex = itemId + listOffset;
			AudioItem audioItem = null;

			switch (item.getGroupId()) {
			case 1:
				// Set as ringtone.
				if (playlistMenuEnabled)
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				menuItemHandled = true;
				break;
			case 2:
				// Set as notification sound.
				if (queueMenuEnabled)
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				menuItemHandled = true;
				break;
			case 3:
				// Set as alarm sound.
				if (deleteMenuEnabled)
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				menuItemHandled = true;
				break;
			case 4:
				// Share this song.
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String shareText = describeItem(audioItem);
							if (shareText.length() == 0)
								shareText = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(
												this, themeId));
							shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									Intent.EXTRA_TEXT, shareText);
						} else {
							Toast toast = Toast
									.makeText(
											this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast
								.makeText(
										this,
										R.string.error_no_playlist,
										Toast.LENGTH_LONG);
						toast.show();
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				menuItemHandled = true;
				break;

			case 6:
				if (playlist != null)
					audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					if (audioItem.getTrackType().isStream()) {
					} else {
					}
					trackInfoItem = audioItem;
					showDialog(DIALOG_METADATA);
				}
				menuItemHandled = true;
				break;

			case 11:
				// Download and play.
				if (playlist != null)
					audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable()
						&& !audioItem.getTrackType().isStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(
								audioItem.getUri(), false, true);
					} else {
						Intent cacheIntent = new Intent(
								"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						cacheIntent.putExtra(
								"com.mivorio.dev520144.app490533.extra.FROM_URI",
								audioItem.getUri());
						cacheIntent
								.putExtra(
										"com.mivorio.dev520144.app490533.extra.AUTOPLAY",
										true);
						startService(cacheIntent);
					}

					Analytics.trackEventWithLabel(
							"Podcast", "Play", "Podcast13538");
				}
				menuItemHandled = true;
				break;
			case 12:
				// Download only.
				if (playlist != null)
					audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable()
						&& !audioItem.getTrackType().isStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(
								audioItem.getUri(), false, false);
					} else {
						Intent cacheIntent = new Intent(
								"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						cacheIntent.putExtra(
								"com.mivorio.dev520144.app490533.extra.FROM_URI",
								audioItem.getUri());
						cacheIntent
								.putExtra(
										"com.mivorio.dev520144.app490533.extra.AUTOPLAY",
										false);
						startService(cacheIntent);
					}
				}
				menuItemHandled = true;
				break;
			case 13:
				// Cancel download.
				if (audioCacheService != null && playlist != null) {
					audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioCacheService
								.cancelDownload(audioItem.getUri());
					}
				}
				menuItemHandled = true;
				break;
			case 14:
				// Stream.
				playTrack(trackIndex);
				Analytics.trackEventWithLabel("Podcast", "Play",
						"Podcast13538");
				menuItemHandled = true;
				break;
			case 15:
				// Play.
				playTrack(trackIndex);
				Analytics.trackEventWithLabel("Podcast", "Play",
						"Podcast13538");
				menuItemHandled = true;
				break;
			case 16:
				// Pause.
				if (audioService != null && playlist != null) {
					boolean playingThis = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex)) {
						playingThis = true;
					}
					if (playingThis) {
						audioService.refresh();
						audioService.setActive(true);
						Intent pauseIntent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(pauseIntent);
					}
				}
				menuItemHandled = true;
				break;
			case 17:
				// Stop.
				if (audioService != null && playlist != null) {
					boolean playingThis = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex)) {
						playingThis = true;
					}
					if (playingThis) {
						audioService.refresh();
						audioService.setActive(true);
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
				}
				menuItemHandled = true;
				break;
			case 18:
				// Rewind.
				if (audioService != null && playlist != null) {
					boolean playingThis = false;
					boolean positionChanged = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex)) {
						playingThis = true;
					}
					if (playingThis) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
						positionChanged = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(trackIndex), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(trackIndex), 0);
							positionChanged = true;
						}
					}
					if (positionChanged) {
						BaseAdapter la = (BaseAdapter) getListAdapter();
						if (la != null)
							la.notifyDataSetChanged();
					}
				}
				menuItemHandled = true;
				break;

			case 19:
				// Delete.
				if (playlist != null) {
					AudioItem audioItem1 = playlist
							.getItem(trackIndex);
					if (audioItem1 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem1
									.getUri());
						} else {
							Intent clearIntent = new Intent(
									"com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							clearIntent
									.putExtra(
											"com.mivorio.dev520144.app490533.extra.FROM_URI",
											audioItem1
													.getUri());
							startService(clearIntent);
						}
					}
				}
				menuItemHandled = true;
				break;
			default:
				menuItemHandled = super.onContextItemSelected(item);
				break;
			}
		} else {
			menuItemHandled = super.onContextItemSelected(item);
		}

		return menuItemHandled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the content view must exist before the list view, background image
		// and action bar are set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.init(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar sherlockActionBar = getSupportActionBar();
		if (sherlockActionBar != null) {
			ActionBarHelper.setupActionBar(sherlockActionBar,
					false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, sherlockActionBar,
					themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		boolean alreadyShowingTrackInfo = false;

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.podcast13538_background_image);
		}

		// Restores the track-info dialog state and the refresh flags that onSaveInstanceState
		// wrote, using the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState
					.getString("LastBad7Html");
			String lastHtmlMessage = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				alreadyShowingTrackInfo = true;
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				showStatus(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		autoSelectFromIntent = false;

		// When the PlaylistManager is not busy, this decides how the playlist is made. An
		// expandable playlist is loaded from its saved file, and a copy older than 24 hours
		// (24*60*60*1000 = 86,400,000 ms) is not accepted, or 0 is passed while track info is
		// being restored. A non-expandable playlist is built straight from the resource arrays and
		// bound at once.
		if (!Podcast13538_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast13538_track_types,
					R.array.Podcast13538_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMilliseconds = 24 * 60 * 60 * 1000;
				if (alreadyShowingTrackInfo || showingTrackInfo)
					maxAgeMilliseconds = 0;
				loadPlaylist(maxAgeMilliseconds);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Podcast13538/podcast_playlist_490533_520144_13538")
						.setTracks(this, R.array.Podcast13538_track_files,
								R.array.Podcast13538_track_titles,
								R.array.Podcast13538_track_descriptions,
								R.array.Podcast13538_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(currentShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13538_Episode").build();

				bindList(listView);
			}
		} else {
			// The manager is already loading or expanding, so the playlist comes later through the
			// playlist receiver. The flags are worked out again only on a fresh start, because a
			// restored state already holds them.
			if (savedInstanceState == null) {
				boolean expandable = Playlist.isExpandable(this,
						R.array.Podcast13538_track_types,
						R.array.Podcast13538_track_files);
				playlistExpandable = expandable;
				needRefreshAction = expandable;
			}
			if (Podcast13538_PlaylistManager.isExpanding(this))
				showRefreshing();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActivityHelper.init(this);

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display defaultDisplay = windowManager.getDefaultDisplay();
		if (defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
	}

	/*
	 * These constants are used to identify groups in the context menu.
	 */
	private static final int PLAY_AFTER_DOWNLOAD_MENU_GROUP = 11;
	private static final int DOWNLOAD_MENU_GROUP = 12;
	private static final int CANCEL_MENU_GROUP = 13;
	private static final int STREAM_MENU_GROUP = 14;
	private static final int PLAY_MENU_GROUP = 15;
	private static final int PAUSE_MENU_GROUP = 16;
	private static final int STOP_MENU_GROUP = 17;
	private static final int RESTART_MENU_GROUP = 18;
	private static final int DELETE_MENU_GROUP = 19;

	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The menu position is turned into a playlist index for the checks. The items keep the raw
		// position as their id, and onContextItemSelected adds listOffset to it again.
		int index = info.position;
		index += listOffset;

		AudioItem audioItem = null;

		if (playlist != null && playlist.isValidIndex(index)) {
			audioItem = playlist.getItem(index);

			if (audioItem != null)
				menu.setHeaderTitle(audioItem.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Track actions are offered only while the cache service is bound; without it, only
			// the share entry can appear.
			if (audioCacheService != null) {
				// First branch: a remote, downloadable file not yet in the cache gets the download
				// and stream entries. The else branch covers local, cached or non-downloadable
				// items and offers play, pause, stop, rewind and delete.
				if (audioItem != null && audioItem.isDownloadable()
						&& !audioItem.isLocalFile()
						&& !audioCacheService.isCached(audioItem.getUri())) {
					if (cacheEnabled) {
						CacheStatus status = null;

						String fileName = null;
						fileName = audioItem.getUri();

						status = audioCacheService
								.getStatus(fileName);
						// A new download is offered only when the file is not queued, downloading,
						// downloaded or playing.
						boolean downloadOK = status != CacheStatus.QUEUED
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;

						if (downloadOK) {
							if (audioCacheService
									.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
								menu.add(PLAY_AFTER_DOWNLOAD_MENU_GROUP,
										info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(DOWNLOAD_MENU_GROUP, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}

					String fileName = audioItem.getUri();

					boolean downloading = false;
					CacheStatus downloadStatus = null;
					if (audioCacheService != null) {
						downloadStatus = audioCacheService
								.getStatus(fileName);
						downloading = downloadStatus == CacheStatus.DOWNLOADING;
					}

					if (downloading) {
						menu.add(CANCEL_MENU_GROUP, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}

					downloadStatus = null;
					if (audioCacheService != null) {
						downloadStatus = audioCacheService
								.getStatus(audioItem.getUri());
					}

					// Stream is hidden while the item is already streaming, downloading,
					// downloaded or playing.
					if (downloadStatus != CacheStatus.STREAMING
							&& downloadStatus != CacheStatus.DOWNLOADING
							&& downloadStatus != CacheStatus.DOWNLOADED
							&& downloadStatus != CacheStatus.PLAYING) {
						menu.add(STREAM_MENU_GROUP, info.position, 0,
								R.string.audio_context_menu_stream);
					}

					boolean playingThis = false;
					if (audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						playingThis = true;
					}
					if (playingThis && audioService.isPlaying()) {
						menu.add(PAUSE_MENU_GROUP, info.position, 0,
								R.string.audio_context_menu_pause);
					}
					// Stop is offered only for the current track while it plays or is paused.
					// Rewind needs a playback position above 0 there, or saved cache progress
					// above 0 for any other row.
					if (playingThis
							&& (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(STOP_MENU_GROUP, info.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null
								&& audioService.getPosition() > 0)
							menu.add(RESTART_MENU_GROUP, info.position, 0,
									R.string.audio_context_menu_rewind);
					} else {
						if (audioCacheService.getProgress(audioItem
								.getUri()) > 0) {
							menu.add(RESTART_MENU_GROUP, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
				} else {
					boolean playingThis = false;
					if (audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						playingThis = true;
					}
					PlaybackState playbackState = playlist.getState();
					// Play is offered unless this row is the current track of the service's
					// playlist and that playlist is in the Playing state.
					if (!playingThis
							|| playbackState != PlaybackState.Playing) {
						menu.add(PLAY_MENU_GROUP, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (playingThis) {
						if (playbackState == PlaybackState.Playing
								|| playbackState == PlaybackState.Preparing) {
							menu.add(PAUSE_MENU_GROUP, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (playbackState != PlaybackState.Stopped) {
							menu.add(STOP_MENU_GROUP, info.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null
								&& audioService.getPosition() > 0)
							menu.add(RESTART_MENU_GROUP, info.position, 0,
									R.string.audio_context_menu_rewind);
					} else {
						if (audioCacheService.getProgress(audioItem
								.getUri()) > 0) {
							menu.add(RESTART_MENU_GROUP, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}

					if (audioItem != null) {
						if (audioCacheService.isCached(audioItem.getUri())) {
							menu.add(DELETE_MENU_GROUP, info.position, 0,
									R.string.audio_context_menu_delete);
						}
					}
				}
			}
			if (shareMenuEnabled)
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * The last string compared by isNewHtml. It is saved with the instance state as LastBad7Html.
	 */
	volatile String lastHtml;
	/**
	 * The running track-info task; onDestroy cancels it so it cannot report to a destroyed
	 * activity.
	 */
	TrackInfoTask pendingTask;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		// Indeterminate progress dialog shown while onPrepareDialog loads track details; its
		// cancel listener handles a user abort.
		case DIALOG_METADATA:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new MetadataCancelListener(this));
			break;
		// The inflated view is kept in trackInfoView because onPrepareDialog fills its fields each
		// time the dialog is shown.
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new TrackInfoOkListener11(this))
					.setOnCancelListener(new TrackInfoCancelListener11(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// With the share action provider, the share intent is built once when the menu is created
		// and uses share_history.xml as its history file.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item
						.getActionProvider();
				if (sap != null) {
					sap.a("share_history.xml");
					Intent shareIntent = buildShareIntent();
					sap.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item is kept only for playlists that can be refreshed. A spinner asked for
		// before the menu existed is started here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshing();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();
		AudioService audio = audioService;

		// Cancels any pending track-info task and drops references to the service, the item and
		// the background drawables after super.onDestroy().
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = null;

		int index = position;
		index += listOffset;

		if (index >= 0) {
			intent = new Intent(this, Podcast13538_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(
					"TRACK_INDEX",
					index);

			// Publishes the playlist through the PlaylistManager so the episode screen can read
			// it; CLEAR_TOP reuses an existing episode screen on the stack.
			Podcast13538_PlaylistManager
					.setCurrentPlaylist(playlist);

			final Intent fIntent = intent;

			LifecycleTracker.launch(this,
					new ActivityLaunchRunnable(this, fIntent));
		}

		super.onListItemClick(l, v, position, id);
	}

	static private final int DIALOG_METADATA = 3;

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		int itemId = item.getItemId();
		// Starts as true, so every handled case returns true; cases that do not apply set it to
		// false so the action-bar helper and super can try the item.
		boolean handled = true;

		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		case R.id.preferences:
			Intent preferencesIntent = new Intent(this,
					PodcastPreferences.class);
			startActivity(preferencesIntent);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.shuffle_mode_off:
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			handled = false;
			break;
		case R.id.refresh:
			// The scroll position is saved first so that bindList can restore it once the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();

			Analytics.trackEventWithLabel("Podcast", "Refresh",
					"Podcast13538");
			Analytics.trackSecondaryEvent("Podcast",
					"Refresh", null);
			break;
		case R.id.share: {
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
		}
			break;
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean playingThis = playlist.isSamePlaylist(audioService
						.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// The episode screen is opened only when the service's playlist is this one and it
				// has a current track (index other than -1); otherwise a toast says there is none.
				if (playingThis && currentTrack != -1) {
					Intent intent = new Intent(this, Podcast13538_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX",
							currentTrack);

					Podcast13538_PlaylistManager
							.setCurrentPlaylist(playlist);

					this.startActivity(intent);
				} else {
					Toast toast = Toast.makeText(this,
							R.string.no_current_track,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this,
						R.string.no_current_track, Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		default:
			handled = false;
			break;
		}

		return handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);

		super.onPause();

		// Saves the scroll position and player state on every pause, so bindList can restore them
		// on the next start.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each optional section (artist, album, year, stream stats, description) has its
			// heading, divider line and text hidden when the value is null or empty and shown
			// otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}

				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearTextView != null) yearTextView.setVisibility(View.GONE);
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}

				View headingView = trackInfoView
						.findViewById(R.id.description_heading);
				View lineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription == null
						|| trackInfoDescription.length() <= 0) {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				} else {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							final ScrollView theScrollView = scrollView;

							// Posted to the scroll view so the saved trackInfoScrollY is applied
							// after the description has been laid out.
							scrollView.post(new ScrollRestorer(this, theScrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_METADATA) {
			// Picks how to fetch details for the chosen item. A stream is fetched as live
			// metadata, but only when its URI differs from lastHtml; otherwise empty metadata is
			// shown. An asset is read through an AssetFileDescriptor, and any other file by its
			// URI.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isStream()) {
					if (isNewHtml(audioItem.getUri())) {
						trackInfoItem = audioItem;
						MetadataCallback8 cb = new MetadataCallback8(this, audioItem);
						MetadataTask task = new MetadataTask(cb);
						pendingTask = task;
						task.execute(audioItem.getUri());
					} else {
						loadTrackInfo(audioItem, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = audioItem;

					TrackInfoCallback9 cb = new TrackInfoCallback9(this, audioItem);

					if (audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(cb);
						pendingTask = task;

						AssetManager am = getAssets();

						try {
							String uri = audioItem.getUri();
							// Asset paths are relative to the playlist folder: folder "audio" and
							// uri "ep1.mp3" open "audio/ep1.mp3"; with a null or empty folder the
							// uri is used as is.
							String folder = playlist.getFolder();
							String pathName = uri;
							if (folder != null && !"".equals(folder)) {
								pathName = folder + '/' + pathName;
							}
							AssetFileDescriptor afd = am.openFd(pathName);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();

							// On failure the pending state is cleared and the error is posted to
							// the handler, so the dialog is handled after this prepare call
							// returns.
							pendingTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new TrackInfoFailure(this, audioItem));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(cb);
						pendingTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new NullItemFailure(this));
				}
				Analytics.trackSecondaryEvent("Podcast",
						"Show Track Info",
						"Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			// The go-to-current-track item is visible under the same condition that
			// onOptionsItemSelected checks before opening the episode.
			if (playlist != null && audioService != null) {
				boolean playingThis = playlist.isSamePlaylist(audioService
						.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoItem.setVisible(playingThis && currentTrack != -1);
			} else {
				gotoItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, an expandable playlist is refreshed from the manager's last recorded status.
		// EXPANDED expands again, and SAVED reloads the saved file with the same 24-hour limit as
		// onCreate.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus playlistStatus = Podcast13538_PlaylistManager
					.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxAgeMilliseconds = 24 * 60 * 60 * 1000;
				loadPlaylist(maxAgeMilliseconds);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Every key written here is read back in onCreate or onRestoreInstanceState, so the names
		// must stay the same in both places.
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);

		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Reads the play mode preference and binds the audio and cache services. Each receiver is
		// registered only while its field is null, and onStop clears the fields, so a restart
		// never registers a receiver twice.
		playerType = PodcastPreferences.getPlayMode(this);

		startAudioService();

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent cacheIntent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.START", null, this,
					AudioCacheService.class);
			bindService(cacheIntent, cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (cacheReceiver == null) {
			IntentFilter statusFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			statusFilter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			statusFilter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			statusFilter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			statusFilter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			statusFilter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			statusFilter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast13538$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerAppReceiver(cacheReceiver, statusFilter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			audioFilter
					.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter
					.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			audioFilter
					.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			audioFilter
					.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast13538$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerAppReceiver(audioServiceReceiver, audioFilter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter
					.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Podcast13538$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerAppReceiver(ringtoneReceiver, ringtoneFilter);
		}

		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
					.addAction("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
					.addAction("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter
					.addAction("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Podcast13538$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerAppReceiver(playlistReceiver, playlistFilter);
		}

		Analytics.onScreenView(this, "Podcast");
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the platform requires an exported flag for runtime receivers.
		// RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach them.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			boolean saving = Podcast13538_PlaylistManager
					.isSavingOrExpanding(this);
			if (!saving)
				savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}

		// The adapter lets go of the cache service before the cache connection is unbound below.
		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
		if (listAdapter != null)
			listAdapter.setCacheService((PlaylistListener) null);

		if (audioCacheBound) {
			unbindService(cacheServiceConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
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

		// Cleared so showStatus and the position handler look the views up again after the next
		// start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshing();
		LifecycleTracker.onStop(this);

		Analytics.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audio = audioService;
	}

	/**
	 * Builds the share text, for example "Ep 1 (Artist, Album, <short date>) <uri>", wrapped in
	 * the listening_to string. Missing artist, album or date are left out of the brackets, with no
	 * brackets at all when all three are missing. Without a title only the URI is used, and with
	 * neither the inner text is empty.
	 */
	private String describeItem(AudioItem audioItem) {
		String description;
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String date = audioItem.getDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				if (hasArtist || hasAlbum || hasDate) {
					String details = title + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum)
							details = details + ", " + album;
						if (hasDate)
							details = details + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					} else if (hasAlbum) {
						details = details + album;
						if (hasDate)
							details = details + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					} else if (hasDate) {
						details = details + DateUtils.formatDateTime(this,
								DateParser.parse(date).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title = details + ")";
				}
				description = (title.length() > 0 ? title + " " : title) + audioItem.getUri();
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0)
					description = audioItem.getUri();
				else
					description = "";
			}
		} else {
			description = "";
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * The manager reads the named JSON file and answers with PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED; a saved copy older than maxAgeMilliseconds is not accepted.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent loadIntent = new Intent(
				"com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.action.LOAD",
				null, this, Podcast13538_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
				"Podcast13538_playlist.json");
		loadIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(loadIntent);
	}

	private void bindList(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap in the playlist and, when it is
			// bound, the cache service.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
						R.layout.podcast_list_row_podcast13538));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null)
						listAdapter.setCacheService(audioCacheService);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// && binds tighter than ||, so track 0 starts when the service is stopped, or when it
			// is paused on a different playlist.
			if (autoSelectFromIntent && playlist != null && audioService != null) {
				boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playingThis)
					playTrack(0);
				autoSelectFromIntent = false;
			}
		}
	}

	/**
	 * Clears the pending task and item before posting, so a later request is not mistaken for this
	 * one; the dialog work runs on the handler's thread.
	 */
	private void loadTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		pendingTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackInfoRunnable7(this, audioItem, metadata));
		}
	}

	/**
	 * True for a non-null string that differs from lastHtml; callers pass an item URI.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	private void showStatus(String status) {
		// Kept in statusText so onSaveInstanceState can restore the message.
		statusText = status;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(status);
	}

	private void playTrack(int trackIndex) {
		// The playlist cursor is set first, so the service gets a playlist already pointing at the
		// chosen track.
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent playIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);

			if (audioCacheService != null) {
				// Resumes from the saved cache progress; any value of 0 or more is sent as
				// SEEK_TO.
				int seekPosition = audioCacheService.getProgress(audioItem.getUri());
				if (seekPosition >= 0)
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
			}

			startService(playIntent);
			trackTitleView = null;

			// Binds as well as starts, so the activity gets its service reference even when this
			// play came before onStart's bind finished.
			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(playIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast13538_PlaylistManager.class);
		// An empty playlist shell carrying only name and modes is published to the manager, which
		// fills it from the resource arrays passed below and then saves it (SAVE_AFTER_EXPANDING).
		// The result comes back as PLAYLIST_EXPANDED or ERROR.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Podcast13538/podcast_playlist_490533_520144_13538")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(currentShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13538_Episode").build();
		if (newPlaylist != null) {
			Podcast13538_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast13538_track_files);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast13538_track_titles);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast13538_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast13538_track_types);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
					"Podcast13538_playlist.json");
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			showRefreshing();
		} else {
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			toast.show();
			bindList(getListView());
		}
	}

	/**
	 * Gives the shuffle mode used when playlists are built or reloaded. It starts at SEQUENTIAL,
	 * and the fallbacks below run only when that starting value is null.
	 */
	final ShuffleMode currentShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getShuffleMode();
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Share text in order of preference: the active service's now-playing text (unless it is the
	 * no_track string) plus its current URI; otherwise the playlist's current item; otherwise
	 * "listening to" the screen title.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (shareText.length() > 0)
					shareText = shareText + " ";
				shareText = shareText + currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = describeItem(playlist.getCurrentItem());
		}
		String text = shareText.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId))
				: shareText;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	private void showRefreshing() {
		// Without the menu item the request is only remembered, and onCreateOptionsMenu starts the
		// spinner later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// The progress is shown once the refresh action exists.
			refreshInProgress = true;
		}
	}

	final void hideRefreshing() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * The manager saves whatever playlist is published to it, so the current one is set before the
	 * SAVE intent is sent.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.action.SAVE",
				null, this, Podcast13538_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
				"Podcast13538_playlist.json");
		Podcast13538_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * The binding flag makes repeated calls do nothing until onStop clears it.
	 */
	final void startAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent startIntent = new Intent(
					"com.mivorio.dev520144.app490533.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Applies the mode to the service and the playlist, and stores it under REPEAT_MODE, the key
	 * the repeat toggle reads when the service is not bound. The single toast is reused, so quick
	 * taps replace its text instead of stacking toasts.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			if (toastMessage != null && toastMessage.length() > 0) {
				if (toast == null)
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.setText(toastMessage);
					toast.show();
				}
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display label; any other type throws
	 * IllegalArgumentException with the "Invalid type" text.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String instruction = "Invalid type: " + ringtoneType;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			instruction = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			instruction = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			instruction = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException(instruction);
		}

		return instruction;
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, valid index, not a
	 * live stream, and for the ringtone type a phone radio (PHONE_TYPE_NONE blocks it). Only then
	 * does SetRingtoneService get the item, its folder and the type.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isStream()) {
						Toast toast = Toast
								.makeText(
										this,
										getString(
												R.string.unable_to_set_live_stream,
												ringtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG);
						toast.show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						boolean phoneCapable = true;
						if (telephonyManager != null) {
							phoneCapable = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (!phoneCapable
								&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast toast = Toast
									.makeText(
											this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG);
							toast.show();
						} else {
							Intent ringtoneIntent = new Intent(this,
									SetRingtoneService.class);
							ringtoneIntent
									.putExtra(
											"com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM",
											audioItem);
							ringtoneIntent
									.putExtra(
											"com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER",
											playlist.getFolder());
							ringtoneIntent
									.putExtra(
											"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE",
											ringtoneType);
							startService(ringtoneIntent);
						}
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// Entry points for the helper classes of this activity.

	static void bindListView(Podcast13538 podcast, ListView listView) {
		podcast.bindList(listView);
	}

	/**
	 * With metadata, the title becomes the item title, a blank line, then the stream's song title
	 * when it has one. The stats block has five lines: online/offline, current and unique
	 * listeners, peak, max and bitrate. Artist, album and year are always cleared, so
	 * onPrepareDialog hides those sections.
	 */
	static void fillTrackInfo(Podcast13538 podcast, AudioItem audioItem,
			TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = audioItem.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				podcast.trackInfoTitle = audioItem.getTitle();
			}
			podcast.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? podcast.getString(R.string.metadata_status_online)
							: podcast.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(podcast.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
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
		} else {
			podcast.trackInfoTitle = audioItem.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cached file exists
	 * on disk.
	 */
	static boolean hasCachedFile(Podcast13538 podcast, String uri) {
		return podcast.audioCacheService != null && uri != null
				&& uri.length() > 0
				&& new File(podcast.audioCacheService.getFilePath(uri)).exists();
	}

	static void showTrackInfo(Podcast13538 podcast, AudioItem audioItem,
			TrackMetadata metadata) {
		podcast.loadTrackInfo(audioItem, metadata);
	}

	// Hands the new playlist to the audio service, keeping its current track.
	static void syncPlaylist(Podcast13538 podcast, Playlist newPlaylist) {
		// If the service's playlist is not podcast.playlist by isSameInstance and is a different
		// playlist by isSamePlaylist, nothing is passed on. Otherwise the current track is kept:
		// the service playlist's index is used when its item matches the service's current item.
		// If not, the current item is looked up in the new playlist by item, then by URI. An index
		// not valid in the new playlist is not applied.
		if (podcast.audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = podcast.audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.checkState();
				if (!audioPlaylist.isSameInstance(podcast.playlist)) {
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = audioPlaylist.getCurrentIndex();
					if (currentIndex == -1
							|| !AudioItem.isSame(audioPlaylist.getItem(currentIndex),
									podcast.audioService.getCurrentItem())) {
						AudioItem currentItem = podcast.audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1)
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex))
						newPlaylist.setCurrentIndex(currentIndex);
				}
				// The service's repeat mode replaces the one the caller set on the new playlist.
				newPlaylist.setRepeatMode(podcast.audioService.getRepeatMode());
			}
			podcast.audioService.setPlaylist(newPlaylist);
			podcast.audioService.refresh();
		}
	}

	static boolean checkNewHtml(Podcast13538 podcast, String html) {
		return podcast.isNewHtml(html);
	}

	static void showStatusText(Podcast13538 podcast, String status) {
		podcast.showStatus(status);
	}

	static void playFirstTrack(Podcast13538 podcast) {
		podcast.playTrack(0);
	}
}
