/*
 * Drives the single-episode screen. onStart takes the playlist from the playlist manager, shows
 * the track, binds the player and cache services and registers the three receivers; onStop saves
 * the cache file and undoes all of it. The displayed track is held in currentTrack and kept across
 * recreation under the "Track" key, and play, pause, rewind, download and delete all work on its
 * file through getCurrentFile. Either service can be unbound, so most uses check for null and fall
 * back to the cache's stored position or to no status. The receivers and the connection objects
 * write into the package-visible fields here and call its update methods.
 */
package com.mivorio.dev520144.app490533;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

/**
 * Shows one episode of podcast 13514's playlist, opened from the list with the TRACK_INDEX extra.
 * It plays, pauses and seeks the episode through the bound AudioService, and downloads and
 * deletes it through the bound AudioCacheService, showing the download progress and status.
 */
public class Podcast13514_Episode extends SherlockActivity {
	/**
	 * A single instance is shared by every screen of this class.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 until onCreate looks up the list's entry in the activity table.
	 */
	int themeIndex = -1;
	/**
	 * -1 until a track is shown; onStart then takes it from the TRACK_INDEX extra.
	 */
	int currentTrack = -1;
	/**
	 * Taken from Podcast13514_PlaylistManager in onStart or onNewIntent; while it is null, the
	 * methods that need a track return early.
	 */
	Playlist playlist;
	/**
	 * Decides between streaming and downloading first for remote episodes not yet cached; it is
	 * read again from the preferences on each onStart.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Both service references are set by the connection objects and cleared in onStop; they are
	 * null while unbound.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * The bound flags are cleared in onStop; the binding flags mark a bindService call already
	 * made, so onStart does not bind a second time.
	 */
	boolean audioServiceBound;
	boolean audioCacheBound;
	private boolean audioServiceBinding;
	private boolean audioCacheBinding;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView statusView;
	/**
	 * Package-visible so that both download receivers can look it up once and reuse it.
	 */
	ProgressBar downloadProgress;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private MenuItem gotoItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	final Handler handler = new Handler();
	private Podcast13514_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast13514_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast13514_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * These listener and connection objects keep this screen and call back into it.
	 */
	private PlayClickListener11 playClickListener = new PlayClickListener11(this);
	private PauseClickListener20 pauseClickListener = new PauseClickListener20(this);
	private ServiceConnection audioServiceConnection = new AudioServiceConnection9(this);
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection4(this);
	/**
	 * Posted on the seek bar every second while the player plays this track, and removed in
	 * onStop.
	 */
	Runnable refreshRunnable = new SeekBarRefreshTask2(this);

