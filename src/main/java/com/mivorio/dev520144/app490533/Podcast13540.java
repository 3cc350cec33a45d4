/*
 * Shows one podcast's episodes as a list and controls their playback, download, track info and
 * sharing. In onStart the activity binds an audio service and an audio cache service and registers
 * four broadcast receivers that write back into its package-visible fields; onStop undoes all of
 * this, so code using either service checks for null first. The playlist is either built at once
 * from resource arrays or, when it is expandable, loaded and expanded by a playlist manager
 * service whose answer comes back through a receiver. The list, context menu and menu actions turn
 * row positions into playlist indexes by adding playlistOffset.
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

public class Podcast13540 extends SherlockListActivity implements View.OnClickListener {
    /**
     * One static instance is shared by every activity; onCreate passes its boolean result for the
     * named theme to the action bar setup as the dark-theme flag.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    // Dialog IDs
    private static final int DLG_ERROR = 0;
    /**
     * These IDs are passed to showDialog and matched again in onCreateDialog and onPrepareDialog,
     * so each value must stay distinct.
     */
    private static final int DLG_MP3_INFO = 2;
    private static final int DLG_FILE_INFO_PROGRESS = 3;
    
    // Context menu group IDs
    private static final int CG_SET_RINGTONE = 1;
    /**
     * onContextItemSelected switches on these group IDs; the item ID of each entry carries the
     * list row, not the command.
     */
    private static final int CG_SET_NOTIFICATION = 2;
    private static final int CG_SET_ALARM = 3;
    private static final int CG_SHARE = 4;
    private static final int CG_TRACK_INFO = 6;
    private static final int CG_DOWNLOAD_AND_PLAY = 11;
    private static final int CG_DOWNLOAD = 12;
    private static final int CG_CANCEL_DOWNLOAD = 13;
    private static final int CG_STREAM = 14;
    private static final int CG_PLAY_FROM_BEGINNING = 15;
    private static final int CG_PAUSE = 16;
    private static final int CG_STOP = 17;
    private static final int CG_REWIND = 18;
    private static final int CG_DELETE = 19;

    // Track info
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    
    /**
     * Keys under which saveListPosition stores the playlist's playback state name and current
     * index in the activity's private preferences.
     */
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    
    // Text views
    private TextView trackTitleView;
    /**
     * Package-visible so the audio service receiver can update it through setCurrentTimeText,
     * which looks the view up on first use.
     */
    TextView currentTimeView;
    
    // Seek bars
    SeekBar seekBar;
    
    // Option menu
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner is wanted before the refresh menu item exists;
     * onCreateOptionsMenu shows the spinner then. It is saved and restored across recreation.
     */
    private boolean refreshInProgress;
    
    // Other UI components
    private ImageView backgroundImage;
    /**
     * -1 means not resolved yet; onCreate fills it once from ActionBarHelper, and sharing text and
     * the action bar use it to pick the title and theme.
     */
    int themeIndex = -1;
    
    // Context menu
    private boolean ringtoneAllowed = false;
    /**
     * Each of these flags guards its own context menu action in onContextItemSelected; with the
     * flag false, selecting that entry does nothing.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
	/**
	 * Static, so one value is shared by all instances; it decides whether onCreateContextMenu
	 * offers the download entries.
	 */
	private static boolean downloadEnabled = true;
    
    /**
     * The last text given to setStatusText; it is saved and restored so the status line survives
     * recreation.
     */
    private String statusText;
    
    boolean showStatusFlag = false;
    
    // List activity state
    private Parcelable listState;
    /**
     * Added to every list row position to get a playlist index; with an offset of 0, row 4 is
     * playlist index 4.
     */
    private int playlistOffset;
    private boolean retainingInstance;
    private boolean needRefreshAction;
    /**
     * Decides whether onRestart reloads or re-expands the playlist and whether onStop saves it; it
     * is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * When set and the service is bound, refreshList starts track 0 if the service is stopped, or
     * paused on another playlist, and then clears the flag.
     */
    boolean scrollToCurrentPending;
    
    // Player type
    private PlayMode playerType = PlayMode.STREAM;
    
    // Toast
    private Toast toast = null;
    
    // Service
    AudioService audioService;
    private Podcast13540$AudioServiceReceiver audioServiceReceiver;
    PlaylistListener playlistListener;
    private final Handler handler = new Handler();
    /**
     * audioServiceBinding is set when a bind is requested. onStop clears both flags after
     * unbinding, and bindAudioService binds only when both are false.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    AudioCacheService audioCacheService;
    private Podcast13540$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Follows the same bound and binding scheme as the audio service, for the cache service bound
     * in onStart.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    private Podcast13540$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast13540$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Each connection is created once per activity, so the same instance goes to bindService and
     * later to unbindService, as the platform requires.
     */
    private ServiceConnection audioServiceConnection = new PodcastServiceConnection(this);
    private ServiceConnection audioCacheConnection = new PodcastCacheConnection3(this);
    private ProgressTicker listenerRelay = new ProgressTicker(new PodcastRelayListener(this));
    Runnable updateRunnable = new PodcastUpdateRunnable(this);
    
    // Track info
    private View trackInfoView;
    /**
     * The track info fields hold the text shown in the info dialog. onSaveInstanceState saves them
     * and onCreate restores them, so an open dialog keeps its content after recreation.
     */
    String trackInfoTitle;
    int trackInfoScrollY;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running info task; onDestroy cancels it, and showTrackInfo clears it once a result is
     * delivered.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by differsFromLast with a live stream's URI: when they are equal, the stream is not
     * queried again and empty metadata is shown. It is saved across recreation.
     */
    volatile String lastBadHtml;
    /**
     * The item whose info is being fetched; a non-null value is saved so the fetch can start again
     * after recreation.
     */
    AudioItem trackInfoItem;
    boolean showingTrackInfo;
    
    // Workers
    CacheLoadTask8 loadCacheTask;
    
    // Playlist
    Playlist playlist;

    // Misc
    private int displayRotation = -1;

    /**
     * Handles the transport buttons and the repeat indicator. Play, pause and stop act only once
     * the audio service is bound. Previous and next go to the service while it plays this
     * playlist; otherwise they only move the playlist's own current index and redraw the rows. A
     * null view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int viewId = view.getId();
        if (viewId == R.id.play) {
                // The service gets this playlist and is refreshed before PLAY, so the track index
                // in the intent refers to it; with no playlist the index falls back to 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13540");
                }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // isPlayingThisPlaylist already requires a non-null service, so audioService can be
            // used directly in this branch.
            if (isPlayingThisPlaylist()) {
                // playing a track from this playlist
                final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // this playlist is paused or not being played
                if (playlist != null) {
                    // Only the local index moves here; a later play button press starts from it,
                    // because play sends playlist.getCurrentIndex().
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                // playing a track from this playlist
                final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // this playlist is paused or not being played
                if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle_box) {
            
            final ShuffleMode newOrder;
            final String toastText;
            if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                newOrder = ShuffleMode.SHUFFLE;
                toastText = getString(R.string.audio_shuffle_is_on);
            } else {
                newOrder = ShuffleMode.SEQUENTIAL;
                toastText = getString(R.string.audio_shuffle_is_off);
            }
        } else if (viewId == R.id.indicator_repeat_box) {
            // The switch starts from the stored mode, so each tap moves on to the next one.
            final RepeatMode oldMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            // The cycle is OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a stored ONE_TRACK becomes
            // ALL_TRACKS, and setRepeatMode writes that name back, so the next tap gives OFF. A
            // stored name that is not a RepeatMode makes valueOf throw.
            switch (oldMode) {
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
    
    /**
     * The item ID carries the list row, as onCreateContextMenu set it, and the group ID carries
     * the command. The row is shifted by playlistOffset into a playlist index. An item ID of -1,
     * or a group not listed here, goes to the superclass. Every listed group returns true, even
     * when a guard made it do nothing.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        final int pos = item.getItemId();
        boolean result = true;
        if (pos != -1) {
            // With an offset of 0, the entry added for row 2 acts on playlist index 2.
            final int realPosition = pos + playlistOffset;
            Intent shareIntent = null;
            switch (item.getGroupId()) {
            case CG_SET_RINGTONE:
                if (ringtoneAllowed) {
                    setAsSound(realPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CG_SET_NOTIFICATION:
                if (notificationAllowed) {
                    setAsSound(realPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CG_SET_ALARM:
                if (alarmAllowed) {
                    setAsSound(realPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CG_SHARE:
                if (shareEnabled) {
                    {
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(realPosition);
                            if (audioItem != null) {
                                String trackListening = describeItem(audioItem);
                                if (trackListening.length() == 0) {
                                    trackListening = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackListening);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            case CG_TRACK_INFO:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(realPosition);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        // The item is stored before showDialog, so onPrepareDialog for the
                        // progress dialog can start the info task for it.
                        trackInfoItem = audioItem;
                        showDialog(DLG_FILE_INFO_PROGRESS);
                    }
                }
                break;
            case CG_DOWNLOAD_AND_PLAY:
                {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(realPosition);
                        // Live streams and items that cannot be downloaded are skipped without a
                        // message.
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            // When the cache service is bound, the download is requested directly.
                            // Otherwise a DOWNLOAD intent starts the service with AUTOPLAY true,
                            // and the cache receiver starts playback when DOWNLOADED or
                            // ALREADY_IN_CACHE arrives. The last download argument matches the
                            // AUTOPLAY extra in the fallback.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13540");
                        }
                    }
                }
                break;
            case CG_DOWNLOAD:
                {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(realPosition);
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            // This is the same as download-and-play, with the last argument and
                            // the AUTOPLAY extra false, so the cache receiver does not start
                            // playback.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case CG_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; there is no intent fallback here.
                if ((playlist != null) && (audioCacheService != null)) {
                    final AudioItem audioItem = playlist.getItem(realPosition);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case CG_PLAY_FROM_BEGINNING:
                {
                    // playTrack selects the index, hands the playlist to the service and resumes
                    // from the cache's stored position, not necessarily from the start.
                    playTrack(realPosition);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13540");
                }
                break;
            case CG_STREAM:
                {
                    playTrack(realPosition);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13540");
                }
                break;
            case CG_PAUSE:
                // Pause and stop act only on the row the service is currently playing from this
                // playlist; other rows are ignored.
                if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(realPosition)){
                    audioService.refresh();
                    audioService.setActive(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case CG_STOP:
                if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(realPosition)){
                    audioService.refresh();
                    audioService.setActive(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case CG_REWIND:
                if ((audioService != null) && (playlist != null)) {
                    boolean didSome = false;
                    // For the row now playing, the player seeks to 0 and the stored progress is
                    // reset. For any other row, only the cache's stored progress is cleared, which
                    // needs the cache service.
                    if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(realPosition)) {
                        audioService.refresh();
                        audioService.setActive(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(realPosition), 0);
                        }
                        didSome = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(realPosition), 0);
                            didSome = true;
                        }
                    }
                    // The rows are redrawn only when a position was actually reset, so the row's
                    // progress display matches.
                    if (didSome) {
                        final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CG_DELETE:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(realPosition);
                    if (audioItem != null) {
                        // A bound cache service deletes the item directly; otherwise a DELETE
                        // intent starts the service to do it.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            final Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent attr2) {
        super.onActivityResult(requestCode, resultCode, attr2);
    }
    
    /**
     * Builds the screen: theme and action bar, context menu registration, background image, the
     * restored track info and refresh state, and then the playlist. If the playlist manager is
     * already loading or expanding, its receiver will deliver the playlist later. Otherwise an
     * expandable playlist is requested from the manager, and a fixed one is built at once from
     * resource arrays and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        Analytics.init(this);
        
        // The check keeps a value that is already set from being looked up again.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId((Context)this);
        }
        
        // Action bar
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            final boolean theThemeIsDark = themeHelper.resolve(this, "classic");
            ActionBarHelper.setupActionBar(ab, false, theThemeIsDark);
            ActionBarHelper.applyTheme(this, ab, themeIndex);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);
        
        // Background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13540_background_image);
        }
        
        boolean showingOrGettingTrackInfo;
        if (savedInstanceState != null) {
            // Restoring instance state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // These keys must match those written in onSaveInstanceState exactly; a missing key
            // reads as null, false or 0.
            lastBadHtml = (String)savedInstanceState.getString("LastBad7Html");
        	final String debugText = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // A pending fetch counts as showing info, so loadPlaylist below gets a maximum age of
            // 0 instead of 86,400,000 ms, which is 24 hours.
            showingOrGettingTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;
            trackInfoTitle = (String)savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = (String)savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = (String)savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = (String)savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = (String)savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = (String)savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = (String)savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setStatusText also writes the restored text into the title view at once.
                setStatusText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showingOrGettingTrackInfo = false;
        }
        
        // Scroll to current track
        scrollToCurrentPending = false;

        // A load or expansion from an earlier instance is still running, and its broadcast will
        // deliver the playlist, so only the flags and the spinner are set here.
        if (Podcast13540_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                // The flags are computed again only on a fresh start; after recreation the values
                // restored from the bundle stay.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13540_track_types, R.array.Podcast13540_track_files);
            }
            if (Podcast13540_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            // See if the playlist can be expanded
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13540_track_types, R.array.Podcast13540_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((!showingTrackInfo && !showingOrGettingTrackInfo) ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built at once from four parallel resource arrays,
                // which must line up by index, and is shown right away.
                playlist = new PlaylistBuilder(this).setName("Podcast13540/podcast_playlist_490533_520144_13540").setTracks(this, R.array.Podcast13540_track_files, R.array.Podcast13540_track_titles, R.array.Podcast13540_track_descriptions, R.array.Podcast13540_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                    .setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13540_Episode").build();
                
                refreshList(listView);
            }
        }
        
        // Volume control setup
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        ActivityHelper.init(this);
        
        final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    /**
     * Adds entries for the pressed row; each entry's item ID is the row position and its group is
     * the command. An uncached remote item gets download, cancel, stream, pause, stop and rewind
     * entries according to its cache status and the player state. A local or cached item gets
     * play, pause, stop, rewind and delete according to the playlist's playback state. Without a
     * bound cache service, share is the only entry that can appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int rowPos = info.position;
        final int position = playlistOffset + rowPos;
        // When there is no playlist yet, or the row lies beyond the playlist, no menu is built.
        if ((playlist == null) || !playlist.isValidIndex(position)) {
            return;
        }
        final AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (audioCacheService != null) {
            if ((audioItem != null) && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.getUri())) {
                // Not cached
                if (downloadEnabled) {
                    // canDownload rules out items that are queued, downloading, downloaded or
                    // playing; download-and-play is also hidden while the item is streaming.
                    if (canDownload(audioItem.getUri())) {
                        final CacheStatus status = audioCacheService.getStatus(audioItem.getUri());
                        if (status != CacheStatus.STREAMING) {
                            menu.add(CG_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(CG_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                    }
                }
                // Cancel is offered only while the cache reports the item as downloading.
                if ((audioCacheService != null) && (audioCacheService.getStatus(audioItem.getUri()) == CacheStatus.DOWNLOADING)) {
                    menu.add(CG_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
                // canStream rules out items that are streaming, downloading, downloaded or
                // playing.
                if (canStream(audioItem.getUri())) {
                    menu.add(CG_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                }
                // A row is the current track when the service plays this same playlist and the
                // row's index is the playlist's current index.
                final boolean currentTrack = (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
                if (currentTrack && audioService.isPlaying()) {
                    menu.add(CG_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                }
                if (currentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(CG_STOP, info.position, 0, R.string.audio_context_menu_stop);
                    // Rewind appears once the player is past position 0; for any other row it
                    // depends on the progress stored in the cache.
                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(CG_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        menu.add(CG_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            } else {
                final boolean currentTrack = (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
                final PlaybackState playerState = playlist.getState();
                // Play is offered unless this row is the one already playing.
                if (!currentTrack || (playerState != PlaybackState.Playing)) {
                    menu.add(CG_PLAY_FROM_BEGINNING, info.position, 0, R.string.audio_context_menu_play);
                }
                if (currentTrack) {
                    if ((playerState == PlaybackState.Playing) || (playerState == PlaybackState.Preparing)) {
                        menu.add(CG_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for the current track in any state other than stopped,
                    // including paused and preparing.
                    if (playerState != PlaybackState.Stopped) {
                        menu.add(CG_STOP, info.position, 0, R.string.audio_context_menu_stop);
                    }
                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(CG_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        menu.add(CG_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                // Delete needs a copy held by the cache.
                if ((audioItem != null) && audioCacheService.isCached(audioItem.getUri())) {
                    menu.add(CG_DELETE, info.position, 0, R.string.audio_context_menu_delete);
                }
            }
        }
        if (shareEnabled) {
            menu.add(CG_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
	}

	/**
	 * Creates each dialog once; onPrepareDialog fills it in before every showing. The progress
	 * dialog's cancel listener and the info dialog's OK and cancel listeners are separate classes
	 * given this activity.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DLG_ERROR:
            dialog = DialogFactory.createDialog(this);
            break;
        case DLG_FILE_INFO_PROGRESS:
        {
            final ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TrackInfoProgressCancelListener4(this));
            break;
        }
        case DLG_MP3_INFO:
        {
            final LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child views
            // later.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            final AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new TrackInfoOkListener9(this))
                .setOnCancelListener(new TrackInfoCancelListener9(this)).create();
            dialog = dlg;
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * Builds the options menu. The share item is removed unless shareMenuEnabled is set, and the
     * refresh item is removed unless needRefreshAction is set. refreshMenuItem is kept so
     * showRefreshProgress and hideRefreshProgress can swap its action view later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
        // Share ActionProvider
        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // Set history filename
                    shareActionProvider.a("share_history.xml");
                    // Set share intent
                    final Intent shareIntent = buildShareIntent();
                    shareActionProvider.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        // Action Item
        ActionBarHelper.addMenuItems(inflater, menu);
        
        // Refresh
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A refresh that started before the menu existed gets its spinner now.
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
    
        return super.onCreateOptionsMenu(menu);
    }    

    /**
     * Cancels a running info task and drops the references to the service and the background
     * drawables; the service bindings themselves are released in onStop.
     */
    @Override
    protected void onDestroy() {
    	LifecycleTracker.onDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        
        // Remove bitmaps
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Opens the episode screen for the tapped row. The playlist goes through the manager's static
     * slot, and the intent carries only the index.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        
        final int actualPosition = playlistOffset + position;
        if (actualPosition >= 0) {
            final Intent intent = new Intent(this, Podcast13540_Episode.class);
            // CLEAR_TOP closes the activities above an episode screen already in the task instead
            // of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", actualPosition);
            Podcast13540_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));        	
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles this screen's own menu items. Items left unhandled, including the two shuffle items,
     * go to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        
        case R.id.preferences:
            final Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            break;

        case R.id.refresh:
            // The list position is saved first, because the EXPANDED broadcast rebuilds the list
            // and refreshList restores the saved position.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13540");
            Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
            break;
            
        case R.id.shuffle_mode_on:
            {
                final ShuffleMode newOrder = ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            
        case R.id.shuffle_mode_off:
            {
                final ShuffleMode newOrder = ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            
        case R.id.repeat_mode_off:
            // The repeat items need a playlist; without one they fall through to ActionBarHelper.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            }
            else {
                handled = false;
            }
            break;
            
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            else {
                handled = false;
            }
            break;
            
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            else {
                handled = false;
            }
            break;
            
        case R.id.share:
            final Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            break;

        case R.id.goto_current_track:
            boolean showedTrack = false;
            // This uses the same test as onPrepareOptionsMenu, so the item is visible only when
            // this check can succeed.
            if ((playlist != null) && (audioService != null)) {
                final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentTrack = playlist.getCurrentIndex();
                if (isCurrentPlaylist && (currentTrack != -1)) {
                    final Intent intent3 = new Intent(this, Podcast13540_Episode.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent3.putExtra("TRACK_INDEX", currentTrack);
                    Podcast13540_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent3);
                    showedTrack = true;
                }
            }
            if (!showedTrack) {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            break;
            
        case R.id.stop:
            if (audioService != null) {
                final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            break;

        default:
            handled = false;
            break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }
        
        // Handle item selection
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved at each pause so that refreshList can restore it later.
     */
    @Override
    protected void onPause() {
    	LifecycleTracker.onPause(this);
        super.onPause();
        
        // Save player state
        saveListPosition();
        
        retainingInstance = false;
    }

    /**
     * For the info dialog, fills each field from the track info strings and hides the heading,
     * rule and text of any empty field. For the progress dialog, starts the fetch that suits the
     * item: a metadata task for a live stream, an asset task for a bundled file, or a file task
     * otherwise, each with a callback built around this activity.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DLG_MP3_INFO) {
            // The fields are filled only while showingTrackInfo is set; otherwise the dialog keeps
            // whatever it showed before.
            if (showingTrackInfo && (trackInfoView != null)) {
                final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
                final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue, so it runs after the pending
                            // layout pass rather than during preparation.
                            scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == DLG_FILE_INFO_PROGRESS) {
            final AudioItem audioItem = trackInfoItem; 
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    // A stream whose URI equals lastBadHtml is not queried again; the dialog gets
                    // empty metadata instead.
                    if (differsFromLast(audioItem.getUri())) {
                        trackInfoItem = audioItem;
                        final StreamInfoCallback5 callback1 = new StreamInfoCallback5(this, audioItem);
                        final MetadataTask task = new MetadataTask(callback1);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    } else {
                        showTrackInfo(audioItem, TrackMetadata.empty());
                    }
                } else {
                    trackInfoItem = audioItem;
                    final FileInfoCallback3 callback0 = new FileInfoCallback3(this, audioItem);
                    
                    if (audioItem.isAsset()) {
                        // Asset file
                        final AssetInfoTask task = new AssetInfoTask(callback0);
                        trackInfoTask = task;
                        try {
                            String inputFileName;
                            inputFileName = audioItem.getUri();
                            // Asset names are relative to the playlist folder, so ep1.mp3 in the
                            // folder podcasts opens podcasts/ep1.mp3; a null or empty folder
                            // leaves the name unchanged.
                            String playlistDir = playlist.getFolder();
                            if ((playlistDir != null) && !"".equals(playlistDir)) {
                                inputFileName = playlistDir + "/" + inputFileName;
                            }
                            final AssetFileDescriptor inputStream = getAssets().openFd(inputFileName);
                            task.execute(inputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable11(this, audioItem));
                            }
                        }
                    } else {
                        // Not an asset file
                        final FileInfoTask task = new FileInfoTask(callback0);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // A missing item is reported through a posted runnable and a secondary analytics
                // event; no task starts.
                if (handler != null) {
                    handler.post(new TrackInfoMissingRunnable2(this));
                }
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DLG_ERROR) {
            DialogFactory.prepareDialog(dialog);
        }
    }  
    
    /**
     * Shows Go to current track only when the service plays this playlist and it has a current
     * index other than -1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Remove Go to Current Track if not playing anything
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if ((playlist != null) && (audioService != null)) {
                final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentTrack = playlist.getCurrentIndex();
                if (isCurrentPlaylist && (currentTrack != -1)) {
                    item.setVisible(true);
                } else {
                    // There is no current track
                    item.setVisible(false);
                }
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }   
    
    /**
     * For expandable playlists, the manager's saved status decides what happens. EXPANDED expands
     * again, SAVED reloads with a maximum age of 86,400,000 ms, and any other status leaves the
     * list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            final PlaylistStatus playlistStatus = Podcast13540_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only stored here; onResume applies it to the list once.
        listState = state.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The state is cleared after use, so later resumes do not jump back to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }
    
	@Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Each key written here is read back in onCreate, except listState, which
     * onRestoreInstanceState reads. The info dialog's scroll offset is captured only while the
     * dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
    
    /**
     * Binds both services, each only when not already bound or binding, and creates and registers
     * the four receivers. onStop sets each receiver field back to null, so every start registers
     * fresh instances.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        
        // Update action bar
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);            
        
        // The play mode preference is read again at each start, so a change made in the
        // preferences screen applies on return.
        playerType = PodcastPreferences.getPlayMode(this);

        // Bind to audio services
        bindAudioService();
        
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class),
                audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Create and register broadcast receivers
        if (audioCacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            // An intent with no categories still matches, because a filter only needs to contain
            // the categories the intent lists.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast13540$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                this.registerReceiver(audioCacheReceiver, filter);
            }
        }
        
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast13540$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast13540$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.broadcast.ERROR");
            
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast13540$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }        
        }
        
        Analytics.onScreenView(this, "Podcast");
    }
    
    /**
     * Releases what onStart acquired. It saves an expandable playlist unless the manager is
     * already saving or expanding, cancels the cache load task, unbinds both services, unregisters
     * the receivers, and drops view references so they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Skipping the save while the manager is busy keeps it from overwriting the playlist the
        // manager is about to save.
        if (playlistExpandable && !Podcast13540_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (loadCacheTask != null) {
            loadCacheTask.cancel(true);
            loadCacheTask = null;
        }
        
        // Unbind from audio services
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        // The adapter's cache service reference is dropped, because the cache binding is released
        // next.
        final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheService((PlaylistListener)null);
        }
        
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        
        // Unregister broadcast receivers
        if (audioCacheReceiver != null) {
            this.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        
        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Remove references to view objects
        trackTitleView = null;
        // setStatusText finds the title view again on its next call; seekBar stays null, so the
        // service receiver skips position updates.
        seekBar = null;
        
        // Hide the refresh progress spinner
        hideRefreshProgress();
        
        LifecycleTracker.onStop(this);
        
        Analytics.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
    }
    
    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Builds share text: the title, then artist, album and formatted date in parentheses separated
     * by commas, then a space and the URI. For example, title Ep 1 with album Show and no artist
     * or date gives Ep 1 (Show) followed by the URI. Without a title only the URI is used, or an
     * empty string, and the result is wrapped in the listening_to string either way.
     */
    private String describeItem(AudioItem item) {
        String description;
        if ((item != null) && (item.getTitle() != null) && (item.getTitle().length() > 0)) {
            String trackDesc = item.getTitle();
            final String trackArtist = item.getArtist();
            final String trackAlbum = item.getAlbum();
            final String trackYear = item.getDate();
            final boolean haveArtist = ((trackArtist != null) && (trackArtist.length() > 0));
            final boolean haveAlbum = ((trackAlbum != null) && (trackAlbum.length() > 0));
            final boolean haveYear = ((trackYear != null) && (trackYear.length() > 0));
            if (haveArtist || haveAlbum || haveYear) {
                trackDesc += " (";
                if (haveArtist) {
                    trackDesc += trackArtist;
                    if (haveAlbum) {
                        trackDesc += ", " + trackAlbum;
                    }
                    if (haveYear) {
                        trackDesc += ", " + DateUtils.formatDateTime(this,
                            DateParser.parse(trackYear).getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else {
                    if (haveAlbum) {
                        trackDesc += trackAlbum;
                        if (haveYear) {
                            trackDesc += ", " + DateUtils.formatDateTime(this,
                                DateParser.parse(trackYear).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                        }
                    } else {
                        if (haveYear) {
                            trackDesc += DateUtils.formatDateTime(this,
                                DateParser.parse(trackYear).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                }
                trackDesc += ")";
            }
            if (trackDesc.length() > 0) {
                trackDesc += " ";
            }
            description = trackDesc + item.getUri(); 
        }
        else {
            String description2 = "";
            if ((item != null) && (item.getUri() != null) && (item.getUri().length() > 0)) {
                description2 = item.getUri();
            }
            description = description2; 
        }
        return getString(R.string.listening_to, description);
    }
    
    /**
     * Sends the chosen item to SetRingtoneService for the requested sound type after four checks
     * in order: external storage is mounted, a playlist exists, the index is valid, and the item
     * is not a live stream. Each failed check shows its own toast.
     */
    private void setAsSound(final int position, final int soundType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, 
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                            Toast.LENGTH_LONG).show();
                    } else {
                        boolean canSetRingtone = true;
                        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
                            Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            final int phoneType = telephonyManager.getPhoneType();
                            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                                canSetRingtone = false;
                            } 
                        }
                        // A device reporting PHONE_TYPE_NONE can still set notification and alarm
                        // sounds; only the ringtone type is refused there.
                        if (canSetRingtone || (soundType != RingtoneManager.TYPE_RINGTONE)) {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", soundType);
                            this.startService(intent);
                        } else {
                            Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, 
                getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge through in
     * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAge) {
        final Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.action.LOAD", null, this, Podcast13540_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13540_playlist.json");
        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }
    
    /**
     * Creates the adapter on first use; after that it gives the existing adapter the current
     * playlist and, if bound, the cache service. Then it restores the saved scroll position. A
     * null list view makes it do nothing.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
    
            // Create the list adapter
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13540));
            }
            else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // While the cache service is unbound, the adapter keeps whatever cache
                    // reference it had.
                    if (audioCacheService != null) {
                        adapter.setCacheService(audioCacheService);
                    }
                }
            }
    
            final SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                // listIndex and listTop come from saveListPosition; when nothing is saved, the
                // list starts at row 0 with no offset.
                getListView().setSelectionFromTop(index, top);
            }
            
            // Maybe start playing from the top
            if (scrollToCurrentPending && (playlist != null) && (audioService != null)) {
                final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts from the top only when that will not interrupt another playlist
                // that is playing.
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    // Start from the top
                    playTrack(0);
                }
                scrollToCurrentPending = false;
            }
        }
	}
    
    /**
     * Clears the pending fetch and posts the display to the main handler, so the dialog is shown
     * in a later message on the main thread and not within this call.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new ShowTrackInfoRunnable5(this, audioItem, metadata));
        }
    }

    /**
     * Fills the info dialog fields. With real metadata, the stream's song title goes under the
     * item title after a blank line, and the listener figures fill the shoutcast field. With null,
     * or the shared empty instance compared by reference, only the item title is used. Artist,
     * album and year are always emptied, so onPrepareDialog hides their rows.
     */
    void setTrackInfo(final AudioItem audioItem, final TrackMetadata metadata) {
        if ((metadata != null) && (metadata != TrackMetadata.empty())) {
            final String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // Any non-zero status counts as online; 0 counts as offline.
            trackInfoShoutcast = new StringBuilder()
                .append((metadata.getStatus() != 0)
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }
    
    /**
     * Returns true for a non-null name that differs from lastBadHtml; a null name counts as
     * unchanged.
     */
    boolean differsFromLast(final String fileName) {
        final boolean nameDiffers = ((fileName != null) &&
            !fileName.equals(lastBadHtml));
        return nameDiffers;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache's file for it
     * exists on disk.
     */
    boolean isCachedFile(final String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Makes the given index current and sends PLAY for it, binding the service if it is not bound.
     * The item is read from the list adapter at the same index, so refreshList must have created
     * the adapter first. Nothing is sent until the service is bound.
     */
    void playTrack(int trackNumber) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }
        final AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackNumber);
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackNumber);
            if (audioCacheService != null) {
                int cachedPosition = audioCacheService.getProgress(audioItem.getUri());
                // A negative stored position sends no SEEK_TO extra; 0 or more is passed on as it
                // is.
                if (cachedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", cachedPosition);
                }
            }
            startService(intent);
            // Cleared so setStatusText looks the title view up again.
            trackTitleView = null;
            if (!audioServiceBound) {
                this.audioServiceBinding = true;
                // The bind reuses the PLAY intent, and audioServiceBinding keeps bindAudioService
                // from sending a second bind.
                this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands the freshly loaded playlist to the service, keeping its current track
    void syncServicePlaylist(final Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist nowPlaying = audioService.getPlaylist();
            if (nowPlaying != null) {
                Playlist.checkState();
                // When the service holds another instance, the current track is carried over only
                // if it is the same playlist; for a different playlist the method returns without
                // touching the service.
                if (!nowPlaying.isSameInstance(playlist)) {
                    if (!nowPlaying.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int playTrackIndex = nowPlaying.getCurrentIndex();
                    // The service playlist's index is trusted only while its item matches the
                    // service's current item. Otherwise the current item is searched in the new
                    // playlist, first as an item and then by URI; an episode that moved from index
                    // 3 to 5 after expansion is found at 5.
                    if ((playTrackIndex == -1)
                            || !AudioItem.isSame(nowPlaying.getItem(playTrackIndex), audioService.getCurrentItem())) {
                        final AudioItem nowPlayingAudioItem = audioService.getCurrentItem();
                        if (nowPlayingAudioItem != null) {
                            playTrackIndex = newPlaylist.indexOf(nowPlayingAudioItem);
                            if (playTrackIndex == -1) {
                                playTrackIndex = newPlaylist.indexOfUri(nowPlayingAudioItem.getUri());
                            }
                        } else {
                            playTrackIndex = -1;
                        }
                    }
                    // If the result is -1 or out of range, the new playlist keeps its own current
                    // index.
                    if (newPlaylist.isValidIndex(playTrackIndex)) {
                        newPlaylist.setCurrentIndex(playTrackIndex);
                    }
                }
                // The new playlist takes the service's playback state, so rows show playing or
                // paused correctly.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * Stores the text so it survives recreation, and writes it into the title view, looking that
     * view up again after onStop or playTrack cleared it.
     */
    void setStatusText(String statusString) {
        statusText = statusString;

        // Show the status
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusString);
        }
    }

    void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * The task is kept in loadCacheTask so that onStop can cancel it.
     */
    void startLoadCacheTask() {
        loadCacheTask = new CacheLoadTask8(this);
        if (loadCacheTask != null) {
            loadCacheTask.execute(new Void[0]);
        }
    }
    
    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        final String typeName;
        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE,
     * where the repeat indicator's next tap starts. The message is shown in one reused toast; a
     * null or empty message, as the menu items pass, shows nothing.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * True when the service is bound, a playlist exists and the service plays that same playlist;
     * the receivers and the previous and next buttons use it.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * While the service is active, the text is the now-playing text plus the current item's URI,
     * leaving out the no_track placeholder; otherwise the playlist's current item is described. An
     * empty result falls back to listening to the screen's title.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if ((audioService != null) && audioService.isActive()) {
            final String nowPlayingText = audioService.getNowPlayingText();
            if ((nowPlayingText != null) && (nowPlayingText.length() > 0)
                    && !nowPlayingText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlayingText);
            }
            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        final String text = (shareText.length() == 0)
            ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex)) : shareText;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
    
    /**
     * Puts an empty playlist with this screen's name and modes into the manager's static slot. It
     * then asks the manager to fill that playlist from the four resource arrays and save it to the
     * JSON file, and the PLAYLIST_EXPANDED broadcast hands it back. The spinner is shown until
     * that broadcast or an error arrives.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast13540_PlaylistManager.class);
        final Playlist _playlist = new PlaylistBuilder(this).setName("Podcast13540/podcast_playlist_490533_520144_13540").setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13540_Episode").build();
        if (_playlist != null) {
            Podcast13540_PlaylistManager.setCurrentPlaylist(_playlist);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13540_track_files);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13540_track_titles);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13540_track_descriptions);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13540_track_types);
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13540_playlist.json");
            intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    final ShuffleMode getPlayOrder() {
        ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    playOrder = audioService.getShuffleMode();
                } else {
                    playOrder = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return playOrder;
    }
    
    /**
     * Records the first visible row and its pixel offset. Row 12 scrolled 30 px up gives listIndex
     * 12 and listTop -30, which refreshList passes to setSelectionFromTop. When a playlist exists,
     * its state name and current index are stored too.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View childAt = getListView().getChildAt(0);
        int top;
        if (childAt == null) {
            top = 0;
        } else {
            top = childAt.getTop();
        }
        
        final SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * The playlist goes through the manager's static slot; the intent carries only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager.action.SAVE", null, this, Podcast13540_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13540_playlist.json");
        Podcast13540_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Binds with the START action; the guard allows only one bind request at a time.
     */
    final void bindAudioService() {
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * With no cache service bound, both this check and canStream allow the action.
     */
    private boolean canDownload(String audioUrl) {
        boolean _canDownload = true;
        if (audioCacheService != null) {
            final CacheStatus status = audioCacheService.getStatus(audioUrl);
            if ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING) ||
                    (status == CacheStatus.DOWNLOADED) || (status == CacheStatus.PLAYING)) {
                _canDownload = false;
            }
        }
        return _canDownload;
    }

    private boolean canStream(String audioUrl) {
        boolean _canStream = true;
        if (audioCacheService != null) {
            final CacheStatus status = audioCacheService.getStatus(audioUrl);
            if ((status == CacheStatus.STREAMING) || (status == CacheStatus.DOWNLOADING) ||
                    (status == CacheStatus.DOWNLOADED) || (status == CacheStatus.PLAYING)) {
                _canStream = false;
            }
        }
        return _canStream;
    }

    /**
     * Removes the spinner if the menu item exists and clears the pending flag, so a later
     * onCreateOptionsMenu does not show it again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    
    /**
     * With the menu item present, the spinner is shown at once; otherwise the flag is set so
     * onCreateOptionsMenu shows it when the menu is built.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }
}
