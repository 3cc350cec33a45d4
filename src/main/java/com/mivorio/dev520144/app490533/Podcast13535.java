/*
 * Shows a podcast's episode list and drives playback and download of its tracks. onStart binds the
 * audio and cache services and registers four broadcast receivers, which call back into this
 * activity's package-visible fields and methods. onStop saves the playlist when it is expandable,
 * unbinds both services and unregisters every receiver. The playlist is either built from resource
 * arrays or loaded and expanded by the playlist manager service, whose broadcasts swap it in
 * through syncServicePlaylist and setupListAdapter. Context menu groups and button clicks become
 * intents to the audio, cache and ringtone services, and track info is gathered by background
 * tasks and shown through managed dialogs 2 and 3.
 */
package com.mivorio.dev520144.app490533;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Podcast13535
extends SherlockListActivity
implements View.OnClickListener
{
	/**
	 * True when the resource arrays describe a playlist that the manager service must load or
	 * expand. It chooses between that path and the local build in onCreate, decides whether
	 * onRestart and onStop talk to the manager, and is saved across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Playlist shown in the list. The playlist receiver replaces it on load or expansion, and it
	 * can be null until the first load completes.
	 */
	Playlist playlist;
	PlaylistListener trackSource;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Added to every adapter position to turn it into a playlist index.
	 */
	private int listOffset;
	/**
	 * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog; its
	 * scroll offset is saved with the instance state.
	 */
	private View trackInfoView;
	/**
	 * Whether dialog 2 is on screen. Both of its close paths reset it together with
	 * trackInfoScrollY, and in onCreate it makes the playlist load with a max age of 0.
	 */
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	/**
	 * Track whose info is being fetched. It is non-null while dialog 3 runs, is cleared on cancel,
	 * on error or when loadTrackInfo takes the result, and is saved as a parcelable in the
	 * instance state.
	 */
	AudioItem trackInfoItem;
	/**
	 * -1 until onCreate resolves the theme id through ActionBarHelper.
	 */
	int theme = -1;
	/**
	 * Compared with a live stream's URI by isNewHtml; a match skips the metadata fetch. Being
	 * volatile, a write from any thread is visible to the next read.
	 */
	volatile String lastBadHtml;

	private String statusText;
	private TextView titleView;
	private MenuItem refreshItem;
	/**
	 * Whether the options menu keeps its refresh item; set only for expandable playlists and saved
	 * across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the refresh spinner is requested before the menu exists; onCreateOptionsMenu shows
	 * the spinner once refreshItem is found.
	 */
	private boolean progressPending;
	/**
	 * When true, setupListAdapter starts track 0 if the service is stopped, or paused on another
	 * playlist; onCreate clears it.
	 */
	boolean pendingSelectionRestore;
	TextView currentTimeView;
	SeekBar progressBar;

	private boolean retainingConfig;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Static switch that gates the download entries of the context menu.
	 */
	private static boolean cacheEnabled = true;
	AudioCacheService audioCacheService;
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection11(this);
	private Podcast13535$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Together with audioCacheBinding, keeps onStart from binding the cache service twice; onStop
	 * clears both after unbinding.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private Podcast13535$AudioServiceReceiver audioReceiver;
	private PlayMode playerType = PlayMode.STREAM;
	private Toast toast = null;
	CacheLoadTask9 cacheLoader;
	AudioService audioService;
	/**
	 * Together with audioServiceBinding, keeps startAudioService and playTrack from binding twice;
	 * onStop clears both after unbinding.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection28(this);
	private ImageView backgroundImage;
	private Parcelable listState;
	private Podcast13535$SetRingtoneReceiver ringtoneReceiver;
	private Podcast13535$PlaylistManagerReceiver playlistReceiver;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean stopOnExit = false;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	private int displayRotation = -1;

	private ProgressTicker progressTicker = new ProgressTicker(new ProgressTickHandler(this));
	Runnable pendingRunnable = new PendingTask(this);

	/**
	 * Builds share text in the form of the title, then album, artist and date in parentheses, then
	 * the URI, all passed to the listening_to string. For example, title T, artist A, a date and
	 * URI U give T (A, formatted date) U. An item with no title gives just its URI, and a null
	 * item gives an empty argument.
	 */
	private String getTrackDescription(AudioItem trackItem)
	{
		String result = "";
		if (trackItem != null)
		{
			String trackTitle = trackItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0)
			{
				String trackAlbum = trackItem.getAlbum();
				String trackArtist = trackItem.getArtist();
				String trackYear = trackItem.getDate();
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasYear = trackYear != null && trackYear.length() > 0;
				if (hasAlbum || hasArtist || hasYear)
				{
					StringBuilder builder = new StringBuilder();
					builder.append(trackTitle);
					builder.append(" (");
					if (hasAlbum)
					{
						builder.append(trackAlbum);
						if (hasArtist)
						{
							builder.append(", ");
							builder.append(trackArtist);
						}
						if (hasYear)
						{
							builder.append(", ");
							// The date text is parsed by DateParser and formatted as an
							// abbreviated date.
							builder.append(DateUtils.formatDateTime(this, DateParser.parse(trackYear).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						}
					}
					else if (hasArtist)
					{
						builder.append(trackArtist);
						if (hasYear)
						{
							builder.append(", ");
							builder.append(DateUtils.formatDateTime(this, DateParser.parse(trackYear).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						}
					}
					else if (hasYear)
					{
						builder.append(DateUtils.formatDateTime(this, DateParser.parse(trackYear).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					}
					builder.append(")");
					trackTitle = builder.toString();
				}
				if (trackTitle.length() > 0)
				{
					trackTitle += " ";
				}
				trackTitle += trackItem.getUri();
				result = trackTitle;
			}
			else
			{
				trackTitle = trackItem.getUri();
				if (trackTitle != null && trackTitle.length() > 0)
				{
					result = trackItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Applies the mode to the service and to the playlist, then stores its name under REPEAT_MODE
	 * in the preferences file that the repeat indicator reads back. A toast is shown only when
	 * text is given; the options menu passes null to stay silent.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0 && toastText != null && toastText.length() > 0)
		{
			// A single Toast is created lazily and reused, so each call only changes its text and
			// shows it again.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Handles the transport buttons. Play always hands this screen's playlist to the service
	 * first, while pause and stop go straight to the service. Previous and next go to the service
	 * only while it plays this playlist; otherwise they just move the playlist's current index and
	 * redraw the rows.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist the track index falls back to 0.
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13535");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// isCurrentPlaylistPlaying also guarantees that audioService is non-null here.
				if (isCurrentPlaylistPlaying())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isCurrentPlaylistPlaying())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				String message;
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
				{
					message = getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					message = getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles from the stored mode: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
				// ALL_TRACKS back to OFF. A missing preference counts as OFF, so the first tap
				// turns on single-track repeat; stored text matching no constant makes valueOf
				// throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode)
				{
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
			}
		}
	}

	/**
	 * True only with a bound service and a playlist that isSamePlaylist reports equal to the
	 * service's; receivers and buttons use it to leave another playlist's playback alone.
	 */
	final boolean isCurrentPlaylistPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * False for null, or for text equal to lastBadHtml.
	 */
	boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Clears the running task and item, then posts a TrackInfoRunnable6 carrying the result to the
	 * UI thread. With trackInfoItem cleared, dialog 3's cancel listener finds no item and neither
	 * cancels a task nor removes the dialog.
	 */
	void loadTrackInfo(AudioItem trackItem, TrackMetadata metadata)
	{
		trackInfoTask = null;
		trackInfoItem = null;
		if (mainHandler != null)
		{
			mainHandler.post(new TrackInfoRunnable6(this, trackItem, metadata));
		}
	}

	// Fills the track info dialog fields from the item and, for live streams, its stream metadata.
	final void applyTrackInfo(AudioItem trackItem, TrackMetadata metadata)
	{
		// Compared by identity with TrackMetadata.empty(), so only that exact instance counts as
		// no stream data; then only the item's title is used and the stream section stays blank,
		// which hides it in onPrepareDialog.
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				// The stream's current song title goes below the item title, separated by one
				// blank line.
				trackInfoTitle = trackItem.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = trackItem.getTitle();
			}
			// Status reads online for any nonzero status and offline for 0, followed by listener
			// counts and bitrate on separate lines.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		}
		else
		{
			trackInfoTitle = trackItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked here, so onPrepareDialog hides those three sections
		// for info set by this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = trackItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * service's path for that URI exists.
	 */
	final boolean isDownloadedFileAvailable(String trackUri)
	{
		return audioCacheService != null && trackUri != null && trackUri.length() > 0
			&& new File(audioCacheService.getFilePath(trackUri)).exists();
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist no older than maxAge
	 * milliseconds. The playlist receiver handles the loaded and not-loaded results.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.action.LOAD", null, this, Podcast13535_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13535_playlist.json");
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Each menu item carries the row position as its item id and the action as its group id, as
	 * set in onCreateContextMenu; position plus listOffset gives the playlist index. Every listed
	 * group returns true even when its guard skips the action, and unknown groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int trackIndex = item.getItemId();
		if (trackIndex != -1)
		{
			trackIndex += listOffset;
			switch (item.getGroupId())
			{
			// Groups 1 to 3 set the track as ringtone, notification or alarm sound, each behind
			// its own flag.
			case 1:
				if (ringtoneAllowed)
				{
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationAllowed)
				{
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmAllowed)
				{
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Share builds a plain text ACTION_SEND intent from the track description and
				// starts it only if an item was found.
				if (shareEnabled)
				{
					Intent sendIntent = null;
					if (playlist != null)
					{
						AudioItem trackItem = playlist.getItem(trackIndex);
						if (trackItem != null)
						{
							String url = getTrackDescription(trackItem);
							if (url.length() == 0)
							{
								url = getString(R.string.listening_to, ActionBarHelper.getTitle(Podcast13535.this, theme));
							}
							sendIntent = new Intent(android.content.Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, url);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null)
					{
						startActivity(sendIntent);
					}
				}
				break;

			case 6:
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null)
					{
						trackItem.getTrackType().isLiveStream();
						trackInfoItem = trackItem;
						// Remembers the track and opens progress dialog 3, whose onPrepareDialog
						// starts the info task for trackInfoItem.
						showDialog(3);
					}
				}
				break;

			case 11:
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(trackIndex);
					// Download is offered only for remote files that are not live streams. The
					// bound cache service is called directly; otherwise the cache service is
					// started with an intent carrying the URI and the autoplay extra.
					if (trackItem != null && trackItem.isRemote() && !trackItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							// Differs from group 12 only in the last argument, true here and false
							// there, matching the AUTOPLAY extra used when the service is not
							// bound.
							audioCacheService.download(trackItem.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13535");
					}
				}
				break;

			case 12:
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null && trackItem.isRemote() && !trackItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(trackItem.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				if (playlist != null)
				{
					if (audioCacheService != null)
					{
						AudioItem trackItem = playlist.getItem(trackIndex);
						if (trackItem != null)
						{
							audioCacheService.cancelDownload(trackItem.getUri());
						}
					}
				}
				break;

			// Groups 14 (stream) and 15 (play) both just play the track.
			case 14:
				playTrack(trackIndex);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13535");
				break;

			case 15:
				playTrack(trackIndex);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13535");
				break;

			case 16:
				// Pause and stop act only when the row is the current track of the playlist the
				// service is playing; other rows are ignored.
				if (audioService != null && playlist != null)
				{
					boolean isPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlayingTrack)
					{
						isPlayingTrack = playlist.isCurrentIndex(trackIndex);
					}
					if (isPlayingTrack)
					{
						audioService.refresh();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null)
				{
					boolean isPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlayingTrack)
					{
						isPlayingTrack = playlist.isCurrentIndex(trackIndex);
					}
					if (isPlayingTrack)
					{
						audioService.refresh();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			// Rewind needs a bound audio service. On the playing track it seeks to 0 and also
			// clears the saved cache progress; on any other row it only clears the saved progress,
			// which playTrack would otherwise send as SEEK_TO. The list is redrawn only if one of
			// these happened.
			case 18:
				if (audioService != null)
				{
					if (playlist != null)
					{
						boolean isPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean tookAction = false;
						if (isPlayingTrack)
						{
							isPlayingTrack = playlist.isCurrentIndex(trackIndex);
						}
						if (isPlayingTrack)
						{
							audioService.refresh();
							audioService.setActive(true);
							audioService.seekTo(0);
							tookAction = true;
							if (audioCacheService != null)
							{
								String trackUri = playlist.getUri(trackIndex);
								audioCacheService.setProgress(trackUri, 0);
							}
						}
						else if (audioCacheService != null)
						{
							String trackUri = playlist.getUri(trackIndex);
							audioCacheService.setProgress(trackUri, 0);
							tookAction = true;
						}
						if (tookAction)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;

			case 19:
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null)
					{
						if (audioCacheService != null)
						{
							// Deletes the cached file through the bound service, or through a
							// DELETE intent when the service is not bound; the cache receiver then
							// shows a toast for tracks in this playlist.
							audioCacheService.deleteItem(trackItem.getUri());
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", trackItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Restores dialog and refresh state, then takes one of three playlist paths. If a manager job
	 * is already running, it waits for it. An expandable playlist is requested from the manager.
	 * Otherwise a fixed playlist is built from resource arrays right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.init(this);
		// theme is -1 only on a fresh instance, so the theme id is resolved once.
		if (theme == -1)
		{
			int theme = ActionBarHelper.getThemeId(this);
			this.theme = theme;
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, theme);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
		    ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13535_background_image);	
		}
		boolean isGettingTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			// A saved item means dialog 3 was fetching info when the instance was saved.
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				isGettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setStatusText(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSelectionRestore = false;
		// A load or expansion is already running, so no new request is sent; the spinner is shown
		// only for an expansion.
		if (Podcast13535_PlaylistManager.isLoadingOrExpanding(this))
		{
			if (savedInstanceState == null)
			{
				// Only a fresh start computes these; a restored instance already has them from the
				// bundle.
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13535_track_types, R.array.Podcast13535_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast13535_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13535_track_types, R.array.Podcast13535_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				long maxAge = 0;
				// Normally a saved playlist up to 86400000 ms (24 hours) old is accepted; with
				// track info showing or pending, 0 is passed instead.
				if (!showingTrackInfo && !isGettingTrackInfo)
				{
					maxAge = 86400000L;
				}
				loadPlaylist(maxAge);
			}
			else
			{
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setName("Podcast13535/podcast_playlist_490533_520144_13535")
				.setTracks(this, R.array.Podcast13535_track_files, R.array.Podcast13535_track_titles, R.array.Podcast13535_track_descriptions,
				R.array.Podcast13535_track_types)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13535_Episode")
				.build();
				// The adapter is bound right away on this path; on the manager paths the playlist
				// receiver binds it.
				setupListAdapter(listView);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the per-row menu. Each item's group id is the action handled in
	 * onContextItemSelected, and its item id is the raw row position. With the cache service bound
	 * there are two layouts: remote, non-live tracks not yet cached get download and stream
	 * choices by cache status, and other tracks get play, pause, stop, rewind and delete by
	 * playback state. Share is added whenever it is enabled.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// info.position is the adapter row; listOffset maps it to the playlist.
		int adjustedPosition = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(adjustedPosition))
		{
			AudioItem trackItem = playlist.getItem(adjustedPosition);
			if (trackItem != null)
			{
				menu.setHeaderTitle(trackItem.getTitle());
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null)
			{
				boolean url1 = trackItem != null && trackItem.isRemote() && !trackItem.isLiveStream();
				if (url1 && !audioCacheService.isCached(trackItem.getUri()))
				{
					if (cacheEnabled)
					{
						String trackUri = trackItem.getUri();
						boolean canCache = false;
						if (audioCacheService != null)
						{
							CacheStatus status = audioCacheService.getStatus(trackUri);
							// Download is offered only when the track is not queued, downloading,
							// downloaded or playing; download-and-play is also withheld while the
							// track streams.
							canCache =
							status != CacheStatus.QUEUED &&
							status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED && 
							status != CacheStatus.PLAYING;
						}
						if (canCache)
						{
							CacheStatus status = audioCacheService.getStatus(trackItem.getUri());
							if (status != CacheStatus.STREAMING)
							{
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String trackUri = trackItem.getUri();
					boolean addCancel = false;
					if (audioCacheService != null)
					{
						CacheStatus status = audioCacheService.getStatus(trackUri);
						addCancel = status == CacheStatus.DOWNLOADING;
					}
					// Cancel appears only while the track is downloading.
					if (addCancel)
					{
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					String trackUri2 = trackItem.getUri();
					boolean canPlay = false;
					if (audioCacheService != null)
					{
						CacheStatus status = audioCacheService.getStatus(trackUri2);
						// Streaming is offered unless the track is streaming, downloading,
						// downloaded or playing.
						canPlay =
						status != CacheStatus.STREAMING &&
						status != CacheStatus.DOWNLOADING &&
						status != CacheStatus.DOWNLOADED && 
						status != CacheStatus.PLAYING;
					}
					if (canPlay)
					{
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					boolean isPlayingTrack = false;
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
					{
						isPlayingTrack = true;
					}
					if (isPlayingTrack)
					{
						isPlayingTrack = playlist.isCurrentIndex(adjustedPosition);
					}
					if (isPlayingTrack && audioService.isPlaying())
					{
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					// Stop needs the service to be playing or paused on this row, and rewind then
					// needs a position past 0. For other rows, rewind appears when the cache holds
					// saved progress above 0.
					if (isPlayingTrack &&
						(audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
						{
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getProgress(trackItem.getUri()) > 0)
					{
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else
				{
					boolean isPlayingTrack = false;
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
					{
						isPlayingTrack = true;
					}
					if (isPlayingTrack)
					{
						isPlayingTrack = playlist.isCurrentIndex(adjustedPosition);
					}
					// This layout reads the playlist's own playback state instead of asking the
					// service.
					PlaybackState state = playlist.getState();
					// Play is offered unless this row is the current track and is playing.
					if (!isPlayingTrack || state != PlaybackState.Playing)
					{
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isPlayingTrack)
					{
						if (state == PlaybackState.Playing ||
							state == PlaybackState.Preparing)
						{
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped)
						{
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0)
						{
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getProgress(trackItem.getUri()) > 0)
					{
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete appears only for tracks the cache service reports as cached.
					if (trackItem != null && audioCacheService.isCached(trackItem.getUri()))
					{
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs: 0 comes from DialogFactory, 2 is the track info view filled in by
	 * onPrepareDialog, and 3 is an indeterminate progress dialog shown while an info task runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

		case 2:
		{
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showingTrackInfo = false;
						trackInfoScrollY = 0;
						if (which == Dialog.BUTTON_POSITIVE)
						{
							dialog.dismiss();
						}
					}
				}
				)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
						trackInfoScrollY = 0;
					}
				}
				);
			dialog = builder.create();
			break;
		}

		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			dialog.setOnCancelListener
			(
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling while a fetch is pending stops the task and removes the dialog,
					// so the next showDialog(3) creates it again.
					AudioItem trackItem = trackInfoItem;
					if (trackItem != null)
					{
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
						}
						trackInfoTask = null;
						Podcast13535.this.removeDialog(id);
					}
					trackInfoItem = null;
				}
			}
			);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Share and refresh are removed when disabled. refreshItem is kept so that showRefreshProgress
	 * and hideRefreshProgress can swap its action view.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.a("share_history.xml");
					// Gives the share provider an intent built when the menu is created.
					shareProvider.a(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now.
			if (progressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any running info task and drops references to the service and to the background
		// image's drawables.
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
	    audioService = null;
	    if (backgroundImage != null)
	    {
		    backgroundImage.setImageDrawable(null);
		    backgroundImage.setBackgroundDrawable(null);
		    backgroundImage = null;
	    }
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		// Opens the episode screen for the tapped row. Only the index goes in the extras; the
		// playlist is passed as the manager's static current playlist, and the launch goes through
		// LifecycleTracker.
		int hitPosition = position + listOffset;
		if (hitPosition >= 0)
		{
			Intent intent = new Intent(this, Podcast13535_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", hitPosition);
			Podcast13535_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		}
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		// Items not handled here fall through to ActionBarHelper, then to the superclass.
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			handled = true;
			break;

		case R.id.refresh:
			// Refresh first saves the scroll position and track, then asks the manager to expand
			// again.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13535");
			Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
			handled = true;
			break;

		case R.id.share:
			Intent intent2 = buildShareIntent();
			startActivity(intent2);
			handled = true;
			break;

		case R.id.shuffle_mode_on:
		{
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			break;
		}

		case R.id.shuffle_mode_off:
		{
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			break;
		}

		// Repeat choices count as handled only when a playlist exists; otherwise they fall
		// through.
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			boolean foundCurrentTrack = false;
			if (playlist != null && audioService != null)
			{
				boolean isPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// The episode screen opens only while the service plays this playlist and a
				// current index is set; otherwise a toast reports no current track.
				if (isPlayingTrack && currentIndex != -1)
				{
					Intent gotoIntent = new Intent(this, Podcast13535_Episode.class);
					gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					gotoIntent.putExtra("TRACK_INDEX", currentIndex);
					Podcast13535_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(gotoIntent);
					foundCurrentTrack = true;
				}
			}
			if (!foundCurrentTrack)
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}
		if (!handled)
		{
			handled = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!handled)
		{
		    handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saves the list position and playback state on every pause.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Runs each time a managed dialog is shown. For dialog 2 it copies the trackInfo fields
		// into the view and hides the heading, divider and text of every empty section. For dialog
		// 3 it starts the matching info task: stream metadata for live streams, asset or file info
		// otherwise.
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleView.setText(trackInfoTitle);
						}
						else
						{
							// An empty or null title shows the track_has_no_title text instead of
							// hiding the section.
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null)
						{
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null)
						{
							artistView.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null)
						{
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}
						if (albumView != null)
						{
							albumView.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null)
						{
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}
						if (yearView != null)
						{
							yearView.setVisibility(View.GONE);
						}
					}
					View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView scView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (scHeading != null)
						{
							scHeading.setVisibility(View.VISIBLE);
						}
						if (scLine != null)
						{
							scLine.setVisibility(View.VISIBLE);
						}
						if (scView != null)
						{
							scView.setText(trackInfoShoutcast);
							scView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (scHeading != null)
						{
							scHeading.setVisibility(View.GONE);
						}
						if (scLine != null)
						{
							scLine.setVisibility(View.GONE);
						}
						if (scView != null)
						{
							scView.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null)
						{
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							// The scroll is posted to run after the view has taken the new text,
							// restoring the offset saved in onSaveInstanceState.
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post
								(
									new Runnable()
									{
										@Override
										public void run()
										{
											scrollView.scrollTo(0, trackInfoScrollY);
										}
									}
								);
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionView != null)
						{
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3)
		{
			AudioItem trackItem = trackInfoItem;
			if (trackItem != null)
			{
				if (trackItem.getTrackType().isLiveStream())
				{
					// A URI equal to lastBadHtml skips the network task and shows empty metadata
					// at once through loadTrackInfo.
					if (isNewHtml(trackItem.getUri()))
					{
						trackInfoItem = trackItem;
						MetadataCallback7 callback = new MetadataCallback7(this, trackItem);
						MetadataTask task = new MetadataTask(callback);
						// trackInfoTask is kept so that dialog cancel and onDestroy can cancel it.
						trackInfoTask = task;
						task.execute(trackItem.getUri());
					}
					else
					{
						TrackMetadata metadata = TrackMetadata.empty();
						loadTrackInfo(trackItem, metadata);
					}
				}
				else
				{
					trackInfoItem = trackItem;
					TrackInfoCallback4 callback = new TrackInfoCallback4(this, trackItem);
					if (trackItem.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try
						{
							// Asset paths are relative to the playlist folder when it is
							// non-empty; for example, folder audio and URI a.mp3 open audio/a.mp3.
							String fileName = trackItem.getUri();
							String directory = playlist.getFolder();
							if (directory != null && !"".equals(directory))
							{
								fileName = directory + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							assetTask.execute(afd);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// On an open failure the request is cleared and the error toast is
							// posted to the UI thread.
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null)
							{
								mainHandler.post
								(
									new Runnable()
									{
										@Override
										public void run()
										{
											Toast.makeText(Podcast13535.this, R.string.unable_get_info_for_asset_file, Toast.LENGTH_LONG).show();
										}
									}
								);
							}
						}
					}
					else
					{
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						task.execute(trackItem.getUri());
					}
				}
			}
			else
			{
				// A missing item only yields a toast and an analytics event.
				if (mainHandler != null)
				{
					mainHandler.post
					(
						new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(Podcast13535.this, R.string.unable_get_info_for_normal_file, Toast.LENGTH_LONG).show();
							}
						}
					);
				}
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
		{
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Go-to-current-track is visible only with a bound service playing this playlist and a
		// current index other than -1.
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean enabled = false;
				boolean isPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (isPlayingTrack && currentIndex != -1)
				{
					enabled = true;
				}
				menuItem.setVisible(enabled);
			}
			else
			{
				menuItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// For expandable playlists, returning to the screen repeats the manager job that matches
		// its last status: EXPANDED expands again and SAVED reloads with a 24-hour age limit.
		// Other statuses start nothing.
		if (playlistExpandable)
		{
			LifecycleTracker.onRestart();
			PlaylistStatus status = Podcast13535_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The list scroll state from the bundle is applied in onResume and then cleared, so it is
		// applied once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the list scroll state, the track info dialog's text and scroll offset, the refresh
		// flags and the status text; onCreate and onRestoreInstanceState read the same keys back.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while dialog 2 is showing; otherwise the key is left out
		// and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Makes the index current, hands this playlist to the service and sends a play intent,
	 * resuming from the cache's saved progress. The item is read from the adapter at the given
	 * index. If the service is not bound yet, it is bound again with the same intent.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem trackItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (trackItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null)
			{
				int progress = audioCacheService.getProgress(trackItem.getUri());
				// A progress of 0 or more is sent as SEEK_TO; a negative value sends none.
				if (progress >= 0)
				{
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
				}
			}
			startService(intent);
			titleView = null;
			if (!audioServiceBound)
			{
				audioServiceBinding = true;
				// 0x00000001 is Context.BIND_AUTO_CREATE.
				bindService(intent, audioServiceConnection, 0x00000001);
			}
		}
	}

	// Hands the freshly loaded playlist to the service, keeping its current track and playback state.
	final void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				Playlist.checkState();
				// When the service still holds the activity's own instance, the index is kept as
				// it is. Otherwise, a list that isSamePlaylist says is different makes the method
				// return without touching the service.
				if (!oldPlaylist.isSameInstance(playlist))
				{
					if (!oldPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					int index = oldPlaylist.getCurrentIndex();
					// If the old index is -1 or no longer points at the service's current item,
					// that item is looked up in the new list, first with indexOf and then by URI.
					// For example, if old index 3 no longer matches and the item is found at 5,
					// then 5 becomes current.
					if (index == -1 ||
						!AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							index = newPlaylist.indexOf(currentTrack);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Playback state is copied whenever the service already had a playlist, so rows
				// keep showing the service's state.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void savePlaybackState()
	{
		// Stores the first visible row and its pixel offset for setupListAdapter, plus the
		// playlist's state name and current index, in this activity's private preferences.
		int index = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = (itemView == null) ? 0 : itemView.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					PlaybackState state = playlist.getState();
					editor.putString("playerState", state.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final void setupListAdapter(ListView listView)
	{
		// Creates the adapter once and afterwards only points it at the current playlist and cache
		// service. It then restores the saved scroll position. With pendingSelectionRestore set
		// and a bound service, it plays track 0 when the service is stopped or paused on another
		// playlist, then clears the flag.
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13535);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					// A null cache service leaves the adapter's reference as it is; onStop clears
					// that reference explicitly.
					if (audioCacheService != null)
					{
						adapter.setCacheService(audioCacheService);
					}
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingSelectionRestore)
			{
				if (playlist != null && audioService != null)
				{
					boolean isSameAudioService = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || 
						(audioService.isPaused() &&
							!isSameAudioService))
					{
						playTrack(0);
					}
					pendingSelectionRestore = false;
				}
			}
		}
	}

	final void expandPlaylist()
	{
		// Publishes a playlist built with name and modes but no setTracks call as the manager's
		// current playlist. It then asks the manager to fill it from the four resource arrays and
		// save the result to the JSON file. The spinner runs until the playlist receiver sees
		// PLAYLIST_EXPANDED or an ERROR_EXPANDING status, and if the builder returns null the
		// local list is rebound instead.
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Podcast13535_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		ExpandMode expandMode = ExpandMode.MANUAL;
		ShuffleMode shuffleMode = getShuffleMode();
		RepeatMode repeatMode = RepeatMode.OFF;
		Playlist builtPlaylist = builder.setName("Podcast13535/podcast_playlist_490533_520144_13535")
		.setExpandMode(expandMode)
		.setShuffleMode(shuffleMode)
		.setRepeatMode(repeatMode)
		.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13535_Episode")
		.build();
		if (builtPlaylist != null)
		{
			Podcast13535_PlaylistManager.setCurrentPlaylist(builtPlaylist);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13535_track_files);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13535_track_titles);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13535_track_descriptions);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13535_track_types);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13535_playlist.json");
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}

	final void savePlaylist()
	{
		// The playlist travels as the manager's static current playlist; the intent only names the
		// file.
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.action.SAVE", null, this,
			Podcast13535_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13535_playlist.json");
		Podcast13535_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void showRefreshProgress()
	{
		// Replaces the refresh item with an indeterminate progress view; before the menu exists,
		// the request is recorded in progressPending instead.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	final void hideRefreshProgress()
	{
		// Clears progressPending even without a menu, so a later onCreateOptionsMenu does not
		// start the spinner.
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	@Override
	protected void onStart()
	{
		// Binding and registration are each guarded by flags or null checks, so a second onStart
		// without onStop neither binds again nor registers a receiver twice.
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), theme);
		// The play mode is read from preferences on every start.
		playerType = PodcastPreferences.getPlayMode(this);
		startAudioService();
		if (!audioCacheBound && !audioCacheBinding)
		{
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, 0x00000001);
		}
		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast13535$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast13535$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast13535$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast13535$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		Analytics.onScreenView(this, "Podcast");
	}

	@Override
	protected void onStop()
	{
		// Saves the playlist unless the manager is already saving or expanding. Then it cancels
		// the cache loader, unbinds the audio service, detaches the cache service from the adapter
		// before unbinding it, and unregisters every receiver.
		super.onStop();
		if (playlistExpandable)
		{
			if (!Podcast13535_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		if (cacheLoader != null)
		{
			cacheLoader.cancel(true);
		    cacheLoader = null;	
		}
		if (audioServiceBound)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheService(null);
		}
		if (audioCacheBound)
		{
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}	
		// Cached views are dropped and looked up again on next use; a null progressBar also makes
		// the audio receiver skip position updates.
		titleView = null;
		progressBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Requires mounted external storage, a playlist, a valid index and a track that is not a live
	 * stream. The item, folder and type go to SetRingtoneService, and each failed check shows its
	 * own toast.
	 */
	private void setRingtone(int trackIndex, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem trackItem = null;
				if (playlist.isValidIndex(trackIndex))
				{
					trackItem = playlist.getItem(trackIndex);
				}
				if (trackItem != null)
				{
					if (trackItem.getTrackType().isLiveStream())
					{
						String typeName = getRingtoneTypeName(ringtoneType);
						Toast.makeText(Podcast13535.this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					}
					else
					{
						boolean gotRingtone = true;
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						if (telephonyManager != null)
						{
							// A device with phone type PHONE_TYPE_NONE can still set notification
							// and alarm sounds but not a ringtone; without a TelephonyManager the
							// device counts as a phone.
							gotRingtone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (!gotRingtone && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(Podcast13535.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", trackItem);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String typeName = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types used by the context menu to display names and throws
	 * IllegalArgumentException for any other type.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String typeName;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * While the service is active, uses its now-playing text and current item's URI; for example,
	 * text N and URI U give the listening_to text for N, a space, then U. Otherwise it uses the
	 * playlist's current track description, and as a last resort the app title.
	 */
	private Intent buildShareIntent()
	{
		String url = "";
		if (audioService != null && audioService.isActive())
		{
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				url = getString(R.string.listening_to, title);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null)
			{
				if (url.length() > 0)
				{
					url +=" ";
				}
				url += trackItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			url = getTrackDescription(playlist.getCurrentItem());
		}
		if (url.length() == 0)
		{
			url = getString(R.string.listening_to, ActionBarHelper.getTitle(Podcast13535.this, theme));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, url);
		return intent;
	}

	final ShuffleMode getShuffleMode()
	{
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the text so it is saved across recreation and shows it in the track_title view. That
	 * view is looked up once and cached until onStop or playTrack clears it.
	 */
	void setStatusText(String statusText)
	{
	    this.statusText = statusText;
	    if (titleView == null)
	    {
	        titleView = (TextView)findViewById(R.id.track_title);
	    }
	    if (titleView != null)
	    {
	        titleView.setText(statusText);
	    }
	}

	/**
	 * Binds with auto-create unless the service is already bound or binding. The binding flag is
	 * set first, so a second call before the connection arrives does nothing; the cache receiver
	 * also calls this after starting autoplay.
	 */
	final void startAudioService()
	{
		if (!audioServiceBound && !audioServiceBinding)
		{
			audioServiceBinding = true;
		    Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, 0x00000001);
		}
	}
}
