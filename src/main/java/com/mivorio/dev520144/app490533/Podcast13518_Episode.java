/*
 * Shows one podcast episode and connects a shared playlist to two bound services: the player,
 * which plays, pauses and seeks, and the download cache, which keeps files, a status per file and
 * a position per file. onStart takes the playlist, shows the episode, binds both services and
 * registers three receivers; onStop saves the cache and undoes each binding and registration. The
 * connection, receiver and listener classes call back into the package-private members here. The
 * episode shown (currentTrack) is kept apart from the player's track, so most player calls are
 * made only after isCurrentTrackActive. Seek positions are written to the cache where they change,
 * so an episode can go on from where it was left.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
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
 * One episode of podcast 13518, opened from its list: the list hands over its playlist through
 * Podcast13518_PlaylistManager and the episode's index as the TRACK_INDEX extra. The episode is
 * played, paused and sought here, and downloaded to the cache or deleted from it.
 */
public class Podcast13518_Episode extends SherlockActivity {
	/**
	 * One helper for all instances, used only to resolve the action bar style in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Both service fields are null until their connection reports in, and again after onStop, so
	 * most uses check them first or go through isCurrentTrackPlaying.
	 */
	AudioService audioService;
	AudioCacheService audioCache;
	/**
	 * Taken from Podcast13518_PlaylistManager. PlaybackConnection replaces it with the player's
	 * own instance when both hold the same podcast.
	 */
	Playlist playlist;
	/** The episode shown, which need not be the player's current track. */
	int currentTrack = -1;
	private int themeId = -1;
	/**
	 * The Bound flags are set by the connections and the Binding flags when bindService is called.
	 * Together they stop a second bind while one is pending.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	boolean cacheBound;
	private boolean cacheBinding;
	/**
	 * Read from the preferences on each onStart and used by the play button.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * Holds only the delayed status reset after a deletion; onStop clears it.
	 */
	final Handler handler = new Handler();
	private ServiceConnection audioConnection = new Podcast13518_Episode$PlaybackConnection(this);
	private ServiceConnection cacheConnection = new Podcast13518_Episode$CacheConnection(this);
	private SeekBar.OnSeekBarChangeListener seekListener = new Podcast13518_Episode$SeekListener(this);
	private Podcast13518_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast13518_Episode$AudioCacheServiceReceiver cacheReceiver;
	private Podcast13518_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private ImageView backgroundImage;
	/**
	 * Filled lazily by getSeekBar. updateSeekBar reads the field directly, but only after calling
	 * getSeekBar.
	 */
	SeekBar seekBar;

