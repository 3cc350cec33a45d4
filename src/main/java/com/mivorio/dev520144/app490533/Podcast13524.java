/*
 * Runs the podcast episode list screen: it builds or loads the playlist, binds to the playback
 * service and the audio cache service, and offers per-episode actions through a context menu and
 * transport buttons. Loading and expansion are asynchronous: loadPlaylist and expandPlaylist start
 * Podcast13524_PlaylistManager, whose broadcasts return through PlaylistManagerReceiver. Cache and
 * playback events arrive through their own receivers, registered in onStart and unregistered in
 * onStop. Fields such as playlist, audioService, audioCache and seekBar are package-visible so
 * those receivers and the static helpers at the end can read and change them. Most commands reach
 * the player as intents sent with startService, after the service has been pointed at this
 * screen's playlist.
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
import android.widget.ListAdapter;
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
import java.util.concurrent.TimeUnit;

/**
 * Lists the episodes of a podcast playlist.
 */
public class Podcast13524 extends SherlockListActivity
        implements View.OnClickListener
{
    /**
     * Shared by all instances; its resolve result selects the action bar setup in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Stays at -1 until onCreate asks ActionBarHelper for the theme style, so a value that is
     * already set is never overwritten.
     */
    int themeStyle = -1;
    /**
     * Inflated only when the track-info dialog is created; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Saved across recreation. While true, onCreate loads the playlist with a maximum age of 0
     * instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * Item whose track info is being fetched. It is saved as GettingTrackInfo so a recreated
     * screen knows a fetch was under way, and it is cleared once info is shown or the fetch fails.
     */
    AudioItem pendingItem;
    /**
     * Texts for the track-info dialog, filled by applyTrackInfo and saved in onSaveInstanceState
     * so a recreated dialog shows the same content.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Scroll offset of the track-info dialog, written on save while the dialog shows, read back
     * from TrackInfoScrollY in onCreate, and set to 0 by resetScrollPosition.
     */
    int scrollPosition;
    /**
     * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
     */
    private Parcelable savedListState;
    /**
     * Reloaded from PodcastPreferences on each onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    private Toast toast = null;
    /**
     * The running metadata fetch for the track-info dialog; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainedForConfigChange;

    /**
     * Elapsed-time label, looked up lazily by setCurrentTimeText.
     */
    TextView currentTimeView;

    /**
     * Null until the options menu is built, and also whenever refresh is not offered;
     * showRefreshProgress then defers through refreshInProgress.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a spinner was asked for before the refresh item existed; onCreateOptionsMenu
     * starts it then. It is saved across recreation as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Whether the refresh item stays in the menu; onCreate sets it from playlistExpandable, so a
     * fixed playlist never shows refresh.
     */
    private boolean needsRefreshAction;

    /**
     * When true, the next refreshListAdapter with a bound service may start track 0; onCreate sets
     * it false, and it is cleared after one check.
     */
    boolean initialSyncPending;

    private ImageView backgroundImage;

    /**
     * Static switch shared by every instance, gating the download entries in the context menu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Added to list positions in the context menu and in row taps to get the playlist index; at 0
     * the two are the same.
     */
    private int queueOffset;
    /**
     * True when the resource arrays describe a playlist that must be expanded. It chooses between
     * the manager path and a playlist built directly, and decides whether onRestart and onStop
     * involve the manager.
     */
    private boolean playlistExpandable;

    /**
     * Display rotation read at the end of onCreate; it stays -1 when no display is returned.
     */
    private int displayRotation = -1;

    private TextView titleView;
    /**
     * Last text written to the title view, saved so onCreate can show it again.
     */
    private String statusText;

    /**
     * Passes this activity to a ProgressUpdater2, which reposts itself while audio plays; nothing
     * in this file posts it.
     */
    Runnable refreshRunnable = new ProgressUpdater2(this);

    /**
     * Bound cache service. While it is null, download and delete send intents to the cache service
     * instead, and the context menu shows only the share entry.
     */
    AudioCacheService audioCache;
    boolean audioCacheBound;
    /**
     * Prevents a second bindService while one is under way; onStop resets it only when
     * audioCacheBound is true.
     */
    private boolean audioCacheBinding;

    private ServiceConnection audioCacheConnection = new PodcastCacheConnection2(this);
    private Podcast13524$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Bound playback service; null until the connection reports in, and set to null again in
     * onDestroy.
     */
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * The same guard for the playback service: startAudioService binds only when neither
     * serviceBound nor this flag is set.
     */
    private boolean serviceBindPending = false;
    private ServiceConnection audioServiceConnection = new PodcastTrackConnection(this);
    private Podcast13524$AudioServiceReceiver audioServiceReceiver;
    private Podcast13524$SetRingtoneReceiver ringtoneReceiver;
    private Podcast13524$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Feature switches for the context-menu actions. Each selection handler checks its flag again,
     * so a flag set false disables the action even if its item were present.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = false;
    boolean trackInfoEnabled = false;

    /**
     * Created on the thread that constructs the activity, so the track-info results and error
     * tasks posted to it run on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    PlaylistListener playlistListener;
    /**
     * The playlist this screen shows. PlaylistManagerReceiver replaces it when a load or expansion
     * arrives, so it can be null until then.
     */
    Playlist playlist;

    /**
     * AudioServiceReceiver moves it on position broadcasts; onStop sets it to null.
     */
    SeekBar seekBar;

    /**
     * Holds the CacheCleanupTask started after the cache file loads, so onStop can cancel it.
     */
    CacheCleanupTask metadataTask;

    private ProgressTicker playbackCallback = new ProgressTicker(new VisibilityToggler(this));

    /**
     * isNewHtml compares a stream URL against it; it is saved and restored with the instance state
     * under LastBad7Html.
     */
    volatile String lastHtml;

    /**
     * Sets up the screen and decides how the playlist arrives. If the manager is already loading
     * or expanding, its broadcast will deliver the playlist; otherwise an expandable playlist is
     * requested from the manager, and a fixed one is built here from the resource arrays. Saved
     * state is restored first, because the maximum age of the load depends on whether track info
     * was showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        Analytics.init(this);

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId((Context)this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13524_background_image);
        }

        boolean restoringTrackInfo = false;
        // Restoring from a bundle: the track-info fields, the status text and the refresh flags
        // come back under the keys onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track-info fetch was cut short by recreation; that also
            // forces a maximum age of 0 below.
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Shown again at once so the title does not go back to its layout default after
            // rotation.
            if (statusText != null) {
                setStatusText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Auto-start of track 0 after the first list binding is off for this screen.
        initialSyncPending = false;

        // A new load starts only when the manager is idle; otherwise the result already under way
        // arrives through PlaylistManagerReceiver.
        if (!Podcast13524_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13524_track_types, R.array.Podcast13524_track_files);
            if (playlistExpandable) {
                // Expandable playlists get a refresh action in the options menu.
                needsRefreshAction = true;
                // a freshly started screen accepts a cached playlist up to a day old
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? TimeUnit.DAYS.toMillis(1) : 0);
            } else {
                // A fixed playlist is complete in the resource arrays, so it is built here and
                // bound at once, with no round trip through the manager.
                playlist = new PlaylistBuilder(this)
                    .setName("Podcast13524/podcast_playlist_490533_520144_13524")
                    .setTracks(this, R.array.Podcast13524_track_files, R.array.Podcast13524_track_titles,
                        R.array.Podcast13524_track_descriptions, R.array.Podcast13524_track_types)
                    .setExpandMode(ExpandMode.MANUAL).setShuffleMode(currentShuffleMode()).setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev520144.app490533.Podcast13524_Episode")
                    .build();
                refreshListAdapter(list);
            }
        } else {
            // On first creation the expandable flag is worked out here; after recreation the saved
            // values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13524_track_types, R.array.Podcast13524_track_files);
                needsRefreshAction = playlistExpandable;
            }
            // Resumes the spinner for an expansion that is still running; if the menu does not
            // exist yet, the request is deferred until it does.
            if (Podcast13524_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));

        ActivityHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Applies a repeat mode to the service and to the playlist, stores its name under REPEAT_MODE
     * in the SoundBoardActivity preferences, and shows s as a short toast when it is not empty.
     * The repeat indicator reads that preference back, so the stored value is where the next tap
     * cycles from.
     */
    private void setRepeatMode(RepeatMode repeatMode, String s) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the value is in place before the next indicator
                // tap reads it.
                editor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            if (s != null && s.length() > 0) {
                // One toast is reused, so quick taps replace its text instead of stacking toasts.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(s);
                    toast.show();
                }
            }
        }
    }

    /**
     * Inflates the list menu, then removes the share and refresh items when they do not apply.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareOptionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    shareActionProvider.a(buildShareIntent());
                }
            }
        } else {
            // With the share option off, the share item is removed from the menu.
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(menuInflater, menu);

        // refreshMenuItem is kept for showRefreshProgress and hideRefreshProgress; a spinner asked
        // for before the menu existed is started now.
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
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
     * Context-menu group ids. onContextItemSelected dispatches on the group, while the item id
     * carries the row's list position.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ALARM_SOUND = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_STREAM = 14;
    private static final int GROUP_PLAY = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_REWIND = 18;
    private static final int GROUP_DELETE = 19;

    /**
     * Builds a row's menu from its cache and playback state. Downloadable remote items that are
     * not cached get download, cancel, stream, pause, stop and rewind entries driven by the cache
     * status; all other items get play, pause, stop, rewind and delete entries driven by the
     * playlist's playback state. Each entry stores the list position as its item id so the
     * selection handler can find the row again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Item ids keep the unshifted list position; the offset is applied again when an entry is
        // selected.
        int position = info.position + queueOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service only the share entry can appear.
            if (audioCache != null) {
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCache.isCached(item.getUri())) {
                    if (downloadEnabled) {
                        CacheStatus status = audioCache.getStatus(item.getUri());
                        // Download is offered only when the item is not queued, downloading,
                        // downloaded or playing. For example, an item whose status is STREAMING
                        // still gets a plain download but not download-and-play.
                        boolean mayDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                        if (mayDownload) {
                            if (audioCache.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(GROUP_DOWNLOAD_AND_PLAY, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(GROUP_DOWNLOAD, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    if (audioCache != null && audioCache.getStatus(item.getUri()) == CacheStatus.DOWNLOADING) {
                        menu.add(GROUP_CANCEL_DOWNLOAD, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    CacheStatus streamStatus = audioCache.getStatus(item.getUri());
                    // Streaming is offered only when the item is not streaming, downloading,
                    // downloaded or playing, so a queued item can still be streamed.
                    boolean mayStream = streamStatus != CacheStatus.STREAMING && streamStatus != CacheStatus.DOWNLOADING
                            && streamStatus != CacheStatus.DOWNLOADED && streamStatus != CacheStatus.PLAYING;
                    if (mayStream) {
                        menu.add(GROUP_STREAM, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    // A row is the current track only when the service plays this playlist and the
                    // playlist's current index is this position.
                    boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(GROUP_PAUSE, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    // Rewind needs a player position past 0 for the current track, or saved cache
                    // progress for any other track.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(GROUP_STOP, info.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(GROUP_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getProgress(item.getUri()) > 0) {
                        menu.add(GROUP_REWIND, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    // This branch follows the playlist's own playback state rather than asking the
                    // service.
                    PlaybackState playerState = playlist.getState();
                    if (!isCurrentTrack || playerState != PlaybackState.Playing) {
                        menu.add(GROUP_PLAY, info.position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
                            menu.add(GROUP_PAUSE, info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlaybackState.Stopped) {
                            menu.add(GROUP_STOP, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(GROUP_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getProgress(item.getUri()) > 0) {
                        menu.add(GROUP_REWIND, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items the cache holds.
                    if (item != null && audioCache.isCached(item.getUri())) {
                        menu.add(GROUP_DELETE, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareMenuEnabled) {
                menu.add(GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Maps a context-menu group back to an action on the playlist item at list position plus
     * queueOffset. Items without a row position, and unknown groups, go to the superclass; each
     * known group returns true even when its guard skips the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean isHandled;

        int itemId = item.getItemId();
        if (itemId != AdapterView.INVALID_POSITION) {
            int position = itemId + queueOffset;
            switch (item.getGroupId()) {
                case GROUP_RINGTONE:
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case GROUP_NOTIFICATION_SOUND:
                    if (notificationMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case GROUP_ALARM_SOUND:
                    if (alarmMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case GROUP_SHARE:
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareMessage = describeItem(audioItem);
                                if (shareMessage.length() == 0) {
                                    shareMessage = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, this.themeStyle));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            boolean isStream = audioItem.getTrackType().isLiveStream();
                            pendingItem = audioItem;
                            // Showing the loading dialog leads to onPrepareDialog, which starts
                            // the fetch for pendingItem.
                            showDialog(DIALOG_TRACK_INFO_LOAD);
                        }
                    }
                    break;
                case GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            // A bound cache takes the request directly. Otherwise a DOWNLOAD
                            // intent with AUTOPLAY true starts the cache service, and
                            // AudioCacheServiceReceiver begins playback when DOWNLOADED or
                            // ALREADY_IN_CACHE arrives.
                            if (audioCache != null) {
                                audioCache.download(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13524");
                        }
                    }
                    break;
                case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            // Same two routes as download-and-play, but with AUTOPLAY false, so
                            // the finished download only changes the row's state.
                            if (audioCache != null) {
                                audioCache.download(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCache != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCache.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case GROUP_STREAM:
                    playTrack(position);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13524");
                    break;
                case GROUP_PLAY:
                    playTrack(position);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13524");
                    break;
                case GROUP_PAUSE:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                            // The service is refreshed and activated before the pause intent so it
                            // acts on this playlist; pausing a row that is not the current track
                            // does nothing.
                            audioService.refresh();
                            audioService.setActive(true);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setActive(true);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case GROUP_REWIND:
                    // Rewinding the current track seeks the player to 0 and clears its saved cache
                    // progress; any other track only has its saved progress cleared. The list
                    // redraws when either happened.
                    if (audioService != null && playlist != null) {
                        boolean isSeekable = false;
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCache != null) {
                                audioCache.setProgress(playlist.getUri(position), 0);
                            }
                            isSeekable = true;
                        } else if (audioCache != null) {
                            audioCache.setProgress(playlist.getUri(position), 0);
                            isSeekable = true;
                        }
                        if (isSeekable) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // A bound cache deletes directly; otherwise a DELETE intent goes to
                            // the cache service, and its DELETED broadcast produces the toast in
                            // AudioCacheServiceReceiver.
                            if (audioCache != null) {
                                audioCache.deleteItem(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    isHandled = super.onContextItemSelected(item);
                    return isHandled;
            }
            isHandled = true;
        } else {
            isHandled = super.onContextItemSelected(item);
        }

        return isHandled;
    }

    /**
     * Handles the action bar items; anything not handled here is offered to ActionBarHelper and
     * then to the superclass, in that order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        switch (item.getItemId()) {
            case R.id.preferences: {
                Intent settingsActivity = new Intent(this, PodcastPreferences.class);
                startActivity(settingsActivity);
                isHandled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                isHandled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding so refreshListAdapter can restore
                // it once the rebuilt playlist is bound.
                savePlaybackPosition();
                expandPlaylist();
                isHandled = true;
                Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13524");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
                break;
            }
            case R.id.share:
                startActivity(buildShareIntent());
                isHandled = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    // Opens the episode screen only when the service plays this playlist and a
                    // current index exists; otherwise a toast says there is no current track.
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (!isPlaying || trackIndex == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else {
                        Intent playerActivity = new Intent(this, Podcast13524_Episode.class);
                        playerActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        playerActivity.putExtra("TRACK_INDEX", trackIndex);
                        // The episode screen gets the playlist through the manager's static slot;
                        // the intent carries only the index.
                        Podcast13524_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(playerActivity);
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                isHandled = true;
                break;
            }
            default:
                break;
        }

        return isHandled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Go-to-current-track is shown under the same conditions its handler checks, so most of the
     * time it is hidden instead of answered with a toast.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                item.setVisible(isPlaying && trackIndex != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A row tap opens the episode screen for that playlist index; the playlist goes through
     * Podcast13524_PlaylistManager.setCurrentPlaylist before the launch.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = queueOffset + position;
        if (trackIndex >= 0) {
            Intent playerActivity = new Intent(this, Podcast13524_Episode.class);
            playerActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            playerActivity.putExtra("TRACK_INDEX", trackIndex);
            Podcast13524_PlaylistManager.setCurrentPlaylist(playlist);
            // The start goes through LifecycleTracker, which decides when the episode screen
            // actually opens.
            LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, playerActivity));
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles the transport controls. Play hands this playlist to the service and sends PLAY for
     * its current index. Prev and next go to the service when it plays this playlist, and
     * otherwise only move the playlist's own cursor and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Class<?> clazz = audioService.getClass();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, clazz);
                    // Index 0 is sent when there is no playlist.
                    playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    startService(playIntent);

                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13524");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // When another playlist is playing, skipping leaves it alone and moves only this
                // screen's selection.
                if (isPlayingThisPlaylist()) {
                    Intent skipToPreviousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(skipToPreviousIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent skipToNextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(skipToNextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The switch starts from the saved repeat mode, so each tap moves on to the next
                // mode.
                SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
                // The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again; with nothing
                // stored, the first tap goes to ONE_TRACK. valueOf throws if the stored name is
                // not a RepeatMode constant.
                RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds share text for an item: the title, then album, artist and date in parentheses where
     * present, then the URI, all wrapped by the listening_to string. For example, title T, artist
     * A, no album or date and URI u give listening_to applied to "T (A) u". With no title the URI
     * alone is used, and with neither an empty argument.
     */
    private String describeItem(AudioItem item) {
        String result;
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            // The stored date string goes through DateParser and is shown as an
                            // abbreviated localized date.
                            title += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        title += DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
                result = title;
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    result = item.getUri();
                } else {
                    result = "";
                }
            }
        } else {
            result = "";
        }
        result = getString(R.string.listening_to, result);
        return result;
    }

    /**
     * Dialog ids for showDialog; the orientation dialog comes from DialogFactory.
     */
    private static final int DIALOG_ORIENTATION_CHANGE = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_LOAD = 3;

    /**
     * Creates each dialog once; the platform keeps it and calls onPrepareDialog before every show,
     * which is where content is filled and fetches start.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id)
        {
            case DIALOG_ORIENTATION_CHANGE:
                dialog = DialogFactory.createDialog(Podcast13524.this);
                break;
            case DIALOG_TRACK_INFO:
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = LayoutInflater.from(Podcast13524.this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Podcast13524.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener2(this))
                        .create();
                break;
            case DIALOG_TRACK_INFO_LOAD:
                ProgressDialog progressDialog = new ProgressDialog(Podcast13524.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For the track-info dialog, fills each section from the track fields. For the loading dialog,
     * starts the metadata fetch for pendingItem: live streams use MetadataTask only when the URL
     * differs from lastHtml, assets use AssetInfoTask on a descriptor opened from the playlist
     * folder, and other files use FileInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Content is filled only while showingTrackInfo is set.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            textView.setText(trackTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Each optional section follows the same rule: a non-empty value shows
                    // heading, separator line and text, otherwise all three are GONE so no empty
                    // heading is left.
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View separatorView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    separatorView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    separatorView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    separatorView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    separatorView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting defers the scroll until the dialog's views have been
                                // laid out with the new text.
                                scrollView.post(new ScrollToPositionTask(this, scrollView));
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (separatorView != null) {
                            separatorView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_LOAD) {
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                boolean isStream = audioItem.getTrackType().isLiveStream();
                if (isStream) {
                    String streamUrl = audioItem.getUri();
                    // A repeat request for the same stream URL skips the fetch and shows empty
                    // metadata, which applyTrackInfo turns into a title-only dialog.
                    if (isNewHtml(streamUrl)) {
                        pendingItem = audioItem;
                        TrackLoadListener listener = new TrackLoadListener(this, audioItem);
                        MetadataTask trackInfoTask = new MetadataTask(listener);
                        this.trackInfoTask = trackInfoTask;
                        trackInfoTask.execute(new String[]{audioItem.getUri()});
                    } else {
                        showTrackInfo(audioItem, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = audioItem;
                    MetadataLoadListener listener = new MetadataLoadListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask trackInfoTask = new AssetInfoTask(listener);
                        this.trackInfoTask = trackInfoTask;
                        try {
                            String assetName = audioItem.getUri();
                            // Assets in a playlist folder are opened as folder/name; for example
                            // folder "a" and URI "b.mp3" open "a/b.mp3".
                            String folderName = playlist.getFolder();
                            if (folderName != null && !"".equals(folderName)) {
                                assetName = folderName + "/" + assetName;
                            }
                            AssetFileDescriptor assetFd = getAssets().openFd(assetName);
                            trackInfoTask.execute(new AssetFileDescriptor[]{assetFd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorTask(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask trackInfoTask = new FileInfoTask(listener);
                        this.trackInfoTask = trackInfoTask;
                        trackInfoTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // With no pending item there is nothing to fetch, so a failure toast is posted and
                // an analytics event is recorded.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoFailureToast(this));
                }
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ORIENTATION_CHANGE) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * True for a non-null URL that differs from lastHtml; a null URL never counts as new.
     */
    private boolean isNewHtml(String streamUrl) {
        return streamUrl != null && !streamUrl.equals(lastHtml);
    }

    /**
     * Saves the first visible row and its top pixel offset, plus the playlist's state and current
     * index, to this activity's private preferences. refreshListAdapter reads listIndex and
     * listTop back to restore the scroll; for example, row 5 scrolled 12 px above the top stores 5
     * and -12.
     */
    private void savePlaybackPosition() {
        int first = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", first);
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
     * Asks the playlist manager to rebuild the playlist from the resource arrays and save it
     * afterwards. A playlist with this name and no tracks is placed in the manager's static slot
     * first. The result returns as PLAYLIST_EXPANDED or ERROR through PlaylistManagerReceiver,
     * which stops the spinner started here.
     */
    final void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast13524_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this)
                .setName("Podcast13524/podcast_playlist_490533_520144_13524")
                .setExpandMode(ExpandMode.MANUAL).setShuffleMode(currentShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev520144.app490533.Podcast13524_Episode")
                .build();
        // If the builder returns null, a toast tells the user and the list is rebound to whatever
        // playlist the screen already has.
        if (pl != null) {
            Podcast13524_PlaylistManager.setCurrentPlaylist(pl);
            expandPlaylistIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13524_track_files);
            expandPlaylistIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13524_track_titles);
            expandPlaylistIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13524_track_descriptions);
            expandPlaylistIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13524_track_types);
            expandPlaylistIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13524_playlist.json");
            expandPlaylistIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylistIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshListAdapter(listView);
        }
    }

    /**
     * Asks the manager to load the saved playlist file with the given maximum age; onCreate passes
     * one day or 0, onRestart one day. The answer comes back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter makes the receiver expand instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.action.LOAD", null,
                this, Podcast13524_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13524_playlist.json");
        loadIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Publishes the current playlist in the manager's static slot before sending SAVE, since the
     * intent names only the file.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.action.SAVE", null,
                this, Podcast13524_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13524_playlist.json");
        Podcast13524_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Binds the playback service with auto-create at most once at a time; serviceBindPending
     * blocks repeat binds until onStop resets it.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onBackPressed()
    {
        LifecycleTracker.onBackPressed(Podcast13524.this);

        super.onBackPressed();
    }

    /**
     * Saves the scroll position each time the screen leaves the foreground and clears the
     * retained-for-config-change flag.
     */
    @Override
    protected void onPause()
    {
        LifecycleTracker.onPause(Podcast13524.this);

        super.onPause();

        savePlaybackPosition();
        retainedForConfigChange = false;
    }

    /**
     * Cancels any running track-info fetch and drops the references to the service and the
     * background image.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleTracker.onDestroy(Podcast13524.this);

        super.onDestroy();
        AudioService OldAudioService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * For expandable playlists, reads the manager's saved status: EXPANDED triggers a new
     * expansion, SAVED reloads with a one-day limit, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus playlistStatus = Podcast13524_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(TimeUnit.DAYS.toMillis(1));
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The state restored in onRestoreInstanceState is applied here and then cleared, so it is
        // used only once.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleTracker.onResume(Podcast13524.this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainedForConfigChange = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the fields onCreate reads back, under the same keys; renaming a key here needs the
     * same change in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog shows; otherwise no value
        // is written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollPosition = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollPosition);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers, each only if not already bound,
     * binding or registered, so a repeated onStart does not register twice. onStop undoes all of
     * it.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleTracker.onStart(Podcast13524.this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlayMode(this);

        startAudioService();

        // Same guard as startAudioService, for the cache service.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(startIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast13524$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast13524$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
            intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast13524$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast13524$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        Analytics.onScreenView(this, "Podcast");
    }

    /**
     * True only when a service is bound, a playlist exists and isSamePlaylist matches the
     * service's playlist; the playback receiver and prev/next use it so they do not act on another
     * playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Ends the fetch state and posts the result to the UI thread as a TrackInfoRunnable4.
     */
    private void showTrackInfo(AudioItem audioItem, TrackMetadata trackInfo) {
        trackInfoTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new TrackInfoRunnable4(this, audioItem, trackInfo));
        }
    }

    /**
     * Reverses onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels cache cleanup, unbinds both services, detaches the adapter from the
     * cache, unregisters every receiver and drops the view references the receivers use.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // An expansion already saves when it finishes, through SAVE_AFTER_EXPANDING, so only
            // an idle manager gets a save request here.
            if (!Podcast13524_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (this.serviceBound) {
            unbindService(audioServiceConnection);
            this.serviceBound = false;
            this.serviceBindPending = false;
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheService((PlaylistListener)null);
        }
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        titleView = null;
        // AudioServiceReceiver skips position updates while seekBar is null.
        seekBar = null;

        // Clears any deferred spinner request as well, so the next menu build starts without one.
        hideRefreshProgress();

        LifecycleTracker.onStop(Podcast13524.this);
        Analytics.onStop(this);
    }

    /**
     * Sets the playlist's current index, points the service at this playlist, and sends PLAY with
     * the index and, when the cache is bound, a SEEK_TO start taken from saved progress. It also
     * binds the service if it is not yet bound, so later broadcasts and menus find it.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", position);
            if (audioCache != null) {
                int startPos = audioCache.getProgress(audioItem.getUri());
                // A progress of 0 still sends SEEK_TO 0; only a negative value leaves it out.
                if (startPos >= 0) {
                    playIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", startPos);
                }
            }
            startService(playIntent);
            // titleView is nulled so setStatusText looks the view up again.
            titleView = null;
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Removes the spinner from the refresh item and clears the deferred request, so a later menu
     * build does not restart it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards hands it the new playlist and, if
     * bound, the cache service; then restores the scroll position saved by savePlaybackPosition.
     * If initialSyncPending is set and the service is stopped, or paused on another playlist,
     * track 0 starts and the flag clears.
     */
    private void refreshListAdapter(ListView listView) {
        if (listView != null) {
            ListAdapter listAdapter = getListAdapter();
            if (listAdapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCache, R.layout.podcast_list_row_podcast13524));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)listAdapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if (audioCache != null) {
                        playlistAdapter.setCacheService(audioCache);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(position, offset);
            }

            if (initialSyncPending && playlist != null && audioService != null) {
                boolean isPlayingOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingOurPlaylist)) {
                    playTrack(0);
                }
                initialSyncPending = false;
            }
        }
    }

    /**
     * Shuffle mode used for playlists this screen builds and for playlists arriving from the
     * manager; the local starts as SEQUENTIAL, and that is what it returns.
     */
    final ShuffleMode currentShuffleMode() {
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
     * Keeps the text for saving and shows it in the track title view, which is looked up once and
     * cached until onStop or playTrack clear it.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Puts an indeterminate spinner in the refresh item when the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // the refresh item does not exist yet; start the progress once the menu is created
            refreshInProgress = true;
        }
    }

    /**
     * Readable name of a RingtoneManager type for error toasts; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
     * and the item is not a live stream, and refuses only the ringtone type on a device with no
     * phone radio. SetRingtoneService then receives the item, the playlist folder and the type,
     * and its result comes back to SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        boolean externalStorage = "mounted".equals(Environment.getExternalStorageState());
        if (externalStorage) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasTelephony = true;
                        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        // PHONE_TYPE_NONE marks a device without a phone radio; notification and
                        // alarm sounds are still allowed there.
                        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                            hasTelephony = false;
                        }
                        if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the plain-text share intent. While the service is active it uses the now-playing text
     * and the current item's URI; otherwise it uses describeItem on the playlist's current item;
     * if that yields nothing, it falls back to listening_to with the screen title.
     */
    private Intent buildShareIntent() {
        String version = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                version = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (version.length() > 0) {
                    version += " ";
                }
                version += audioItem.getUri();
            }
        } else if (playlist != null) {
            int currentTrackIndex = playlist.getCurrentIndex();
            if (currentTrackIndex != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                version = describeItem(audioItem);
            }
        }
        if (version.length() == 0) {
            version = getString(R.string.listening_to, ActionBarHelper.getTitle((Context)this, themeStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, version);
        return shareIntent;
    }

    static String formatTime(int position) {
        return TimeFormatter.formatMillis(position);
    }

    static void refreshList(Podcast13524 podcast, ListView listView) {
        podcast.refreshListAdapter(listView);
    }

    /**
     * Fills the track-info fields from an item and fetched stream metadata. With metadata, the
     * title gains the current song after a blank line, and the stream section lists online state,
     * current and unique listeners, peak, maximum and bitrate on separate lines. Without it, only
     * the item title is shown. Artist, album and year are always cleared, and the description
     * comes from the item.
     */
    static void applyTrackInfo(Podcast13524 podcast, AudioItem item, TrackMetadata info) {
        // TrackMetadata.empty() is compared by reference and counts as "no metadata".
        if (info != null && info != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                podcast.trackTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                podcast.trackTitle = item.getTitle();
            }
            // A non-zero status counts as online.
            podcast.trackShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? podcast.getString(R.string.metadata_status_online)
                            : podcast.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            podcast.trackTitle = item.getTitle();
            podcast.trackShoutcast = "";
        }
        podcast.trackArtist = "";
        podcast.trackAlbum = "";
        podcast.trackYear = "";
        podcast.trackDescription = item.getDescription();
    }

    /**
     * Asks the cache for the item's file path and checks that the file exists on disk; a null or
     * empty URI, or no bound cache, gives false.
     */
    static boolean isFileCached(Podcast13524 podcast, String uri) {
        return podcast.audioCache != null && uri != null && uri.length() > 0
                && new File(podcast.audioCache.getFilePath(uri)).exists();
    }

    static void postTrackInfo(Podcast13524 podcast, AudioItem item, TrackMetadata info) {
        podcast.showTrackInfo(item, info);
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current
     * track selected when the playlist is a newer copy of the one it plays.
     */
    static void syncServicePlaylist(Podcast13524 podcast, Playlist playlist) {
        if (podcast.audioService != null && playlist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already holds the screen's playlist object, there is no index
                // to remap; only the playback state is copied below.
                if (!servicePlaylist.isSameInstance(podcast.playlist)) {
                    // A different playlist leaves the service untouched: no state is copied and
                    // setPlaylist is not called.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index counts only if it still points at the item the service
                    // reports as current; otherwise that item is searched for in the new playlist
                    // with indexOf, then by URI.
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), podcast.audioService.getCurrentItem())) {
                        AudioItem currentTrack = podcast.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = playlist.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's selection as it
                    // was.
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                playlist.setPlaybackState(podcast.audioService.getPlaybackState());
            }
            // A bound service that had no playlist of its own also ends up with this one.
            podcast.audioService.setPlaylist(playlist);
            podcast.audioService.refresh();
        }
    }

    static boolean hasNewHtml(Podcast13524 podcast, String streamUrl) {
        return podcast.isNewHtml(streamUrl);
    }

    static int resetScrollPosition(Podcast13524 podcast) {
        podcast.scrollPosition = 0;
        return 0;
    }

    /**
     * Repeat mode applied to every playlist arriving from the manager.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static boolean resetTrackInfo() {
        return false;
    }

    static boolean isAutoPlayEnabled() {
        return true;
    }

    static AudioItem clearPendingItem(Podcast13524 podcast) {
        podcast.pendingItem = null;
        return null;
    }

    static TrackInfoTask clearTrackInfoTask(Podcast13524 podcast) {
        podcast.trackInfoTask = null;
        return null;
    }

    /**
     * Looks the time view up once and caches it; if the layout has no time_current view, the text
     * is not set.
     */
    static void setCurrentTimeText(Podcast13524 podcast, String text) {
        if (podcast.currentTimeView == null) {
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setText(text);
        }
    }

    static void updateStatusText(Podcast13524 podcast, String text) {
        podcast.setStatusText(text);
    }

    /**
     * Starts a new CacheCleanupTask and keeps it in metadataTask so onStop can cancel it.
     */
    static void startCacheCleanup(Podcast13524 podcast) {
        podcast.metadataTask = new CacheCleanupTask(podcast);
        if (podcast.metadataTask != null) {
            podcast.metadataTask.execute(new Void[0]);
        }
    }

    static void playFirstTrack(Podcast13524 podcast) {
        podcast.playTrack(0);
    }

    static boolean clearInitialSync(Podcast13524 podcast) {
        podcast.initialSyncPending = false;
        return false;
    }

    static PlaylistListener clearPlaylistListener(Podcast13524 podcast) {
        podcast.playlistListener = null;
        return null;
    }
}
