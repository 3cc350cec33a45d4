/*
 * Shows one podcast's episodes in a list and drives their playback, downloads and track info from
 * it. onCreate either builds the playlist straight from the bundled track arrays or asks
 * Podcast13517_PlaylistManager to load or expand it, and the manager's answer returns as a
 * broadcast to PlaylistManagerReceiver. onStart binds AudioService and AudioCacheService and
 * registers three receivers, and onStop undoes all of it, so the service fields are null while the
 * screen is stopped and each use checks them first. When the player holds the same list, the
 * playlist field becomes the player's own object, so redrawn rows show the track being played.
 * Track info is fetched by a background task that is started when the progress dialog is prepared
 * and that replaces it with the info dialog when done.
 */
package com.mivorio.dev520144.app490533;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

/**
 * List screen of podcast 13517: the episodes its playlist manager expands from the feed, saves and
 * loads, played through AudioService and downloaded through AudioCacheService. A tap opens the
 * episode screen; the context menu plays, downloads, deletes, shares, sets a sound and shows an
 * episode's info.
 */
public class Podcast13517 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Prefix of the extra keys sent to, and read back from, AudioService and AudioCacheService;
     * sender and receiver must build the same full key, such as EXTRA_PREFIX + "TRACK_INDEX".
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev520144.app490533.extra.";
    /**
     * Prefix of the manager's actions: requests append .action.LOAD or .action.EXPAND, and replies
     * are .broadcast.* actions, matched both in onStart's filter and in PlaylistManagerReceiver.
     */
    private static final String MANAGER_PREFIX = "com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager";
    /**
     * Prefix of the extra keys the manager is sent, such as FILENAME, and of the STATUS extra read
     * back from its ERROR broadcast.
     */
    private static final String MANAGER_EXTRA_PREFIX = "com.mivorio.dev520144.app490533.PlaylistManager.extra.";
    /**
     * loadPlaylist and expandPlaylist pass the same file name, so what a refresh saves is what the
     * next load reads.
     */
    private static final String PLAYLIST_FILE = "Podcast13517_playlist.json";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, computed in long arithmetic; it is sent as
     * MAX_AGE_MILLISECS with every load.
     */
    private static final long ONE_DAY_MS = 24L * 60L * 60L * 1000L;

    /** Dialog ids: the track info and the "getting track info" progress. */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * The episodes on screen; null until built in onCreate or delivered by the manager, so
     * handlers check it. After syncPlaylistWithService it can be the player's own object, and
     * index or repeat changes made here then act on that object.
     */
    Playlist playlist;
    /**
     * Set by audioServiceConnection once bound and set back to null on disconnect and in onStop;
     * while null, no player command is sent.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * These three flags keep onStart from binding or registering twice and let onStop unbind or
     * unregister only what was actually done.
     */
    private boolean serviceBound;
    private boolean cacheServiceBound;
    private boolean receiversRegistered;

    /** Index of this screen in the activity table, for its title. */
    private int titleIndex = -1;
    /**
     * From Playlist.isExpandable on the track arrays; it picks between manager load and local
     * build in onCreate, decides whether the refresh item stays, and gates the status check in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Null until onCreateOptionsMenu runs and whenever the playlist cannot be expanded; both
     * spinner methods check it.
     */
    private MenuItem refreshMenuItem;
    /** Show the refresh progress once the refresh item exists. */
    private boolean refreshInProgress;

    /**
     * Inflated in onCreateDialog and filled in onPrepareDialog; showDialog creates a dialog before
     * its first prepare, so the view exists when it is read.
     */
    private View trackInfoView;
    /**
     * Set when the info dialog is shown and cleared by its OK button or by cancelling it.
     */
    boolean showingTrackInfo;
    /** The episode whose info the "getting track info" dialog fetches. */
    AudioItem trackInfoItem;
    /**
     * Kept so that cancelling the progress dialog or destroying the screen can cancel the fetch;
     * showTrackInfo sets it back to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * These values are stored by showTrackInfo before showDialog so that onPrepareDialog can read
     * them; empty strings hide their rows.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * One instance of each receiver, so onStop unregisters exactly the objects onStart registered.
     */
    private final PlaylistManagerReceiver playlistReceiver = new PlaylistManagerReceiver();
    private final AudioServiceReceiver audioServiceReceiver = new AudioServiceReceiver();
    private final AudioCacheServiceReceiver cacheReceiver = new AudioCacheServiceReceiver();

    /**
     * Once bound, the playlist is reconciled with the player, and the options menu is rebuilt
     * because goto_current_track's visibility depends on the player.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast expects the binder to be a ServiceBinder; any other binder would throw
            // ClassCastException here.
            audioService = (AudioService) ((ServiceBinder) binder).getService();
            syncPlaylistWithService();
            invalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; isPlayingCurrentPlaylist then returns false, so prev,
            // next, repeat forwarding and the player menu entries stop acting on the player.
            audioService = null;
        }
    };

    private final ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cache service is given this podcast's cache file name before the adapter
            // receives the service.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
            audioCacheService.requestCache("Podcast13517_cache.dat");
            // The adapter may not exist yet while a load is pending; updateListAdapter passes
            // audioCacheService to it when it is created.
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setCacheService(audioCacheService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both the field and the adapter's copy are dropped, so neither keeps using a
            // disconnected service.
            audioCacheService = null;
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setCacheService(null);
            }
        }
    };

    /**
     * Hands this screen's playlist to the player when it has none, and shares the player's object
     * when it holds this podcast's playlist, so the rows show the track it is on. Another podcast's
     * playlist is left playing.
     */
    final void syncPlaylistWithService() {
        // Nothing to reconcile until both a bound player and a playlist exist; whichever arrives
        // second, the service connection or the manager's broadcast, calls this again.
        if (audioService == null || playlist == null) {
            return;
        }
        Playlist servicePlaylist = audioService.getPlaylist();
        // An idle player, with no playlist or an empty one, adopts this list and is refreshed
        // after the swap.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
        } else if (playlist.isSamePlaylist(servicePlaylist)) {
            playlist = servicePlaylist;
        }
        updateListAdapter();
    }

    /**
     * True only when bound, a playlist exists and the player's list matches it per isSamePlaylist.
     * It gates prev/next forwarding, repeat forwarding, the pause, stop and goto menu entries, and
     * AudioServiceReceiver.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The adapter is created once, with the current playlist and cache service; later calls only
     * swap the playlist in, so the same adapter keeps receiving setCacheService calls.
     */
    final void updateListAdapter() {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13517));
        } else {
            adapter.setPlaylist(playlist);
        }
    }

    /**
     * Redraws every row after a change of index, cache state or playback; it does nothing before
     * an adapter exists.
     */
    final void notifyRows() {
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Plays the playlist's episode at index from its saved position. */
    final void playTrackAt(int index) {
        // Ignored with no playlist, an index out of range or no bound player.
        if (playlist == null || !playlist.isValidIndex(index) || audioService == null) {
            return;
        }
        // The index is set before the playlist is handed over, so the player receives a list
        // already pointing at the chosen episode.
        playlist.setCurrentIndex(index);
        // The player gets this playlist first, so TRACK_INDEX refers to it.
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setActive(true);
        // The play action string comes from the player itself, and the index and player type
        // travel as extras with it.
        Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
        intent.putExtra(EXTRA_PREFIX + "TRACK_INDEX", index);
        intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", 2);
        // Resume support: the cache service's stored progress for the episode's URI becomes
        // SEEK_TO. A negative value adds no extra, so the player starts without a seek; e.g. a
        // stored 125000 is sent as SEEK_TO 125000, while -1 sends nothing.
        if (audioCacheService != null) {
            int position = audioCacheService.getProgress(playlist.getUri(index));
            if (position >= 0) {
                intent.putExtra(EXTRA_PREFIX + "SEEK_TO", position);
            }
        }
        startService(intent);
        Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13517");
    }

    /**
     * Player commands are sent as startService intents carrying the action name the player
     * reported, not as direct method calls.
     */
    private void sendToPlayer(String action) {
        startService(new Intent(action, null, this, AudioService.class));
    }

    /** Downloads the episode, playing it when done if autoPlay; live streams are never downloaded. */
    private void download(AudioItem item, boolean autoPlay) {
        // Nothing happens for an item that cannot be downloaded or while the cache service is
        // unbound; a false return from download is shown as a toast.
        if (item.isDownloadable() && audioCacheService != null) {
            if (!audioCacheService.download(item.getUri(), false, autoPlay)) {
                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The manager is asked to load PLAYLIST_FILE within maxAgeMs; it answers with PLAYLIST_LOADED,
     * or with PLAYLIST_NOT_LOADED, which the receiver turns into an expansion.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent intent = new Intent(MANAGER_PREFIX + ".action.LOAD", null, this, Podcast13517_PlaylistManager.class);
        intent.putExtra(MANAGER_EXTRA_PREFIX + "FILENAME", PLAYLIST_FILE);
        intent.putExtra(MANAGER_EXTRA_PREFIX + "MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /** Has the playlist manager fetch the feed into the episodes and save them. */
    final void expandPlaylist() {
        // The manager is given the ids of the four track arrays (files, titles, descriptions and
        // types), not their contents, plus the file name to save to.
        Intent intent = new Intent(MANAGER_PREFIX + ".action.EXPAND", null, this, Podcast13517_PlaylistManager.class);
        intent.putExtra(MANAGER_EXTRA_PREFIX + "FILES_RES_ID", R.array.Podcast13517_track_files);
        intent.putExtra(MANAGER_EXTRA_PREFIX + "TITLES_RES_ID", R.array.Podcast13517_track_titles);
        intent.putExtra(MANAGER_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.Podcast13517_track_descriptions);
        intent.putExtra(MANAGER_EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.Podcast13517_track_types);
        intent.putExtra(MANAGER_EXTRA_PREFIX + "FILENAME", PLAYLIST_FILE);
        intent.putExtra(MANAGER_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
        // The manager expands the playlist it holds, so it is handed an empty one first.
        Podcast13517_PlaylistManager.setCurrentPlaylist(newPlaylistBuilder().build());
        startService(intent);
        // The spinner stays until a loaded, expanded or ERROR_EXPANDING broadcast arrives or
        // onStop hides it.
        showRefreshProgress();
    }

    /**
     * Shared settings for each playlist this screen makes, whether built from the arrays or used
     * as the empty seed for expansion: manual expand, sequential order, no repeat, and the episode
     * screen named by class.
     */
    private PlaylistBuilder newPlaylistBuilder() {
        return new PlaylistBuilder(this)
                .setName("Podcast13517/podcast_playlist_490533_520144_13517")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(ShuffleMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev520144.app490533.Podcast13517_Episode");
    }

    /**
     * Before the menu exists only the request is remembered, and onCreateOptionsMenu calls back
     * here once the refresh item is found; with the item present the flag is cleared and the
     * spinner set.
     */
    private void showRefreshProgress() {
        refreshInProgress = refreshMenuItem == null;
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    /**
     * Clears both the pending flag and any spinner, so a later menu creation cannot show a stale
     * one.
     */
    final void hideRefreshProgress() {
        refreshInProgress = false;
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.init(this);
        // The same value goes to applyTheme here and to updateActionBar in every onStart.
        titleIndex = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, new ThemeHelper().resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, titleIndex);
        }
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        ImageLoader.loadImage((ImageView) findViewById(R.id.background_image), getResources(),
                R.drawable.podcast13517_background_image);
        playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13517_track_types, R.array.Podcast13517_track_files);
        // If a load or an expansion is already under way, for instance when the screen is
        // recreated, no new request is sent; only an expansion restores the spinner.
        if (Podcast13517_PlaylistManager.isLoadingOrExpanding(this)) {
            // The manager's result arrives through the playlist receiver.
            if (Podcast13517_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else if (playlistExpandable) {
            // A saved playlist up to a day old is shown; an older or missing one is expanded.
            loadPlaylist(ONE_DAY_MS);
        } else {
            // A playlist that cannot be expanded is built at once from the arrays, with no manager
            // round trip.
            playlist = newPlaylistBuilder()
                    .setTracks(this, R.array.Podcast13517_track_files, R.array.Podcast13517_track_titles,
                            R.array.Podcast13517_track_descriptions, R.array.Podcast13517_track_types)
                    .build();
            updateListAdapter();
        }
        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.init(this);
    }

    @Override
    protected void onRestart() {
        // Of the manager's statuses, only EXPANDED and SAVED trigger a request here; any other
        // leaves the list as it is.
        super.onRestart();
        // The receivers were away while stopped: pick up an expansion that ended meanwhile.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus playlistStatus = Podcast13517_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MS);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), titleIndex);
        // The flag is set before bindService; the service arrives later in audioServiceConnection,
        // so audioService stays null until then.
        if (!serviceBound) {
            serviceBound = true;
            Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
            intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            cacheServiceBound = true;
            bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each filter lists the actions its receiver tells apart, and CATEGORY_DEFAULT is added so
        // broadcasts carrying that category still match.
        if (!receiversRegistered) {
            receiversRegistered = true;
            IntentFilter managerFilter = new IntentFilter(MANAGER_PREFIX + ".broadcast.PLAYLIST_LOADED");
            managerFilter.addAction(MANAGER_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction(MANAGER_PREFIX + ".broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction(MANAGER_PREFIX + ".broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(playlistReceiver, managerFilter);
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(audioServiceReceiver, audioFilter);
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(cacheReceiver, cacheFilter);
        }
        Analytics.onScreenView(this, "Podcast");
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
        // Unbinding does not call onServiceDisconnected, so the fields and the adapter's cache
        // service are cleared here by hand.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setCacheService(null);
            }
        }
        if (receiversRegistered) {
            receiversRegistered = false;
            unregisterReceiver(playlistReceiver);
            unregisterReceiver(audioServiceReceiver);
            unregisterReceiver(cacheReceiver);
        }
        // With the receivers gone, no manager answer can reach this screen, so the spinner is
        // hidden; onRestart checks the status instead.
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.onStop(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        // A fetch still running is asked to cancel, and the reference is dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /** Opens the episode screen on the tapped episode. */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // CLEAR_TOP brings back an existing episode screen above this one instead of stacking
        // another; the row position is used as the playlist index.
        Intent intent = new Intent(this, Podcast13517_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        // The episode screen takes the playlist from the manager.
        Podcast13517_PlaylistManager.setCurrentPlaylist(playlist);
        // The launch goes through LifecycleTracker with a runnable instead of a direct
        // startActivity call.
        LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
        super.onListItemClick(listView, view, position, id);
    }

    /** The player buttons; previous and next move only the selection when another list plays. */
    @Override
    public void onClick(View v) {
        // Play resumes the current index when it is valid and otherwise starts at index 0; e.g.
        // with no valid current index, the first episode plays.
        int id = v.getId();
        if (id == R.id.play && playlist != null) {
            playTrackAt(playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0);
        } else if (id == R.id.pause && audioService != null) {
            sendToPlayer(audioService.getPauseAction());
        } else if (id == R.id.stop && audioService != null) {
            sendToPlayer(audioService.getStopAction());
        } else if ((id == R.id.prev || id == R.id.next) && isPlayingCurrentPlaylist()) {
            sendToPlayer(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction());
        } else if ((id == R.id.prev || id == R.id.next) && playlist != null) {
            if (id == R.id.prev) {
                playlist.previous();
            } else {
                playlist.next(AdvanceMode.MANUAL);
            }
            notifyRows();
        } else if (id == R.id.indicator_repeat_box && playlist != null) {
            // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back; any other mode also goes
            // to OFF.
            RepeatMode mode = playlist.getRepeatMode();
            if (mode == RepeatMode.OFF) {
                setRepeatMode(RepeatMode.ONE_TRACK, R.string.repeating_current_song);
            } else if (mode == RepeatMode.ONE_TRACK) {
                setRepeatMode(RepeatMode.ALL_TRACKS, R.string.repeating_all_songs);
            } else {
                setRepeatMode(RepeatMode.OFF, R.string.repeat_is_off);
            }
        }
    }

    /**
     * The mode is set on the playlist, forwarded to the player only if it plays this list, and
     * stored by enum name under REPEAT_MODE, written synchronously by commit(). A messageId of 0,
     * as the options menu passes, skips the toast.
     */
    private void setRepeatMode(RepeatMode mode, int messageId) {
        playlist.setRepeatMode(mode);
        if (isPlayingCurrentPlaylist()) {
            audioService.setRepeatMode(mode);
        }
        getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).edit().putString("REPEAT_MODE", mode.name()).commit();
        if (messageId != 0) {
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds for a menu registered on the ListView, whose menuInfo is an
        // AdapterContextMenuInfo.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        AudioItem item = playlist != null ? playlist.getItem(position) : null;
        if (item == null) {
            return;
        }
        menu.setHeaderTitle(item.getTitle());
        // Without the cache service only Share is offered, since every other entry depends on
        // cache status.
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getStatus(item.getUri());
            // current means this row is the track the player is on in this same list.
            boolean current = isPlayingCurrentPlaylist() && playlist.isCurrentIndex(position);
            // For a downloadable episode not yet cached: the download entries appear only when it
            // is not queued, downloading or playing, download-and-play is withheld while
            // streaming, cancel appears only while downloading, and stream appears unless this
            // track is playing. E.g. DOWNLOADING on a row that is not current gives Cancel and
            // Stream.
            if (item.isDownloadable() && !audioCacheService.isCached(item.getUri())) {
                if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.PLAYING) {
                    if (status != CacheStatus.STREAMING) {
                        menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                    }
                    menu.add(12, position, 0, R.string.audio_context_menu_download);
                }
                if (status == CacheStatus.DOWNLOADING) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                }
                if (!current || !audioService.isPlaying()) {
                    menu.add(14, position, 0, R.string.audio_context_menu_stream);
                }
            } else if (!current || !audioService.isPlaying()) {
                menu.add(15, position, 0, R.string.audio_context_menu_play);
            }
            if (current && audioService.isPlaying()) {
                menu.add(16, position, 0, R.string.audio_context_menu_pause);
            }
            if (current && !audioService.isStopped()) {
                menu.add(17, position, 0, R.string.audio_context_menu_stop);
            }
            // Delete is offered for any cached episode, including the one playing.
            if (audioCacheService.isCached(item.getUri())) {
                menu.add(19, position, 0, R.string.audio_context_menu_delete);
            }
        }
        // Share is added in every case, even without the cache service.
        menu.add(4, position, 0, R.string.audio_context_menu_share);
    }

    /** The group id says what to do, the item id which episode. */
    // Setting an episode as a sound is switched off, as in the other podcasts' lists.
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // The item id is the row position set in onCreateContextMenu; when getItem returns null,
        // e.g. after the playlist changed, the default handler takes over.
        int position = menuItem.getItemId();
        AudioItem item = playlist != null ? playlist.getItem(position) : null;
        if (item == null) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
        case 1:
            if (ringtoneEnabled)
                setRingtoneOrSound(item, RingtoneManager.TYPE_RINGTONE);
            break;
        case 2:
            if (notificationEnabled)
                setRingtoneOrSound(item, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case 3:
            if (alarmEnabled)
                setRingtoneOrSound(item, RingtoneManager.TYPE_ALARM);
            break;
        case 4:
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The shared text is the title and the URI joined by a space, formatted into
            // listening_to.
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, item.getTitle() + " " + item.getUri()));
            startActivity(share);
            break;
        case 6:
            trackInfoItem = item;
            // The item is stored before showDialog because onPrepareDialog reads it to start the
            // fetch.
            showDialog(DIALOG_GETTING_TRACK_INFO);
            break;
        case 11:
            download(item, true);
            break;
        case 12:
            download(item, false);
            break;
        case 13:
            if (audioCacheService != null) {
                audioCacheService.cancelDownload(item.getUri());
            }
            break;
        case 14:
        // Stream and Play share one path through playTrackAt.
        case 15:
            playTrackAt(position);
            break;
        case 16:
            // Checked again because the player may have moved on since the menu was built.
            if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(position)) {
                sendToPlayer(audioService.getPauseAction());
            }
            break;
        case 17:
            if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(position)) {
                sendToPlayer(audioService.getStopAction());
            }
            break;
        case 19:
            if (audioCacheService != null) {
                // The DELETED broadcast that follows shows the toast and redraws the rows.
                audioCacheService.deleteItem(item.getUri());
            }
            break;
        default:
            return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Has SetRingtoneService make the episode the default sound of the type. Not for live streams,
     * not without external storage, and a ringtone only on a device with a phone.
     */
    private void setRingtoneOrSound(AudioItem item, int type) {
        // The type's display name is used in the toasts below.
        String typeName = getString(type == RingtoneManager.TYPE_RINGTONE ? R.string.ringtone
                : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.alarm_sound);
        // Checks run in order: storage mounted, then not a live stream, then, for a ringtone only,
        // a phone radio. The first failure shows a toast and nothing is started.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        } else if (item.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
        } else if (type == RingtoneManager.TYPE_RINGTONE
                && ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog builds each dialog once and reuses it; the texts are filled in
        // onPrepareDialog each time it is shown.
        if (id == DIALOG_TRACK_INFO) {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
        }
        if (id == DIALOG_GETTING_TRACK_INFO) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling stops the fetch, forgets the item and removes the dialog, so the next
            // request builds it again.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                    }
                    trackInfoItem = null;
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                }
            });
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The title falls back to track_has_no_title when null or empty; each other field hides
        // its row when empty.
        if (id == DIALOG_TRACK_INFO) {
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                    trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            showInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
            showInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
            showInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
            showInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
            showInfoRow(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
        } else if (id == DIALOG_GETTING_TRACK_INFO && trackInfoItem != null) {
            startTrackInfoTask(trackInfoItem);
        }
    }

    /** An empty value hides its heading, line and text. */
    private void showInfoRow(int headingId, int lineId, int textId, String value) {
        // A null or empty value gives GONE for the heading, the line and the text, while any
        // non-empty value makes all three VISIBLE.
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        trackInfoView.findViewById(lineId).setVisibility(visibility);
        TextView text = (TextView) trackInfoView.findViewById(textId);
        text.setText(value);
        text.setVisibility(visibility);
    }

    /**
     * A live stream's info is its server's status; a bundled file's or a remote file's, its tags.
     * The result replaces the progress dialog with the track info dialog.
     */
    private void startTrackInfoTask(final AudioItem item) {
        // A live stream uses MetadataTask, whose listener reports through onAdReady; other items
        // use AssetInfoTask or FileInfoTask with one shared callback.
        if (item.isLiveStream()) {
            MetadataTask task = new MetadataTask(new AdEventListener() {
                @Override
                public void onStatusChange(String url, int status) {
                }

                @Override
                public void onAdReady(TrackMetadata metadata) {
                    String title = item.getTitle();
                    String shoutcast = "";
                    // Compared by identity with the empty result: only a real result adds the song
                    // title and the server lines, otherwise the title stands alone.
                    if (metadata != TrackMetadata.empty()) {
                        String separator = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            // The song title follows a blank line; e.g. a title "Show" becomes
                            // "Show", two line separators, then the song.
                            title += separator + separator + metadata.getSongTitle();
                        }
                        // A non-zero status reads as online; listeners, peak, maximum and bitrate
                        // each follow on their own line.
                        shoutcast = getString(metadata.getStatus() != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                + separator + getString(R.string.metadata_current_listeners,
                                        metadata.getCurrentListeners(), metadata.getUniqueListeners())
                                + separator + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                                + separator + getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                                + separator + getString(R.string.metadata_bitrate, metadata.getBitrate());
                    }
                    showTrackInfo(item, title, "", "", "", shoutcast);
                }
            });
            trackInfoTask = task;
            task.execute(item.getUri());
            return;
        }
        MetadataCallback callback = new MetadataCallback() {
            @Override
            public void onMetadata(TrackMetadata2 metadata) {
                showTrackInfo(item, item.getTitle(), metadata.getArtist(), metadata.getAlbum(), metadata.getYear(), "");
            }
        };
        // Bundled files are opened from assets under the playlist's folder when it is not empty:
        // folder "a" and URI "b.mp3" open "a/b.mp3", and an empty folder opens "b.mp3".
        if (item.isAsset()) {
            String folder = playlist.getFolder();
            try {
                AssetInfoTask task = new AssetInfoTask(callback);
                trackInfoTask = task;
                task.execute(getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()));
            } catch (IOException e) {
                // A bundled file that cannot be opened shows its title and description only.
                showTrackInfo(item, item.getTitle(), "", "", "", "");
            }
        } else {
            FileInfoTask task = new FileInfoTask(callback);
            trackInfoTask = task;
            task.execute(item.getUri());
        }
    }

    /**
     * The task and item are cleared so no later prepare starts another fetch, and the progress
     * dialog is removed before the info dialog is shown.
     */
    final void showTrackInfo(AudioItem item, String title, String artist, String album, String year, String shoutcast) {
        trackInfoTask = null;
        trackInfoItem = null;
        trackInfoTitle = title;
        trackInfoArtist = artist;
        trackInfoAlbum = album;
        trackInfoYear = year;
        trackInfoShoutcast = shoutcast;
        trackInfoDescription = item.getDescription();
        removeDialog(DIALOG_GETTING_TRACK_INFO);
        showingTrackInfo = true;
        showDialog(DIALOG_TRACK_INFO);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // The menu is inflated from a shared resource and then trimmed for this screen.
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // Episodes are shared from their context menu.
        menu.removeItem(R.id.share);
        ActionBarHelper.addMenuItems(inflater, menu);
        // Refresh is kept only for an expandable playlist; a refresh requested before the menu
        // existed gets its spinner now.
        if (playlistExpandable) {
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // goto_current_track is shown only when the player plays this list and its current index
        // is not -1.
        menu.findItem(R.id.goto_current_track).setVisible(isPlayingCurrentPlaylist() && playlist.getCurrentIndex() != -1);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.stop && audioService != null) {
            sendToPlayer(audioService.getStopAction());
        } else if (id == R.id.preferences) {
            startActivity(new Intent(this, PodcastPreferences.class));
        } else if (id == R.id.refresh) {
            expandPlaylist();
            Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13517");
        } else if (id == R.id.goto_current_track) {
            // Checked again on selection, since the state may have changed after the menu was
            // prepared.
            if (isPlayingCurrentPlaylist() && playlist.getCurrentIndex() != -1) {
                Intent intent = new Intent(this, Podcast13517_Episode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TRACK_INDEX", playlist.getCurrentIndex());
                Podcast13517_PlaylistManager.setCurrentPlaylist(playlist);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.repeat_mode_off && playlist != null) {
            setRepeatMode(RepeatMode.OFF, 0);
        } else if (id == R.id.repeat_mode_single && playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, 0);
        } else if (id == R.id.repeat_mode_all && playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, 0);
        } else {
            // Other items go first to ActionBarHelper, then to the superclass.
            return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Shows the playlist the manager loaded or expanded; with none it expands the feed. */
    final class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both results are read from the manager's current playlist, not from the intent; a
            // null result leaves the list as it was.
            if ((MANAGER_PREFIX + ".broadcast.PLAYLIST_LOADED").equals(action)
                    || (MANAGER_PREFIX + ".broadcast.PLAYLIST_EXPANDED").equals(action)) {
                hideRefreshProgress();
                Playlist loaded = Podcast13517_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    updateListAdapter();
                    // After a new playlist arrives, the player is reconciled and the menu rebuilt.
                    syncPlaylistWithService();
                    invalidateOptionsMenu();
                }
            } else if ((MANAGER_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // With no saved playlist usable, the feed is expanded instead.
                expandPlaylist();
            } else if ((MANAGER_PREFIX + ".broadcast.ERROR").equals(action)
                    && PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra(MANAGER_EXTRA_PREFIX + "STATUS"))) {
                hideRefreshProgress();
                Toast.makeText(Podcast13517.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Redraws the rows as the player plays this playlist, and shows its position and errors. */
    final class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts about another list's playback are ignored, so the time and title views
            // here stay untouched.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            String action = intent.getAction();
            // SEEK_POSITION defaults to 0 when absent and is shown through TimeFormatter.
            if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                ((TextView) findViewById(R.id.time_current)).setText(
                        TimeFormatter.formatMillis(intent.getIntExtra(EXTRA_PREFIX + "SEEK_POSITION", 0)));
            } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                ((TextView) findViewById(R.id.track_title)).setText(intent.getStringExtra(EXTRA_PREFIX + "ERROR_MESSAGE"));
            } else {
                // STATE_CHANGED and TRACK_CHANGED redraw the rows and rebuild the menu, since the
                // current track and the play state affect both.
                notifyRows();
                invalidateOptionsMenu();
            }
        }
    }

    /** Redraws the rows on cache news, and plays a download asked to play when done. */
    final class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts name their episode by FROM_URI, and the code treats -1 as not in this
            // list, as with no playlist or no URI.
            String uri = intent.getStringExtra(EXTRA_PREFIX + "FROM_URI");
            int index = playlist != null && uri != null ? playlist.indexOfUri(uri) : -1;
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // The episode plays only if it is in this list and the broadcast's AUTOPLAY extra
                // is true.
                if (index != -1 && intent.getBooleanExtra(EXTRA_PREFIX + "AUTOPLAY", false)) {
                    playTrackAt(index);
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
                if (index != -1) {
                    Toast.makeText(Podcast13517.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra(EXTRA_PREFIX + "ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    Toast.makeText(Podcast13517.this, error, Toast.LENGTH_LONG).show();
                }
            }
            // Every cache broadcast, STATUS_CHANGE and LOADED included, redraws the rows.
            notifyRows();
        }
    }
}