	/**
	 * Shows the episode at index with its state in the cache and the player; an index the playlist
	 * has no item for leaves the screen as it is.
	 */
	void showTrack(int index) {
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (item == null) {
			return;
		}
		// Set only after an item is found, so a bad index doesn't replace the episode shown.
		currentTrack = index;
		((TextView) findViewById(R.id.title_text)).setText(item.getTitle());
		((TextView) findViewById(R.id.track_text)).setText(getString(R.string.x_of_y, index + 1, playlist.size()));
		// A feed date is shown relative to now, e.g. "3 days ago"; one the parser can't read as it is
		Date date = DateParser.parse(item.getDate());
		String dateText = date != null ? DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString()
				: item.getDate();
		TextView dateView = (TextView) findViewById(R.id.date_text);
		dateView.setText(dateText);
		// The date line is hidden when there is no text, as when the parser fails and the raw date
		// is null or empty.
		dateView.setVisibility(dateText != null && dateText.length() > 0 ? View.VISIBLE : View.GONE);
		String description = item.getDescription();
		((TextView) findViewById(R.id.description_text)).setText(description != null && description.length() > 0
				? description : getString(R.string.no_description));
		// Durations are in seconds, the seek bar in milliseconds
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			getSeekBar().setMax(item.getDuration() * 1000);
		}
		// Hides a bar that may still show progress from the episode shown before.
		hideDownloadProgress();
		updateControls();
		Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, themeId) + ")", "Show Track",
				item.getTitle());
	}

	/** Brings the buttons, status, seek bar and menu in line with the player and the cache. */
	void updateControls() {
		// On the player, the player's state decides the buttons and status; otherwise the cache's
		// status decides.
		if (isCurrentTrackActive()) {
			updatePlaybackState(audioService.getState());
		} else {
			setPlayPauseVisible(false);
			showState(audioCache != null ? audioCache.getStatus(getCurrentFile()) : CacheStatus.NONE);
		}
		// Called after the state, so the seek bar uses the player's position only while the player
		// is on this episode.
		updateSeekBar();
		invalidateOptionsMenu();
	}

	String getCurrentFile() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		// Gives an empty string when no episode is shown, and isCurrentFile never matches that.
		return item != null ? item.getUri() : "";
	}

	boolean isCurrentFile(String file) {
		// A null or empty name never matches, so broadcasts without the extra are ignored.
		return file != null && file.length() > 0 && file.equals(getCurrentFile());
	}

	/** The player holds this podcast's playlist. */
	boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/** The player holds this podcast's playlist and is on the episode shown. */
	boolean isCurrentTrackActive() {
		// audioService is not null here, because isCurrentTrackPlaying checked it first.
		return isCurrentTrackPlaying() && audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * Plays the episode shown: a downloaded one from the cache, another remote one streamed or, when
	 * the settings say so, downloaded first and played once it is in; anything else directly.
	 */
	private void startPlayback(PlayMode mode) {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		if (item == null) {
			return;
		}
		// The player gets this playlist first, so the TRACK_INDEX below refers to it
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
		}
		String file = item.getUri();
		if (item.isDownloadable()) {
			// A downloadable item needs the cache even to stream, because the cache decides
			// between the cached file and the remote one.
			if (audioCache == null) {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			} else if (audioCache.isCached(file) || mode == PlayMode.STREAM) {
				showState(audioCache.isCached(file) ? CacheStatus.PLAYING : CacheStatus.STREAMING);
				startAndBindService(buildPlayIntent());
			} else if (isDownloadable(file)) {
				if (!StorageUtils.isExternalStorageAvailable()) {
					Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
				} else {
					// Stores the seek bar's position for this file before the download starts.
					audioCache.setProgress(file, getSeekBar().getProgress());
					// download returns false when it can't start, and the user is told with a
					// toast.
					if (!audioCache.download(file, false, true)) {
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			// Items that can't be downloaded go straight to the player.
			showState(CacheStatus.PLAYING);
			startAndBindService(buildPlayIntent());
		}
	}

	/** PLAY for the episode shown, from where its seek bar stands. */
	Intent buildPlayIntent() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(),
				AudioService.class);
		// TRACK_INDEX points into the playlist that startPlayback handed to the player;
		// PLAYER_TYPE 2 is what AudioServiceReceiver checks for.
		intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
		intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
		// Playback starts from wherever the bar stands, for example 0 after a stop or rewind.
		int seekTo = getSeekBar().getProgress();
		intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
		if (audioCache != null) {
			// Stores the start position so the cache agrees with where playback begins.
			audioCache.setProgress(getCurrentFile(), seekTo);
		}
		return intent;
	}

	void startAndBindService(Intent intent) {
		// The service is started before binding, so it keeps running after onStop unbinds. The
		// bind is skipped when one is done or pending.
		startService(intent);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	void pausePlayback() {
		// Only the episode shown is paused, never another one the player is on
		if (isCurrentTrackActive()) {
			startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(),
					AudioService.class));
		}
	}

	/** Not yet queued, downloading, downloaded or playing. */
	private boolean isDownloadable(String file) {
		CacheStatus status = audioCache != null ? audioCache.getStatus(file) : CacheStatus.NONE;
		// The audioCache check matters: without a cache, status is NONE, which would otherwise
		// count as downloadable.
		return audioCache != null && status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
				&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
	}

	/**
	 * Shows the player's state for the episode shown and keeps it in the cache, so the list's row
	 * tells the same.
	 */
	void updatePlaybackState(PlaybackState state) {
		// Any state other than Playing, including Preparing, shows the play button.
		setPlayPauseVisible(state == PlaybackState.Playing);
		// While preparing, only a file not in the cache shows "buffering". The status and cache
		// are left alone until the player reports a settled state.
		if (state == PlaybackState.Preparing) {
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null && item.isDownloadable() && (audioCache == null || !audioCache.isCached(item.getUri()))) {
				setStatusText(getString(R.string.buffering));
			}
			return;
		}
		CacheStatus status;
		if (state == PlaybackState.Playing) {
			// isStreaming tells playing a remote file from playing one out of the cache.
			status = audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING;
			updateSeekBar();
		} else if (state == PlaybackState.Paused) {
			status = CacheStatus.PAUSED;
		} else {
			// A stopped episode keeps its cache state, e.g. downloaded, but is no longer playing
			status = audioCache != null ? audioCache.getStatus(getCurrentFile()) : CacheStatus.STOPPED;
			// For example, a DOWNLOADED file stays DOWNLOADED and a PAUSED one becomes STOPPED.
			if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED) {
				status = CacheStatus.STOPPED;
			}
			// A stopped episode shows 0:00, and because buildPlayIntent reads the bar, the next
			// PLAY starts from zero.
			getSeekBar().setProgress(0);
			setCurrentTime("0:00");
		}
		if (audioCache != null) {
			// Written back so the cache's status matches the player's.
			audioCache.setStatus(getCurrentFile(), status);
		}
		showState(status);
	}

	/** STOPPED and READY leave the status line empty. */
	void showState(CacheStatus status) {
		// For example, PAUSED shows its label, while STOPPED clears the line.
		setStatusText(status == CacheStatus.STOPPED || status == CacheStatus.READY ? "" : status.getLabel(this));
	}

	void setStatusText(String text) {
		((TextView) findViewById(R.id.status_text)).setText(text);
	}

	void setCurrentTime(String time) {
		((TextView) findViewById(R.id.time_current)).setText(time);
	}

	private void setTotalTime(String time) {
		((TextView) findViewById(R.id.time_total)).setText(time);
	}

	/** Pause shows while playing, play otherwise. */
	void setPlayPauseVisible(boolean playing) {
		findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
		findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	void setDownloadProgress(int progress, int max) {
		ProgressBar downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		downloadProgress.setMax(max);
		downloadProgress.setProgress(progress);
		// The bar shows only while progress is below max; 100 of 100 hides it.
		downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
	}

	void hideDownloadProgress() {
		findViewById(R.id.download_progress).setVisibility(View.GONE);
	}

	SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * The player's position while it is on the episode shown, otherwise the position the cache kept
	 * for the episode.
	 */
	void updateSeekBar() {
		getSeekBar().setOnSeekBarChangeListener(seekListener);
		// An unprepared player's position isn't used; the position the cache kept is shown
		// instead.
		if (isCurrentTrackActive() && audioService.isPrepared()) {
			// The player's duration replaces the max that showTrack set from the item's seconds.
			seekBar.setMax(audioService.getDuration());
			seekBar.setProgress(audioService.getPosition());
			setCurrentTime(TimeFormatter.formatMillis(audioService.getPosition()));
			setTotalTime(TimeFormatter.formatMillis(audioService.getDuration()));
		} else {
			int progress = audioCache != null ? audioCache.getProgress(getCurrentFile()) : 0;
			// A cache position of zero or less shows as 0:00.
			seekBar.setProgress(progress > 0 ? progress : 0);
			setCurrentTime(TimeFormatter.formatMillis(progress > 0 ? progress : 0));
		}
	}

	/** The play and pause buttons. */
	public void onClick(View view) {
		if (view.getId() == R.id.play) {
			// The mode read in onStart decides whether an uncached file streams or is downloaded
			// first.
			startPlayback(playMode);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13518");
		} else if (view.getId() == R.id.pause) {
			pausePlayback();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast13518);
		Analytics.init(this);
		// The index found here is used for the action bar title and the analytics label.
		themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13518");
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
			ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, themeId));
		}
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13518_background_image);
		if (savedInstanceState != null) {
			// onStart uses a restored index in place of the intent's TRACK_INDEX.
			currentTrack = savedInstanceState.getInt("Track", -1);
		}
		LifecycleTracker.onCreate(this);
		// Volume keys on this screen set the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// Keeps the current playlist when the manager has none.
		if (Podcast13518_PlaylistManager.getCurrentPlaylist() != null) {
			playlist = Podcast13518_PlaylistManager.getCurrentPlaylist();
		}
		int track = intent.getIntExtra("TRACK_INDEX", -1);
		// Without TRACK_INDEX the episode shown stays as it is.
		if (track != -1) {
			showTrack(track);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		// Read again on each start, so changes made in the preferences apply when the user comes
		// back.
		playMode = PodcastPreferences.getPlayMode(this);
		if (playlist == null) {
			// Taken only once; a playlist already held, perhaps swapped for the player's, is kept.
			playlist = Podcast13518_PlaylistManager.getCurrentPlaylist();
		}
		// A restored episode wins over the one the list asked for
		showTrack(currentTrack != -1 ? currentTrack : getIntent().getIntExtra("TRACK_INDEX", -1));
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(),
					AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			// This only binds; nothing is started. BIND_AUTO_CREATE creates the player if needed,
			// but no PLAY is sent.
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(),
					AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// onStop unregisters each receiver and sets it to null, so each start registers exactly
		// once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13518_Episode$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast13518_Episode$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, filter);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast13518_Episode$FileDownloaderReceiver(this);
			registerReceiver(fileDownloaderReceiver, filter);
		}
		Analytics.onScreenView(this, "Podcast Episode");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache, with the positions kept here, is saved on every stop
		if (audioCache != null) {
			audioCache.saveCache("Podcast13518_cache.dat");
		}
		// A pending bind is unbound too. The fields are cleared here, because Android doesn't call
		// onServiceDisconnected for an unbind.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCache = null;
		}
		// These calls pair with the registrations in onStart.
		unregisterReceiver(audioServiceReceiver);
		audioServiceReceiver = null;
		unregisterReceiver(cacheReceiver);
		cacheReceiver = null;
		unregisterReceiver(fileDownloaderReceiver);
		fileDownloaderReceiver = null;
		// Drops a pending status reset so it doesn't run on a stopped screen.
		handler.removeCallbacksAndMessages(null);
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// Releases the background drawable that onCreate loaded.
		backgroundImage.setImageDrawable(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back, and onStart then shows this episode again.
		outState.putInt("Track", currentTrack);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Episodes are shared from the list
		menu.removeItem(R.id.share);
		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go to the player's current track when it is another episode of this podcast
		int playing = playlist != null ? playlist.getCurrentIndex() : -1;
		// For example, the item appears when the player is on index 3 of this podcast and index 5
		// is shown.
		menu.findItem(R.id.goto_current_track).setVisible(isCurrentTrackPlaying() && playing != -1 && playing != currentTrack);
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		String file = getCurrentFile();
		// Only a downloadable file that isn't cached can be downloaded or cancelled.
		boolean notCached = audioCache != null && item != null && item.isDownloadable() && !audioCache.isCached(file);
		CacheStatus status = audioCache != null ? audioCache.getStatus(file) : CacheStatus.NONE;
		menu.findItem(R.id.download).setVisible(notCached && isDownloadable(file));
		menu.findItem(R.id.cancel_download).setVisible(notCached
				&& (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING));
		// Delete shows only for a cached file; the cache's DELETED broadcast then updates the
		// screen.
		menu.findItem(R.id.delete).setVisible(audioCache != null && audioCache.isCached(file));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.stop:
				// Stop is sent whenever the player holds this podcast, whichever episode it is on.
				if (isCurrentTrackPlaying()) {
					startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null,
							getApplicationContext(), AudioService.class));
				}
				return true;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			case R.id.download:
				if (audioCache != null) {
					// Unlike the play button, this download is passed false as its last argument.
					audioCache.download(getCurrentFile(), false, false);
				}
				return true;
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				return true;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentFile());
				}
				return true;
			case R.id.rewind:
				if (isCurrentTrackActive()) {
					// The player is moved only when it is on this episode, but the cache position
					// and the bar are reset either way.
					audioService.seekTo(0);
				}
				if (audioCache != null) {
					audioCache.setProgress(getCurrentFile(), 0);
				}
				getSeekBar().setProgress(0);
				setCurrentTime("0:00");
				return true;
			case R.id.goto_current_track:
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					// When the playlist is the player's shared instance, getCurrentIndex is the
					// player's track.
					showTrack(playlist.getCurrentIndex());
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				return true;
			default:
				// Items not handled here go to ActionBarHelper first, then to the default
				// handling.
				return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
	}
}
