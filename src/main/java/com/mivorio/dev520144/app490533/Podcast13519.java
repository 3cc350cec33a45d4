/*
 * Lists a podcast playlist and lets the user play, download, share or inspect its episodes,
 * keeping the list in step with a bound audio service and a bound audio cache service. onCreate
 * either builds the playlist from resource arrays or asks the playlist manager service to load it,
 * and the manager's reply arrives later as a broadcast. onStart binds both services and registers
 * four broadcast receivers, and onStop unbinds and unregisters them, so the two methods must stay
 * paired. The receivers swap in loaded or expanded playlists, refresh rows and start autoplay.
 * Context-menu items carry the action as group id and the row position as item id.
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
 * Activity behind the playlist screen; the only adapter it ever sets is a PlaylistAdapter, which
 * several methods cast back from getListAdapter.
 */
public class Podcast13519 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Bundle keys: onSaveInstanceState writes them and onCreate reads them back, except
     * KEY_LIST_STATE, which onRestoreInstanceState reads instead.
     */
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    /**
     * Preference keys for the first visible row index and its pixel offset; saveListState writes
     * them and updateListAdapter reads them to restore the scroll position.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    /**
     * Static, so it is shared by every instance; onCreateContextMenu adds the two download items
     * only while it is true.
     */
    private static boolean showDownloadOptions = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Started when the cache reports that this podcast's cache file has loaded; onStop cancels it
     * and clears the reference.
     */
    PlaylistLoadTask playlistLoadTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState and restored from
     * the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Text for the five sections of track-info dialog 2. applyTrackInfo fills it, onPrepareDialog
     * shows it, and the bundle carries it across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for dialog 3. It is set before showDialog(3), saved
     * under KEY_GETTING_TRACK_INFO while non-null, and cleared once loadTrackInfo runs or the
     * fetch fails.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task; onDestroy cancels it so a result does not arrive after the activity is
     * gone.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile, so a write from another thread is seen by the main thread. A live-stream URI equal
     * to this value skips the metadata fetch in onPrepareDialog.
     */
    volatile String lastBad7Html;
    /**
     * True when the track resource arrays describe an expandable playlist. Such a list is loaded,
     * expanded and saved through the playlist manager service rather than built in place.
     */
    private boolean playlistIsExpandable;
    /**
     * When true, the next updateListAdapter call with a bound service may start track 0; onCreate
     * resets it to false.
     */
    boolean pendingResume;
    private boolean isRetainingConfig;
    /**
     * ListView state held from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu honours it once the item is created.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list row position to turn it into a playlist index.
     */
    private int playlistOffset;
    Playlist playlist;
    PlaylistListener playbackListener;
    /**
     * Updated from POSITION_CHANGED broadcasts; onStop nulls it, and the receiver skips the update
     * while it is null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Last text given to setTrackTitle, saved in the bundle so the title view can be refilled
     * after recreation.
     */
    private String statusText;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * The connected and binding flags together stop onStart from issuing a second bindService
     * while one is still pending or already connected.
     */
    boolean audioCacheConnected;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * -1 means the theme is not resolved yet; onCreate resolves it only in that case.
     */
    int themeStyle = -1;
    private PlayMode playerType = PlayMode.STREAM;
    private Toast toast = null;
    /**
     * Same pairing for the audio service: startAudioService binds only when both flags are false,
     * and onStop resets both flags after unbinding.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean retryPending = false;
    /**
     * Created during activity construction, so posted runnables run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();
    private int lastDisplayRotation = -1;
    /**
     * Connection callbacks hold this activity; the same instances are passed to both bindService
     * and unbindService, which lets unbinding match the earlier bind.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection10(this);
    private ServiceConnection audioCacheConnection = new AudioCacheConnection5(this);
    private ProgressTicker metadataLoader = new ProgressTicker(new ProgressCallback3(this));
    Runnable refreshRunnable = new RefreshRunnable3(this);

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the ListView and then clears it.
        this.listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
    }

    /**
     * Builds a "listening to" share line from an item's title, album, artist, date and URI. For
     * example, title "Intro", artist "Ann", no album or date, and URI "u" gives "Intro (Ann) u"
     * inside the R.string.listening_to format. An item without a title yields only its URI. A null
     * item, or one with neither title nor URI, passes an empty string to the format.
     */
    private String buildTrackDescription(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parenthesised part appears only when at least one of album, artist or date
                // is present; otherwise the description is the bare title.
                if (hasAlbum || hasArtist || hasDate) {
                    description = title + " (";
                    if (hasAlbum) {
                        description = description + album;
                        if (hasArtist) {
                            description = description + ", " + artist;
                        }
                        if (hasDate) {
                            // The date string is parsed with DateParser and formatted with
                            // DateUtils. All three date branches format it the same way and differ
                            // only in the separator before it.
                            description = description + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    } else if (hasArtist) {
                        description = description + artist;
                        if (hasDate) {
                            description = description + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    } else if (hasDate) {
                        description = description + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                    }
                    description = description + ")";
                } else {
                    description = title;
                }
                if (description.length() > 0) {
                    description = description + " ";
                }
                // The URI always follows the titled part, separated by one space.
                description = description + item.getUri();
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{description});
    }

    @Override
    protected void onStop() {
        // Teardown here mirrors onStart's setup, so a later onStart can rebind and re-register
        // from scratch.
        super.onStop();
        // An expandable playlist is saved before the activity stops, unless the manager is
        // already saving or expanding it.
        if (this.playlistIsExpandable && !Podcast13519_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // A running load task is cancelled so it cannot deliver into a stopped activity.
        if (this.playlistLoadTask != null) {
            this.playlistLoadTask.cancel(true);
            this.playlistLoadTask = null;
        }
        // Both bound flags are reset so that startAudioService will bind again on the next
        // onStart.
        if (this.audioServiceBound) {
            unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
        }
        // The adapter drops its cache-service reference before the cache service is unbound below.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheService((PlaylistListener) null);
        }
        if (this.audioCacheConnected) {
            unbindService(this.audioCacheConnection);
            this.audioCacheConnected = false;
            this.audioCacheBinding = false;
        }
        // Each receiver is nulled after unregistering; onStart registers a new one only when its
        // field is null.
        if (this.audioCacheReceiver != null) {
            unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // These views are looked up again by setTrackTitle and by the position updates the next
        // time they are needed.
        this.trackTitleView = null;
        this.seekBar = null;
        // Clears the spinner and the pending-spinner flag so a stale progress state is not shown
        // on return.
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.onStop(this);
    }

    /**
     * Asks SetRingtoneService to install the item at index as a ringtone, notification sound or
     * alarm (type 1, 2 or 4). The checks run in order: external storage mounted, playlist present,
     * item found, not a live stream, then the phone check for type 1. The first failing check
     * shows a toast and stops. The service's RINGTONE_SET or ERROR broadcast arrives later at
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(index)) {
                    audioItem = this.playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (!audioItem.getTrackType().isLiveStream()) {
                        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
                        // noPhone holds when a telephony manager exists and reports phone type 0;
                        // only type 1 (ringtone) is refused in that case.
                        boolean noPhone = tm != null && tm.getPhoneType() == 0;
                        if (noPhone && type == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                            return;
                        }
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", audioItem);
                        // The playlist folder travels with the item, which lets the service locate
                        // the item's file.
                        intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                        return;
                    }
                    // Live streams have no fixed file, so they are refused with the type name
                    // filled into the message.
                    String format = getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(type)});
                    Toast.makeText(this, format, 1).show();
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            return;
        }
        String format2 = getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(type)});
        Toast.makeText(this, format2, 1).show();
    }

    /**
     * Sends a LOAD request to the playlist manager service for this podcast's JSON file, with an
     * age limit in milliseconds. The reply comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast to PlaylistManagerReceiver, and NOT_LOADED leads on to expandPlaylist.
     */
    private void loadPlaylistIfStale(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.action.LOAD", null, this, Podcast13519_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13519_playlist.json");
        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a state saved by onRestoreInstanceState once, then clears it so a later resume
        // keeps the user's current scroll.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    /**
     * Installs the current playlist into the list. A PlaylistAdapter is created the first time;
     * after that the existing adapter gets the new playlist and, if bound, the cache service.
     * Scroll position then comes from the preferences written by saveListState, with 0/0 when
     * nothing is saved. Nothing happens for a null ListView.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast13519));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                    if (this.audioCacheService != null) {
                        adapter.setCacheService(this.audioCacheService);
                    }
                }
            }
            SharedPreferences state = getPreferences(0);
            if (state != null) {
                int listIndex = state.getInt(LIST_INDEX_KEY, 0);
                int listTop = state.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // pendingResume starts track 0 only when the service is stopped, or paused on another
            // playlist, so playback in progress on this playlist is left alone. The flag is
            // cleared either way once the service and playlist are present.
            if (this.pendingResume && this.playlist != null && this.audioService != null) {
                boolean currentPlaybackIsPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !currentPlaybackIsPlaylist)) {
                    playTrack(0);
                }
                this.pendingResume = false;
            }
        }
    }

    /**
     * Clears the in-progress markers first, so onSaveInstanceState no longer records a fetch, then
     * posts a TrackInfoApplier to the main-thread handler with the item and metadata.
     */
    void loadTrackInfo(AudioItem item, TrackMetadata trackInfo) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new TrackInfoApplier(this, item, trackInfo));
        }
    }

    // Fills the track info fields from the stream metadata, or from the item alone when there is none.
    void applyTrackInfo(AudioItem item, TrackMetadata trackInfo) {
        // TrackMetadata.empty() is compared by identity, so only that exact shared instance counts as
        // having no metadata.
        if (trackInfo != null && trackInfo != TrackMetadata.empty()) {
            // Newline comes from the line.separator system property.
            String newline = System.getProperty("line.separator");
            if (trackInfo.getSongTitle().length() > 0) {
                // For example, item title "Show" and song title "Song" give "Show", a blank line,
                // then "Song".
                this.trackInfoTitle = item.getTitle() + newline + newline + trackInfo.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // Stream status text: online when getStatus() is non-zero and offline when it is 0,
            // then current/unique, peak and maximum listeners and the bitrate, one per line.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(trackInfo.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(trackInfo.getCurrentListeners()), Integer.valueOf(trackInfo.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(trackInfo.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(trackInfo.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(trackInfo.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied here, so onPrepareDialog hides those three
        // sections for any track filled in this way.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isDownloaded(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies a repeat mode to the service and the playlist, each only if present. It then stores
     * the mode's name under REPEAT_MODE, which getCurrentRepeatMode reads back. A null or empty
     * msg skips the toast, which the options-menu paths rely on.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            // A single Toast is created lazily and reused, so rapid taps replace its text instead
            // of queueing new toasts.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    private static RepeatMode getRepeatModeDefault() {
        return RepeatMode.OFF;
    }

    /**
     * Reads the stored repeat mode name, defaulting to OFF. RepeatMode.valueOf throws
     * IllegalArgumentException for a stored name that matches no constant.
     */
    private RepeatMode getCurrentRepeatMode() {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0);
        String name = prefs != null ? prefs.getString("REPEAT_MODE", null) : null;
        return name != null ? RepeatMode.valueOf(name) : getRepeatModeDefault();
    }

    /**
     * A null html counts as not different, so a null URI never triggers a metadata fetch.
     */
    private boolean isDifferentFromLastBad7Html(String html) {
        return html != null && !html.equals(this.lastBad7Html);
    }

    /**
     * Makes index the playlist's current track and tells the audio service to play it. The item
     * comes from the list adapter, so the adapter must already be set.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setActive(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
            // A saved cache progress of 0 or more is sent as SEEK_TO, so playback resumes where it
            // left off; a negative value means no saved position and is not sent.
            if (this.audioCacheService != null) {
                int seekTo = this.audioCacheService.getProgress(audioItem.getUri());
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            // Cleared so the next setTrackTitle looks the view up again.
            this.trackTitleView = null;
            // The play intent doubles as the bind intent when the service is not yet bound.
            if (!this.audioServiceBound) {
                this.audioServiceBinding = true;
                bindService(intent, this.audioServiceConnection, 1);
            }
        }
    }

    /**
     * Hands a freshly loaded or expanded playlist to the audio service without losing the track it
     * is playing. If the service holds a different instance that still represents the same
     * playlist, the playing index is carried over; if it holds an unrelated playlist, the method
     * returns and the service is left untouched.
     */
    private void updatePlayerWithPlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = this.audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.checkState();
                if (!audioServicePlaylist.isSameInstance(this.playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only when it points at the service's
                    // current item. Otherwise the item is searched in newPlaylist, first by
                    // identity and then by URI. For example, an item with URI u playing at index 3
                    // in the old list and sitting at index 5 in the new one makes 5 the new
                    // current index.
                    int playingTrack = audioServicePlaylist.getCurrentIndex();
                    if (playingTrack == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(playingTrack), this.audioService.getCurrentItem())) {
                        AudioItem playingTrackItem = this.audioService.getCurrentItem();
                        if (playingTrackItem != null) {
                            playingTrack = newPlaylist.indexOf(playingTrackItem);
                            if (playingTrack == -1) {
                                playingTrack = newPlaylist.indexOfUri(playingTrackItem.getUri());
                            }
                        } else {
                            playingTrack = -1;
                        }
                    }
                    // An index not found (-1) or out of range leaves newPlaylist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(playingTrack)) {
                        newPlaylist.setCurrentIndex(playingTrack);
                    }
                }
                // The playback state is copied whenever the service had a playlist, even when it
                // is the same instance as this.playlist.
                newPlaylist.setPlaybackState(this.audioService.getPlaybackState());
            }
            // A service with no playlist at all simply receives newPlaylist.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeStyle);
        // Play mode is re-read from preferences on each start, so a change made in the preferences
        // screen takes effect on return.
        this.playerType = PodcastPreferences.getPlayMode(this);
        startAudioService();
        if (!this.audioCacheConnected && !this.audioCacheBinding) {
            this.audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class), this.audioCacheConnection, 1);
        }
        if (this.audioCacheReceiver == null) {
            // Cache broadcasts: download finished, status change, already cached, deleted, cache
            // file loaded, cancelled and error, all handled by AudioCacheServiceReceiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                registerReceiver(this.audioCacheReceiver, filter);
            }
        }
        if (this.audioServiceReceiver == null) {
            // Player broadcasts; AudioServiceReceiver acts on them only while the service holds
            // this playlist.
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter2.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter2.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter2.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter2.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter2);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
            filter3.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, filter3);
            }
        }
        if (this.playlistManagerReceiver == null) {
            // Playlist manager replies to the LOAD, EXPAND and SAVE requests sent by this
            // activity.
            IntentFilter filter4 = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter4.addAction("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter4.addAction("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter4.addAction("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter4.addAction("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.ERROR");
            filter4.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter4);
            }
        }
        Analytics.onScreenView(this, "Podcast");
    }

    /**
     * Stores the text as statusText for the bundle and shows it in the title view, looking the
     * view up lazily. Nothing is displayed while the layout has no such view.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Starts a new PlaylistLoadTask and keeps it in the field that onStop cancels; any earlier
     * task in the field is replaced without being cancelled.
     */
    private void startPlaylistLoadTask() {
        this.playlistLoadTask = new PlaylistLoadTask(this);
        if (this.playlistLoadTask != null) {
            this.playlistLoadTask.execute(new Void[0]);
        }
    }

    /**
     * Maps ringtone types 1, 2 and 4 to display names. Any other value throws
     * IllegalArgumentException, so callers must pass one of these three.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            if (vid == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist the service is asked for track 0.
                    intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13519");
                }
            } else if (vid == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (vid == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (vid == R.id.prev) {
                // When the service holds this playlist it does the stepping; otherwise only the
                // list's highlighted track moves and nothing plays.
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (vid != R.id.next) {
                if (vid == R.id.indicator_shuffle_box) {
                    if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                        getString(R.string.audio_shuffle_is_on);
                    } else {
                        getString(R.string.audio_shuffle_is_off);
                    }
                } else if (vid == R.id.indicator_repeat_box) {
                    // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to
                    // OFF, persisting each step and toasting its message.
                    switch (getCurrentRepeatMode()) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                }
            } else if (isCurrentPlaylistPlaying()) {
                startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.next(AdvanceMode.MANUAL);
                BaseAdapter adapter2 = (BaseAdapter) getListAdapter();
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        // The row position plus the offset gives the playlist index of the tapped episode.
        int index = this.playlistOffset + position;
        if (index >= 0) {
            Intent intent = new Intent(this, Podcast13519_Episode.class);
            intent.addFlags(67108864);
            intent.putExtra("TRACK_INDEX", index);
            // The playlist is published through the manager's static current-playlist slot before
            // the episode screen opens.
            Podcast13519_PlaylistManager.setCurrentPlaylist(this.playlist);
            // The launch goes through LifecycleTracker.launch with a runnable rather than a direct
            // startActivity call.
            LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
        }
        super.onListItemClick(l, view, position, id);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An EXPANDED status expands again,
        // and a SAVED one reloads the file if it is older than 86400000 ms (24 hours).
        if (this.playlistIsExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Podcast13519_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    // The provider is configured with a history file name and the share intent
                    // built by createShareIntent.
                    provider.a("share_history.xml");
                    provider.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        // The refresh item is kept in a field so showRefreshProgress and hideRefreshProgress can
        // swap its action view. A spinner requested before the menu existed is shown now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            // Nulling the field makes later show requests record startProgressWhenReady instead of
            // touching a removed item.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The "go to current track" item is visible only when the service holds this playlist and
        // the playlist has a current index other than -1.
        boolean addMenu = false;
        MenuItem gotoMenu = menu.findItem(R.id.goto_current_track);
        if (gotoMenu != null) {
            if (this.playlist == null || this.audioService == null) {
                gotoMenu.setVisible(false);
            } else {
                boolean currentPlaybackIsPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int currentTrack = this.playlist.getCurrentIndex();
                if (currentPlaybackIsPlaylist && currentTrack != -1) {
                    addMenu = true;
                }
                gotoMenu.setVisible(addMenu);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the activity is retained across a configuration change and cleared again in
        // onPause.
        this.isRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ListView state is captured into the field as well as into the bundle.
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, this.listState);
        // A fetch still in progress is recorded, which makes onCreate treat the dialog as active
        // after recreation.
        if (this.trackInfoItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, this.trackInfoItem);
        }
        outState.putString(KEY_LAST_BAD7_HTML, this.lastBad7Html);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, this.showingTrackInfo);
        // The dialog's scroll offset can be read only while the dialog is showing and its view has
        // been inflated; otherwise the last stored value is kept.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, this.trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, this.trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, this.trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, this.trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, this.startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, this.needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, this.playlistIsExpandable);
        outState.putString(KEY_STATUS_TEXT, this.statusText);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        saveListState();
        this.isRetainingConfig = false;
    }

    /**
     * Saves the first visible row and its pixel offset. For example, row 12 scrolled 30 px above
     * the top saves 12 and -30, which updateListAdapter passes to setSelectionFromTop. An empty
     * list saves offset 0. The playlist's state name and current index are also written when a
     * playlist exists.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View firstVisibleView = getListView().getChildAt(0);
        int top = firstVisibleView == null ? 0 : firstVisibleView.getTop();
        SharedPreferences state = getPreferences(0);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, index);
                editor.putInt(LIST_TOP_KEY, top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        if (index != -1) {
            index += this.playlistOffset;
            int groupID = item.getGroupId();
            switch (groupID) {
                case 1:
                    if (this.ringtoneEnabled) {
                        setAsRingtone(index, 1);
                    }
                    break;
                case 2:
                    if (this.notificationSoundEnabled) {
                        setAsRingtone(index, 2);
                    }
                    break;
                case 3:
                    if (this.alarmSoundEnabled) {
                        setAsRingtone(index, 4);
                    }
                    break;
                case 4:
                    // Share builds a text/plain SEND intent from buildTrackDescription, falling
                    // back to the action-bar title when that text is empty.
                    if (this.shareEnabled) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                String title = buildTrackDescription(audioItem);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeStyle)});
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    // Opens the progress dialog (3); its onPrepareDialog starts the actual
                    // metadata or file-info fetch for trackInfoItem.
                    if (this.playlist != null) {
                        AudioItem audioItem2 = this.playlist.getItem(index);
                        if (audioItem2 != null) {
                            audioItem2.getTrackType().isLiveStream();
                            this.trackInfoItem = audioItem2;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download and autoplay: a bound cache service is called directly; otherwise a
                    // DOWNLOAD intent with AUTOPLAY true is sent. The DOWNLOADED broadcast then
                    // starts playback in AudioCacheServiceReceiver. Live streams and
                    // non-downloadable items are ignored.
                    if (this.playlist != null) {
                        AudioItem item2 = this.playlist.getItem(index);
                        if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item2.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13519");
                        }
                    }
                    break;
                case 12:
                    // Same as group 11, but with autoplay off, so the item is only downloaded.
                    if (this.playlist != null) {
                        AudioItem item3 = this.playlist.getItem(index);
                        if (item3 != null && item3.isDownloadable() && !item3.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item3.getUri(), false, false);
                                break;
                            }
                            Intent intent2 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item3.getUri());
                            intent2.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                            startService(intent2);
                        }
                    }
                    break;
                case 13:
                    // Cancel needs a bound cache service; without one the choice does nothing.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem item4 = this.playlist.getItem(index);
                        if (item4 != null) {
                            this.audioCacheService.cancelDownload(item4.getUri());
                        }
                    }
                    break;
                // Groups 14 (stream) and 15 (play) both start playback of the row through
                // playTrack.
                case 14:
                    playTrack(index);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13519");
                    break;
                case 15:
                    playTrack(index);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13519");
                    break;
                case 16:
                    // Pause acts only when the service holds this playlist and the row is its
                    // current track.
                    if (this.audioService != null && this.playlist != null) {
                        boolean pause = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            pause = true;
                        }
                        if (pause) {
                            this.audioService.refresh();
                            this.audioService.setActive(true);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        boolean stop = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            stop = true;
                        }
                        if (stop) {
                            this.audioService.refresh();
                            this.audioService.setActive(true);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    // Rewind on the playing row seeks the player to 0 and resets the cached
                    // progress. On any other row it only resets the cached progress, which needs
                    // the cache service. The rows are redrawn whenever something was reset.
                    if (this.audioService != null && this.playlist != null) {
                        boolean rewindPlay = false;
                        boolean rewind = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            rewindPlay = true;
                        }
                        if (rewindPlay) {
                            this.audioService.refresh();
                            this.audioService.setActive(true);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            }
                            rewind = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            rewind = true;
                        }
                        if (rewind) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete removes the cached copy, directly when bound or through a DELETE
                    // intent otherwise; the DELETED broadcast then shows a toast.
                    if (this.playlist != null) {
                        AudioItem item5 = this.playlist.getItem(index);
                        if (item5 != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(item5.getUri());
                                break;
                            }
                            Intent intent3 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item5.getUri());
                            startService(intent3);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        boolean canPauseStop = true;
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        int index = this.playlistOffset + position;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.audioCacheService != null) {
                // This branch covers downloadable, non-local items not yet cached; the else branch
                // covers items that are cached, local or not downloadable.
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile() && !this.audioCacheService.isCached(audioItem.getUri())) {
                    if (showDownloadOptions) {
                        boolean canDownload = false;
                        if (this.audioCacheService != null) {
                            CacheStatus status = this.audioCacheService.getStatus(audioItem.getUri());
                            // Download is offered only while the item is not queued, downloading,
                            // downloaded or playing. "Download and play" is additionally hidden
                            // while the item is streaming.
                            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                                canDownload = true;
                            }
                        }
                        if (canDownload) {
                            if (this.audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (this.audioCacheService != null && this.audioCacheService.getStatus(audioItem.getUri()) == CacheStatus.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    boolean canStream = false;
                    if (this.audioCacheService != null) {
                        CacheStatus status2 = this.audioCacheService.getStatus(audioItem.getUri());
                        // Streaming is offered only when the item is not already streaming,
                        // downloading, downloaded or playing.
                        if (status2 != CacheStatus.STREAMING && status2 != CacheStatus.DOWNLOADING && status2 != CacheStatus.DOWNLOADED && status2 != CacheStatus.PLAYING) {
                            canStream = true;
                        }
                    }
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // Pause, stop and service-side rewind need the service to hold this playlist
                    // with this row as its current track.
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(index)) {
                        canPauseStop = false;
                    }
                    if (canPauseStop && this.audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (canPauseStop && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(index)) {
                        canPauseStop = false;
                    }
                    // For these items, pause, stop and play follow the playlist's own playback
                    // state rather than the service's isPlaying or isPaused.
                    PlaybackState playerState = this.playlist.getState();
                    // Play is offered unless this row is the current track and the state is
                    // Playing.
                    if (!canPauseStop || playerState != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (canPauseStop) {
                        if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items the cache reports as cached.
                    if (audioItem != null && this.audioCacheService.isCached(audioItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds the share text. While the service is active it uses the now-playing text (unless it
     * equals the no_track string) followed by the current item's URI. Otherwise it uses
     * buildTrackDescription for the playlist's current item, and as a last resort the "listening
     * to" line with the action-bar title.
     */
    private Intent createShareIntent() {
        String description = "";
        if (this.audioService != null && this.audioService.isActive()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, new Object[]{title});
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null) {
                if (description.length() > 0) {
                    description = description + " ";
                }
                description = description + item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            description = buildTrackDescription(this.playlist.getCurrentItem());
        }
        if (description.length() == 0) {
            description = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeStyle)});
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", description);
        return shareIntent;
    }

    /**
     * True when the bound service holds this playlist, whatever its playback state; the player
     * buttons and AudioServiceReceiver both use it.
     */
    final boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the re-expanded list reopens at the same
                // row.
                saveListState();
                expandPlaylist();
                Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13519");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // The repeat-mode items work only when a playlist exists and set the mode without
                // a toast.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null && this.audioService != null) {
                    boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int currentTrack = this.playlist.getCurrentIndex();
                    if (isCurrentPlaylist && currentTrack != -1) {
                        Intent intent = new Intent(this, Podcast13519_Episode.class);
                        intent.addFlags(67108864);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast13519_PlaylistManager.setCurrentPlaylist(this.playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, 1).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, 1).show();
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays and to save
     * the result to the JSON file. An empty playlist is first published as the manager's current
     * playlist. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13519_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setName("Podcast13519/podcast_playlist_490533_520144_13519").setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13519_Episode").build();
        if (playlist != null) {
            Podcast13519_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13519_track_files);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13519_track_titles);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13519_track_descriptions);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13519_track_types);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13519_playlist.json");
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, the list is reset to the current playlist and no
            // request is sent.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Publishes this.playlist as the manager's current playlist and then sends SAVE, so the
     * manager saves this instance; a PLAYLIST_SAVED reply is received but triggers nothing.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.action.SAVE", null, this, Podcast13519_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13519_playlist.json");
        Podcast13519_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Swaps in the spinner when the refresh item exists; otherwise it records the request for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Shuffle mode handed to new playlists and to loaded or expanded ones; the local variable
     * starts as SEQUENTIAL, and that is the value returned.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.getShuffleMode();
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.createDialog(this);
            case 2:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its rows and scroll view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener5(this)).setOnCancelListener(new TrackInfoCancelListener5(this)).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener7(this));
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the view has been inflated.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView firstRow = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (firstRow != null) {
                    // A missing or empty title shows the track_has_no_title text instead.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        firstRow.setText(this.trackInfoTitle);
                    } else {
                        firstRow.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream and description follow the same pattern: with a
                // non-empty value the heading, divider and text take one visibility and the text
                // is set; with an empty value all three take the other.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(0);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(0);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(8);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(8);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(8);
                    }
                }
                View albumHeader = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(0);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(0);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                } else {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(8);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(8);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(8);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(0);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(0);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(0);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(8);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(8);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(8);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(0);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(0);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(8);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(8);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(8);
                    }
                }
                View descriptionHeader = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(0);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(0);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(0);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The runnable is posted to the scroll view, so it runs on a later
                            // pass of the main loop after this method returns.
                            scrollView.post(new DescriptionScrollRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(8);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(8);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = this.trackInfoItem;
            if (item != null) {
                // Live streams fetch stream metadata with a MetadataTask unless their URI equals
                // lastBad7Html.
                if (item.getTrackType().isLiveStream()) {
                    if (isDifferentFromLastBad7Html(item.getUri())) {
                        this.trackInfoItem = item;
                        MetadataLoadCallback callback = new MetadataLoadCallback(this, item);
                        MetadataTask task = new MetadataTask(callback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                        return;
                    }
                    // TrackMetadata.empty() makes applyTrackInfo fall back to the item's own title
                    // with no stream status text.
                    loadTrackInfo(item, TrackMetadata.empty());
                    return;
                }
                // Files fetch file info: assets through an asset file descriptor, everything else
                // by URI.
                this.trackInfoItem = item;
                TrackInfoLoadCallback callback2 = new TrackInfoLoadCallback(this, item);
                if (item.isAsset()) {
                    AssetInfoTask task2 = new AssetInfoTask(callback2);
                    this.trackInfoTask = task2;
                    try {
                        String url = item.getUri();
                        String folder = this.playlist.getFolder();
                        // A non-empty folder is prefixed, so folder "audio" and URI "a.mp3" open
                        // "audio/a.mp3" from the assets.
                        if (!(folder == null || "".equals(folder))) {
                            url = folder + "/" + url;
                        }
                        task2.execute(new AssetFileDescriptor[]{getAssets().openFd(url)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new TrackInfoFailedRunnable(this, item));
                        }
                    }
                } else {
                    FileInfoTask task3 = new FileInfoTask(callback2);
                    this.trackInfoTask = task3;
                    task3.execute(new String[]{item.getUri()});
                }
            } else {
                // Without an item, a NoAudioItemRunnable is posted and an analytics event records
                // the failure.
                if (this.handler != null) {
                    this.handler.post(new NoAudioItemRunnable(this));
                }
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.init(this);
        if (this.themeStyle == -1) {
            this.themeStyle = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.podcast13519_background_image);
        }
        boolean restoredShowingOrDone;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            this.lastBad7Html = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            // A fetch in progress counts like a showing dialog, so either one makes the playlist
            // load below pass age 0 instead of 24 hours.
            restoredShowingOrDone = this.trackInfoItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            this.trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            this.trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            this.trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            this.trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            this.statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // A saved status text is shown again in the title view.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            this.needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            this.playlistIsExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            restoredShowingOrDone = false;
        }
        this.pendingResume = false;
        // While the manager is not loading or expanding, an expandable playlist is loaded
        // asynchronously through the manager. Otherwise it is built directly from resource arrays.
        if (!Podcast13519_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast13519_track_types, R.array.Podcast13519_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                loadPlaylistIfStale(!this.showingTrackInfo && !restoredShowingOrDone ? 86400000L : 0L);
            } else {
                this.playlist = new PlaylistBuilder(this).setName("Podcast13519/podcast_playlist_490533_520144_13519").setTracks(this, R.array.Podcast13519_track_files, R.array.Podcast13519_track_titles, R.array.Podcast13519_track_descriptions, R.array.Podcast13519_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13519_Episode").build();
                updateListAdapter(listView);
            }
        } else {
            // A recreated activity keeps the expandable and refresh flags from the bundle; only a
            // fresh start computes them while the manager is busy.
            if (savedInstanceState == null) {
                this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast13519_track_types, R.array.Podcast13519_track_files);
                this.needRefreshAction = this.playlistIsExpandable;
            }
            // If an expansion is running, the spinner is shown (or queued until the menu exists)
            // and PLAYLIST_EXPANDED will hide it.
            if (Podcast13519_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(3);
        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.init(this);
        // The display rotation at creation is stored in lastDisplayRotation.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastDisplayRotation = display.getRotation();
        }
    }

    /**
     * Binds the audio service with a START intent unless a bind is already done or pending. The
     * connection object completes the bind asynchronously.
     */
    final void startAudioService() {
        if (!this.audioServiceBound && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioServiceConnection, 1);
        }
    }

    /**
     * Handles audio cache broadcasts; it is registered in onStart and unregistered in onStop.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast13519 activity;

        public AudioCacheServiceReceiver(Podcast13519 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A status change just redraws the rows so each row's cache state is current.
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter pla = (BaseAdapter) this.activity.getListAdapter();
                if (pla != null) {
                    pla.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fullPath = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                if (fullPath != null && fullPath.length() > 0) {
                    int trackIndex = this.activity.playlist != null ? this.activity.playlist.indexOfUri(fullPath) : -1;
                    // Autoplay starts only when the broadcast asks for it and the URI is a track
                    // of the current playlist, using that track's index.
                    if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.refresh();
                            this.activity.audioService.setActive(true);
                        }
                        Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.activity, AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
                        serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                        this.activity.startService(serviceIntent);
                        // Binds the audio service too, unless a bind is already done or pending.
                        this.activity.startAudioService();
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
                String fullPath2 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                // The toast appears only for URIs that belong to this playlist.
                if (fullPath2 != null && fullPath2.length() > 0 && this.activity.playlist != null && this.activity.playlist.indexOfUri(fullPath2) != -1) {
                    Toast.makeText(this.activity, R.string.downloaded_file_deleted, 1).show();
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFilename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
                // Only this podcast's cache file starts a PlaylistLoadTask.
                if (cacheFilename != null && cacheFilename.equals("Podcast13519_cache.dat")) {
                    this.activity.startPlaylistLoadTask();
                    BaseAdapter pla2 = (BaseAdapter) this.activity.getListAdapter();
                    if (pla2 != null) {
                        pla2.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
                String errString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                if (errString != null && errString.length() > 0) {
                    Toast.makeText(this.activity, errString, 1).show();
                }
            }
        }
    }

    /**
     * Handles player broadcasts. Each broadcast is ignored unless the service holds this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast13519 activity;

        public AudioServiceReceiver(Podcast13519 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (this.activity.isCurrentPlaylistPlaying()) {
                // A state change redraws the rows; the state and player-type extras are read but
                // not used.
                if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                    BaseAdapter pla = (BaseAdapter) this.activity.getListAdapter();
                    if (pla != null) {
                        pla.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                    if (this.activity.seekBar != null) {
                        // The position extra, defaulting to 0, drives both the seek bar and the
                        // time text formatted by TimeFormatter.
                        int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(position);
                        this.activity.setCurrentTimeText(TimeFormatter.formatMillis(position));
                    }
                } else if (!"com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
                        && !"com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                    // An ERROR broadcast's message replaces the track title;
                    // NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED change nothing here.
                    String errString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                    if (errString != null) {
                        this.activity.setTrackTitle(errString);
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast13519 activity;

        public SetRingtoneReceiver(Podcast13519 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles replies from the playlist manager: a loaded or expanded playlist replaces the
     * activity's playlist, a failed load triggers an expansion, and an expansion error clears the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast13519 activity;

        public PlaylistManagerReceiver(Podcast13519 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean serviceUsesPlaylist = true;
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the swap, by comparing against the old playlist. It stays true
                // when the bound service has no playlist or holds this one, and becomes false when
                // no service is bound.
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    serviceUsesPlaylist = false;
                }
                // Loaded playlists get the default repeat mode (OFF) rather than the mode stored
                // under REPEAT_MODE.
                RepeatMode repeatMode = Podcast13519.getRepeatModeDefault();
                ShuffleMode shuffleMode = this.activity.getShuffleMode();
                Playlist loadedPlaylist = Podcast13519_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    this.activity.playlist = loadedPlaylist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setShuffleMode(shuffleMode);
                    this.activity.updatePlayerWithPlaylist(this.activity.playlist);
                    this.activity.updateListAdapter(this.activity.getListView());
                    // A loaded playlist is saved again right away through savePlaylist.
                    this.activity.savePlaylist();
                    if (serviceUsesPlaylist) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                    // Rebuilds the menu so the refresh item and the "go to current track"
                    // visibility reflect the new playlist.
                    this.activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was loaded, so the playlist is rebuilt from the resource arrays.
                this.activity.expandPlaylist();
            } else if ("com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    serviceUsesPlaylist = false;
                }
                RepeatMode repeatMode = Podcast13519.getRepeatModeDefault();
                ShuffleMode shuffleMode = this.activity.getShuffleMode();
                Playlist expandedPlaylist = Podcast13519_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    this.activity.playlist = expandedPlaylist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setShuffleMode(shuffleMode);
                    this.activity.updatePlayerWithPlaylist(this.activity.playlist);
                    this.activity.updateListAdapter(this.activity.getListView());
                    if (serviceUsesPlaylist) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                    this.activity.invalidateOptionsMenu();
                }
                // The spinner is hidden even when the manager has no expanded playlist to hand
                // over.
                this.activity.hideRefreshProgress();
            } else if (!"com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev520144.app490533.Podcast13519.PlaylistManager.broadcast.ERROR".equals(action)) {
                // PlaylistStatus.valueOf throws IllegalArgumentException for a status name that
                // matches no constant; only ERROR_EXPANDING has an effect.
                String playlistStatusStr = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
                if (playlistStatusStr != null) {
                    switch (PlaylistStatus.valueOf(playlistStatusStr)) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
