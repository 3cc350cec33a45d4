/*
 * Shows one podcast's episode list and drives playback, downloads, sound settings and sharing from
 * it. The playlist is built straight from resource arrays or, when expandable, obtained from
 * Podcast13531_PlaylistManager, which loads, expands and saves it as a service and answers by
 * broadcast. Between onStart and onStop the activity binds the audio and cache services and
 * registers four receivers; receivers, buttons and menus hand the current playlist to AudioService
 * and start it with play, pause, stop, next or previous intents. Context-menu group ids choose the
 * action, and a track-info lookup runs through dialogs 3 and 2 using fields saved across
 * recreation.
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

/**
 * onClick dispatches on view id for play, pause, stop, previous, next and the shuffle and repeat
 * indicators.
 */
public class Podcast13531 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances; when false, onCreateContextMenu offers no download entries for
     * uncached remote tracks.
     */
    private static boolean downloadEnabled = true;

    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Cache reconciliation task, started when the cache service reports its file loaded or through
     * startCacheLoad, and cancelled and cleared in onStop.
     */
    CacheRefreshTask cacheRefreshTask;
    /**
     * Inflated content of dialog 2; onPrepareDialog fills its rows and onSaveInstanceState reads
     * the scroll offset from it.
     */
    private View dialogView;
    /**
     * Vertical scroll of the track-info description, written as TrackInfoScrollY and read back in
     * onCreate with default 0.
     */
    int scrollY;
    /**
     * Track-info text for dialog 2; setTrackInfo fills these, and onSaveInstanceState and onCreate
     * carry them across recreation under the TrackInfo keys.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Track whose info is being fetched; set before showDialog(3), cleared by postTrackInfo or
     * when an asset cannot be opened, and saved as GettingTrackInfo so a recreated activity loads
     * with a zero max age.
     */
    AudioItem pendingItem;
    /**
     * The running metadata, asset or file lookup; cancelled with interruption in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Stream uri checked by differsFromLastHtml; when a stream's uri equals it, dialog 3 posts
     * empty metadata instead of starting MetadataTask. Persisted under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays describe a playlist the manager must expand; gates the manager
     * load in onCreate, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Auto-start request consumed once by updateListAdapter, which then plays track 0 if the
     * service allows; onCreate sets it false.
     */
    boolean startPending;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * The refresh action item, or null before the menu exists or when the menu has no refresh
     * item.
     */
    private MenuItem refreshItem;
    /**
     * Deferred spinner request: set when showRefreshing runs before refreshItem exists, and
     * honoured by onCreateOptionsMenu.
     */
    private boolean showProgress;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists.
     */
    private boolean needsRefresh;
    /**
     * True while dialog 2 shows track info; onPrepareDialog fills the dialog only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Added to every list position in clicks and context menus to form the playlist index.
     */
    private int headerCount;
    /**
     * Playlist shown by the list; may be null until a load finishes, and PlaylistManagerReceiver
     * replaces it with the manager's result.
     */
    Playlist playlist;
    PlaylistListener playlistListener;
    SeekBar seekBar;
    /**
     * Looked up on first use from R.id.time_current and reused.
     */
    TextView timeCurrent;
    private TextView titleView;
    private ImageView backgroundImage;
    /**
     * Last text passed to setTrackTitle, saved as StatusText and applied again in onCreate.
     */
    private String statusText;
    /**
     * -1 means not resolved yet; onCreate then asks ActionBarHelper.getThemeId.
     */
    int styleId = -1;
    /**
     * Overwritten from PodcastPreferences in each onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * Single toast reused by setRepeatMode, so quick toggles replace the text instead of queuing
     * several toasts.
     */
    private Toast toast = null;
    /**
     * serviceBound means the audio connection is bound and must be unbound in onStop; binding
     * means a bind request is in flight, so bindPlayer and playTrack do not bind twice.
     */
    boolean serviceBound = false;
    private boolean binding = false;
    /**
     * Switches read by the context menu: ringtone, notification and alarm gate groups 1 to 3,
     * shareEnabled gates Share, and shareInMenu keeps a share action provider instead of removing
     * the share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInMenu = false;
    boolean ready = false;
    /**
     * Main-thread handler used to post track-info results and error toasts.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * Bound player service or null; almost every playback action checks it first and skips its
     * work when it is null.
     */
    AudioService audioService;
    /**
     * Each receiver is created and registered in onStart only while null, and unregistered and
     * nulled in onStop, so every registration has a matching unregistration.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * onStart binds the cache service only when audioBound and cacheBound are both false, and
     * onStop unbinds it when audioBound is set.
     */
    boolean audioBound;
    private boolean cacheBound;
    AudioCacheService audioCache;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The same connection instances must be passed to bindService and later to unbindService,
     * which is why they are kept in fields.
     */
    private ServiceConnection audioConnection = new PlaylistServiceConnection4(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection11(this);
    private ProgressTicker progressTicker = new ProgressTicker(new PlaylistVisibilityBlinkTask(this));
    Runnable progressUpdater = new PlaylistProgressUpdater2(this);
    /**
     * The blink task's visibility flag; it flips on each tick of the time label's blink.
     */
    boolean blinkVisible;

    /**
     * Receiver for player broadcasts; every branch is skipped unless the bound service holds this
     * same playlist, so playback of another playlist never updates this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast13531 activity;

        public AudioServiceReceiver(Podcast13531 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isServicePlayingPlaylist()) {
                if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                    // A state change is shown by asking the adapter to redraw all rows from
                    // current state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED"
                        .equals(action)) {
                    // The seek bar is absent when the layout lacks it and is nulled in onStop; a
                    // missing position extra counts as 0.
                    if (activity.seekBar != null) {
                        int position = intent.getIntExtra(
                                "com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        // Found on first use and kept in the field so later broadcasts skip
                        // findViewById; the text comes from TimeFormatter.formatMillis.
                        if (activity.timeCurrent == null) {
                            activity.timeCurrent = (TextView)activity
                                    .findViewById(R.id.time_current);
                        }
                        if (activity.timeCurrent != null) {
                            activity.timeCurrent.setText(
                                    TimeFormatter.formatMillis(position));
                        }
                    }
                } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED"
                        .equals(action)) {
                } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                    // Error text replaces the track title through setTrackTitle, so it is also
                    // saved as StatusText across recreation.
                    String message = intent
                            .getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Receiver for cache-service broadcasts; unlike AudioServiceReceiver it acts whichever
     * playlist the player holds.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast13531 activity;

        public AudioCacheServiceReceiver(Podcast13531 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Podcast13531 activity = this.activity;
            String action = intent.getAction();
            // Status changes redraw the rows so per-track cache state stays current.
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE"
                    .equals(action)) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED"
                    .equals(action)
                    || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE"
                    .equals(action)) {
                // DOWNLOADED and ALREADY_IN_CACHE share one path: the uri is matched to a playlist
                // index and, only when AUTOPLAY was set, that track is played.
                String fromUri = intent
                        .getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    int index = -1;
                    if (activity.playlist != null) {
                        index = activity.playlist.indexOfUri(fromUri);
                    }
                    // index stays -1 when the playlist is null or lacks the uri, so downloads for
                    // other playlists are ignored.
                    if (index != -1) {
                        boolean autoPlay = intent.getBooleanExtra(
                                "com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                        // The service receives the playlist first so TRACK_INDEX refers to this
                        // list; e.g. a finished download at index 3 with AUTOPLAY true sends PLAY
                        // with TRACK_INDEX 3 and PLAYER_TYPE 2, then bindPlayer binds unless bound
                        // or binding.
                        if (autoPlay) {
                            if (activity.audioService != null) {
                                activity.audioService
                                        .setPlaylist(activity.playlist);
                                activity.audioService.refresh();
                                activity.audioService.setActive(true);
                            }
                            Intent playIntent = new Intent(
                                    "com.mivorio.dev520144.app490533.audio.action.PLAY", null, activity,
                                    AudioService.class);
                            playIntent
                                    .putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
                                            index);
                            playIntent
                                    .putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
                                            2);
                            activity.startService(playIntent);
                            activity.bindPlayer();
                        }
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED"
                    .equals(action)) {
                String fromUri = intent
                        .getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                // The deletion toast appears only for uris found in this playlist.
                if (fromUri != null && fromUri.length() > 0) {
                    if (activity.playlist != null
                            && activity.playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(activity,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED"
                    .equals(action)) {
                String filename = intent
                        .getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
                // Only the cache file named Podcast13531_cache.dat starts a refresh task and
                // redraw; other loaded files are ignored.
                if (filename != null && filename
                        .equals("Podcast13531_cache.dat")) {
                    activity.cacheRefreshTask = new CacheRefreshTask(activity);
                    if (activity.cacheRefreshTask != null) {
                        activity.cacheRefreshTask.execute();
                    }
                    BaseAdapter adapter = (BaseAdapter) activity
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED"
                    .equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR"
                    .equals(action)) {
                String message = intent
                        .getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // A missing or empty message shows no toast.
                if (message != null && message.length() > 0) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast13531 activity;

        public SetRingtoneReceiver(Podcast13531 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receiver for Podcast13531_PlaylistManager broadcasts, which settle the requests sent by
     * loadPlaylist, expandPlaylist and savePlaylist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast13531 activity;

        public PlaylistManagerReceiver(Podcast13531 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // serviceMatches starts true and is cleared when there is no service, or when the
            // service holds a different non-null playlist; it is computed before activity.playlist
            // is replaced, so it compares against the list shown until now.
            boolean serviceMatches = true;
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                if (activity.audioService == null
                        || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    serviceMatches = false;
                }
                // A loaded playlist always gets RepeatMode.OFF and the activity's shuffle mode,
                // whatever was stored with it.
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getShuffleMode();
                // The manager hands its result over through a static holder rather than the
                // intent; null leaves the current list as it is.
                Playlist loadedPlaylist = Podcast13531_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    // syncServicePlaylist skips the handover only when the service holds a
                    // different list; when serviceMatches is set the list is handed over and
                    // refreshed once more below.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    // Only a LOADED result is saved back here; the expand request already carries
                    // SAVE_AFTER_EXPANDING.
                    activity.savePlaylist();
                    if (serviceMatches) {
                        // audioService is non-null here, because serviceMatches is false whenever
                        // it is null.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    // Rebuilds the menu so playlist-dependent items such as goto_current_track are
                    // evaluated again.
                    activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // When no stored playlist could be loaded, a fresh expansion from the track
                // resources starts.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (activity.audioService == null
                        || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    serviceMatches = false;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getShuffleMode();
                Playlist loadedPlaylist = Podcast13531_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    if (serviceMatches) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    activity.invalidateOptionsMenu();
                }
                // The spinner stops whether or not the manager produced a playlist.
                activity.hideRefreshing();
            } else if ("com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusText = intent
                        .getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // Enum.valueOf throws IllegalArgumentException for a name the enum lacks, so
                    // the STATUS extra must hold an exact PlaylistStatus name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        // Only an expansion failure stops the refresh spinner; other error
                        // statuses are ignored here.
                        case ERROR_EXPANDING:
                            activity.hideRefreshing();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LifecycleTracker is told before the default back handling finishes the activity.
     */
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * A null view is ignored; everything else is chosen by view id.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands the playlist to the service before starting it so TRACK_INDEX refers
                // to this list; with no playlist the index sent is 0. Nothing happens while the
                // service is unbound.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int lastTrack = playlist != null
                                    ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra(
                            "com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
                            lastTrack);
                    playIntent.putExtra(
                            "com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
                            2);
                    startService(playIntent);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13531");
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
                // Previous and next go through the service only when it holds this playlist;
                // otherwise they only move the playlist's own cursor and redraw, without starting
                // playback, and with no playlist a toast is shown.
                if (isServicePlayingPlaylist()) {
                    Intent prevIntent = new Intent(
                            audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent nextIntent = new Intent(
                            audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (id == R.id.indicator_shuffle_box) {
                    ShuffleMode mode = getShuffleMode();
                    String msg;
                    if (mode == ShuffleMode.SEQUENTIAL) {
                        mode = ShuffleMode.SHUFFLE;
                        msg = getString(R.string.audio_shuffle_is_on);
                    } else {
                        mode = ShuffleMode.SEQUENTIAL;
                        msg = getString(R.string.audio_shuffle_is_off);
                    }
                } else if (id == R.id.indicator_repeat_box) {
                    // The repeat indicator reads the stored mode, default OFF, and cycles OFF to
                    // ONE_TRACK to ALL_TRACKS and back; e.g. stored ONE_TRACK becomes ALL_TRACKS
                    // with the repeating-all message.
                    RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                            "com.mivorio.dev520144.app490533.SoundBoardActivity", 0)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                    String msg = "";
                    switch (mode) {
                        case OFF:
                            mode = RepeatMode.ONE_TRACK;
                            msg = getString(R.string.repeating_current_song);
                            break;
                        case ONE_TRACK:
                            mode = RepeatMode.ALL_TRACKS;
                            msg = getString(R.string.repeating_all_songs);
                            break;
                        case ALL_TRACKS:
                            mode = RepeatMode.OFF;
                            msg = getString(R.string.repeat_is_off);
                            break;
                    }
                    // setRepeatMode stores the new mode, so the next tap continues the cycle from
                    // it.
                    setRepeatMode(mode, msg);
                }
            }
        }
    }

    /**
     * Handles entries built by onCreateContextMenu: the item id carries the list position and the
     * group id the action. Item id -1 and groups without an action go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        int itemId = item.getItemId();
        if (itemId != -1) {
            // List position plus headerCount gives the playlist index; e.g. position 2 with
            // headerCount 0 targets track 2.
            int index = itemId + headerCount;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the track as ringtone, notification or alarm sound, each only
                // while its switch is on.
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share sends plain text from getTrackText, falling back to listening_to with
                    // the action bar title when that text is empty; a missing playlist or item
                    // shows a toast and starts nothing.
                    if (shareEnabled) {// Share
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                String text = getTrackText(track);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this,
                                                    styleId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // These group ids have no action here and return the superclass result.
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                default:
                    handled = super.onContextItemSelected(item);
                    break;
                // Group 6 remembers the track and shows progress dialog 3, whose onPrepareDialog
                // step starts the lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            track.getTrackType().isStream();
                            pendingItem = track;
                            showDialog(3);
                        }
                    }
                    break;
                // Group 11 downloads and plays, group 12 only downloads; both skip local tracks
                // and streams. Without a bound cache service the request goes to AudioCacheService
                // as an intent whose AUTOPLAY extra (true here, false in 12) later drives
                // AudioCacheServiceReceiver.
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null && track.isRemote()
                            && !track.getTrackType().isStream()) {
                            if (audioCache != null) {
                                audioCache.download(track.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13531");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null && track.isRemote()
                            && !track.getTrackType().isStream()) {
                            if (audioCache != null) {
                                audioCache.download(track.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancel needs the bound cache service; without it the request is dropped.
                case 13:
                    if (playlist != null && audioCache != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            audioCache.cancelDownload(track.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both call playTrack, which resumes from any progress the cache
                // has saved.
                case 14:
                    playTrack(index);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13531");
                    break;
                case 15:
                    playTrack(index);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13531");
                    break;
                // Pause and stop act only when the service holds this playlist and the chosen
                // index is its current track; otherwise the entry does nothing.
                case 16:
                    if (audioService != null) {
                        boolean isServicePlayingPlaylist = playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isServicePlayingPlaylist) {
                            audioService.refresh();
                            audioService.setActive(true);
                            Intent pauseIntent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        boolean isServicePlayingPlaylist = playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isServicePlayingPlaylist) {
                            audioService.refresh();
                            audioService.setActive(true);
                            Intent stopIntent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                // Rewind seeks the live player to 0 when this is its current track, and with a
                // cache service resets the saved progress for the uri to 0 in both cases.
                // serviceRewindEnabled is false only with no cache service and a non-current
                // track, and then no redraw happens.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean serviceRewindEnabled;
                        boolean isServicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isServicePlayingPlaylist) {
                            audioService.refresh();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCache != null) {
                                audioCache.setProgress(playlist.getUri(index), 0);
                            }
                            serviceRewindEnabled = true;
                        } else if (audioCache != null) {
                            audioCache.setProgress(playlist.getUri(index), 0);
                            serviceRewindEnabled = true;
                        } else {
                            serviceRewindEnabled = false;
                        }
                        if (serviceRewindEnabled) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete goes to the bound cache service, or to AudioCacheService as a DELETE
                // intent when unbound; the DELETED broadcast then shows a toast.
                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            if (audioCache != null) {
                                audioCache.deleteItem(item2.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen, restores track-info and refresh state, then builds the playlist from
     * resources or asks the manager for it. The restore comes before the playlist step because the
     * track-info flags choose the load's max age.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        boolean showTrackInfo = false;
        Analytics.init(this);
        // styleId is -1 only on this instance's first creation.
        if (styleId == -1) {
            styleId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, styleId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.podcast13531_background_image);
        }

        // Keys read here must match those written in onSaveInstanceState; a missing key yields
        // null, false or 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState
                    .getString("LastBad7Html");
            pendingItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // A lookup cut off by recreation sets showTrackInfo, so the load below uses a max age
            // of 0.
            if (pendingItem != null) {
                showTrackInfo = true;
            }
            trackTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            scrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState
                    .getString("StatusText");
            // Applies the last status or error line to the title view again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every creation, so updateListAdapter does not auto-play track 0 unless the
        // flag is set again.
        this.startPending = false;
        // While the manager is already loading or expanding, no second request is sent and the
        // activity waits for its broadcast.
        boolean preparing = Podcast13531_PlaylistManager.isLoadingOrExpanding(this);
        if (!preparing) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast13531_track_types,
                    R.array.Podcast13531_track_files);
            // Expandable playlists go through the manager with a max age of 86400000 ms (one day),
            // or 0 when track info was showing or pending.
            if (playlistExpandable) {
                needsRefresh = true;
                loadPlaylist(showingTrackInfo || showTrackInfo ? 0L : 86400000L);
            } else {
                // Non-expandable playlists are built at once from the four resource arrays and
                // shown immediately.
                playlist = new PlaylistBuilder(this).setName("Podcast13531/podcast_playlist_490533_520144_13531").setTracks(this, R.array.Podcast13531_track_files, R.array.Podcast13531_track_titles, R.array.Podcast13531_track_descriptions, R.array.Podcast13531_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13531_Episode").build();
                updateListAdapter(listView);
            }
        } else {
            // On a fresh start during a manager run the expandable flag is recomputed so the
            // refresh item appears; after recreation the restored flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast13531_track_types,
                        R.array.Podcast13531_track_files);
                needsRefresh = playlistExpandable;
            }
            // An expansion in progress shows the spinner, deferred through showProgress when the
            // menu does not exist yet.
            if (Podcast13531_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ActivityHelper.init(this);

        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for one row. Every entry uses the list position as item id and an
     * action group id that onContextItemSelected switches on; rows outside the playlist get no
     * entries at all.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = info.position;
        int index = pos + headerCount;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service only the header and Share are added.
            if (audioCache != null) {
                // Uncached remote tracks get download, cancel, stream, playback and rewind
                // entries; local or cached tracks take the else branch.
                boolean isUncachedRemote = track != null && track.isRemote() && !track.isLocalFile()
                        && !audioCache.isCached(track.getUri());
                if (isUncachedRemote) {
                    if (downloadEnabled) {
                        CacheStatus status;
                        String path = track.getUri();
                        // Download entries appear unless the uri is QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING; download-and-play is also hidden while STREAMING,
                        // so a STREAMING uri gets only the plain download entry.
                        boolean canStartDownload = audioCache != null
                                && (status = audioCache.getStatus(path)) != CacheStatus.QUEUED
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                        if (canStartDownload) {
                            if (audioCache.getStatus(track.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while the uri is DOWNLOADING.
                    String path = track.getUri();
                    if (audioCache != null && audioCache.getStatus(path)
                        == CacheStatus.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheStatus status;
                    path = track.getUri();
                    // Streaming is offered unless the uri is STREAMING, DOWNLOADING, DOWNLOADED or
                    // PLAYING, so a QUEUED uri can still be streamed.
                    boolean streamingEnabled = audioCache != null
                        && (status = audioCache.getStatus(path)) != CacheStatus.STREAMING
                        && status != CacheStatus.DOWNLOADING
                        && status != CacheStatus.DOWNLOADED
                        && status != CacheStatus.PLAYING;
                    if (streamingEnabled) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // For this playlist's current track, entries follow the live service: pause
                    // while playing, stop while playing or paused, rewind when the player position
                    // is above 0. Otherwise rewind appears when the cache holds progress above 0
                    // for the uri.
                    boolean currentTrack = audioService != null
                                    && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isServicePlayingPlaylist = currentTrack
                            && playlist.isCurrentIndex(index);
                    if (isServicePlayingPlaylist) {
                        if (audioService.isPlaying()) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (audioService.isPlaying()
                                || audioService.isPaused()) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                            if (audioService != null
                                    && audioService.getPosition() > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else if (audioCache.getProgress(track.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getProgress(track.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {

                    // For local or cached tracks the state comes from playlist.getState() rather
                    // than from the service.
                    boolean currentTrack = audioService != null
                                           && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isServicePlayingPlaylist = currentTrack
                            && playlist.isCurrentIndex(index);
                    PlaybackState service_state = playlist.getState();
                    // Play is shown unless this row is the service's current track and the
                    // playlist state is Playing.
                    if (!isServicePlayingPlaylist || service_state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isServicePlayingPlaylist) {
                        // Pause for Playing or Preparing, stop for any state but Stopped.
                        if (service_state == PlaybackState.Playing
                                || service_state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (service_state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null
                                && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getProgress(track.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for uris the cache holds.
                    if (track != null && audioCache.isCached(track.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for every valid row, cached or not.
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates managed dialogs by id: 0 through DialogFactory, 2 the track-info alert, 3 an
     * indeterminate progress dialog while info loads. Their content is set in onPrepareDialog,
     * which runs on every showDialog.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in dialogView so onPrepareDialog and onSaveInstanceState can reach its rows
                // and scroll view.
                dialogView = inflater
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogDismissListener(this))
                        .setOnCancelListener(new DialogCancelListener3(this))
                        .create();
                break;
            case 3:
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage(getString(
                        R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                pdialog.setOnCancelListener(new CancelTaskListener2(this));
                break;
            case 1:
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the podcast menu and prunes it: the share item stays only with shareInMenu, the
     * refresh item only when needsRefresh.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareInMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The provider's a method is called first with the history file name, then with
                // the intent from createShareIntent, so the shared text reflects the state when
                // the menu was built.
                ShareActionProvider share = (ShareActionProvider) item
                        .getActionProvider();
                if (share != null) {
                    share.a("share_history.xml");
                    share.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // A spinner requested before the menu existed is applied now; e.g. onCreate during an
        // expansion calls showRefreshing with no item, setting showProgress, and this call then
        // sets the progress view and clears the flag.
        if (needsRefresh) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                showRefreshing();
            }
        } else {
            // With refreshItem null, later showRefreshing calls only set showProgress.
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running lookup with interruption allowed, drops the pending item and service
     * reference, and clears both drawables on the background view.
     */
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService tmpService = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row. The playlist is published through
     * Podcast13531_PlaylistManager.setCurrentPlaylist before the launch, and CLEAR_TOP closes
     * activities above an existing episode screen in the task instead of stacking another.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + headerCount;
        // Negative indexes are ignored.
        if (index >= 0) {
            Intent intent = new Intent(this, Podcast13531_Episode.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(
                    "TRACK_INDEX",
                    index);
            Podcast13531_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles local items first; anything left unhandled falls to ActionBarHelper and then to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            // The scroll position is saved first so updateListAdapter can restore it when the
            // expanded list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13531");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
                break;
            case R.id.share:
                intent = createShareIntent();
                startActivity(intent);
                break;
            // Shuffle items stay unhandled here and fall through to ActionBarHelper.
            case R.id.shuffle_mode_on:
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                handled = false;
                break;
            // Repeat items need a playlist and pass a null message, so no toast appears.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            // Needs the service to hold this playlist with a current index other than -1, the same
            // rule onPrepareOptionsMenu uses for visibility; otherwise a toast says there is no
            // current track.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (matches && index != -1) {
                        intent = new Intent(this, Podcast13531_Episode.class);
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(
                                "TRACK_INDEX",
                                index);
                        Podcast13531_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this,
                                R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                handled = false;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Saves scroll position and playback cursor on every pause and ends the retained-configuration
     * window.
     */
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();

        saveListPosition();

        this.retainingConfig = false;
    }

    /**
     * Runs before each managed dialog shows: for 2 it fills the info rows, for 3 it starts the
     * matching lookup, for 0 it defers to DialogFactory.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is filled only when showingTrackInfo is set and its view exists.
            if (showingTrackInfo && dialogView != null) {
                TextView titleText = (TextView) dialogView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the no-title text.
                    if (trackTitle != null && trackTitle.length() > 0) {
                        titleText.setText(trackTitle);
                    } else {
                        titleText.setText(
                                getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = dialogView
                        .findViewById(R.id.artist_heading);
                View artistLine = dialogView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) dialogView
                        .findViewById(R.id.artist_text);
                // Each optional field shows heading, separator and text together, or hides all
                // three with GONE so no space remains; setTrackInfo sets artist, album and year to
                // empty, so those rows are hidden after it runs.
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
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

                View albumHeading = dialogView
                        .findViewById(R.id.album_heading);
                View albumLine = dialogView.findViewById(R.id.album_line);
                TextView albumText = (TextView) dialogView
                        .findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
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

                View yearHeading = dialogView.findViewById(R.id.year_heading);
                View yearLine = dialogView.findViewById(R.id.year_line);
                TextView yearText = (TextView) dialogView
                        .findViewById(R.id.year_text);
                if (trackYear != null && trackYear
                        .length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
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

                View shoutcastHeading = dialogView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = dialogView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) dialogView
                        .findViewById(R.id.shoutcast_text);
                // Shoutcast rows carry the listener status block that setTrackInfo builds from
                // stream metadata.
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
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

                View descriptionHeading = dialogView
                        .findViewById(R.id.description_heading);
                View descriptionLine = dialogView
                        .findViewById(R.id.description_line);
                TextView descriptionText = (TextView) dialogView
                        .findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription
                        .length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) dialogView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue rather than run now, so it
                            // executes after the current pass of the main thread.
                            scrollView.post(new ScrollToPositionTask2(this,
                                    scrollView));
                        }
                    }
                } else {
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
        } else if (id == 3) {
            // Dialog 3 picks a lookup by track kind: MetadataTask for streams, AssetInfoTask for
            // bundled assets, FileInfoTask otherwise, each with a listener bound to the track.
            AudioItem track = pendingItem;
            if (track != null) {
                if (track.getTrackType().isStream()) {
                    String path = track.getUri();
                    // A stream whose uri equals lastBadHtml skips the network task and posts empty
                    // metadata at once.
                    if (differsFromLastHtml(path)) {
                        pendingItem = track;
                        TrackLoadListener2 listener = new TrackLoadListener2(this, track);
                        MetadataTask metadataTask = new MetadataTask(
                                listener);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(path);
                    } else {
                        postTrackInfo(track, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = track;
                    TrackMetadataListener listener = new TrackMetadataListener(this, track);
                    if (track.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String path = track.getUri();
                            // Assets in a playlist folder are opened as folder/uri; e.g. folder
                            // audio and uri a.mp3 open audio/a.mp3.
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            assetTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // and an error task is posted instead of a result.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                        new TrackInfoErrorTask2(this, track));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(listener);
                        trackInfoTask = fileTask;
                        fileTask.execute(track.getUri());
                    }
                }
            } else {
                // With no pending item an error toast task is posted and an analytics event
                // records it.
                if (handler != null) {
                    handler.post(new UnableToGetInfoToastTask(this));
                }
                String itemInfo = "Error (AudioItem null)";
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", itemInfo);
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Shows goto_current_track only when the service holds this playlist and its current index is
     * not -1.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu
                .findItem(R.id.goto_current_track);
        if (item != null) {
            boolean matches;
            if (playlist != null && audioService != null) {
                matches = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                item.setVisible(matches && index != -1);
            } else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, acts on the status the manager left while the activity was
     * stopped: EXPANDED starts another expansion, SAVED a load with a one-day max age; other
     * statuses do nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();

            PlaylistStatus status = Podcast13531_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes everything that onCreate and onRestoreInstanceState read back, under the same keys.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Only a non-null pending item is written; onCreate treats its absence as no lookup in
        // progress.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken from the live dialog only while info is showing; otherwise no
        // TrackInfoScrollY is written and onCreate falls back to 0.
        if (showingTrackInfo && dialogView != null) {
            View scroller = dialogView.findViewById(R.id.scrollview);
            if (scroller != null) {
                scrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Refreshes theme and play mode, binds the player and, when neither cache flag is set, the
     * cache service, then registers the four receivers that onStop unregisters.
     */
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), styleId);
        this.playMode = PodcastPreferences.getPlayMode(this);
        bindPlayer();
        // BIND_AUTO_CREATE creates the cache service if it is not running.
        if (!audioBound && !cacheBound) {
            cacheBound = true;
            bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheConnection, BIND_AUTO_CREATE);
        }
        // Each filter matches only the listed actions; adding CATEGORY_DEFAULT still lets
        // broadcasts without a category match.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        // Player broadcasts reach AudioServiceReceiver, which ignores them unless the service
        // holds this playlist.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        Analytics.onScreenView(this, "Podcast");
    }

    /**
     * Undoes onStart: saves an expandable playlist, cancels the cache refresh task, unbinds,
     * detaches the adapter's cache listener, unregisters the receivers and drops view references.
     */
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // No save is requested while the manager is already saving or expanding, so only one
            // request runs at a time.
            if (!Podcast13531_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            this.serviceBound = false;
            binding = false;
        }
        // The null cast selects the PlaylistListener overload of setCacheService.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheService((PlaylistListener) null);
        }
        if (this.audioBound) {
            unbindService(cacheConnection);
            this.audioBound = false;
            cacheBound = false;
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
        // The views are looked up again after a restart; hideRefreshing also clears any deferred
        // spinner request.
        titleView = null;
        seekBar = null;
        hideRefreshing();

        LifecycleTracker.onStop(this);

        Analytics.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService tmpService = this.audioService;
    }

    /**
     * Builds title (album, artist, date) followed by the uri, wrapped in the listening_to string;
     * missing parts drop out with their commas, and with no title only the uri is used, or an
     * empty string. E.g. title T, no album, artist A and date D give T (A, D formatted) and the
     * uri.
     */
    private String getTrackText(AudioItem track) {
        String result = "";
        if (track != null) {
            String title = track.getTitle();
            if (title != null && title.length() > 0) {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String date = track.getDate();
                boolean hasAlbum = album != null && album
                        .length() > 0;
                boolean hasArtist = artist != null && artist
                        .length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasAlbum || hasArtist || hasDate) {
                    String newTitle = title + " (";
                    if (hasAlbum) {
                        newTitle += album;
                        if (hasArtist) {
                            newTitle += ", " + artist;
                        }
                        if (hasDate) {
                            // Dates are parsed by DateParser and formatted as an abbreviated date
                            // without time.
                            newTitle += ", " + DateUtils
                                    .formatDateTime(this,
                                            DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                            + DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        newTitle += artist;
                        if (hasDate) {
                            newTitle += ", " + DateUtils
                                    .formatDateTime(this,
                                            DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                            + DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        newTitle += DateUtils.formatDateTime(this,
                                DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE
                                + DateUtils.FORMAT_ABBREV_ALL);
                    }
                    newTitle += ")";
                    title = newTitle;
                }
                // title is non-empty here, so a space always separates it from the uri.
                if (title.length() > 0) {
                    title += " ";
                }
                result = title + track.getUri();
            } else {
                String filename = track.getUri();
                if (filename != null && filename.length() > 0) {
                    result = track.getUri();
                }
            }
        }
        result = getString(R.string.listening_to, result);
        return result;
    }

    /**
     * Sends the track with its folder and sound type to SetRingtoneService. Needs mounted external
     * storage and a non-stream track; each refusal shows a toast naming the sound type.
     */
    private void setAsSound(int position, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            Playlist tmpPlaylist = this.playlist;
            if (tmpPlaylist != null) {
                AudioItem track = playlist.isValidIndex(position)
                                  ? tmpPlaylist.getItem(position) : null;
                if (track != null) {
                    boolean isNetworkSound = track.getTrackType()
                            .isStream();
                    if (isNetworkSound) {
                        String text = getString(
                                R.string.unable_to_set_live_stream, getTypeName(type));
                        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        TelephonyManager telephonyManager =
                                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Devices without telephony cannot take a ringtone.
                        boolean supported = telephonyManager == null
                                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        // A missing TelephonyManager counts as supported; only TYPE_RINGTONE is
                        // refused on a device reporting no phone type, while notification and
                        // alarm sounds go ahead.
                        if (!supported
                                && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", track);
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(
                    R.string.unable_to_set_no_external_storage, getTypeName(type));
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist with the given max age unchanged; the
     * outcome is handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long checkIntervalMillis) {

        Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.action.LOAD", null,
                Podcast13531.this,
                Podcast13531_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
                "Podcast13531_playlist.json");
        intent.putExtra(
                "com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS",
                checkIntervalMillis);
        startService(intent);
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist and cache service, then
     * restores the saved scroll and consumes any auto-start request. Does nothing for a null list
     * view.
     */
    private void updateListAdapter(ListView l) {
        if (l != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                        playlist, this.audioCache,
                        R.layout.podcast_list_row_podcast13531);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // A null cache service leaves the adapter's previous one in place.
                    if (audioCache != null) {
                        adapter.setCacheService(audioCache);
                    }
                }
            }
            // listIndex and listTop come from saveListPosition; the defaults of 0 scroll to the
            // top.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int listPosition = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listPosition, top);
            }
            if (startPending && playlist != null && audioService != null) {
                boolean matches = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                // Auto-start plays track 0 when the service is stopped, or paused on a different
                // playlist; a service paused on this playlist is left alone. startPending is
                // cleared either way once a playlist and service exist.
                if (audioService.isStopped() || audioService.isPaused() && !matches) {
                    playTrack(0);
                }
                startPending = false;
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected when the lists match.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            // With no playlist in the service, the new list is simply handed over below.
            if (oldPlaylist != null) {
                Playlist.checkState();
                // When the service's list is a different object from the shown one, it must
                // describe the same playlist or nothing is handed over.
                if (!oldPlaylist.isSameInstance(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current item is found in the new list: the old index stays if
                    // it still holds that item, else indexOf, then the uri; e.g. old index -1 with
                    // a current item whose uri sits at 2 yields 2.
                    int index = oldPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            index = newPlaylist.indexOf(track);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(track.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's own track index is then applied in every case, so it decides the
                // final selection whenever the service had a list.
                newPlaylist.setCurrentIndex(audioService.getTrackIndex());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Ends a lookup: clears the task and pending item, so a later save does not mark a lookup in
     * progress, then posts TrackInfoShowTask with the result to the main thread.
     */
    void postTrackInfo(AudioItem track,
                               TrackMetadata result) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackInfoShowTask(this, track, result));
        }
    }

    /**
     * Fills the dialog fields. Metadata other than TrackMetadata.empty(), compared by reference,
     * adds the song title and a status block of online or offline, current and unique listeners,
     * peak, max and bitrate, one per line; artist, album and year are always cleared and the
     * description comes from the track.
     */
    void setTrackInfo(AudioItem track, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // E.g. track title T and song title S give T, two line separators, then S.
            if (metadata.getSongTitle().length() > 0) {
                trackTitle = track.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackTitle = track.getTitle();
            }
            trackShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackTitle = track.getTitle();
            trackShoutcast = "";
        }
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = track.getDescription();
    }

    /**
     * Applies the mode to service and playlist when present and stores its name under REPEAT_MODE,
     * which the repeat indicator reads back; commit writes synchronously. A null or empty message
     * shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences hlp = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0);
        if (hlp != null) {
            SharedPreferences.Editor prefsEditor = hlp.edit();

            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            if (msg != null && msg.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    static boolean isDebugLogging() {
        return false;
    }

    static boolean isAutoStartEnabled() {
        return true;
    }

    /**
     * Looks the label up lazily and does nothing when the layout has no time_current view.
     */
    void setCurrentTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Reconciles the loaded cache with storage and the player.
     */
    void startCacheLoad() {
        cacheRefreshTask = new CacheRefreshTask(this);
        cacheRefreshTask.execute();
    }

    /**
     * True only with a bound cache service, a non-empty path and an existing file at the cache's
     * path for it.
     */
    boolean cachedFileExists(String path) {
        return audioCache != null && path != null && path.length() > 0
                && new File(audioCache.getFilePath(path)).exists();
    }

    /**
     * A null lastBadHtml makes every non-null text differ; null text never differs.
     */
    boolean differsFromLastHtml(String text) {
        return text != null && !text.equals(lastBadHtml);
    }

    /**
     * Moves the playlist cursor, gives the service the playlist, and sends PLAY with TRACK_INDEX
     * plus SEEK_TO when the cache reports progress of 0 or more. The item is read from the list
     * adapter, so index must be valid there; nothing is sent without an item or service.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem track = (AudioItem)getListAdapter().getItem(index);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);
            Intent playIntent = new Intent(
                    audioService.getPlayAction(), null, this,
                    audioService.getClass());
            playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
            if (audioCache != null) {
                int position = audioCache.getProgress(track.getUri());
                if (position >= 0) {
                    playIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", position);
                }
            }
            startService(playIntent);
            // The title view is dropped so the next setTrackTitle looks it up again.
            this.titleView = null;
            // Binds with the same PLAY intent when no bind exists and marks it in flight.
            if (!serviceBound) {
                binding = true;
                bindService(playIntent, audioConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * statusText is stored before the view is touched, so it is saved even when the view is
     * absent.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
        String result = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Publishes a trackless playlist with this playlist's name, modes and detail activity, sends
     * EXPAND with the four resource array ids, the JSON filename and SAVE_AFTER_EXPANDING, and
     * shows the spinner until PLAYLIST_EXPANDED or an expansion error.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13531_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setName(
                "Podcast13531/podcast_playlist_490533_520144_13531").setExpandMode(
                ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity(
                "com.mivorio.dev520144.app490533.Podcast13531_Episode").build();
        if (newPlaylist != null) {
            Podcast13531_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast13531_track_files);
            expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast13531_track_titles);
            expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast13531_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast13531_track_types);
            expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
                    "Podcast13531_playlist.json");
            expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshing();
        } else {
            // If the builder returns null, a toast is shown and the current list is redrawn.
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Shuffle mode used when building playlists and applied to loaded ones.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {

            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its pixel offset, e.g. row 5 scrolled 12 pixels up stores
     * 5 and -12, so setSelectionFromTop restores the same view; also stores the playback state
     * name and current index when a playlist exists.
     */
    private void saveListPosition() {
        int listPosition = getListView().getFirstVisiblePosition();
        View v = (View) getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listPosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the bound service holds a playlist equal to this one by isSamePlaylist; it does
     * not check whether anything is playing.
     */
    final  boolean isServicePlayingPlaylist() {
        boolean retval = false;
        if (audioService != null) {
            if ( this.playlist == null) {
                retval = false;
            } else {
                retval = this.playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }
        return retval;
    }

    /**
     * While the service is active, the text is listening_to with its now-playing text, unless that
     * equals the no_track string, plus the current item's uri; otherwise getTrackText of the
     * playlist's current item; if still empty, listening_to with the action bar title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null
            && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(
                    getString(R.string.no_track))) {
                text += getString(R.string.listening_to,
                        title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getTrackText(
                    playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this,
                            styleId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Swaps in an indeterminate progress view; if the menu is not built yet, sets showProgress so
     * onCreateOptionsMenu applies it later.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    /**
     * Restores the refresh icon and cancels any deferred spinner request.
     */
    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        showProgress = false;
    }

    /**
     * Publishes the playlist through the manager's static holder first, so it is in place when the
     * save request to the JSON file is sent.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13531.PlaylistManager.action.SAVE", null, this, Podcast13531_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
                "Podcast13531_playlist.json");
        Podcast13531_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Binds to AudioService with the START action and PLAYER_TYPE 2, unless already bound or a
     * bind is already in flight.
     */
    final void bindPlayer() {
        if (!serviceBound && !binding) {
            binding = true;
            Intent playerIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
            playerIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);

        }
    }
}