	/**
	 * Shows the playlist's track with this index: its texts, cache status, saved position and the
	 * player's state when the player is bound.
	 */
	void showTrack(int track) {
		AudioItem audioItem = playlist != null ? playlist.getItem(track) : null;
		if (audioItem == null) {
			return;
		}
		// currentTrack moves only once the item exists, so until then broadcasts keep matching the
		// old track.
		currentTrack = track;
		setText(R.id.title_text, audioItem.getTitle());
		// The index is shown one-based, so index 2 of a 10-track list reads as 3 of 10.
		setText(R.id.track_text, getString(R.string.x_of_y, currentTrack + 1, playlist.size()));
		// A date that parses is shown relative to now, another one as it is; none hides the view.
		String date = audioItem.getDate();
		if (date != null && date.length() > 0) {
			Date dateValue = DateParser.parse(date);
			if (dateValue != null) {
				// A parsed date is rounded to minutes and shown in abbreviated form.
				date = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
		}
		setText(R.id.date_text, date);
		String description = audioItem.getDescription();
		setText(R.id.description_text, description != null && description.length() > 0 ? description : getString(R.string.no_description));
		String artist = audioItem.getArtist();
		setText(R.id.artist_text, artist);
		// The artist heading and its line hide along with an empty artist, just as setText hides
		// the text itself.
		findViewById(R.id.artist_heading).setVisibility(artist != null && artist.length() > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.artist_line).setVisibility(artist != null && artist.length() > 0 ? View.VISIBLE : View.GONE);

		// The cache status goes up first; the player's state below replaces it when the player is
		// on this track.
		updateStatus(audioItem.getUri());
		// Durations are in seconds, the seek bar in milliseconds.
		if (audioItem.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
			// For example, a 90 s episode sets a max of 90000 ms. A zero duration keeps the old
			// max until updateSeekBar reads the player's own duration.
			getSeekBar().setMax(audioItem.getDuration() * 1000);
		}
		// The cached position is shown next, so a half-played episode reopens with its bar where
		// it was left.
		updateProgress(audioItem.getUri());
		invalidateOptionsMenu();
		// With a bound player, updateSeekBar replaces that with the live position when the player
		// is on this track.
		if (audioService != null) {
			updateSeekBar();
			PlaybackState state = audioService.getState();
			if (isCurrentTrackActive() && state == PlaybackState.Playing) {
				showStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
			} else if (isCurrentTrackActive() && state == PlaybackState.Paused) {
				showStatus(CacheStatus.PAUSED);
			} else if (isCurrentTrackActive() && state == PlaybackState.Preparing && audioItem.isRemote()
					&& (audioCacheService == null || !audioCacheService.isCached(audioItem.getUri()))) {
				setStatusText(getString(R.string.buffering));
			}
		}
		Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, themeIndex) + ")", "Show Track", audioItem.getTitle());
	}

	/**
	 * Sets a text view's text; an empty text hides it.
	 */
	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (view != null) {
			view.setText(text);
			view.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Plays the displayed track: a local or bundled file directly, a downloaded one from the cache,
	 * another remote one streamed or downloaded first as the play mode says. A live stream is
	 * not played from here.
	 */
	void playWithMode(PlayMode mode) {
		AudioItem audioItem = playlist != null ? playlist.getItem(currentTrack) : null;
		if (audioItem == null) {
			return;
		}
		// The player is given this playlist before any play request, so that the TRACK_INDEX
		// playItem sends refers to it.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
		}
		// Local and bundled files need neither the cache nor the network.
		if (audioItem.isLocalFile() || audioItem.isAsset()) {
			playItem(audioItem, CacheStatus.PLAYING);
		} else if (audioItem.isRemote() && !audioItem.isLiveStream()) {
			if (audioCacheService == null) {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			} else if (audioCacheService.isCached(audioItem.getUri())) {
				playItem(audioItem, CacheStatus.PLAYING);
			} else if (mode == PlayMode.STREAM) {
				playItem(audioItem, CacheStatus.STREAMING);
			} else if (canDownload(audioItem.getUri())) {
				// Downloaded first; the cache's DOWNLOADED broadcast then starts it.
				if (!StorageUtils.isExternalStorageAvailable()) {
					Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
				} else {
					// The bar position is stored before the download so that playback afterwards
					// starts there.
					audioCacheService.setProgress(audioItem.getUri(), getSeekBar().getProgress());
					// A false result means the download could not be started.
					if (!audioCacheService.download(audioItem.getUri(), false, true)) {
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Sends the player PLAY for the displayed track from where the seek bar is; the cache keeps
	 * that position.
	 */
	private void playItem(AudioItem audioItem, CacheStatus status) {
		// Player type 2 is the value AudioServiceReceiver requires before it mirrors a state, so
		// this request's states show here.
		Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
		serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
		int progress = getSeekBar().getProgress();
		// SEEK_TO is the bar position in milliseconds; for example, 30000 starts at 0:30.
		serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
		if (audioCacheService != null) {
			audioCacheService.setProgress(audioItem.getUri(), progress);
		}
		// The status shows at once, before the player's STATE_CHANGED arrives.
		showStatus(status);
		startAudioService(serviceIntent);
	}

	/**
	 * Starts the player with the intent and binds it unless it is bound already.
	 */
	void startAudioService(Intent intent) {
		// Being started keeps the player running after this screen unbinds. Once bound, it is
		// refreshed right away rather than waiting for the connection.
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Pauses the player when it is on the displayed track.
	 */
	void pausePlayback() {
		// Only the player's own track is paused, and the cache status becomes PAUSED before the
		// player confirms it.
		if (isCurrentTrackActive()) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	/**
	 * True when the player is on this podcast's playlist, whichever track it plays.
	 */
	boolean isPlaylistPlaying() {
		// Playlists are compared by id, not by object.
		return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());
	}

	/**
	 * True when the player is on the displayed track.
	 */
	boolean isCurrentTrackActive() {
		return isPlaylistPlaying() && audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * False while the file is queued, downloading, downloaded or playing, or the cache is unbound.
	 */
	private boolean canDownload(String filename) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(filename);
		// Any other status, such as NONE, ERROR or STREAMING, allows a new download.
		return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
				&& status != CacheStatus.PLAYING;
	}

	/**
	 * Returns an empty string when no item is shown; isCurrentFile rejects null and empty names,
	 * so a broadcast with no file never matches.
	 */
	String getCurrentFile() {
		AudioItem audioItem = playlist != null ? playlist.getItem(currentTrack) : null;
		return audioItem != null ? audioItem.getUri() : "";
	}

	boolean isCurrentFile(String filename) {
		return filename != null && filename.length() > 0 && filename.equals(getCurrentFile());
	}

	/**
	 * Shows the play button, or the pause button while playing.
	 */
	void updatePlayButtons(boolean playing) {
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Shows the player's position and duration when it is on the displayed track, else the
	 * position the cache saved, and keeps them moving while it plays.
	 */
	void updateSeekBar() {
		// The listener is attached on every call, before the null check, so the bar takes seeks
		// even with no player bound.
		getSeekBar().setOnSeekBarChangeListener(new EpisodeSeekBarListener5(this));
		if (audioService == null) {
			return;
		}
		boolean playing = isCurrentTrackActive();
		// Only a prepared player reports its duration; until then the cached position is shown
		// instead.
		if (playing && audioService.isPrepared()) {
			seekBar.setMax(audioService.getDuration());
			setTotalTime(TimeFormatter.formatMillis(audioService.getDuration()));
			int position = audioService.getPosition();
			// A position of 0 or less shows as 0:00.
			seekBar.setProgress(position > 0 ? position : 0);
			setCurrentTime(position > 0 ? TimeFormatter.formatMillis(position) : "0:00");
			if (audioService.isPlaying()) {
				// Removing the callback before posting it keeps a single pending tick, however
				// often this method runs.
				seekBar.removeCallbacks(refreshRunnable);
				seekBar.postDelayed(refreshRunnable, 1000);
			}
		} else {
			updateProgress(getCurrentFile());
		}
		// The pause button shows only while the player is playing this track.
		updatePlayButtons(playing && audioService.isPlaying());
	}

	/**
	 * Shows the position the cache saved for the file, 0:00 when it has none.
	 */
	void updateProgress(String filename) {
		// Without a bound cache this shows 0:00.
		int progress = audioCacheService != null ? audioCacheService.getProgress(filename) : 0;
		getSeekBar().setProgress(progress > 0 ? progress : 0);
		setCurrentTime(progress > 0 ? TimeFormatter.formatMillis(progress) : "0:00");
	}

	/**
	 * This changes only the screen; the position saved in the cache stays.
	 */
	void resetProgress() {
		getSeekBar().setProgress(0);
		setCurrentTime("0:00");
	}

	void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * The cache's status for the file, or defaultStatus when the cache is unbound or has none.
	 */
	CacheStatus resolveStatus(String filename, CacheStatus defaultStatus) {
		// NONE and DOWNLOADED give way to defaultStatus, so a downloaded file that starts playing
		// shows PLAYING, while a status such as STREAMING stays in view.
		CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(filename) : CacheStatus.NONE;
		return status == CacheStatus.NONE || status == CacheStatus.DOWNLOADED ? defaultStatus : status;
	}

	void updateStatus(String filename) {
		if (audioCacheService != null) {
			showStatus(audioCacheService.getStatus(filename));
		}
	}

	/**
	 * Shows the status's label; an idle track (STOPPED, READY) shows none.
	 */
	void showStatus(CacheStatus status) {
		setStatusText(status != CacheStatus.STOPPED && status != CacheStatus.READY ? status.getLabel(this) : "");
	}

	void setStatusText(String text) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(text);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		// Finishes the screen directly after telling LifecycleTracker, without the superclass's
		// back handling.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast13514);
		Analytics.init(this);
		// The play and pause buttons must be in the layout; their listeners call back into this
		// screen.
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(playClickListener);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		pauseButton.setOnClickListener(pauseClickListener);
		if (themeIndex == -1) {
			// The index of the list screen's entry, used for the title and the analytics labels.
			themeIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13514");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
			ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, themeIndex));
		}
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13514_background_image);
		}
		if (savedInstanceState != null) {
			// Restores the shown track after recreation, and onStart then prefers it over the
			// intent's TRACK_INDEX.
			currentTrack = savedInstanceState.getInt("Track", -1);
		}
		LifecycleTracker.onCreate(this);
		// The volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The list screen shares the episodes.
		menu.removeItem(R.id.share);
		// These menu items are kept for onPrepareOptionsMenu, which sets their visibility each
		// time.
		gotoItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		if (backgroundImage != null) {
			// Dropping the drawable lets go of the background image once the screen is destroyed.
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent means a later onStart that has no track reads this intent's TRACK_INDEX.
		setIntent(intent);
		// A newer playlist from the manager replaces the old one; a null result keeps the old one.
		Playlist currentPlaylist = Podcast13514_PlaylistManager.getCurrentPlaylist();
		if (currentPlaylist != null) {
			playlist = currentPlaylist;
		}
		// This extra key is plain "TRACK_INDEX", not the prefixed key used in the service intents.
		int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
		if (newTrack != -1) {
			showTrack(newTrack);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.stop) {
			// Stop is sent only when the player is on this playlist, so it never stops another
			// podcast.
			if (isPlaylistPlaying()) {
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
		} else if (id == R.id.preferences) {
			startActivity(new Intent(this, PodcastPreferences.class));
		} else if (id == R.id.download) {
			if (audioCacheService != null) {
				// A download from the menu is begun with both flags false, unlike the
				// download-first path in playWithMode.
				audioCacheService.download(getCurrentFile(), false, false);
			}
		} else if (id == R.id.cancel_download) {
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFile());
			}
		} else if (id == R.id.delete) {
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentFile());
			}
		} else if (id == R.id.rewind) {
			// The player seeks only when it is on this track, while the cache position and the
			// screen reset either way.
			if (isCurrentTrackActive()) {
				audioService.seekTo(0);
			}
			if (audioCacheService != null) {
				audioCacheService.setProgress(getCurrentFile(), 0);
			}
			resetProgress();
		} else if (id == R.id.goto_current_track) {
			// This jumps to the playlist's current index, and -1 there means no track is current.
			int track = playlist != null ? playlist.getCurrentIndex() : -1;
			if (track != -1) {
				showTrack(track);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
		} else {
			// Other items go to the shared action bar handler first, then to the superclass.
			return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Goto is offered while the player is on another track of this playlist.
		gotoItem.setVisible(isPlaylistPlaying() && playlist.getCurrentIndex() != -1 && playlist.getCurrentIndex() != currentTrack);
		AudioItem audioItem = playlist != null ? playlist.getItem(currentTrack) : null;
		// Download, cancel and delete apply only to remote items that are not live streams, and
		// only while the cache is bound; otherwise all three hide.
		boolean remote = audioCacheService != null && audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream();
		String filename = getCurrentFile();
		CacheStatus status = remote ? audioCacheService.getStatus(filename) : CacheStatus.NONE;
		// Download is offered only when the file is not cached and no download is already queued,
		// running or done.
		downloadItem.setVisible(remote && !audioCacheService.isCached(filename) && canDownload(filename));
		cancelDownloadItem.setVisible(remote && (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING));
		deleteItem.setVisible(remote && audioCacheService.isCached(filename));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saved so that a recreated screen shows the same track.
		state.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		// The playlist is taken from the manager only when none is held yet; onNewIntent is what
		// refreshes it.
		if (playlist == null) {
			playlist = Podcast13514_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A saved or earlier shown track wins over the launch intent's index.
			showTrack(currentTrack != -1 ? currentTrack : getIntent().getIntExtra("TRACK_INDEX", -1));
		}
		// Read on every start, so a change made in the preferences applies on return.
		playMode = PodcastPreferences.getPlayMode(this);
		// Binds only when the service is neither bound nor already binding, and sends player type
		// 2 like playItem.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(serviceIntent, audioCacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered at most once per start; onStop unregisters it and sets the
		// field back to null so the next start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13514_Episode$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast13514_Episode$FileDownloaderReceiver(this);
			registerReceiver(fileDownloaderReceiver, filter);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast13514_Episode$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheReceiver, filter);
		}
		Analytics.onScreenView(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache is saved while the binding is still usable.
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast13514_cache.dat");
		}
		if (audioServiceBound) {
			// Both flags are cleared so that the next onStart binds again.
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (seekBar != null) {
			// Stops the one-second ticker so the seek bar does not keep refreshing while the
			// screen is hidden.
			seekBar.removeCallbacks(refreshRunnable);
		}
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}
}
