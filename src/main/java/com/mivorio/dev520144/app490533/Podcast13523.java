/*
 * Podcast list screen: shows the tracks of one podcast playlist and drives playback, downloads,
 * ringtones and track info for them. onStart binds to AudioService and AudioCacheService and
 * registers four receivers that write back into this activity's fields; onStop saves the playlist,
 * cancels the cache task, unbinds and unregisters them. The playlist is either built from resource
 * arrays or, when expandable, loaded or expanded by Podcast13523_PlaylistManager, whose broadcasts
 * install it through setupListAdapter. Menu and button choices become intents to the player, cache
 * and ringtone services, and the track info dialog gathers metadata in background tasks whose
 * callbacks fill the trackInfo fields.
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

public class Podcast13523 extends SherlockListActivity implements View.OnClickListener {

		/**
		 * Context menu group ids. onCreateContextMenu adds each choice with its action as group
		 * and the list row as item id, and onContextItemSelected switches on the group.
		 */
		private static final int CONTEXT_RINGTONE = 1;
		private static final int CONTEXT_NOTIFICATION_SOUND = 2;
		private static final int CONTEXT_ALARM_SOUND = 3;
		private static final int CONTEXT_SHARE = 4;
		private static final int CONTEXT_PODCAST_SHOW_INFO = 6;
		private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
		private static final int CONTEXT_DOWNLOAD = 12;
		private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
		private static final int CONTEXT_STREAM = 14;
		private static final int CONTEXT_PLAY = 15;
		private static final int CONTEXT_PAUSE = 16;
		private static final int CONTEXT_STOP = 17;
		private static final int CONTEXT_REWIND = 18;
		private static final int CONTEXT_DELETE = 19;

		/**
		 * Ids of the managed dialogs that onCreateDialog builds and onPrepareDialog fills.
		 */
		private static final int DIALOG_ABOUT = 0;
		private static final int DIALOG_TRACK_INFO = 2;
		private static final int DIALOG_GETTING_INFO = 3;

		/**
		 * -1 until onCreate asks ActionBarHelper for the theme id; a value set earlier is kept.
		 */
		int theme = -1;
		/**
		 * Refresh action item. It is null before the menu is built or when the menu has no refresh
		 * action, and showRefreshProgress then only records the request in showProgressWhenReady.
		 */
		private MenuItem refreshMenuItem;
		private static ThemeHelper themeHelper = new ThemeHelper();
		/**
		 * serviceBinding marks a requested bind to AudioService and serviceBound an established
		 * one; startPlayerService issues no second bind while either is set, and onStop clears
		 * both after unbinding.
		 */
		private boolean serviceBinding = false;
		boolean serviceBound = false;
		CacheUpdateTask cacheUpdateTask;
		/**
		 * Set when refresh progress is asked for before refreshMenuItem exists;
		 * onCreateOptionsMenu applies it, and the saved instance state keeps it across recreation.
		 */
		private boolean showProgressWhenReady;
		/**
		 * Whether the options menu keeps the refresh action; it is true when the playlist is
		 * expandable.
		 */
		private boolean needRefreshAction;
		/**
		 * True when the track arrays describe an expandable playlist. It decides between loading
		 * or expanding through the manager and building from resources, and whether onStop and
		 * onRestart act.
		 */
		private boolean playlistExpandable;
		/**
		 * Feature switches for the ringtone, notification, alarm, share and share-action choices;
		 * of these only shareEnabled starts true.
		 */
		private boolean alarmEnabled = false;
		private boolean notificationEnabled = false;
		private boolean ringtoneEnabled = false;
		private boolean shareEnabled = true;
		private boolean shareActionEnabled = false;
		private static boolean showDownloadOptions = true;

		/**
		 * Bind flags for AudioCacheService, used like serviceBinding and serviceBound.
		 */
		private boolean audioCacheBinding;
		boolean audioCacheBound;
		AudioCacheService audioCacheService;
		final private ProgressTicker playlistLoader = new ProgressTicker(new PodcastBlinkRunnable(this));

		/**
		 * Read from PodcastPreferences on every onStart.
		 */
		private PlayMode playbackMode = PlayMode.STREAM;
		/**
		 * Added to a list row to get the playlist index; with its default of 0, row 2 is playlist
		 * index 2.
		 */
		private int playlistOffset;

		/**
		 * When true, setupListAdapter may start track 0 and then clears it; onCreate resets it to
		 * false.
		 */
		boolean pendingAutoScroll;
		/**
		 * Playlist shown by the list; null until it is built or delivered by the playlist manager.
		 */
		Playlist playlist;
		/**
		 * seekBar and timeCurrentView are written by the audio receiver; onStop sets seekBar to
		 * null, and timeCurrentView is looked up lazily.
		 */
		SeekBar seekBar;
		TextView timeCurrentView;
		Runnable updateRunnable = new PodcastProgressUpdater(this);
		PlaylistListener listAdapterListener;
		AudioService audioService;

		/**
		 * Posts result and error runnables from the track info paths to the main thread.
		 */
		final private Handler mainHandler = new Handler();
		/**
		 * Running metadata task; onDestroy cancels it, and loadTrackInfo or an asset open failure
		 * clears it.
		 */
		TrackInfoTask trackInfoLoader;
		/**
		 * Texts shown in the track info dialog; onSaveInstanceState saves each of them and
		 * onCreate restores them.
		 */
		String trackInfoTitle;
		String trackInfoAlbum;
		/**
		 * URI compared by hasNewHtml; a live stream with this same URI gets empty metadata and no
		 * task. It is marked volatile so a value written on another thread is seen when hasNewHtml
		 * reads it.
		 */
		volatile String lastBadHtml;
		String trackInfoArtist;
		String trackInfoYear;
		String trackInfoShoutcast;
		String trackInfoDescription;
		/**
		 * Track whose info is being fetched; it is saved in the bundle, and its presence tells
		 * onCreate that a fetch was under way.
		 */
		AudioItem pendingTrack;
		/**
		 * Content view of the track info dialog; inflated in onCreateDialog and filled in
		 * onPrepareDialog.
		 */
		private View trackInfoView;
		/**
		 * Set while the track info dialog should be filled; saved with the scroll offset of its
		 * scroll view.
		 */
		boolean showingTrackInfo;
		int trackInfoScrollY;
		/**
		 * Set true in onRetainNonConfigurationInstance and reset to false in each onPause.
		 */
		private boolean retainingConfig;
		private ImageView backgroundImage;
		private Podcast13523$AudioServiceReceiver audioServiceReceiver;
		private Podcast13523$AudioCacheServiceReceiver audioCacheReceiver;
		private Podcast13523$SetRingtoneReceiver ringtoneReceiver;
		private Podcast13523$PlaylistManagerReceiver playlistReceiver;
		/**
		 * List scroll state carried from onRestoreInstanceState to onResume, and also from
		 * onSaveInstanceState.
		 */
		private Parcelable listState;
		boolean storageReady;
		/**
		 * One toast reused for repeat-mode messages, so quick taps replace the text instead of
		 * queueing toasts.
		 */
		private Toast statusToast = null;

		/**
		 * Last status line; saved in the bundle and shown again by onCreate.
		 */
		private String statusText;

		private TextView trackTitleView;

		/**
		 * -1 until onCreate reads the rotation of the default display.
		 */
		private int displayRotation = -1;


		/**
		 * Both connections are created once per activity, so the same objects are passed to
		 * bindService and unbindService.
		 */
		final private ServiceConnection audioServiceConnection = new PodcastPlaybackConnection(this);
		final private ServiceConnection audioCacheConnection = new PodcastCacheConnection(this);
		
		/**
		 * Builds the screen, restores the track info and refresh state from a saved bundle, then
		 * obtains a playlist. If the manager service is already loading or expanding, it waits for
		 * that service's broadcast. Otherwise an expandable playlist is loaded from its saved
		 * file, and a fixed one is built at once from the resource arrays.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.audio_list);
				Analytics.init(this);

				if (theme == -1)
					theme = ActionBarHelper.getThemeId(this);

				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
						ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
						ActionBarHelper.applyTheme(this, actionBar, theme);
				}

				ListView lv = getListView();
				// A long press on a row opens the menu that onCreateContextMenu builds.
				registerForContextMenu(lv);

				backgroundImage = (ImageView) findViewById(R.id.background_image);
				if (backgroundImage != null) {
						ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13523_background_image);
				}

				// Becomes true when the bundle holds a pending track, that is, when a track info
				// fetch was under way.
				boolean gettingTrackInfo = false;
				if (savedInstanceState != null) {
						showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
						lastBadHtml = savedInstanceState.getString("LastBad7Html");
						pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
						if (pendingTrack != null)
								gettingTrackInfo = true;
						trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
						trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
						trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
						trackInfoYear = savedInstanceState.getString("TrackInfoYear");
						trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
						trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
						trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
						statusText = savedInstanceState.getString("StatusText");
						// Puts the restored status back into the title view at once.
						if (statusText != null)
								setStatusText(statusText);
						showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
						needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
						playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
				}

				setVolumeControlStream(AudioManager.STREAM_MUSIC);

				pendingAutoScroll = false;

				// When the manager is already working, for example after a rotation during a load,
				// its broadcast delivers the playlist, so no new request is made.
				boolean loadingPlaylist = Podcast13523_PlaylistManager.isLoadingOrExpanding(this);

				if (!loadingPlaylist) {
						playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13523_track_types, R.array.Podcast13523_track_files);
						if (playlistExpandable) {
								needRefreshAction = true;
								// Maximum age handed to the manager: 86400000 ms is 24 hours.
								long maxAge = 86400000L;
								// Drops to 0 while track info is shown or being fetched.
								if (showingTrackInfo || gettingTrackInfo) {
										maxAge = 0L;
								}
								loadPlaylist(maxAge);
						} else {
								// Fixed playlist: tracks come straight from the four resource
								// arrays, with MANUAL expand mode, repeat OFF and the activity's
								// play order.
								playlist = new PlaylistBuilder(this)
										.setName("Podcast13523/podcast_playlist_490533_520144_13523")
										.setTracks(this,
										  R.array.Podcast13523_track_files,
										  R.array.Podcast13523_track_titles,
										  R.array.Podcast13523_track_descriptions,
										  R.array.Podcast13523_track_types)
										.setExpandMode(ExpandMode.MANUAL)
										.setShuffleMode(getPlayOrder())
										.setRepeatMode(RepeatMode.OFF)
										.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13523_Episode")
										.build();
								setupListAdapter(lv);
						}
				} else {
						// Only a fresh launch computes these; after recreation the bundle has
						// already restored them.
						if (savedInstanceState == null) {
								playlistExpandable = Playlist.isExpandable(this,
								                                R.array.Podcast13523_track_types,
								                                R.array.Podcast13523_track_files);
								needRefreshAction = playlistExpandable;
						}
						// While an expand runs, the spinner is shown now, or once the menu exists.
						if (Podcast13523_PlaylistManager.isExpanding(this))
								showRefreshProgress();
				}

				LinearLayout mainView = (LinearLayout) findViewById(R.id.contentLayout);
				LifecycleTracker.onCreate(this, mainView);

				ActivityHelper.init(this);

				// The rotation is read once here; nothing else in the class updates it.
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				if (display != null)
						displayRotation = display.getRotation();
		}

		/**
		 * Binds both services and registers the four receivers. Each receiver is created and
		 * registered only while its field is null; onStop unregisters and nulls them, so each
		 * start and stop pair registers a receiver once.
		 */
		@Override
		protected void onStart() {
				super.onStart();
				LifecycleTracker.onStart(this);

				ActionBar actionBar = getSupportActionBar();
				ActionBarHelper.updateActionBar(actionBar, theme);

				// The play mode is read again on each start, so a change made in the preferences
				// screen applies on return.
				playbackMode = PodcastPreferences.getPlayMode(this);

				startPlayerService();

				// The two flags keep a second bind from being sent while one is pending or already
				// bound.
				if (!audioCacheBound && !audioCacheBinding) {
						audioCacheBinding = true;
						Intent audioCacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
						bindService(audioCacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
				}

				if (audioCacheReceiver == null) {
						IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
						filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
						filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
						filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
						filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
						filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
						filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
						// Every category an intent carries must be in the filter, so adding
						// DEFAULT lets broadcasts that carry it still match.
						filter.addCategory(Intent.CATEGORY_DEFAULT);
						audioCacheReceiver = new Podcast13523$AudioCacheServiceReceiver(this);
						if (audioCacheReceiver != null)
								registerReceiver(audioCacheReceiver, filter);
				}

				if (audioServiceReceiver == null) {
						IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
						filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
						filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
						filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
						filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
						filter.addCategory(Intent.CATEGORY_DEFAULT);
						audioServiceReceiver = new Podcast13523$AudioServiceReceiver(this);
						if (audioServiceReceiver != null)
								registerReceiver(audioServiceReceiver, filter);
				}

				if (ringtoneReceiver == null) {
						IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
						filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
						filter.addCategory(Intent.CATEGORY_DEFAULT);
						ringtoneReceiver = new Podcast13523$SetRingtoneReceiver(this);
						if (ringtoneReceiver != null)
								registerReceiver(ringtoneReceiver, filter);
				}


				if (playlistReceiver == null) {
						IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.PLAYLIST_LOADED");
						filter.addAction("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						filter.addAction("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.PLAYLIST_SAVED");
						filter.addAction("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						filter.addAction("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.broadcast.ERROR");
						filter.addCategory(Intent.CATEGORY_DEFAULT);
						playlistReceiver = new Podcast13523$PlaylistManagerReceiver(this);
						if (playlistReceiver != null)
								registerReceiver(playlistReceiver, filter);
				}

				Analytics.onScreenView(this, "Podcast");
		}

		@Override
		protected void onResume() {
				super.onResume();

				// Applies the scroll state kept from the restored bundle once, then drops it so
				// later resumes keep the current position.
				if (listState != null) {
						getListView().onRestoreInstanceState(listState);
						listState = null;
				}

				LifecycleTracker.onResume(this);
		}

		@Override
		protected void onPause() {
				LifecycleTracker.onPause(this);
				super.onPause();

				// Scroll position and player state are written on every pause, so setupListAdapter
				// can put the list back where it was.
				savePlaybackState();

				retainingConfig = false;
		}

		/**
		 * Stores the first visible row and its pixel offset in the activity's private preferences,
		 * plus the playlist's state name and current index when there is a playlist. The offset is
		 * 0 when the list has no children. For example, row 5 scrolled 12 px past the top stores
		 * listIndex 5 and listTop -12, which setupListAdapter passes to setSelectionFromTop.
		 */
		private void savePlaybackState() {
				int listIndex = getListView().getFirstVisiblePosition();
				View v = getListView().getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();

				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				if (prefs != null) {
						SharedPreferences.Editor editor = prefs.edit();
						if (editor != null) {
								editor.putInt("listIndex", listIndex);
								editor.putInt("listTop", top);

								if (playlist != null) {
										editor.putString("playerState", playlist.getState().name());
										editor.putInt("currentTrack", playlist.getCurrentIndex());
								}
								// commit writes synchronously, so the values are on disk before
								// the activity goes on.
								editor.commit();
						}
				}
		}

		/**
		 * Undoes onStart: it saves an expandable playlist, cancels the cache task, unbinds both
		 * services and unregisters the four receivers, nulling each field so the next onStart can
		 * set them up again.
		 */
		@Override
		protected void onStop() {
				super.onStop();

				// Skipped while the manager is already saving or expanding.
				if (playlistExpandable && !Podcast13523_PlaylistManager.isSavingOrExpanding(this))
						savePlaylist();

				// cancel(true) also interrupts the task's thread if it is running.
				if (cacheUpdateTask != null) {
						cacheUpdateTask.cancel(true);
						cacheUpdateTask = null;
				}

				if (serviceBound) {
						unbindService(audioServiceConnection);
						serviceBound = false;
						serviceBinding = false;
				}

				// The adapter is detached from the cache service before that service is unbound.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
						adapter.setCacheService((PlaylistListener) null);

				if (audioCacheBound) {
						unbindService(audioCacheConnection);
						audioCacheBound = false;
						audioCacheBinding = false;
				}

				if (audioCacheReceiver != null) {
						unregisterReceiver(audioCacheReceiver);
						audioCacheReceiver = null;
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

				// Cached views are dropped; setStatusText looks the title view up again when
				// needed.
				trackTitleView = null;

				seekBar = null;

				hideRefreshProgress();

				LifecycleTracker.onStop(this);
				Analytics.onStop(this);
		}

		/**
		 * Cancels any track info task, clears the pending track and the service reference, and
		 * empties the background image before the view is dropped.
		 */
		@Override
		protected void onDestroy() {
				LifecycleTracker.onDestroy(this);
				super.onDestroy();

				AudioService service = audioService;

				if (trackInfoLoader != null) {
						trackInfoLoader.cancel(true);
						trackInfoLoader = null;
				}

				pendingTrack = null;

				audioService = null;

				if (backgroundImage != null) {
						backgroundImage.setImageDrawable(null);
						backgroundImage.setBackgroundDrawable(null);
						backgroundImage = null;
				}
		}

		/**
		 * On return from the background, an expandable playlist follows the status the manager
		 * stored: EXPANDED expands again, SAVED reloads with the 24-hour limit, and any other
		 * status does nothing.
		 */
		@Override
		protected void onRestart() {
				super.onRestart();

				if (playlistExpandable) {
						LifecycleTracker.onRestart();
						PlaylistStatus status = Podcast13523_PlaylistManager.readStatus(this);
						if (status == PlaylistStatus.EXPANDED)
								expandPlaylist();
						else if (status == PlaylistStatus.SAVED)
								loadPlaylist(86400000L);
				}
		}

		@Override
		public void onBackPressed() {
				LifecycleTracker.onBackPressed(this);
				super.onBackPressed();
		}

		@Override
		protected void onUserLeaveHint() {
				AudioService service = audioService;
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
				super.onRestoreInstanceState(savedInstanceState);
				// The list state is held until onResume applies it.
				listState = savedInstanceState.getParcelable("listState");
		}

		/**
		 * Saves the list scroll state and every track info field under the keys onCreate reads
		 * back.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);
				listState = getListView().onSaveInstanceState();
				outState.putParcelable("listState", listState);

				// Only written while a fetch is pending, because onCreate treats its presence as a
				// fetch in progress.
				if (pendingTrack != null)
						outState.putParcelable("GettingTrackInfo", pendingTrack);
				outState.putString("LastBad7Html", lastBadHtml);
				outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
				// The dialog's scroll offset is refreshed only while the dialog is showing;
				// otherwise the last stored value is saved.
				if (showingTrackInfo && trackInfoView != null) {
						View infoView = trackInfoView.findViewById(R.id.scrollview);
						if (infoView != null) {
								trackInfoScrollY = infoView.getScrollY();
								outState.putInt("TrackInfoScrollY", trackInfoScrollY);
						}
				}
				outState.putString("TrackInfoTitle", trackInfoTitle);
				outState.putString("TrackInfoAlbum", trackInfoAlbum);
				outState.putString("TrackInfoArtist", trackInfoArtist);
				outState.putString("TrackInfoYear", trackInfoYear);
				outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
				outState.putString("TrackInfoDescription", trackInfoDescription);
				outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
				outState.putBoolean("NeedRefreshAction", needRefreshAction);
				outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
				outState.putString("StatusText", statusText);
		}

		/**
		 * Marks that a configuration change is retaining state; onPause resets the mark.
		 */
		@Override
		public Object onRetainNonConfigurationInstance() {
				retainingConfig = true;
				return super.onRetainNonConfigurationInstance();
		}

		/**
		 * Builds the long-press menu for one row from the cache and player state. A downloadable
		 * remote track that is not cached gets download, cancel, stream, pause, stop and rewind
		 * choices as they apply. Any other track gets play, pause, stop and rewind, plus delete
		 * when cached. Without a bound cache service only share can be added.
		 */
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				super.onCreateContextMenu(menu, v, menuInfo);
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

				int position = info.position;

				// Row to playlist index; equal while playlistOffset is 0.
				int adapterPosition = position + playlistOffset;
				if (playlist != null && playlist.isValidIndex(adapterPosition)) {
						AudioItem item = playlist.getItem(adapterPosition);
						if (item != null)
								menu.setHeaderTitle(((AudioItem) item).getTitle());
						else
								menu.setHeaderTitle(R.string.audio_context_menu_title);

						if (audioCacheService != null) {
								if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
										if (showDownloadOptions) {
												if (canDownloadInBackground(item)) {
														// Download-and-play is left out while the item is
														// streaming.
														if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING)
																menu.add(CONTEXT_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
														menu.add(CONTEXT_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
												}
										}

										if (canCancelDownload(item))
												menu.add(CONTEXT_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);

										if (canStream(item))
												menu.add(CONTEXT_STREAM, info.position, 0, R.string.audio_context_menu_stream);

										// playing means the service holds this same playlist, not
										// that audio is sounding.
										boolean playing = false;
										if (audioService != null)
												playing = playlist.isSamePlaylist(audioService.getPlaylist());
										if (playing && playlist.isCurrentIndex(adapterPosition)) {
												if (audioService.isPlaying())
														menu.add(CONTEXT_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
												if (audioService.isPlaying() || audioService.isPaused()) {
														menu.add(CONTEXT_STOP, info.position, 0, R.string.audio_context_menu_stop);
														// Rewind is offered when the player position is past
														// 0, or else when the cache holds a saved progress
														// above 0.
														if (audioService != null && audioService.getPosition() > 0)
																menu.add(CONTEXT_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
												} else if (audioCacheService.getProgress(item.getUri()) > 0) {
														menu.add(CONTEXT_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
												}
										} else {
												if (audioCacheService.getProgress(item.getUri()) > 0)
														menu.add(CONTEXT_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
										}

								} else {
										boolean playing = false;
										if (audioService != null)
												playing = playlist.isSamePlaylist(audioService.getPlaylist());
										// current: this row is the service's current track on this
										// same playlist.
										boolean current = playing && playlist.isCurrentIndex(adapterPosition);
										PlaybackState playerState = playlist.getState();

										// Play is offered unless this row is current and already
										// playing.
										if (!current || playerState != PlaybackState.Playing)
												menu.add(CONTEXT_PLAY, info.position, 0, R.string.audio_context_menu_play);
										if (current) {
												if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing)
														menu.add(CONTEXT_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
												if (playerState != PlaybackState.Stopped)
														menu.add(CONTEXT_STOP, info.position, 0, R.string.audio_context_menu_stop);
												if (audioService != null && audioService.getPosition() > 0)
														menu.add(CONTEXT_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
										} else {
												if (item != null && audioCacheService.getProgress(item.getUri()) > 0)
														menu.add(CONTEXT_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
										}

										// Delete appears only for items the cache reports as
										// cached.
										if (item != null && audioCacheService.isCached(item.getUri()))
												menu.add(CONTEXT_DELETE, info.position, 0, R.string.audio_context_menu_delete);
								}
						}

						if (shareEnabled)
								menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
				}
		}

		/**
		 * True only when a cache service is bound and reports the item as DOWNLOADING.
		 */
		private boolean canCancelDownload(AudioItem item) {
				boolean show = audioCacheService != null && audioCacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING;
				return show;
		}

		/**
		 * True when a cache service is bound and the item is not queued, downloading, downloaded
		 * or playing; false without a cache service.
		 */
		private boolean canDownloadInBackground(AudioItem item) {
				boolean show = false;
				if (audioCacheService != null) {
						show = true;
						CacheStatus status = audioCacheService.getStatus(item.getUri());
						if (status == CacheStatus.QUEUED ||
						    status == CacheStatus.DOWNLOADING ||
						    status == CacheStatus.DOWNLOADED ||
						    status == CacheStatus.PLAYING)
								show = false;
				}
				return show;
		}

		/**
		 * The item id is the list row and the group id the action, as set in onCreateContextMenu.
		 * Each known group reports the item as handled even when its checks fail; unknown groups
		 * go to the superclass.
		 */
		@Override
		public boolean onContextItemSelected(android.view.MenuItem item) {
				boolean result = false;

				int position = item.getItemId();
				if (position != -1) {
						int menuPosition = position + playlistOffset;
						AudioItem selected;
						switch (item.getGroupId()) {
						case CONTEXT_PLAY:
								playTrack(menuPosition);
								result = true;
								Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13523");
								break;
						case CONTEXT_STOP:
								// Stop and pause act only when the row is the service's current
								// track on this playlist; refresh and setActive come before the
								// intent.
								if (audioService != null && playlist != null) {
										boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
										boolean current = playing && playlist.isCurrentIndex(menuPosition);
										if (current) {
												audioService.refresh();
												audioService.setActive(true);
												startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
										}
								}
								result = true;
								break;
						case CONTEXT_PAUSE:
								if (audioService != null && playlist != null) {
										boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
										boolean current = playing && playlist.isCurrentIndex(menuPosition);
										if (current) {
												audioService.refresh();
												audioService.setActive(true);
												startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
										}
								}
								result = true;
								break;
						case CONTEXT_REWIND:
								if (audioService != null && playlist != null) {
										boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
										boolean current = playing && playlist.isCurrentIndex(menuPosition);
										boolean rewound = false;
										// For the current track the player seeks to 0 and the
										// saved progress is reset; for any other track only the
										// saved progress is reset, which needs the cache service.
										if (current) {
												rewound = true;
												audioService.refresh();
												audioService.setActive(true);
												audioService.seekTo(0);
												if (audioCacheService != null)
														audioCacheService.setProgress(playlist.getUri(menuPosition), 0);
										} else {
												if (audioCacheService != null) {
														audioCacheService.setProgress(playlist.getUri(menuPosition), 0);
														rewound = true;
												}
										}

										// The list is redrawn only after a rewind, so progress
										// shown in the rows updates.
										if (rewound) {
												BaseAdapter adapter = (BaseAdapter)getListAdapter();
												if (adapter != null)
														adapter.notifyDataSetChanged();
										}
								}
								result = true;
								break;
						case CONTEXT_DOWNLOAD_AND_PLAY:
								if (playlist != null) {
										selected = playlist.getItem(menuPosition);
										if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
												if (audioCacheService != null) {
														// The third argument is true here and false for a
														// plain download.
														audioCacheService.download(selected.getUri(), false, true);
												} else {
														Intent cacheService = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
														                                 null,
														                                 getApplicationContext(),
														                                 AudioCacheService.class);
														cacheService.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", selected.getUri());
														// AUTOPLAY is the extra the cache receiver checks in
														// DOWNLOADED and ALREADY_IN_CACHE broadcasts before
														// playing.
														cacheService.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
														startService(cacheService);
												}
												Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13523");
										}
								}
								result = true;
								break;
						case CONTEXT_DOWNLOAD:
								if (playlist != null) {
										selected = playlist.getItem(menuPosition);
										if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
												if (audioCacheService != null) {
														audioCacheService.download(selected.getUri(), false, false);
												} else {
														Intent cacheService = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
														                                 null,
														                                 getApplicationContext(),
														                                 AudioCacheService.class);
														cacheService.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", selected.getUri());
														cacheService.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
														startService(cacheService);
												}
										}
								}
								result = true;
								break;
						case CONTEXT_CANCEL_DOWNLOAD:
								if (playlist != null && audioCacheService != null) {
										selected = playlist.getItem(menuPosition);
										if (selected != null) {
												audioCacheService.cancelDownload(selected.getUri());
										}
								}
								result = true;
								break;
						case CONTEXT_DELETE:
								if (playlist != null) {
										selected = playlist.getItem(menuPosition);
										if (selected != null) {
												if (audioCacheService != null) {
														audioCacheService.deleteItem(selected.getUri());
												} else {
														Intent cacheService = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
														                                 null,
														                                 getApplicationContext(),
														                                 AudioCacheService.class);
														cacheService.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", selected.getUri());
														startService(cacheService);
												}
										}
								}
								result = true;
								break;
						case CONTEXT_STREAM:
								playTrack(menuPosition);
								result = true;
								Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13523");
								break;
						// Stores the track and opens the progress dialog; onPrepareDialog starts
						// the fetch for pendingTrack.
						case CONTEXT_PODCAST_SHOW_INFO:
								if (playlist != null) {
										selected = playlist.getItem(menuPosition);
										if (selected != null) {
												if (selected.getTrackType().isLiveStream()) {
														pendingTrack = selected;
														showDialog(DIALOG_GETTING_INFO);
												} else {
														pendingTrack = selected;
														showDialog(DIALOG_GETTING_INFO);
												}
										}
								}
								result = true;
								break;
						case CONTEXT_SHARE:
								// The share text comes from buildTrackLabel and falls back to the
								// activity title when empty.
								if (shareEnabled) {
										Intent share = null;
										if (playlist != null) {
												selected = playlist.getItem(menuPosition);
												if (selected != null) {
														String msg = buildTrackLabel(selected);
														if (msg.length() == 0)
																msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
														share = new Intent(Intent.ACTION_SEND);
														share.setType("text/plain");
														share.putExtra(Intent.EXTRA_TEXT, msg);
												} else {
														Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
												}
										} else {
												Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
										}
										if (share != null) {
												startActivity(share);
										}
								}
								result = true;
								break;
						// The ringtone, notification and alarm choices depend on flags that start
						// false.
						case CONTEXT_RINGTONE:
								if (ringtoneEnabled)
										setAsRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
								result = true;
								break;
						case CONTEXT_NOTIFICATION_SOUND:
								if (notificationEnabled)
										setAsRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
								result = true;
								break;
						case CONTEXT_ALARM_SOUND:
								if (alarmEnabled)
										setAsRingtone(menuPosition, RingtoneManager.TYPE_ALARM);
								result = true;
								break;
						}
				}

				if (!result)
						result = super.onContextItemSelected(item);

				return result;
		}

		/**
		 * Sends the chosen track, its playlist folder and the ringtone type to SetRingtoneService
		 * after checking, in order, that external storage is mounted, that there is a playlist,
		 * that the index is valid and that the track is not a live stream. Each failed check shows
		 * its own toast.
		 */
		private void setAsRingtone(int position, int type) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
						if (playlist != null) {
								AudioItem selected = null;
								if (playlist.isValidIndex(position))
										selected = playlist.getItem(position);
								if (selected != null) {
										if (!selected.getTrackType().isLiveStream()) {
												// Without a telephony service the device is treated as a phone.
												boolean isPhone = false;
												TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
												if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
														isPhone = true;

												// Only a ringtone needs a phone; a device with
												// PHONE_TYPE_NONE can still set a notification or
												// alarm sound.
												if (isPhone || type != RingtoneManager.TYPE_RINGTONE) {
														Intent setRingtone = new Intent(this, SetRingtoneService.class);
														setRingtone.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", selected);
														setRingtone.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
														setRingtone.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
														startService(setRingtone);
												} else {
														Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
												}
										} else {
												String typeStr = getRingtoneTypeName(type);
												Toast.makeText(this,
																getString(R.string.unable_to_set_live_stream, typeStr),
																Toast.LENGTH_LONG).show();
										}

								} else {
										Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
						} else {
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
				} else {
						String typeStr = getRingtoneTypeName(type);
						Toast.makeText(this,
						               getString(R.string.unable_to_set_no_external_storage, typeStr),
						               Toast.LENGTH_LONG).show();
				}
		}

		/**
		 * Maps a RingtoneManager type to its label for the error toasts; any other type throws
		 * IllegalArgumentException.
		 */
		private String getRingtoneTypeName(int type) {
				String str = null;
				switch (type) {
				case RingtoneManager.TYPE_RINGTONE:
						str = getString(R.string.ringtone);
						break;
				case RingtoneManager.TYPE_NOTIFICATION:
						str = getString(R.string.notification_sound);
						break;
				case RingtoneManager.TYPE_ALARM:
						str = getString(R.string.alarm_sound);
						break;
				default:
						throw new IllegalArgumentException("Invalid type: " + type);
				}
				return str;
		}

		private boolean canStream(AudioItem item) {
				boolean show = false;
				if (audioCacheService != null) {
						show = true;
						CacheStatus status = audioCacheService.getStatus(item.getUri());
						if (status == CacheStatus.STREAMING ||
						    status == CacheStatus.DOWNLOADING ||
						    status == CacheStatus.DOWNLOADED ||
						    status == CacheStatus.PLAYING)
								show = false;
				}
				return show;
		}

		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
				// Opens the episode screen for the clicked row.
				int trackIndex = position + playlistOffset;
				// trackIndex is negative only if playlistOffset pushes it below 0, and then
				// nothing is launched.
				if (trackIndex >= 0) {
						Intent intent = new Intent(this, Podcast13523_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", trackIndex);
						// The playlist becomes the manager's current playlist before launch,
						// alongside the TRACK_INDEX extra.
						Podcast13523_PlaylistManager.setCurrentPlaylist(playlist);
						// The launch goes through LifecycleTracker with a runnable rather than a
						// direct startActivity.
						LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
				}
				super.onListItemClick(l, v, position, id);
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
				// Inflate the currently selected menu XML resource.
				MenuInflater inflater = this.getSupportMenuInflater();
				inflater.inflate(R.menu.podcast_list_options_menu, menu);
				// When the share action is disabled, the share item is removed from the menu.
				if (shareActionEnabled) {
						MenuItem share = menu.findItem(R.id.share);
						if (share != null) {
								ShareActionProvider shareProvider = (ShareActionProvider) share.getActionProvider();
								if (shareProvider != null) {
										shareProvider.a("share_history.xml");
										shareProvider.a(buildShareIntent());
								}
						}
				} else {
						menu.removeItem(R.id.share);
				}
				ActionBarHelper.addMenuItems(inflater, menu);

				// refreshMenuItem is captured here, and a spinner asked for earlier is applied
				// now; without the refresh action the field is nulled, so showRefreshProgress only
				// records requests.
				if (needRefreshAction) {
						refreshMenuItem = menu.findItem(R.id.refresh);
						if (showProgressWhenReady)
								showRefreshProgress();
				} else {
						refreshMenuItem = null;
						menu.removeItem(R.id.refresh);
				}
				return super.onCreateOptionsMenu(menu);
		}

		/**
		 * Text comes from the active service's now-playing title, unless it equals the no_track
		 * string, plus the current item's URI. Otherwise it comes from the playlist's current item
		 * via buildTrackLabel, and if it is still empty, from the activity title. For example,
		 * title "Ep 4" and URI u give listening_to("Ep 4") + " " + u.
		 */
		private Intent buildShareIntent() {
				String msg = "";
				if (audioService != null && audioService.isActive()) {
						String title = audioService.getNowPlayingText();
						if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
								msg = getString(R.string.listening_to, title);
						}
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
								if (msg.length() > 0)
										msg += " ";
								msg += item.getUri();
						}
				} else if (playlist != null) {
						int currentIndex = playlist.getCurrentIndex();
						if (currentIndex != -1) {
								AudioItem currentItem = playlist.getCurrentItem();
								msg = buildTrackLabel(currentItem);
						}
				}
				if (msg.length() == 0)
						msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, msg);
				return share;
		}

		/**
		 * Formats "title (album, artist, date) uri", leaving out absent parts and the brackets
		 * when all three are absent, and then wraps the result in the listening_to string. With no
		 * title only the URI is used, and with no item the name is empty. For example, title T,
		 * artist A, no album or date and URI u give "T (A) u".
		 */
		private String buildTrackLabel(AudioItem item) {
				String trackName = "";
				if (item != null) {
						String title = item.getTitle();
						if (title == null || title.length() <= 0) {
								String path = item.getUri();
								if (path != null && path.length() > 0)
										trackName = item.getUri();
						} else {
								String album = item.getAlbum();
								String artist = item.getArtist();
								String year = item.getDate();
								boolean hasAlbum = album != null && album.length() > 0;
								boolean hasArtist = artist != null && artist.length() > 0;
								boolean hasYear = year != null && year.length() > 0;

								trackName = title;
								if (hasAlbum || hasArtist || hasYear) {
										trackName += " (";
										if (hasAlbum) {
												trackName += album;
												if (hasArtist)
														trackName += ", " + artist;
												// The date text is parsed by DateParser and shown as
												// an abbreviated date.
												if (hasYear)
														trackName += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										} else {
												if (hasArtist) {
														trackName += artist;
														if (hasYear)
																trackName += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
												} else if (hasYear) {
														trackName += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
												}
										}
										trackName += ")";
								}

								if (trackName.length() > 0)
										trackName += " ";
								trackName += item.getUri();
						}
				}
				String msg = getString(R.string.listening_to, trackName);
				return msg;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
				boolean handled = false;

				switch (item.getItemId()) {
				// Opens the episode screen for the current track only when the service holds this
				// playlist and it has a current index; otherwise it shows a toast.
				case R.id.goto_current_track:
						if (playlist != null && audioService != null) {
								int currentIndex = -1;
								boolean pl = playlist.isSamePlaylist(audioService.getPlaylist());
								if (pl)
										currentIndex = playlist.getCurrentIndex();
								if (pl && currentIndex != -1) {
										Intent intent = new Intent(this, Podcast13523_Episode.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("TRACK_INDEX", currentIndex);
										Podcast13523_PlaylistManager.setCurrentPlaylist(playlist);
										startActivity(intent);
								} else {
										Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
								}
						} else {
								Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
						}
						handled = true;
						break;
				case R.id.refresh:
						// The scroll position is saved before expanding, so the rebuilt list can
						// return to it.
						savePlaybackState();
						expandPlaylist();
						handled = true;
						Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13523");
						Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
						break;
				case R.id.share:
						startActivity(buildShareIntent());
						handled = true;
						break;
				case R.id.shuffle_mode_off:

						break;
				case R.id.shuffle_mode_on:

						break;
				case R.id.repeat_mode_off:
						if (playlist != null) {
								setRepeatMode(RepeatMode.OFF, null);
								handled = true;
						}
						break;
				case R.id.repeat_mode_single:
						if (playlist != null) {
								setRepeatMode(RepeatMode.ONE_TRACK, null);
								handled = true;
						}
						break;
				case R.id.repeat_mode_all:
						if (playlist != null) {
								setRepeatMode(RepeatMode.ALL_TRACKS, null);
								handled = true;
						}
						break;
				case R.id.stop:
						if (audioService != null)
								startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						handled = true;
						break;
				case R.id.preferences:
						Intent preferences = new Intent(this, PodcastPreferences.class);
						startActivity(preferences);
						handled = true;
						break;
				}

				// Items not handled above go to ActionBarHelper, then to the superclass.
				if (!handled) {
						handled = ActionBarHelper.handleMenuItem(this, item);
						if (!handled)
								handled = super.onOptionsItemSelected(item);
				}

				return handled;
		}

		/**
		 * Handles the on-screen player buttons. Play hands the playlist to the service and plays
		 * its current index; pause and stop only send actions. Prev and next go through the
		 * service while it holds this playlist; otherwise they move the playlist's own index and
		 * redraw the list. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
		 */
		@Override
		public void onClick(View v) {
				if (v != null) {
						int id = v.getId();
						if (id == R.id.play) {
								if (audioService != null) {
										audioService.setPlaylist(playlist);
										audioService.refresh();
										Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
										// Index 0 when there is no playlist.
										int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
										intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
										intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
										startService(intent);
										Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13523");
								}
						} else if (id == R.id.pause) {
								if (audioService != null) {
										startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
								}
						} else if (id == R.id.stop) {
								if (audioService != null) {
										startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
								}
						} else if (id == R.id.prev) {
								if (isPlaylistPlaying()) {
										startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
								} else {
										if (playlist != null) {
												playlist.previous();
												BaseAdapter adapter = (BaseAdapter)getListAdapter();
												if (adapter != null)
														adapter.notifyDataSetChanged();
										} else {
												Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
										}
								}
						} else if (id == R.id.next) {
								if (isPlaylistPlaying()) {
										startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
								} else {
										if (playlist != null) {
												playlist.next(AdvanceMode.MANUAL);
												BaseAdapter adapter = (BaseAdapter)getListAdapter();
												if (adapter != null)
														adapter.notifyDataSetChanged();
										} else {
												Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
										}
								}
						} else if (id == R.id.indicator_shuffle_box) {
								String msg = null;
								if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
										msg = getString(R.string.audio_shuffle_is_on);
								} else {
										msg = getString(R.string.audio_shuffle_is_off);
								}
						} else if (id == R.id.indicator_repeat_box) {
								// The switch starts from the stored mode, so each tap moves on to the next one.
								RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
								switch (mode) {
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
								}
						}
				}
		}

		/**
		 * True when the service is connected and holds the same playlist as this list, whether or
		 * not audio is playing.
		 */
		final boolean isPlaylistPlaying() {
				return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		}

		/**
		 * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in
		 * the preferences the repeat box reads, and shows msg in the reused toast. A null or empty
		 * msg shows nothing, which is what the menu paths pass.
		 */
		private void setRepeatMode(RepeatMode mode, String msg) {
				if (audioService != null)
						audioService.setRepeatMode(mode);
				if (playlist != null)
						playlist.setRepeatMode(mode);

				SharedPreferences prefs = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
				if (prefs != null) {
						SharedPreferences.Editor editor = prefs.edit();
						if (editor != null) {
								editor.putString("REPEAT_MODE", mode.name());
								editor.commit();
						}
				}

				if (msg != null && msg.length() > 0) {
						if (msg != null && msg.length() > 0) {
								if (statusToast == null)
										statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
								if (statusToast != null) {
										statusToast.setText(msg);
										statusToast.show();
								}
						}
				}
		}

		/**
		 * GETTING_INFO is an indeterminate progress dialog whose cancel goes to
		 * CancelTaskListener. TRACK_INFO inflates the info layout into trackInfoView, which
		 * onPrepareDialog fills each time it is shown.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
				Dialog dialog;
				switch(id) {
				case DIALOG_GETTING_INFO:
						ProgressDialog prog = new ProgressDialog(this);
						prog.setMessage(getString(R.string.getting_track_info));
						prog.setIndeterminate(true);
						dialog = prog;
						prog.setOnCancelListener(new CancelTaskListener(this));
						break;
				case DIALOG_ABOUT:
						dialog = DialogFactory.createDialog(this);
						break;
				case DIALOG_TRACK_INFO:
						LayoutInflater factory = LayoutInflater.from(this);
						trackInfoView = factory.inflate(R.layout.audio_track_info, null);
						AlertDialog alert = new AlertDialog.Builder(this)
								.setTitle(R.string.track_info_dialog_title)
								.setView(trackInfoView)
								.setPositiveButton(android.R.string.ok, new ClickDialogListener(this))
								.setOnCancelListener(new CancelDialogListener(this))
								.create();
						dialog = alert;
						break;
				default:
						dialog = super.onCreateDialog(id);
				}
				return dialog;
		}

		/**
		 * For TRACK_INFO, fills each section from the trackInfo fields and hides its heading, line
		 * and text when the field is empty. GETTING_INFO is where fetching starts: live streams
		 * query metadata unless the URI matches lastBadHtml, assets are opened under the playlist
		 * folder, and other files go to FileInfoTask.
		 */
		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
				super.onPrepareDialog(id, dialog);

				if (id == DIALOG_TRACK_INFO) {
						// Sections are filled only while showingTrackInfo is set and the view
						// exists.
						if (showingTrackInfo && trackInfoView != null) {
								TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
								if (titleText != null) {
										if (trackInfoTitle != null && trackInfoTitle.length() > 0)
												titleText.setText(trackInfoTitle);
										else
												titleText.setText(getString(R.string.track_has_no_title));
								}

								View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
								View artistLine = trackInfoView.findViewById(R.id.artist_line);
								TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
								if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
										if (artistHeading != null)
												artistHeading.setVisibility(View.VISIBLE);
										if (artistLine != null)
												artistLine.setVisibility(View.VISIBLE);
										if (artistText != null) {
												artistText.setText(trackInfoArtist);
												artistText.setVisibility(View.VISIBLE);
										}
								} else {
										if (artistHeading != null)
												artistHeading.setVisibility(View.GONE);
										if (artistLine != null)
												artistLine.setVisibility(View.GONE);
										if (artistText != null)
												artistText.setVisibility(View.GONE);
								}

								View albumHeading = trackInfoView.findViewById(R.id.album_heading);
								View albumLine = trackInfoView.findViewById(R.id.album_line);
								TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
								if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
										if (albumHeading != null)
												albumHeading.setVisibility(View.VISIBLE);
										if (albumLine != null)
												albumLine.setVisibility(View.VISIBLE);
										if (albumText != null) {
												albumText.setText(trackInfoAlbum);
												albumText.setVisibility(View.VISIBLE);
										}
								} else {
										if (albumHeading != null)
												albumHeading.setVisibility(View.GONE);
										if (albumLine != null)
												albumLine.setVisibility(View.GONE);
										if (albumText != null)
												albumText.setVisibility(View.GONE);
								}

								View yearHeading = trackInfoView.findViewById(R.id.year_heading);
								View yearLine = trackInfoView.findViewById(R.id.year_line);
								TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
								if (trackInfoYear != null && trackInfoYear.length() > 0) {
										if (yearHeading != null)
												yearHeading.setVisibility(View.VISIBLE);
										if (yearLine != null)
												yearLine.setVisibility(View.VISIBLE);
										if (yearText != null) {
												yearText.setText(trackInfoYear);
												yearText.setVisibility(View.VISIBLE);
										}
								} else {
										if (yearHeading != null)
												yearHeading.setVisibility(View.GONE);
										if (yearLine != null)
												yearLine.setVisibility(View.GONE);
										if (yearText != null)
												yearText.setVisibility(View.GONE);
								}

								View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
								View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
								TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
								if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
										if (shoutcastHeading != null)
												shoutcastHeading.setVisibility(View.VISIBLE);
										if (shoutcastLine != null)
												shoutcastLine.setVisibility(View.VISIBLE);
										if (shoutcastText != null) {
												shoutcastText.setText(trackInfoShoutcast);
												shoutcastText.setVisibility(View.VISIBLE);
										}
								} else {
										if (shoutcastHeading != null)
												shoutcastHeading.setVisibility(View.GONE);
										if (shoutcastLine != null)
												shoutcastLine.setVisibility(View.GONE);
										if (shoutcastText != null)
												shoutcastText.setVisibility(View.GONE);
								}

								View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
								View descriptionLine = trackInfoView.findViewById(R.id.description_line);
								TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
								if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
										if (descriptionHeading != null)
												descriptionHeading.setVisibility(View.VISIBLE);
										if (descriptionLine != null)
												descriptionLine.setVisibility(View.VISIBLE);
										if (descriptionText != null) {
												descriptionText.setText(trackInfoDescription);
												descriptionText.setVisibility(View.VISIBLE);
												ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
												if (sv != null) {
														// Posted, so the scroll runs after this method
														// returns and the new text is in place.
														sv.post(new ScrollRunnable2(this, sv));
												}
										}
								} else {
										if (descriptionHeading != null)
												descriptionHeading.setVisibility(View.GONE);
										if (descriptionLine != null)
												descriptionLine.setVisibility(View.GONE);
										if (descriptionText != null)
												descriptionText.setVisibility(View.GONE);
								}
						}
				} else if (id == DIALOG_GETTING_INFO) {
						AudioItem selected = pendingTrack;
						if (selected != null) {
								if (selected.getTrackType().isLiveStream()) {
										String html = selected.getUri();
										// A stream whose URI equals lastBadHtml gets empty
										// metadata and no task.
										boolean newHtml = hasNewHtml(html);
										if (newHtml) {
												pendingTrack = selected;
												PodcastTrackInfoCallback callback = new PodcastTrackInfoCallback(this, selected);
												MetadataTask task = new MetadataTask(callback);
												trackInfoLoader = task;
												String[] urls = new String[1];
												urls[0] = selected.getUri();
												task.execute(urls);
										} else {
												loadTrackInfo(selected, TrackMetadata.empty());
										}
								} else {
										pendingTrack = selected;
										PodcastMetadataCallback callback = new PodcastMetadataCallback(this, selected);
										if (selected.isAsset()) {
												AssetInfoTask task = new AssetInfoTask(callback);
												trackInfoLoader = task;
												try {
														String fileName = selected.getUri();
														String folder = playlist.getFolder();
														// The asset path is folder/uri when the playlist has
														// a folder; for example, folder "pods" and URI
														// "a.mp3" give "pods/a.mp3".
														if (folder != null && !"".equals(folder))
																fileName = folder + "/" + fileName;
														AssetFileDescriptor fd = getAssets().openFd(fileName);
														task.execute(fd);
												} catch (IOException e) {
														e.printStackTrace();
														trackInfoLoader = null;
														pendingTrack = null;
														if (mainHandler != null)
																mainHandler.post(new PodcastTrackErrorRunnable(this, selected));
												}
										} else {
												FileInfoTask task = new FileInfoTask(callback);
												trackInfoLoader = task;
												String[] urls = new String[1];
												urls[0] = selected.getUri();
												task.execute(urls);
										}
								}
						} else {
								// With no pending track, the unable-to-get-info runnable is posted
								// and the case is recorded in analytics.
								if (mainHandler != null)
										mainHandler.post(new UnableToGetInfoRunnable(this));
								Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
						}
				} else if (id == DIALOG_ABOUT) {
						DialogFactory.prepareDialog(dialog);
				}
		}

		/**
		 * True for any non-null URI that differs from lastBadHtml; null always gives false.
		 */
		boolean hasNewHtml(String html) {
				boolean hasNew = false;
				if (html != null) {
						if (!html.equals(lastBadHtml))
								hasNew = true;
				}
				return hasNew;
		}

		/**
		 * Clears the task and pending track before posting the result runnable to the main thread.
		 */
		void loadTrackInfo(AudioItem selected, TrackMetadata metadata) {
				trackInfoLoader = null;
				pendingTrack = null;
				if (mainHandler != null)
						mainHandler.post(new PodcastTrackInfoRunnable(this, selected, metadata));
		}

		/**
		 * With real metadata, the title gets the song title after a blank line, and the shoutcast
		 * text lists online status, listeners, peak, maximum and bitrate, one per line. With null
		 * or the empty marker, which is compared by reference, only the item title is used.
		 * Artist, album and year are always emptied, and the description comes from the item.
		 */
		void setTrackInfo(AudioItem item, TrackMetadata metadata) {
				if (metadata != null && metadata != TrackMetadata.empty()) {
						String newline = System.getProperty("line.separator");
						if (metadata.getSongTitle().length() > 0)
								trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
						else
								trackInfoTitle = item.getTitle();
						trackInfoShoutcast = new StringBuilder()
								.append(metadata.getStatus() != 0
										? getString(R.string.metadata_status_online)
										: getString(R.string.metadata_status_offline))
								.append(newline)
								.append(getString(R.string.metadata_current_listeners,
										Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
								.append(newline)
								.append(getString(R.string.metadata_peak_listeners,
										Integer.valueOf(metadata.getPeakListeners())))
								.append(newline)
								.append(getString(R.string.metadata_max_listeners,
										Integer.valueOf(metadata.getMaxListeners())))
								.append(newline)
								.append(getString(R.string.metadata_bitrate,
										Integer.valueOf(metadata.getBitrate())))
								.toString();
				} else {
						trackInfoTitle = item.getTitle();
						trackInfoShoutcast = "";
				}
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.getDescription();
		}

		/**
		 * True when a cache service is bound, the URL is non-empty and the cache's file path for
		 * it exists.
		 */
		boolean isDownloaded(String url) {
				return audioCacheService != null && url != null && url.length() > 0
						&& new File(audioCacheService.getFilePath(url)).exists();
		}

		/**
		 * Makes position current and, when the adapter has an item there and the service is
		 * connected, hands the playlist to the service. It then sends PLAY with the index and any
		 * saved progress as SEEK_TO, and binds again if not bound.
		 */
		void playTrack(int position) {
				if (playlist != null)
						playlist.setCurrentIndex(position);
				AudioItem playItem = (AudioItem)getListAdapter().getItem(position);
				if (playItem != null && audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", position);
						if (audioCacheService != null) {
								int seekTo = audioCacheService.getProgress(playItem.getUri());
								// A progress of 0 is still sent; only a negative progress is left
								// out.
								if (seekTo >= 0)
										intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
						}
						startService(intent);
						trackTitleView = null;
						if (!serviceBound) {
								serviceBinding = true;
								// The bind uses the same PLAY intent as startService.
								bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
						}
				}
		}

		// Hands the newly loaded playlist to the service, keeping the track it is on.
		void updateServicePlaylist(Playlist newPlaylist) {
				if (audioService != null && newPlaylist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						if (servicePlaylist != null) {
								Playlist.checkState();
								// A service still holding the activity's current instance keeps
								// its index. Otherwise, a service on a different playlist is left
								// alone and the method returns.
								if (!servicePlaylist.isSameInstance(playlist)) {
										if (!servicePlaylist.isSamePlaylist(newPlaylist))
												return;
										int index = servicePlaylist.getCurrentIndex();
										// The index is taken again from the service's current item
										// when the old one is -1 or no longer points at that item,
										// first by item and then by URI; if the item at 4 now sits
										// at 6, the index becomes 6.
										if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
												AudioItem current = audioService.getCurrentItem();
												if (current != null) {
														index = newPlaylist.indexOf(current);
														if (index == -1)
																index = newPlaylist.indexOfUri(current.getUri());
												} else {
														index = -1;
												}
										}
										// An unmatched item leaves -1, which is not valid, so the
										// new list keeps its own index.
										if (newPlaylist.isValidIndex(index))
												newPlaylist.setCurrentIndex(index);
								}
								// The new list takes over the service's playback state before the
								// service receives it.
								newPlaylist.setPlaybackState(audioService.getPlaybackState());
						}
						audioService.setPlaylist(newPlaylist);
						audioService.refresh();
				}
		}

		/**
		 * Go-to-current-track is visible only when the service holds this playlist and it has a
		 * current index, the same test onOptionsItemSelected makes.
		 */
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
				MenuItem goToItem = menu.findItem(R.id.goto_current_track);
				if (goToItem != null) {
						boolean enabled = false;
						if (playlist != null && audioService != null) {
								int currentIndex = -1;
								boolean pl = playlist.isSamePlaylist(audioService.getPlaylist());
								if (pl)
										currentIndex = playlist.getCurrentIndex();
								if (pl && currentIndex != -1)
										enabled = true;
						}
						goToItem.setVisible(enabled);
				}
				return super.onPrepareOptionsMenu(menu);
		}

		/**
		 * Creates the PlaylistAdapter on first use; later calls swap in the playlist and, when
		 * bound, the cache service. It then restores the saved scroll from preferences and, if
		 * pendingAutoScroll is set, may start track 0.
		 */
		void setupListAdapter(ListView lv ) {
				if (lv == null)
						return;

				PlaylistAdapter playlistAdapter = null;
				if (getListAdapter() == null) {
						playlistAdapter = new PlaylistAdapter(
								this,
								playlist,
								audioCacheService,
								R.layout.podcast_list_row_podcast13523);
						setListAdapter(playlistAdapter);
				} else {
						playlistAdapter = (PlaylistAdapter)getListAdapter();
						if (playlistAdapter != null) {
								playlistAdapter.setPlaylist(playlist);
								if (audioCacheService != null)
										playlistAdapter.setCacheService(audioCacheService);
						}
				}

				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				if (prefs != null) {
						int listIndex = prefs.getInt("listIndex", 0);
						int top = prefs.getInt("listTop", 0);
						// listIndex and listTop default to 0, which is the top of the list.
						getListView().setSelectionFromTop(listIndex, top);
				}

				if (pendingAutoScroll
				    && playlist != null
				    && audioService != null) {
						boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
						// Starts track 0 when the service is stopped, or paused on another
						// playlist; pendingAutoScroll is cleared either way, so this happens at
						// most once per request.
						if (audioService.isStopped() ||
						    (audioService.isPaused() && !playing)) {
								playTrack(0);
						}
						pendingAutoScroll = false;
				}
		}

		/**
		 * Replaces the refresh item with a spinner, or, before the menu exists, records the
		 * request for onCreateOptionsMenu.
		 */
		private void showRefreshProgress() {
				if (refreshMenuItem != null) {
						refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
						showProgressWhenReady = false;
				} else {
						showProgressWhenReady = true;
				}
		}

		/**
		 * Also clears a recorded request, so a later menu build shows no spinner.
		 */
		final void hideRefreshProgress() {
				if (refreshMenuItem != null)
						refreshMenuItem.setActionView(null);
				showProgressWhenReady = false;
		}

		/**
		 * Binds to AudioService with the START action unless a bind is pending or done;
		 * serviceBinding is set before bindService.
		 */
		final void startPlayerService() {
				if (!serviceBound && !serviceBinding) {
						serviceBinding = true;
						Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
						intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
						bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
		}

		/**
		 * The playlist reaches the manager through its static current playlist, set before
		 * startService, and only the file name travels as an extra.
		 */
		final void savePlaylist() {
				Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.action.SAVE",
				                           null,
				                           this,
				                           Podcast13523_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13523_playlist.json");
				Podcast13523_PlaylistManager.setCurrentPlaylist(playlist);
				startService(intent);
		}

		/**
		 * Sends LOAD with the file name and maximum age; PlaylistManagerReceiver handles the
		 * replies.
		 */
		private void loadPlaylist(long maxAge) {
				Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.action.LOAD",
				                           null,
				                           this,
				                           Podcast13523_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13523_playlist.json");
				intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
		}

		/**
		 * Builds a named playlist with the fixed playlist's settings but without setTracks, makes
		 * it the manager's current playlist, and sends EXPAND with the four track array ids and
		 * SAVE_AFTER_EXPANDING. If the build returns null, it shows a toast and rebuilds the list
		 * from the existing playlist.
		 */
		final void expandPlaylist() {
				Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13523.PlaylistManager.action.EXPAND",
				                           null,
				                           getApplicationContext(),
				                           Podcast13523_PlaylistManager.class);
				Playlist pl = new PlaylistBuilder(this)
						.setName("Podcast13523/podcast_playlist_490533_520144_13523")
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13523_Episode")
						.build();
				if (pl != null) {
						Podcast13523_PlaylistManager.setCurrentPlaylist(pl);
						intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID",
						                R.array.Podcast13523_track_files);
						intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID",
						                R.array.Podcast13523_track_titles);
						intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						                R.array.Podcast13523_track_descriptions);
						intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						                R.array.Podcast13523_track_types);
						intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
						                "Podcast13523_playlist.json");
						intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
						startService(intent);
						showRefreshProgress();
				}
				else {
						Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
						setupListAdapter(getListView());
				}
		}

		/**
		 * Returns ShuffleMode.SEQUENTIAL.
		 */
		final ShuffleMode getPlayOrder() {
				ShuffleMode order = ShuffleMode.SEQUENTIAL;
				if (order == null) {
						if (playlist != null)
								order = playlist.getShuffleMode();
						else if (audioService != null)
								order = audioService.getShuffleMode();
						else
								order = ShuffleMode.SEQUENTIAL;
				}
				return order;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * Keeps the text for onSaveInstanceState and shows it in the title view, which is looked
		 * up again after onStop clears it.
		 */
		void setStatusText(String statusText) {
				this.statusText = statusText;
				if (trackTitleView == null)
						trackTitleView = (TextView)findViewById(R.id.track_title);
				if (trackTitleView != null)
						trackTitleView.setText(statusText);
		}

		/**
		 * Looks the time label up once and caches it, as the audio receiver does.
		 */
		void setTimeText(String text) {
				if (timeCurrentView == null)
						timeCurrentView = (TextView)findViewById(R.id.time_current);
				if (timeCurrentView != null)
						timeCurrentView.setText(text);
		}

		// Helpers used by the connections, callbacks and tasks of this activity.
		static boolean resetTrackInfo() {
				return false;
		}

		static boolean isAutoPlayEnabled() {
				return true;
		}

		static void prepareTrackInfoView(Podcast13523 activity) {
				activity.trackInfoScrollY = 0;
		}

		static void clearTrackFields(Podcast13523 activity) {
				activity.pendingTrack = null;
		}

		static void resetTrackInfoView(Podcast13523 activity) {
				activity.trackInfoLoader = null;
		}

		/**
		 * Starts a pass that brings the cache's statuses in line with storage and the player; onStop
		 * cancels it.
		 */
		static void updateButtons(Podcast13523 activity) {
				activity.cacheUpdateTask = new CacheUpdateTask(activity);
				activity.cacheUpdateTask.execute();
		}

		/**
		 * Starts track 0 through playTrack, with the same service and playlist checks.
		 */
		static void applyPendingScroll(Podcast13523 activity) {
				activity.playTrack(0);
		}

		static void scrollToTrackInfo(Podcast13523 activity) {
				activity.pendingAutoScroll = false;
		}

		static void clearCacheState(Podcast13523 activity) {
				activity.listAdapterListener = null;
		}

}
