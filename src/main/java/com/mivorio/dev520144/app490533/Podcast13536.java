/*
 * A podcast episode list screen. On creation it either has the playlist manager service load a
 * saved playlist or builds one from resource arrays. On start it binds the audio playback and
 * audio cache services and registers four broadcast receivers, which write results back into the
 * shared fields playlist, audioService, audioCacheService and seekBar. Row taps open the episode
 * screen, long presses build a context menu whose group IDs select the actions, and the options
 * menu handles repeat, refresh, share and jumping to the current track. onStop saves an expandable
 * playlist, unbinds both services and unregisters the receivers, so each path that uses a service
 * first checks it for null.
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

public class Podcast13536 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it in from ActionBarHelper.
	 */
	int themeId = -1;
	
	/**
	 * When false, the download entries are left out of the row context menu.
	 */
	private static boolean downloadsEnabled = true;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayMode sourceType = PlayMode.STREAM;

	private static ThemeHelper themeHelper;
	static {
		ThemeHelper m = new ThemeHelper();
		themeHelper = m;
	}
	
	private Toast statusToast = null;
	
	/**
	 * bindRequested stops startAudioService and playTrack from binding a second time while a bind
	 * is pending; onStop clears both flags after unbinding.
	 */
	boolean audioServiceBound = false;
	
	private boolean bindRequested = false;
	
	/**
	 * These flags gate the ringtone, notification and alarm actions in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	
	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;
	
	/**
	 * shareEnabled adds Share to each row's context menu, while shareMenuEnabled decides whether
	 * the action bar share item is kept.
	 */
	private boolean shareEnabled = true;
	
	private boolean shareMenuEnabled = false;

	boolean playerReady = false;
	
	private ImageView backgroundImage;

	/**
	 * Created on the thread that builds the activity, so the track info runnables posted to it run
	 * on the main thread.
	 */
	private final Handler mainHandler = new Handler();
	
	/**
	 * IDs for showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_TRACKINFO = 2;
	private static final int DIALOG_GETTING_TRACKINFO = 3;
	
	// Context menu groups
	private static final int RINGTONE_GROUP = 1;
	/**
	 * Each context menu entry carries its action as the group ID and the visible row position as
	 * the item ID, and onContextItemSelected adds positionOffset to that position.
	 */
	private static final int NOTIFICATION_GROUP = 2;
	private static final int ALARM_GROUP = 3;
	private static final int SHARE_GROUP = 4;
	private static final int GET_INFO_GROUP = 6;
	private static final int DOWNLOAD_AND_PLAY_GROUP = 11;
	private static final int DOWNLOAD_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_GROUP = 13;
	private static final int STREAM_GROUP = 14;
	private static final int PLAY_GROUP = 15;
	private static final int PAUSE_GROUP = 16;
	private static final int STOP_GROUP = 17;
	private static final int RESTART_GROUP = 18;
	private static final int DELETE_GROUP = 19;
	
	/**
	 * Display rotation taken at the end of onCreate.
	 */
	private int lastRotation = -1;
	
	AudioService audioService;
	
	AudioCacheService audioCacheService;
	
	/**
	 * The same connection objects are passed to bindService and later to unbindService in onStop,
	 * so they are created once per activity.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection17(this);
	private ServiceConnection cacheConnection = new AudioCacheConnection3(this);
	
	private Podcast13536$AudioServiceReceiver audioReceiver;
	private Podcast13536$AudioCacheServiceReceiver cacheReceiver;
	private Podcast13536$SetRingtoneReceiver ringtoneReceiver;
	private Podcast13536$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The activity's list model, shared with the receivers and replaced whenever the playlist
	 * manager delivers a new one.
	 */
	Playlist playlist;
		
	/**
	 * Whether the refresh menu item is kept; it is true when the playlist can be expanded from its
	 * resources.
	 */
	private boolean needRefreshAction;

	/**
	 * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
	 * start it later.
	 */
	private boolean startProgressWhenReady;
	
	/**
	 * When true, the next refreshList may start track 0 once and then clears the flag.
	 */
	boolean autoPlayOnLoad;
	
	boolean showingTrackInfo;
	
	SeekBar seekBar;
	
	private TextView trackTitleView;
	
	TextView currentTimeView;
	
    private String statusText;
	
	boolean audioCacheBound;
	
	private boolean audioCacheBindRequested;
	
	private boolean playlistExpandable;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	
	/**
	 * Added to adapter positions to turn them into playlist indexes.
	 */
	private int positionOffset;

	/**
	 * List scroll state from onSaveInstanceState or onRestoreInstanceState, applied once in
	 * onResume and then cleared.
	 */
	private Parcelable listState;

	CacheLoadTask6 loadTask;
	    
	private MenuItem refreshItem;
	
	private ProgressTicker resultHandler = new ProgressTicker(new ResultListener(this));

	TrackInfoTask trackInfoTask;

	AudioItem trackInfoItem;
	
	private View trackInfoView;
	
	/**
	 * Together with the trackInfo strings below, this holds the track info dialog's content and is
	 * written to the saved state so the dialog survives recreation.
	 */
	int trackInfoScrollY;
	
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The last live-stream URL whose metadata was fetched, compared in isNewHtml. It is volatile
	 * so a write from another thread is seen by the main thread.
	 */
	volatile String lastTrackHtml;
	
	PlaylistListener adapterListener;

	Runnable updateRunnable = new UpdateRunnable4(this);
	
	/**
	 * Builds share text in the form "listening to" + title + optional "(artist, album, date)" +
	 * space + URI. For example, title "Ep 1" with artist "Ann" and no album or year gives "Ep 1
	 * (Ann) uri". With no title only the URI is used, and with neither an empty string goes into
	 * the listening_to format. A null item also gives the empty form.
	 */
	private String describeTrack(AudioItem item) {
		String s = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
	        	String album = item.getAlbum();
	        	String year = item.getDate();
	        	final boolean hasArtist = artist != null ? artist.length() > 0 : false;
	        	final boolean hasAlbum = album != null ? album.length() > 0 : false;
	        	final boolean hasYear = year != null ? year.length() > 0 : false;
	        	// The parenthesised part is added only if at least one of artist, album or year is
	        	// non-empty.
	        	if (hasArtist || hasAlbum || hasYear) {
	        		title += " (";
	        		if (hasArtist) {
	        			title += artist;
	        			if (hasAlbum) title += ", " + album;
	        			if (hasYear) {
	        				// The date string is parsed by DateParser and reformatted for the
	        				// device locale with abbreviated names.
	        				final long date = DateParser.parse(year).getTime();
	        				title += ", " + DateUtils.formatDateTime(this, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        			}
	        		} else if (hasAlbum) {
	        			title += album;
	        			if (hasYear) {
	        				final long date = DateParser.parse(year).getTime();
	        				title += ", " + DateUtils.formatDateTime(this, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        			}
	        		} else if (hasYear) {
	        			final long date = DateParser.parse(year).getTime();
	        			// No leading comma here, because the date is the first thing inside the
	        			// parentheses.
	        			title += DateUtils.formatDateTime(this, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        		}
	        		title += ")";
	        	} 
	        	// title is non-empty at this point, so a space always separates it from the URI.
	        	if (title.length() > 0) title += " ";
	        	title += item.getUri();
	        	s = title;
			} else {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					s = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, s);
	}
	
	/**
	 * Builds a text/plain ACTION_SEND intent. When the service is active it uses the service's
	 * now-playing text plus the current item's URI. Otherwise it uses the playlist's current item
	 * through describeTrack. If both give nothing, it falls back to the activity title.
	 */
	private Intent buildShareIntent() {
        String status = "";
        String listening = "";
    	if (audioService != null && audioService.isActive()) {
    		listening = audioService.getNowPlayingText();
    		// The no_track placeholder counts as nothing playing, so it is not wrapped in the
    		// "listening to" text.
    		if (listening != null && listening.length() > 0 && !listening.equals(getString(R.string.no_track))) {
    			listening = getString(R.string.listening_to, listening);
    		} else {
    			listening = "";
    		}
    		final AudioItem currentItem = audioService.getCurrentItem();
    		if (currentItem != null) {
    			// Adds a space only if there is text before the URI.
    			if (listening.length() > 0) listening += " ";
    			listening += currentItem.getUri();
    		}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		final AudioItem currentItem = playlist.getCurrentItem();
    		listening = describeTrack(currentItem);
    	}
    	if (listening.length() == 0) {
    		listening = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
    	}
        status += listening;
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
        String shareBody = status;
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		return shareIntent;
	}
	
	/**
	 * Shows an indeterminate progress view on the refresh action. If the menu has not been built
	 * yet, it only sets the flag, and onCreateOptionsMenu calls this again.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also clears the pending flag, so a later onCreateOptionsMenu does not restart a spinner that
	 * has already ended.
	 */
	final void hideRefreshing() {
		if (refreshItem != null) refreshItem.setActionView(null);
		startProgressWhenReady = false;
	}
	
	/**
	 * Asks the playlist manager service to load the saved JSON playlist. Callers pass 86400000 ms
	 * (24 h), or 0 when track info is being shown or restored. The answer is handled by
	 * PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.action.LOAD", null, this, Podcast13536_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13536_playlist.json");
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.action.SAVE", null, this, Podcast13536_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13536_playlist.json");
		// The manager takes the playlist from this static slot, so it must be set before the
		// service is started.
		Podcast13536_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Builds an empty named playlist with the activity's settings, publishes it as the manager's
	 * current playlist, and passes the four resource array IDs so the manager can fill it and then
	 * save it. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If
	 * the builder returns null, a toast is shown and the list is redrawn with the old playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13536_PlaylistManager.class);
		final Playlist newPlaylist = new PlaylistBuilder(this).setName("Podcast13536/podcast_playlist_490533_520144_13536")
			.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13536_Episode").build();
		if (newPlaylist != null) {
			Podcast13536_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev520144.app490533" + ".PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13536_track_files);
			intent.putExtra("com.mivorio.dev520144.app490533" + ".PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13536_track_titles);
			intent.putExtra("com.mivorio.dev520144.app490533" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13536_track_descriptions);
			intent.putExtra("com.mivorio.dev520144.app490533" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13536_track_types);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13536_playlist.json");
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(getListView());
		}
	}
	
	/**
	 * Returns SEQUENTIAL, the value it starts from; the playlist and service modes are only
	 * consulted when that starting value is null.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Sends the chosen track to SetRingtoneService as a ringtone, notification or alarm sound.
	 * This requires mounted external storage, a valid index and a track that is not a live stream.
	 * A ringtone is refused on a device that reports no phone radio, but notification and alarm
	 * sounds are still allowed. Each failed check shows its own toast.
	 */
	private void setSoundAs(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// ok is false only when a TelephonyManager exists and reports
						// PHONE_TYPE_NONE; a missing TelephonyManager counts as ok.
						final boolean ok = ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) ? false : true;
						if (ok || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							final Intent intent = new Intent(this, SetRingtoneService.class);
					    	intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
			    			intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					    	intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					    	startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String soundTypeName(int ringtoneType) {
		final String result;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: result = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: result = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: result = getString(R.string.alarm_sound); break;
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
			return result;
	}
	
	/**
	 * True only when both objects exist and the service's playlist counts as the same as this one;
	 * the receivers and the prev and next buttons use it to decide whether the service or the
	 * local playlist acts.
	 */
	final boolean isPlayingThisList() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
    	LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
    
    /**
     * Handles the on-screen transport buttons. Play hands the service the current playlist and
     * starts it at the playlist's current index, or 0 without a playlist. Pause and stop only send
     * intents to a bound service.
     */
    @Override
    public void onClick(View view) {
    	if (view != null) {
    		final int id = view.getId();
    		if (id == R.id.play) {
    			if (audioService != null) {
	    			audioService.setPlaylist(playlist);
	    			// The playlist is set and refreshed before the PLAY intent so that TRACK_INDEX
	    			// is read against it.
	    			audioService.refresh();
	    			final AudioService s = audioService;
	    			Intent intent = new Intent(s.getPlayAction(), null, this, s.getClass());
	    			intent.putExtra("com.mivorio.dev520144.app490533." + "extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	    			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
	    			startService(intent);
	    			Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13536");
    			}
	    	} else if (id == R.id.pause) {
    			if (audioService != null) {
	    			final AudioService s = audioService;
	    			Intent intent = new Intent(s.getPauseAction(), null, this, s.getClass());
	    			startService(intent);
    			}
	    	} else if (id == R.id.stop) {
    			if (audioService != null) {
	    			final AudioService s = audioService;
	    			Intent intent = new Intent(s.getStopAction(), null, this, s.getClass());
	    			startService(intent);
    			}
	    	} else if (id == R.id.prev) {
	    		// If the service is playing this list it moves the track itself; otherwise only
	    		// the local playlist's cursor moves and the rows are redrawn.
	    		if (isPlayingThisList()) {
	    			final AudioService s = audioService;
		    		Intent intent = new Intent(s.getPreviousAction(), null, this, s.getClass());
		    		startService(intent);
	    		} else if (playlist != null) {
	    			playlist.previous();
			    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    	if (adapter != null) adapter.notifyDataSetChanged();
	    		} else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
    		} else if (id == R.id.next) {
				if (isPlayingThisList()) {
    				final AudioService s = audioService;
					Intent intent = new Intent(s.getNextAction(), null, this, s.getClass());
					startService(intent);
    			} else if (playlist != null) {
	    			playlist.next(AdvanceMode.MANUAL);
			    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    	if (adapter != null) adapter.notifyDataSetChanged();
	    		} else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    	} else if (id == R.id.indicator_shuffle_box) {
	    		final ShuffleMode shuffleMode = getShuffleMode();
	    		final ShuffleMode newMode;
	    		final String newModeString;
	    		if (shuffleMode == ShuffleMode.SEQUENTIAL) {
	    			newMode = ShuffleMode.SHUFFLE;
	    			newModeString = getString(R.string.audio_shuffle_is_on);
	    		} else {
	    			newMode = ShuffleMode.SEQUENTIAL;
	    			newModeString = getString(R.string.audio_shuffle_is_off);
	    		}
	    	} else if (id == R.id.indicator_repeat_box) {
	    		// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, reading the current
	    		// mode from the same preferences file that setRepeatMode writes. A stored name
	    		// that is not a RepeatMode constant makes valueOf throw.
	    		RepeatMode m = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	    		switch (m) {
	    			case OFF:
	    				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    				break;
	    			case ONE_TRACK:
	    				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    			break;
	    			case ALL_TRACKS:
	    				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		    			break;
	    			default:
	    				break;
	    		}
	    	}
    	}
    }
    	
    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE. It
     * shows a short toast only when text is given; the options menu passes null, so menu changes
     * show no toast.
     */
    private void setRepeatMode(RepeatMode newMode, String newModeString) {
    	if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
    	if (playlist != null) {
    		playlist.setRepeatMode(newMode);
    	}
    	final SharedPreferences sp = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (newModeString != null && newModeString.length() > 0) {
			if (newModeString != null && newModeString.length() > 0) {
		        // A single Toast is reused, so quick taps replace the text instead of queueing one
		        // toast per tap.
		        if (statusToast == null) {
		            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		        }
		        if (statusToast != null) {
		            statusToast.setText(newModeString);
		            statusToast.show();
		        }
			}
		}
    }
    
    /**
     * The item ID is the row position stored in onCreateContextMenu, and positionOffset turns it
     * into a playlist index. Every known group marks the item as processed even when its action is
     * skipped, and only unknown groups fall through to super. An item ID of -1 is also passed to
     * super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean processed = false;
        int position = item.getItemId();
        if (position != -1) {
        	processed = true;
        	position += positionOffset;
	        switch (item.getGroupId()) {
		        case RINGTONE_GROUP:
		        	if (ringtoneEnabled) setSoundAs(position, RingtoneManager.TYPE_RINGTONE);
		        	break;
		        case NOTIFICATION_GROUP: 
		        	if (notificationEnabled) setSoundAs(position, RingtoneManager.TYPE_NOTIFICATION);
		        	break;
		        case ALARM_GROUP:
		        	if (alarmEnabled) setSoundAs(position, RingtoneManager.TYPE_ALARM);
		        	break;
		        case SHARE_GROUP:
		        	final Intent shareIntent;
		        	if (shareEnabled) {
			        	if (playlist != null) {
				        	// The SHARE branch builds the same kind of text as buildShareIntent,
				        	// but for the long-pressed row instead of the current track.
				        	final AudioItem currentItem = playlist.getItem(position);
				        	if (currentItem != null) {
					            String status = "";
				                String listening = describeTrack(currentItem);
				                if (listening.length() == 0) {
				                    listening = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
				                }
					            status += listening;
				            	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					        	shareIntent.setType("text/plain");
					        	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, status);
				        	} else {
				        		shareIntent = null;
				        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				        	}
			        	} else {
			        		shareIntent = null;
			        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			        	}
			        	if (shareIntent != null) startActivity(shareIntent);
		        	}
		        	break;
		        case STREAM_GROUP:
		        	playTrack(position);
		        	Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13536");
		        	break;
		        case PLAY_GROUP:
		        	playTrack(position);
		        	Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13536");
		        	break;
		        case PAUSE_GROUP:
		        	// Pause and stop act only when the row is the current track of the playlist
		        	// the service is playing. The service is refreshed and marked active before
		        	// the intent is sent.
		        	if (
    					(audioService != null) && (playlist != null) 
    					&& 
    					(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
    				) {
		        		audioService.refresh();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		        	}
		        	break;
		        case STOP_GROUP:
		        	if (
    					(audioService != null) && (playlist != null)
    					&& 
    					(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
    				) {
    					audioService.refresh();
                        audioService.setActive(true);
		        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		        	}
		        	break;
		        // For the current track, rewinding seeks the player to 0 and clears its cached
		        // progress. For any other track it only clears the stored progress, which
		        // playTrack later sends as SEEK_TO. The rows are redrawn only if something
		        // changed.
		        case RESTART_GROUP:
			        if ((audioService != null) && (playlist != null)) {
			        	boolean notify = false;
			        	if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
			        			audioService.refresh();
			        			audioService.setActive(true);
			        			audioService.seekTo(0);
			        			if (audioCacheService != null) {
		    						audioCacheService.setProgress(playlist.getUri(position), 0);
		    					}
			        			notify = true;
			        	} else if (audioCacheService != null) {
			        		audioCacheService.setProgress(playlist.getUri(position), 0);
		        			notify = true;
			        	}
			        	if (notify) {
				        	BaseAdapter adapter = (BaseAdapter) getListAdapter();
				        	if (adapter != null) adapter.notifyDataSetChanged();
			        	}
			        }
			        break;
			    // Stores the item and shows the progress dialog; onPrepareDialog for that dialog
			    // starts the actual metadata fetch.
			    case GET_INFO_GROUP:
		        	if (playlist != null) {
			        	final AudioItem currentItem = playlist.getItem(position);
			        	if (currentItem != null) {
							currentItem.getTrackType().isLiveStream();
							trackInfoItem = currentItem;
							showDialog(DIALOG_GETTING_TRACKINFO);
			        	}
		        	}
			    	break;
		        // Downloads only remote tracks that are not live streams. It uses the bound cache
		        // service if there is one, otherwise it starts that service with a DOWNLOAD
		        // intent.
		        case DOWNLOAD_GROUP:
		        	if (playlist != null) {
			        	final AudioItem currentItem = playlist.getItem(position);
			        	if (currentItem != null && currentItem.isRemote()) {
				    		if (!currentItem.getTrackType().isLiveStream()) {
					       		if (audioCacheService != null) {
					       			audioCacheService.download(currentItem.getUri(), false, false);
					       		} else {
				    				final Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					            	intent.putExtra("com.mivorio.dev520144.app490533" + ".extra.FROM_URI", currentItem.getUri());
					            	intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					            	startService(intent);
					       		}
				    		}
			        	}
		        	}
		        	break;
		        case CANCEL_DOWNLOAD_GROUP:
		        	// Cancelling needs the bound service; without it the tap does nothing.
		        	if (playlist != null && audioCacheService != null) {
			        	final AudioItem currentItem = playlist.getItem(position);
			        	if (currentItem != null) {
				        	final String fileUri = currentItem.getUri();
		    				audioCacheService.cancelDownload(fileUri);
			        	}
		        	}
			    	break;
		        // The cache service answers with DELETED, and the cache receiver then shows a
		        // toast if the track is in this playlist.
		        case DELETE_GROUP:
		        	if (playlist != null) {
			        	final AudioItem currentItem = playlist.getItem(position);
			        	if (currentItem != null) {
		    				if (audioCacheService != null) {
		    					audioCacheService.deleteItem(currentItem.getUri());
		    				} else {
			    				final Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				            	intent.putExtra("com.mivorio.dev520144.app490533" + ".extra.FROM_URI", currentItem.getUri());
				            	startService(intent);
		    				}
			        	}
		        	}
		        	break;
		        // Like DOWNLOAD_GROUP but with autoplay true: when DOWNLOADED or ALREADY_IN_CACHE
		        // arrives with AUTOPLAY set, the cache receiver starts playback.
		        case DOWNLOAD_AND_PLAY_GROUP:
		        	if (playlist != null) {
			        	final AudioItem currentItem = playlist.getItem(position);
			        	if (currentItem != null && currentItem.isRemote()) {
					       	if (!currentItem.getTrackType().isLiveStream()) {
					       		if (audioCacheService != null) {
					       			audioCacheService.download(currentItem.getUri(), false, true);
					       		} else {
				    				final Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	      					       	intent.putExtra("com.mivorio.dev520144.app490533" + ".extra.FROM_URI", currentItem.getUri());
	        		       			intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
	        		       			startService(intent);
					       		}
	        		       	    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13536");
					       	}
			        	}
		        	}
		        	break;
		        default:
		        	processed = false;
		        	break;
		    }
        }
    	
    	if (!processed) processed = super.onContextItemSelected(item);
        return processed;
    }
    
    /**
     * Builds the long-press menu from cache status and playback state. Remote, uncached tracks can
     * get download, cancel, stream, pause, stop and rewind entries, and other tracks get play,
     * pause, stop, rewind and delete. Without a bound cache service only the header and Share are
     * added. Items store the raw row position, not the offset-adjusted index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	// positionOffset turns the row into a playlist index; an invalid index gives an empty
    	// menu.
    	final int position = positionOffset + info.position;
    	if (playlist != null && playlist.isValidIndex(position)) {
    		final AudioItem item = playlist.getItem(position);
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    		} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		if (audioCacheService != null) {
    			if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
    				if (downloadsEnabled) {
    					final CacheStatus downloadStatus = audioCacheService.getStatus(item.getUri());
    					// For example, a QUEUED or DOWNLOADING track offers no download entries,
    					// while a STREAMING track still offers Download but not Download and play.
    					final boolean canDownload = downloadStatus != CacheStatus.QUEUED && downloadStatus != CacheStatus.DOWNLOADING
    						&& downloadStatus != CacheStatus.DOWNLOADED && downloadStatus != CacheStatus.PLAYING;
    					if (canDownload) {
    						if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
    							menu.add(DOWNLOAD_AND_PLAY_GROUP, info.position, 0, R.string.audio_context_menu_download_and_play);
    						}
    						menu.add(DOWNLOAD_GROUP, info.position, 0, R.string.audio_context_menu_download);
    					}
    				}
    				if (audioCacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING) {
    					menu.add(CANCEL_DOWNLOAD_GROUP, info.position, 0, R.string.audio_context_menu_cancel_download);
    				}
    				final CacheStatus streamStatus = audioCacheService.getStatus(item.getUri());
    				// Stream is offered only when the track is not already streaming, downloading,
    				// downloaded or playing.
    				if (streamStatus != CacheStatus.STREAMING && streamStatus != CacheStatus.DOWNLOADING
    						&& streamStatus != CacheStatus.DOWNLOADED && streamStatus != CacheStatus.PLAYING) {
    					menu.add(STREAM_GROUP, info.position, 0, R.string.audio_context_menu_stream);
    				}
    				final boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
    				if (isCurrent && audioService.isPlaying()) {
    					menu.add(PAUSE_GROUP, info.position, 0, R.string.audio_context_menu_pause);
    				}
    				// Rewind follows the live player position for the current track, and for other
    				// tracks the progress stored by the cache service.
    				if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
    					menu.add(STOP_GROUP, info.position, 0, R.string.audio_context_menu_stop);
    					if (audioService != null && audioService.getPosition() > 0) {
    						menu.add(RESTART_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
    					}
    				} else if (audioCacheService.getProgress(item.getUri()) > 0) {
    					menu.add(RESTART_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
    				}
    			} else {
    				final boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
    				final PlaybackState state = playlist.getState();
    				// Play is hidden only for the current track while it is Playing.
    				if (!isCurrent || state != PlaybackState.Playing) {
    					menu.add(PLAY_GROUP, info.position, 0, R.string.audio_context_menu_play);
    				}
    				if (isCurrent) {
    					if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
    						menu.add(PAUSE_GROUP, info.position, 0, R.string.audio_context_menu_pause);
    					}
    					// Stop appears in every state except Stopped, including Preparing and
    					// paused.
    					if (state != PlaybackState.Stopped) {
    						menu.add(STOP_GROUP, info.position, 0, R.string.audio_context_menu_stop);
    					}
    					if (audioService != null && audioService.getPosition() > 0) {
    						menu.add(RESTART_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
    					}
    				} else if (audioCacheService.getProgress(item.getUri()) > 0) {
    					menu.add(RESTART_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
    				}
    				if (item != null && audioCacheService.isCached(item.getUri())) {
    					menu.add(DELETE_GROUP, info.position, 0, R.string.audio_context_menu_delete);
    				}
    			}
    		}
    		if (shareEnabled) {
    			menu.add(SHARE_GROUP, info.position, 0, R.string.audio_context_menu_share);
    		}
    	}
    }
      
    /**
     * Sets up the layout, theme and action bar and restores track info and refresh state from the
     * bundle. It then decides where the playlist comes from: a saved load when expandable, a
     * direct build from resources otherwise, or nothing when the manager is already busy and its
     * broadcast will deliver the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
	    Analytics.init(this);
	    // The theme ID is resolved only once per instance.
	    if (themeId == -1) themeId = ActionBarHelper.getThemeId((Context) this);
	    
    	// ActionBar
    	ActionBar ab = getSupportActionBar();
   	 	if (ab != null) {
   	 		ActionBarHelper.setupActionBar(ab, false, themeHelper.resolve(this, "classic"));
   	        ActionBarHelper.applyTheme(this, ab, themeId);
   	    }
    			
    	ListView listView = getListView();
    	registerForContextMenu(listView);
    	
    	backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImage != null) ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13536_background_image);

    	final boolean restoringTrackInfo;
    	// Keys match those written in onSaveInstanceState.
    	if (savedInstanceState != null) {
    		final boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		lastTrackHtml = savedInstanceState.getString("LastBad7Html");
    		final String s = "got mLastBad7Html: " + lastTrackHtml;
    		trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		// Track info is being restored if a fetch was in progress (a saved item) or the dialog
    		// was showing.
    		restoringTrackInfo = trackInfoItem != null ? true : wasShowingTrackInfo;
 			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
 			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
 			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
 			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
 			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
 			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
 			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
   			if (statusText != null) setTrackTitle(statusText);
    		startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	} else {
    		restoringTrackInfo = false;
    	}

    	autoPlayOnLoad = false;
    	if (!Podcast13536_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13536_track_types, R.array.Podcast13536_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// 86400000 ms is 24 hours; with track info shown or being restored the max age is
	    		// 0.
	    		final long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
	        	loadPlaylist(maxAge);
	    	} else {
		    	// A playlist that cannot be expanded is built straight from the four resource
		    	// arrays and shown at once.
		    	playlist = new PlaylistBuilder(this).setName("Podcast13536/podcast_playlist_490533_520144_13536")
		    		.setTracks(this, R.array.Podcast13536_track_files, R.array.Podcast13536_track_titles, R.array.Podcast13536_track_descriptions, R.array.Podcast13536_track_types)
		    		.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13536_Episode").build();
		    	refreshList(listView);
	    	}
    	} else {
    		// We only care about these if it's a new instance
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13536_track_types, R.array.Podcast13536_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		// Only an expand in progress shows the spinner; a plain load does not.
    		if (Podcast13536_PlaylistManager.isExpanding(this)) showRefreshing();
    	}

    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    	LifecycleTracker.onCreate(this, contentLayout);
    	ActivityHelper.init(this);
    	
    	final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		lastRotation = display.getRotation();
    	}
    }
 
    /**
     * Stores the scroll position and playback state so refreshList can restore them.
     */
    @Override
    protected void onPause() {
    	LifecycleTracker.onPause(this);
    	super.onPause();
    	saveListPosition();
		retainingInstance = false;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// listState is applied once and then cleared, so a later resume keeps the user's current
    	// scroll.
    	if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	LifecycleTracker.onResume(this);
    }
    
    @Override
	protected void onUserLeaveHint() {
		final AudioService a = audioService;
	}

    /**
     * On return from the stopped state, an expandable playlist is synced with the manager's stored
     * status: EXPANDED triggers a new expand, and SAVED triggers a load with a 24 h max age.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	if (playlistExpandable) {
        	LifecycleTracker.onRestart();
	    	final PlaylistStatus s = Podcast13536_PlaylistManager.readStatus(this);
	    	if (s == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	} else if (s == PlaylistStatus.SAVED) {
	    		final long maxAge = 86400000;
	    		loadPlaylist(maxAge);
	    	}
    	}
    }
    
    /**
     * Jump to current track is visible only when the service is playing this playlist and the
     * playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
       	MenuItem item = menu.findItem(R.id.goto_current_track);
	   	if (item != null) {
	   		if ((playlist != null) && (audioService != null)) {
    			final Playlist currentPlaylist = audioService.getPlaylist();
				final boolean inPlaylist = playlist.isSamePlaylist(currentPlaylist);
				final int trackIndex = playlist.getCurrentIndex();
				if (inPlaylist && trackIndex != -1) {
	   				item.setVisible(true);
   				} else {
					item.setVisible(false);
		   		}
			} else {
   				item.setVisible(false);
	   		}
	   	}
        return super.onPrepareOptionsMenu(menu);
    }
    
	/**
	 * Creates the three dialogs. Their content is filled in onPrepareDialog, which runs on each
	 * showDialog.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
	        case DIALOG_PROGRESS:
	        	dialog = DialogFactory.createDialog(this);
				break;
	        case DIALOG_TRACKINFO:
	        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	        	dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new TrackInfoOkListener8(this))
        		.setOnCancelListener(new TrackInfoCancelListener8(this))
        		.create();
	        	break;
	        case DIALOG_GETTING_TRACKINFO:
	        	final ProgressDialog progressDialog = new ProgressDialog(this);
	        	dialog = progressDialog;
	        	progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
	        	dialog.setOnCancelListener(new ProgressCancelListener10(this));
	        	break;
	        default:
	        	dialog = super.onCreateDialog(id);
	        	break;
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	switch (id) {
    		case DIALOG_TRACKINFO:
    			// Each section's heading, rule and text are shown together when its value is
    			// non-empty and hidden together when it is empty or null.
    			if (showingTrackInfo && trackInfoView != null) {
    				final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
    				if (titleText != null) {
			 			if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			 				titleText.setText(trackInfoTitle);
			 			} else {
			 				titleText.setText(getString(R.string.track_has_no_title));
			 			}
    				}
    				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
    				final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
		 			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		 				if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
	    				if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
		 				if (artistText != null) {
		 					artistText.setText(trackInfoArtist);
		 					artistText.setVisibility(View.VISIBLE);
		 				}
			 		} else {
			 			if (artistHeading != null) artistHeading.setVisibility(View.GONE);
	    				if (artistLine != null) artistLine.setVisibility(View.GONE);
			 			if (artistText != null) artistText.setVisibility(View.GONE);
			 		}
    				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    				final View albumLine = trackInfoView.findViewById(R.id.album_line);
    				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
		 			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		 				if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
	    				if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
		 				if (albumText != null) {
		 					albumText.setText(trackInfoAlbum);
		 					albumText.setVisibility(View.VISIBLE);
		 				}
			 		} else {
			 			if (albumHeading != null) albumHeading.setVisibility(View.GONE);
	    				if (albumLine != null) albumLine.setVisibility(View.GONE);
			 			if (albumText != null) albumText.setVisibility(View.GONE);
			 		}
    				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    				final View yearLine = trackInfoView.findViewById(R.id.year_line);
    				final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
		 			if (trackInfoYear != null && trackInfoYear.length() > 0) {
		 				if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
	    				if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
		 				if (yearText != null) {
		 					yearText.setText(trackInfoYear);
		 					yearText.setVisibility(View.VISIBLE);
		 				}
			 		} else {
			 			if (yearHeading != null) yearHeading.setVisibility(View.GONE);
	    				if (yearLine != null) yearLine.setVisibility(View.GONE);
			 			if (yearText != null) yearText.setVisibility(View.GONE);
			 		}
    				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    				final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		 			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		 				if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
	    				if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
		 				if (shoutcastText != null) {
		 					shoutcastText.setText(trackInfoShoutcast);
		 					shoutcastText.setVisibility(View.VISIBLE);
		 				}
			 		} else {
			 			if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
	    				if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
			 			if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
			 		}
    				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
		 			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		 				if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
	    				if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
		 				if (descriptionText != null) {
		 					descriptionText.setText(trackInfoDescription);
		 					descriptionText.setVisibility(View.VISIBLE);
		 					
		 					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
 		    				if (scrollView != null) {
 		    					// Posted rather than run directly, so it runs after this prepare
 		    					// pass has finished.
 		    					scrollView.post(new ScrollToEndRunnable(this, scrollView));
 		    				}
		 				}
			 		} else {
			 			if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
	    				if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
			 			if (descriptionText != null) descriptionText.setVisibility(View.GONE);
			 		}
    			}
    			break;
    		case DIALOG_GETTING_TRACKINFO:
    			// Picks a fetch by track type. A live stream runs MetadataTask on its URL, or
    			// posts empty metadata at once when the URL equals lastTrackHtml. An asset runs
    			// AssetInfoTask on a file descriptor from the audio folder. Anything else runs
    			// FileInfoTask on the URI. A null item posts NoTrackRunnable.
    			final AudioItem item = trackInfoItem;
    			if (item != null) {
    				final boolean isStream = item.getTrackType().isLiveStream();
    				if (isStream) {
    					final String url = item.getUri();
    					final boolean newUrl = isNewHtml(url);
    					if (newUrl) {
    						trackInfoItem = item;
    						final StreamInfoCallback4 b7Callback = new StreamInfoCallback4(this, item);
    				        MetadataTask b7Task = new MetadataTask(b7Callback);
    				        trackInfoTask = b7Task;
    				        b7Task.execute(url);
    					} else {
    						postTrackInfo(item, TrackMetadata.empty());
    					}
    				} else {
    					trackInfoItem = item;
			        	final TrackInfoCallback6 callback = new TrackInfoCallback6(this, item);
			        	if (item.isAsset()) {
			        		final AssetInfoTask task = new AssetInfoTask(callback);
			        		trackInfoTask = task;
			                try {
			                	final String fileName = item.getUri();
			                	final String audioFolder = playlist.getFolder();
			                	// For example, folder "audio" and file "a.mp3" give "audio/a.mp3",
			                	// and a null or empty folder gives "a.mp3".
			                	final String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + fileName : fileName;
			                	final AssetFileDescriptor afd = this.getAssets().openFd(path);
			                	task.execute(afd);
			                } catch (final IOException e) {
			                	// On a failed open the task and item are cleared before the error
			                	// runnable is posted, so the saved state holds no half-started
			                	// fetch.
			                	e.printStackTrace();
			                	trackInfoTask = null;
		        	        	trackInfoItem = null;
		        				if (mainHandler != null) {
		        					mainHandler.post(new TrackInfoErrorRunnable10(this, item));
		        				} 
			                }
			        	} else {
			        		final FileInfoTask task = new FileInfoTask(callback);
			        		trackInfoTask = task;
			        		task.execute(item.getUri());
			        	}
    				}
    			} else {
    				if (mainHandler != null) {
    					mainHandler.post(new NoTrackRunnable(this));
    				}
    				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
    			}
    			break;
    		case DIALOG_PROGRESS:
    			DialogFactory.prepareDialog(dialog);
    			break;
    	}
    }
    
    /**
     * False for a null URL, so a null live-stream URI takes the empty-metadata path.
     */
    boolean isNewHtml(final String url) {
    	return (url != null && !url.equals(lastTrackHtml));
    }
    
    /**
     * Checks that the file exists on disk at the path the cache service gives for the URI; without
     * a bound service the result is false.
     */
    boolean hasCachedFile(final String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }
   
    /**
     * The share provider gets a history file and an initial intent built from the current track.
     * The refresh item is kept only when needRefreshAction is set, and a spinner requested earlier
     * is started now that the item exists.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.podcast_list_options_menu, menu);

    	if (shareMenuEnabled) {
    		MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
    			ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
    			if (provider != null) {
    				provider.a("share_history.xml");
    				provider.a(buildShareIntent());
    			}
    		}
    	} else {
    		menu.removeItem(R.id.share);
    	}
    	
    	ActionBarHelper.addMenuItems(inflater, menu);
    	
    	if (needRefreshAction) {
	    	refreshItem = menu.findItem(R.id.refresh);
	    	if (startProgressWhenReady) showRefreshing();
    	} else {
	    	refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// Handlers are tried in order: this activity's options, then ActionBarHelper, then the
		// superclass.
		boolean processed = processMainOptions(item, itemId);
		if (!processed) processed = ActionBarHelper.handleMenuItem(this, item);
		if (!processed) processed = super.onOptionsItemSelected(item);
		return processed;
	}

    /**
     * Returns whether the item was handled. The repeat items count as handled only when a playlist
     * exists, so otherwise they fall through to the next handler.
     */
    private boolean processMainOptions(MenuItem item, final int itemId) {
		boolean processed = false;
		switch (itemId) {
			case R.id.shuffle_mode_on:
	    		{
	    			final ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
	    		}
	    		break;
			case R.id.shuffle_mode_off:
	    		{
	    			final ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	    		}
	    		break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			// Opens the episode screen at the service's current index. CLEAR_TOP brings back an
			// existing episode screen instead of stacking another, and the playlist goes to it
			// through the manager's static slot.
			case R.id.goto_current_track:
				if ((playlist != null) && (audioService != null)) {
					 boolean inCurrentPlaylist = false;
	    			final Playlist currentPlaylist = audioService.getPlaylist();
					inCurrentPlaylist = playlist.isSamePlaylist(currentPlaylist);
					final int trackIndex = playlist.getCurrentIndex();
					if (inCurrentPlaylist && trackIndex != -1) {
    					Intent intent = new Intent(this, Podcast13536_Episode.class);
    			    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					intent.putExtra("TRACK_INDEX", trackIndex);
    					Podcast13536_PlaylistManager.setCurrentPlaylist(playlist);
    					startActivity(intent);
					} else {
	    				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
    			} else {
    				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	   			}
				processed = true;
				break;
			case R.id.stop:
				final AudioService s = audioService;
				if (s != null) {
					final Context c = this;
					final Intent stopIntent = new Intent(s.getStopAction(), null, c, s.getClass());
					startService(stopIntent);
				}
    			processed = true;
    			break;
    		case R.id.share:
    			startActivity(buildShareIntent());
    			processed = true;
    			break;
    		case R.id.preferences:
    			final Intent intent = new Intent(this, PodcastPreferences.class);
    			startActivity(intent);
    			processed = true;
    			break;
    		case R.id.refresh:
    			// The scroll position is saved first so that refreshList can restore it after
    			// expansion.
    			saveListPosition();
    			expandPlaylist();
    			Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13536");

    			Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
    			processed = true;
    			break;
		}
		return processed;
	}
    
	/**
	 * Stores the first visible row and the pixel offset of its top edge. For example, with row 5
	 * at the top and 12 px scrolled off, it stores listIndex 5 and listTop -12. It also stores the
	 * playlist's playback state and current track when there is a playlist.
	 */
	private void saveListPosition() {
		final ListView listView = getListView();
		final int index = listView.getFirstVisiblePosition();
		final View listItem = listView.getChildAt(0);
		final int top = listItem == null ? 0 : listItem.getTop();
		final SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) editor.putString("playerState", playlist.getState().name());
				if (playlist != null) editor.putInt("currentTrack", playlist.getCurrentIndex());
				editor.commit();
			}
		}
	}

	/**
	 * Opens the episode screen for the tapped row through LifecycleTracker.launch; negative
	 * indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		final int trackIndex = positionOffset + position;
		if (trackIndex >= 0) {
        	Intent intent = new Intent(this, Podcast13536_Episode.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.putExtra("TRACK_INDEX", trackIndex);
        	Podcast13536_PlaylistManager.setCurrentPlaylist(playlist);
        	LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}
	
    /**
     * Makes the row the playlist's current track, hands the playlist to the service and sends
     * PLAY. The same intent is used to bind when the service is not bound yet. Adapter positions
     * are used directly as playlist indexes here.
     */
    void playTrack(int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
       		audioService.setPlaylist(playlist);
       		audioService.refresh();
       		audioService.setActive(true);
       		final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
       		intent.putExtra("com.mivorio.dev520144.app490533" + ".extra.TRACK_INDEX", position);
       		if (audioCacheService != null) {
       			final int pos = audioCacheService.getProgress(item.getUri());
       			// Cached progress of 0 or more is sent as SEEK_TO, so a partly heard download
       			// resumes where it stopped.
       			if (pos >= 0) {
       				intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", pos);
       			}
       		}
       		
   			startService(intent);
   			
   			// Dropping the cached view makes setTrackTitle look the label up again.
   			trackTitleView = null;
   			
   			if (!audioServiceBound) {
   				bindRequested = true;
	   			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
   			}
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, so onResume can apply it when the activity has
		// not been recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", lastTrackHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read only while the dialog is showing; otherwise the last
				// stored value is saved.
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
    	outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	listState = savedInstanceState.getParcelable("listState");
    }
    
	/**
	 * Marks that the activity is being recreated for a configuration change; onPause clears the
	 * mark again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
    /**
     * Binds both services and registers the four receivers. Each registration is guarded by a null
     * check, and onStop unregisters and nulls each receiver, so they are registered once per
     * start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getPlayMode(this);

        startAudioService();

       	// The cache service is bound only once, with its START action.
       	if (!audioCacheBound && !audioCacheBindRequested) {
        	audioCacheBindRequested = true;
	        final Intent startCacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
	        bindService(startCacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
       	}
       	
       	if (cacheReceiver == null) {
	       	final IntentFilter cacheServiceFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
        	cacheServiceFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
        	cacheServiceFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
        	cacheServiceFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
        	cacheServiceFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
        	cacheServiceFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
        	cacheServiceFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
        	// Receivers are built with this activity and write straight into its fields.
        	cacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
       		cacheReceiver = new Podcast13536$AudioCacheServiceReceiver(this);
       		if (cacheReceiver != null) registerReceiver(cacheReceiver, cacheServiceFilter);
       	}
       	
		if (audioReceiver == null) {
        	final IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
        	audioServiceFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	audioServiceFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
        	audioServiceFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
        	audioServiceFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
        	audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
       		audioReceiver = new Podcast13536$AudioServiceReceiver(this);
       		if (audioReceiver != null) registerReceiver(audioReceiver, audioServiceFilter);
		}
		
		if (ringtoneReceiver == null) {
        	final IntentFilter ringtoneServiceFilter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
        	ringtoneServiceFilter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
        	ringtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
       		ringtoneReceiver = new Podcast13536$SetRingtoneReceiver(this);
       		if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, ringtoneServiceFilter);
		}
		
		if (playlistReceiver == null) {
        	final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	playlistFilter.addAction("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	playlistFilter.addAction("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	playlistFilter.addAction("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	playlistFilter.addAction("com.mivorio.dev520144.app490533.Podcast13536.PlaylistManager.broadcast.ERROR");
        	playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
       		playlistReceiver = new Podcast13536$PlaylistManagerReceiver(this);
       		if (playlistReceiver != null) registerReceiver(playlistReceiver, playlistFilter);
		}
		
        Analytics.onScreenView(this, "Podcast");
    }
    
    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache load task, and unbinds both services. It unregisters all
     * receivers and drops the view references that are tied to this start.
     */
    @Override
    protected void onStop() {
        super.onStop();
    	if (playlistExpandable && !Podcast13536_PlaylistManager.isSavingOrExpanding(this)) {
    		savePlaylist();
    	}
        if (loadTask != null) {
        	loadTask.cancel(true);
        	loadTask = null;
        }
        if (audioServiceBound) {
        	this.unbindService(audioConnection);
        	audioServiceBound = false;
        	bindRequested = false;
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        // The adapter is detached from the cache service before that service is unbound.
        if (adapter != null) adapter.setCacheService(null);
        if (audioCacheBound) {
        	this.unbindService(cacheConnection);
        	audioCacheBound = false;
        	audioCacheBindRequested = false;
        }
        if (cacheReceiver != null) {
	        unregisterReceiver(cacheReceiver);
	        cacheReceiver = null;
        }
        if (audioReceiver != null) {
	        unregisterReceiver(audioReceiver);
	        audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        LifecycleTracker.onStop(this);
        Analytics.onStop(this);
    }
        
    /**
     * Cancels any running track info fetch and drops references to the service, item and
     * background image.
     */
    @Override
    protected void onDestroy() {
    	LifecycleTracker.onDestroy(this);
    	super.onDestroy();
    	final AudioService s = audioService;
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	trackInfoItem = null;
    	audioService = null;
    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    }

	/**
	 * Binds the audio service with its START action unless it is already bound or a bind is
	 * pending; BIND_AUTO_CREATE creates the service if needed.
	 */
	final void startAudioService() {
		if (!audioServiceBound && !bindRequested) {
			bindRequested = true;
			final Intent startIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * The text is kept in statusText so onSaveInstanceState and onCreate can put it back.
	 */
	void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(s);
	}

	/**
	 * Creates the adapter on first use, and after that only swaps its playlist and cache service.
	 * It then restores the saved scroll position and, if autoPlayOnLoad is set, may start track 0.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13536));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			if (sp != null) {
				int position = sp.getInt("listIndex", 0);
				int top = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			if (autoPlayOnLoad && playlist != null && audioService != null) {
				final boolean inCurrentPlaylist;
    			final Playlist currentPlaylist = audioService.getPlaylist();
				inCurrentPlaylist = playlist.isSamePlaylist(currentPlaylist);
				// && binds tighter than ||: the list plays if the service is stopped, or if it is
				// paused on another list. For example, a service paused on this list does not
				// start track 0.
				if (audioService.isStopped() || audioService.isPaused() && !inCurrentPlaylist) playTrack(0);
				autoPlayOnLoad = false;
			}
		}
	}

    /**
     * Clears the fetch state and posts the result to the main thread through mainHandler.
     */
    void postTrackInfo(AudioItem item, TrackMetadata meta) {
    	trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
			mainHandler.post(new PostTrackInfoRunnable(this, item, meta));
		}
     }
    
    /**
     * empty() is compared by identity, so only that shared instance counts as no metadata. With
     * metadata, the song title goes under the track title after two line breaks, and a status,
     * listeners and bitrate summary fills the shoutcast section. Artist, album and year are always
     * cleared, and the description comes from the item.
     */
    void setTrackInfo(AudioItem item, TrackMetadata meta) {
    	if (meta != null && meta != TrackMetadata.empty()) {
    		final String newline = System.getProperty("line.separator");
    		if (meta.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		trackInfoShoutcast = new StringBuilder()
    			.append(meta.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
    			.append(newline)
    			.append(getString(R.string.metadata_current_listeners, Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners()))).append(newline)
    			.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners()))).append(newline)
    			.append(getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners()))).append(newline)
    			.append(getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate()))).toString();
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
     * Hands the service a new playlist object while keeping its place. A service on another
     * playlist that is not the same as the new one is left alone. Otherwise the current track is
     * found in the new list and the service's playback state is copied over. The list is then
     * given to the service and refreshed.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		final Playlist inUsePlaylist = audioService.getPlaylist();
    		if (inUsePlaylist != null) {
    			Playlist.checkState();
    			if (!inUsePlaylist.isSameInstance(playlist)) {
    				if (!inUsePlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				int trackIndex = inUsePlaylist.getCurrentIndex();
    				// The service list's index is trusted only if it still points at the service's
    				// current item. For example, if index 3 holds another item, the item is
    				// searched for in the new list, first as an item and then by URI.
    				if (trackIndex == -1 || !AudioItem.isSame(inUsePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
    					final AudioItem item = audioService.getCurrentItem();
    					if (item != null) {
    						trackIndex = newPlaylist.indexOf(item);
    						if (trackIndex == -1) {
    							trackIndex = newPlaylist.indexOfUri(item.getUri());
    						}
    					} else {
    						trackIndex = -1;
    					}
    				}
    				// An index of -1 or one out of range leaves the new list's current index
    				// unchanged.
    				if (newPlaylist.isValidIndex(trackIndex)) newPlaylist.setCurrentIndex(trackIndex);
    			}
    			newPlaylist.setPlaybackState(audioService.getPlaybackState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }

}
