/*
 * Runs the podcast episode list screen: it builds or loads a playlist, shows it through a
 * PlaylistAdapter, and drives an AudioService for playback and an AudioCacheService for downloads.
 * onStart binds both services and registers four receivers; onStop saves an expandable playlist,
 * unbinds and unregisters them. The receivers write back into this activity's package-visible
 * fields such as playlist, audioService, seekBar and timeCurrent. Loading, expanding and saving
 * are requested from Podcast13529_PlaylistManager by intents, with the playlist passed through its
 * static current-playlist slot. Context menu actions, the options menu and the track info dialogs
 * act on a list position plus listOffset.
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

/**
 * Also the click listener for the play, pause, stop, previous, next, shuffle and repeat controls,
 * all routed through onClick by view id.
 */
public class Podcast13529 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and set to null in onStop, so a start and stop cycle never registers one twice.
     */
    private Podcast13529$AudioServiceReceiver audioServiceReceiver;
    private Podcast13529$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast13529$PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast13529$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Static, so it is shared by every instance; while false, the download items are left out of
     * the context menu.
     */
    private static boolean downloadEnabled = true;

    private static ThemeHelper themeHelper = new ThemeHelper();

    // Views looked up lazily
    private View trackInfoView;
    private TextView trackTitle;
    /**
     * seekBar and timeCurrent are package-visible so the service receiver can update them; seekBar
     * is cleared in onStop, while timeCurrent is looked up from R.id.time_current on first use.
     */
    SeekBar seekBar;
    TextView timeCurrent;

    // Image referenced from layout so we can recover memory when activity destroyed
    private ImageView backgroundImage;

    /**
     * True while the track info dialog is showing; it is saved in the instance state, and when
     * restored as true onCreate requests the playlist load with a maximum age of 0 instead of a
     * day.
     */
    boolean showingTrackInfo;
    /**
     * Text for the track info dialog, filled by setTrackInfo; onPrepareDialog hides each section
     * whose string is null or empty, and all of them survive recreation through the instance state
     * bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; a non-null value is saved with the instance state and,
     * on restore, marks a refresh as needed.
     */
    AudioItem trackInfoItem;
    /**
     * The running lookup task, replaced when a new lookup starts and cancelled in onDestroy.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * Vertical scroll of the info dialog, read from the scroll view in onSaveInstanceState and
     * reset to 0 by showTrackInfoView.
     */
    int trackInfoScrollY;
    /**
     * Compared with a live stream's URI by isNewHtml; when equal, no MetadataTask runs and empty
     * metadata is used. volatile, so a write made on one thread is visible on the others.
     */
    volatile String lastHtml;

    /**
     * True when the track resource arrays describe an expandable playlist; set in onCreate and
     * kept in the instance state, it decides whether onRestart re-expands or reloads and whether
     * onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * refreshPending keeps the refresh item in the options menu; progressPending remembers a
     * spinner request made before that item existed, which onCreateOptionsMenu then replays.
     */
    private boolean refreshPending;
    private boolean progressPending;
    /**
     * While false, onCreateOptionsMenu removes the share item instead of setting up its action
     * provider.
     */
    private boolean shareMenuEnabled = false;

    /**
     * When set, the next refreshListView with a bound service starts track 0 if the service is
     * stopped, or paused on another playlist, and then clears the flag.
     */
    boolean needsSync;

    // Playlist data
    Playlist playlist;
    PlaylistListener playlistListener;
    /**
     * Started by startCacheLoadTask after the cache LOADED broadcast and cancelled in onStop.
     */
    CacheLoadTask3 trackInfoTask;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Added to list positions before indexing the playlist; at its default of 0 a list position is
     * the playlist index.
     */
    private int listOffset;

    // Index of the app title shown in the action bar
    int appTitleIndex = -1;

    // Services
    AudioService audioService;
    /**
     * The bound service instances; bindService completes after onStart returns, so most methods
     * check these for null first.
     */
    AudioCacheService audioCacheService;
    /**
     * serviceBound and cacheBound record a completed binding and the BindPending flags a request
     * still in flight; together they keep startAudioService and onStart from binding twice, and
     * onStop resets a pair once that binding had completed.
     */
    boolean serviceBound = false;
    boolean cacheBound;
    private boolean serviceBindPending = false;
    private boolean cacheBindPending;

    /**
     * One toast reused by setRepeatMode, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    private String statusText;

    // Play mode from the podcast preferences
    private PlayMode playMode = PlayMode.STREAM;

    boolean autoPlayPending = false;

    // Action bar items for refresh indicator
    private MenuItem refreshMenuItem;

    // Ringtone menu
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    // Share menu
    private boolean shareEnabled = true;

    // Posts work to the UI thread
    private final Handler handler = new Handler();

    // Screen orientation
    private int rotation = -1;

    private ProgressTicker progressTicker = new ProgressTicker(new ToggleLabelRunnable(this));
    Runnable progressUpdater = new PlaybackProgressRunnable(this);

    // Audio service connections
    private ServiceConnection playerConnection = new PlaylistServiceConnection3(this);
    /**
     * Each connection is created once with this activity and used for every bind and unbind, so
     * unbindService always gets the object bindService was given.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

    /////////////////////////////// Private methods /////////////////////////////////

    void refreshListView(ListView listView) {
        // A null list view skips the adapter update, the scroll restore and the sync step.
        if (listView == null) {
            return;
        }

        // The first call creates the PlaylistAdapter with the current playlist and cache service,
        // either of which may be null; later calls swap in the playlist and pass the cache service
        // only when it is bound, so an earlier one is not replaced with null.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13529));
        } else {
            PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    listAdapter.setCacheService(audioCacheService);
                }
            }
        }

        // restore scroll position
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        // The scroll position comes from the activity's private preferences written by
        // saveListState; with nothing saved both values are 0, which shows the list from the top.
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }

        // Start the first track if the service is not already playing this playlist
        if (needsSync) {
            if (playlist != null) {
                if (audioService != null) {
                    boolean trackListed = playlist.isSamePlaylist(audioService.getPlaylist());

                    // Example: service paused on another playlist gives trackListed false and
                    // track 0 starts; paused on this playlist, nothing starts; stopped, track 0
                    // starts either way.
                    if ((audioService.isStopped()) || (audioService.isPaused() && !trackListed)) {
                        playTrack(0);
                    }
                    needsSync = false;
                }
            }
        }
    }

    /**
     * Applies the mode to the service and playlist when present and stores its name under
     * REPEAT_MODE in the SoundBoardActivity preferences, which the repeat indicator click reads
     * back as its starting point; a null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes the preference synchronously on the calling thread.
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            if ((message != null) && (message.length() > 0)) {
                if (toast == null) {
                    toast = Toast.makeText(Podcast13529.this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Makes position the playlist's current index, hands the playlist to the bound service and
     * starts playback with TRACK_INDEX and, when the cache has a saved position, SEEK_TO. The item
     * comes from the list adapter, so an adapter must be set; with no bound service nothing plays,
     * though the playlist's index has already moved.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", position);
                if (audioCacheService != null) {
                    // A progress below 0 means no saved position; 0 or more is sent as the seek
                    // target.
                    int cachePosition = audioCacheService.getProgress(item.getUri());
                    if (cachePosition >= 0) {
                        intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", cachePosition);
                    }
                }
                startService(intent);
                // Clearing the cached title view makes setStatusText look it up again.
                trackTitle = null;
                // Binds again when the service object is still held but the bound flag is off, as
                // after onStop has unbound; the pending flag keeps startAudioService from binding
                // a second time.
                if (!serviceBound) {
                    serviceBindPending = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    // Clears the pending lookup and posts the result to the UI thread
    void fetchTrackInfo(AudioItem item, TrackMetadata metadata) {

        // Both fields are cleared before posting, so a new lookup can be started while the result
        // is still on its way to the UI thread.
        trackInfoLoader = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new TrackInfoValidationRunnable(this, item, metadata));
        }
    }

    /**
     * Example: lastHtml null and html "u" gives true; html equal to lastHtml gives false; a null
     * html gives false.
     */
    boolean isNewHtml(String html) {
        boolean newHtml = false;
        if (html != null) {
            if (!html.equals(lastHtml)) {
                newHtml = true;
            }
        }
        return newHtml;
    }

    /**
     * Maps a RingtoneManager type to its display string; any other value throws
     * IllegalArgumentException, so callers must pass one of the three TYPE_ constants.
     */
    private String ringtoneTypeName(int type) {
        String setTypeName;
        switch (type) {
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case RingtoneManager.TYPE_ALARM:
                setTypeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                setTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                setTypeName = getString(R.string.ringtone);
                break;
        }
        return setTypeName;
    }

    // Set extended info or just set title from position
    private String nowPlayingText(AudioItem item) {

        // Example: title "Ep 1", artist "Artist", no album or date, URI "a.mp3" gives "Ep 1
        // (Artist) a.mp3" inside the listening_to string; an item without a title gives just its
        // URI, and a null item gives an empty argument.
        String nowPlayingText = "";
        if (item != null) {

            // Lead with title
            String title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {

                // Track has an extended title
                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getDate();

                // eliminate null fields
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasDate = ((date != null) && (date.length() > 0));

                // Add album, artist and date in that order
                if (hasAlbum || hasArtist || hasDate) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasDate) {
                            // DateParser supplies the date in epoch milliseconds; FORMAT_SHOW_DATE
                            // with FORMAT_ABBREV_MONTH formats a short date with no time of day.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasDate) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                            DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasDate) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    title += ")";
                }

                // Separate name from title
                if (title.length() > 0) {
                    title += " ";
                }

                // Finally, add the name
                nowPlayingText = title + item.getUri();
            } else {
                // Track has no title
                // Just add the name unless blank
                String name = item.getUri();
                if ((name != null) && (name.length() > 0)) {
                    nowPlayingText = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * The text is kept in statusText, which onSaveInstanceState stores and onCreate restores, and
     * is shown in R.id.track_title once that view exists.
     */
    void setStatusText(String text) {
        statusText = text;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(text);
        }
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and for a ringtone a phone radio. Each failure shows its own toast, and only when
     * all pass does SetRingtoneService receive the item, folder and type.
     */
    private void setRingtone(int position, int type) {

        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // A live stream can't be set as ringtone
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                Podcast13529.this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {

                        // Devices that report no phone radio can't take a ringtone
                        TelephonyManager telephonyManager =
                                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                        // With no TelephonyManager the device still counts as a phone; only
                        // PHONE_TYPE_NONE counts as none. Notification and alarm sounds skip this
                        // check.
                        boolean isPhone = !((telephonyManager != null)
                                && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE));

                        if ((!isPhone) && (type == RingtoneManager.TYPE_RINGTONE)) {

                            Toast.makeText(
                                    Podcast13529.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Intent intent = new Intent(Podcast13529.this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(
                            Podcast13529.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(
                        Podcast13529.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Binds the player with the START action unless a binding exists or is pending; the pending
     * flag blocks a second bind from onStart or the cache receiver before the connection reports
     * back.
     */
    final void startAudioService() {
        if ((!serviceBound) && (!serviceBindPending)) {
            serviceBindPending = true;
            Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, Podcast13529.this, AudioService.class);
            i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Prefers the active service's now-playing text plus the current item's URI, then the
     * playlist's current item, and finally listening_to with the action bar title; the result is a
     * text/plain ACTION_SEND intent in each case.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";
        Intent shareIntent = null;
        if ((audioService != null) && audioService.isActive()) {
            {
                String currentTitle = audioService.getNowPlayingText();
                if ((currentTitle != null) && (currentTitle.length() > 0)
                        && (!currentTitle.equals(getString(R.string.no_track)))) {
                    nowPlayingText = getString(R.string.listening_to, currentTitle);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    // Separate name from title
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText = nowPlayingText + " ";
                    }

                    // Add in the name
                    nowPlayingText = nowPlayingText + currentItem.getUri();
                }
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem item = playlist.getCurrentItem();
            nowPlayingText = nowPlayingText(item);
        }
        boolean playing = false;
        if (nowPlayingText.length() > 0) {
            playing = true;
        }
        if (!playing) {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, appTitleIndex));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                nowPlayingText);
        return shareIntent;
    }

    ///////////////////////////////// Package methods //////////////////////////////////

    // The play order is fixed to sequential
    final ShuffleMode getPlayOrder() {
        ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getShuffleMode();
            } else if (audioService != null) {
                playOrder = audioService.getShuffleMode();
            } else {
                playOrder = ShuffleMode.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.action.SAVE",
                null,
                Podcast13529.this, Podcast13529_PlaylistManager.class);
        i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13529_playlist.json");
        // The playlist is handed over through setCurrentPlaylist before startService, since the
        // SAVE intent carries only the file name.
        Podcast13529_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Asks the manager to load Podcast13529_playlist.json with MAX_AGE_MILLISECS: 86400000 (24
     * hours) from onCreate and onRestart, or 0 when the info dialog was being restored. The result
     * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter leading to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent i = new Intent("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.action.LOAD",
                null,
                Podcast13529.this, Podcast13529_PlaylistManager.class);
        i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13529_playlist.json");
        i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    // Fills the track info fields from the item and its stream metadata
    static void setTrackInfo(Podcast13529 podcast, AudioItem item, TrackMetadata metadata) {
        // The comparison is by reference with the object TrackMetadata.empty() returns, so only
        // that object or null takes the plain-title branch.
        if ((metadata != null) && (metadata != TrackMetadata.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title follows the item title after a blank line: title, two line
            // separators, song title.
            if (metadata.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // Status 0 reads as offline and any other value as online; then current and unique
            // listeners, peak, maximum and bitrate follow, one per line.
            podcast.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? podcast.getString(R.string.metadata_status_online)
                            : podcast.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(podcast.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(podcast.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(podcast.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(podcast.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those sections; the
        // description comes from the item in both branches.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
    }

    // Helpers used by the connections, callbacks and runnables of this activity.
    // The player is kept active for this screen's playlist.
    static boolean getPlayMode() {
        return true;
    }

    // The playlist holds no state of its own to refresh; the rows follow the broadcasts.
    static void refreshPlaylistState() {
    }

    // The finished or cancelled lookup is dropped.
    static void resetTrackInfo(Podcast13529 podcast) {
        podcast.trackInfoLoader = null;
    }

    // No item waits for its track info any more.
    static void hideTrackInfoView(Podcast13529 podcast) {
        podcast.trackInfoItem = null;
    }

    // New track info is shown from the top of the dialog.
    static void showTrackInfoView(Podcast13529 podcast) {
        podcast.trackInfoScrollY = 0;
    }

    /**
     * Same lazy lookup of R.id.time_current that the service receiver uses for the position label.
     */
    static void setCurrentTimeText(Podcast13529 podcast, String text) {
        if (podcast.timeCurrent == null) {
            podcast.timeCurrent = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.timeCurrent != null) {
            podcast.timeCurrent.setText(text);
        }
    }

    static boolean isCachedFileAvailable(Podcast13529 podcast, String uri) {
        // False when the cache is unbound or the URI is null or empty; otherwise checks that a
        // file exists at the cache's path for that URI.
        return (podcast.audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(podcast.audioCacheService.getFilePath(uri)).exists();
    }

    void startCacheLoadTask() {
        // Each call stores a new task in trackInfoTask, and onStop cancels whichever task the
        // field then holds.
        trackInfoTask = new CacheLoadTask3(this);
        if (trackInfoTask != null) {
            trackInfoTask.execute(new Void[0]);
        }
    }

    // Make sure service has same playlist as listAdapter
    static void applyPlaylistToService(Podcast13529 activity, Playlist playlist) {
        // With no bound service nothing is changed.
        if (activity.audioService == null) {
            return;
        }
        if (playlist != null) {

            // If the service already has a playlist,
            // carry its current track and state over to the new one
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // checkState is called before isSameInstance, and the comparison needs that
                // order.
                Playlist.checkState();
                // When the service holds this very object, the index search is skipped but the
                // playback state is still copied; a service playlist that is a different playlist
                // altogether makes the method return without handing anything over.
                if (!servicePlaylist.isSameInstance(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }

                    // Use the service's current index if it still
                    // points at the current item, otherwise search for it
                    int newIndex = servicePlaylist.getCurrentIndex();
                    // Example: service index 3 whose item matches the service's current item gives
                    // index 3; otherwise the current item is searched by identity, then by URI. An
                    // invalid result leaves the new playlist's index as it was.
                    if ((newIndex == -1)
                            || !AudioItem.isSame(servicePlaylist.getItem(newIndex), activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = playlist.indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(newIndex)) {
                        playlist.setCurrentIndex(newIndex);
                    }
                }
                // Runs for any service playlist not rejected above, including the same-instance
                // case.
                playlist.setPlaybackState(activity.audioService.getPlaybackState());
            }

            // Make sure service is pointing to listAdapter playlist
            activity.audioService.setPlaylist(playlist);
            // refresh follows setPlaylist here as at the other hand-overs in these files.
            activity.audioService.refresh();
        }
    }

    // Expand playlist when refresh pressed or after it was restored
    final void expandPlaylist() {
        // Expand current playlist
        Intent i = new Intent("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast13529_PlaylistManager.class);
        // The new playlist carries name, expand mode, play order, repeat and detail activity; it
        // is published through setCurrentPlaylist, and the intent passes the four track resource
        // arrays and asks for a save after expanding. The result arrives as PLAYLIST_EXPANDED or
        // ERROR.
        Playlist expansionPlaylist
                = new PlaylistBuilder(this)
                .setName("Podcast13529/podcast_playlist_490533_520144_13529")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev520144.app490533.Podcast13529_Episode")
                .build();
        if (expansionPlaylist != null) {
            Podcast13529_PlaylistManager.setCurrentPlaylist(expansionPlaylist);
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13529_track_files);
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13529_track_titles);
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13529_track_descriptions);
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13529_track_types);
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13529_playlist.json");
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            // The spinner shows now, or is deferred through progressPending until the refresh menu
            // item exists; the expanded or ERROR_EXPANDING broadcast hides it.
            showRefreshing();
        } else {
            // A null build shows a toast and redraws the list with the playlist already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when both service and playlist exist and isSamePlaylist matches; the service
        // receiver drops broadcasts otherwise, and previous and next use it to choose between the
        // service and moving the local index.
        boolean playingPlaylist = false;
        if ((audioService != null) && (playlist != null)) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                playingPlaylist = true;
            }
        }
        return playingPlaylist;
    }

    // Show the progress spinner on the refresh item, or defer it until the menu exists
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also clears progressPending, so a spinner deferred before the menu existed is not shown
        // later.
        progressPending = false;
    }

    private void saveListState() {
        // Stores the first visible position and its pixel offset for refreshListView's
        // setSelectionFromTop, plus the playlist's state name and current index under playerState
        // and currentTrack.
        int firstIndex = getListView().getFirstVisiblePosition();
        int top = 0;
        View firstView = getListView().getChildAt(0);
        // An empty list has no child 0, so top stays 0.
        if (firstView != null) {
            top = firstView.getTop();
        }
        SharedPreferences preferences = Podcast13529.this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstIndex);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /////////////////////////////////////// Override methods //////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onBackPressed() {

        LifecycleTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (view != null) {
            int i = view.getId();
            if (i == R.id.play) {
                // Play resends the whole playlist to the service and starts the playlist's current
                // index, or 0 without a playlist; nothing happens until the service is bound.
                if (audioService != null) {

                    // Set up playlist with service
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    // Intent now to start it
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    // Report to analytics
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13529");
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (i == R.id.prev) {
                // While the service plays this playlist, previous and next go to the service;
                // otherwise only the local playlist's index moves and the list redraws, with no
                // playback started.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                Podcast13529.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (i == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                Podcast13529.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (i == R.id.indicator_shuffle_box) {
                // The shuffle message is looked up but not shown
                String shuffleMessage = null;
                if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                    shuffleMessage = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMessage = getString(R.string.audio_shuffle_is_off);
                }
            } else if (i == R.id.indicator_repeat_box) {
                // The switch starts from the stored mode, so each tap moves on to the next one.
                RepeatMode currentRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Cycle: OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with its toast; a
                // missing preference starts from OFF, and an unknown stored name makes valueOf
                // throw.
                switch (currentRepeatMode) {
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Return (selected) contextMenu choice
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean selected = false;
        // Item ids are list positions, added as info.position by onCreateContextMenu, and group
        // ids are the ACTION_ codes; listOffset turns the position into a playlist index.
        int itemId = item.getItemId();
        if (itemId != AdapterView.INVALID_POSITION) {
            int index = itemId + listOffset;
            switch (item.getGroupId()) {
                case ACTION_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem menuItem = playlist.getItem(index);
                            if (menuItem != null) {
                                // Sharing a row uses nowPlayingText for that item, not the
                                // service's current text that buildShareIntent uses.
                                String nowPlayingText = nowPlayingText(menuItem);
                                boolean playing = false;
                                if (nowPlayingText.length() > 0) {
                                    playing = true;
                                }
                                if (!playing) {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, appTitleIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        nowPlayingText);
                            } else {
                                Toast.makeText(
                                        Podcast13529.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(
                                    Podcast13529.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    // Each handled group reports selected even when its guard stopped the action,
                    // so these groups never reach the superclass.
                    selected = true;
                    break;
                case ACTION_GET_INFO:
                    if (playlist != null) {
                        AudioItem menuItem = playlist.getItem(index);
                        if (menuItem != null) {
                            menuItem.getTrackType().isLiveStream();
                            // Only stores the item and opens the progress dialog; onPrepareDialog
                            // for DIALOG_PROGRESS then starts the lookup from trackInfoItem.
                            trackInfoItem = menuItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    selected = true;
                    break;
                case ACTION_RING:
                    // Each ringtone type runs only while its enabled flag is set; setRingtone then
                    // makes its own checks.
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    selected = true;
                    break;
                case ACTION_NOTIFY:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    selected = true;
                    break;
                case ACTION_ALARM:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    selected = true;
                    break;
                case ACTION_DELETE_FILE:
                    if (playlist != null) {
                        AudioItem menuItem = playlist.getItem(index);
                        if (menuItem != null) {
                            // A bound cache is called directly; otherwise a DELETE intent with
                            // FROM_URI starts the cache service, and the DELETED broadcast reports
                            // back.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(menuItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", menuItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    selected = true;
                    break;
                case ACTION_PLAY_STREAM:
                    playTrack(index);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13529");
                    selected = true;
                    break;
                case ACTION_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem menuItem = playlist.getItem(index);
                        // Live streams and items not marked downloadable are skipped. With the
                        // cache bound, download is called with a last argument of true here and
                        // false for a plain download; unbound, the same choice travels as the
                        // AUTOPLAY extra that the cache receiver reads.
                        if ((menuItem != null) && (menuItem.isDownloadable())
                                && (!menuItem.getTrackType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(menuItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                                        menuItem.getUri());
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13529");
                        }
                    }
                    selected = true;
                    break;
                case ACTION_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem menuItem = playlist.getItem(index);
                        if ((menuItem != null) && (menuItem.isDownloadable())
                                && (!menuItem.getTrackType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(menuItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                                        menuItem.getUri());
                                intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    selected = true;
                    break;
                case ACTION_CANCEL_DOWNLOAD:
                    // Cancelling needs a bound cache; there is no intent route for it.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem menuItem = playlist.getItem(index);
                        if (menuItem != null) {
                            audioCacheService.cancelDownload(menuItem.getUri());
                        }
                    }
                    selected = true;
                    break;
                case ACTION_RESUME:
                    if (audioService != null) {
                        // Sends the service's pause action, but only for the current track of the
                        // playlist the service holds.
                        if ((playlist != null)
                                && (playlist.isSamePlaylist(audioService.getPlaylist()))
                                && (playlist.isCurrentIndex(index))) {
                            audioService.refresh();
                            audioService.setActive(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    selected = true;
                    break;
                case ACTION_STOP:
                    if (audioService != null) {
                        if ((playlist != null)
                                && (playlist.isSamePlaylist(audioService.getPlaylist()))
                                && (playlist.isCurrentIndex(index))) {
                            audioService.refresh();
                            audioService.setActive(true);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    selected = true;
                    break;
                case ACTION_REWIND:
                    // For the current track of the service's playlist, seeks to 0 and resets the
                    // saved cache position; for any other row only the saved position is reset,
                    // and only with a bound cache.
                    if ((audioService != null) && (playlist != null)) {
                        if ((playlist.isSamePlaylist(audioService.getPlaylist()))
                                && (playlist.isCurrentIndex(index))) {
                            audioService.refresh();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Not the playing track, so just reset its saved position
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                                BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                                if (playlistAdapter != null) {
                                    playlistAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    selected = true;
                    break;
                case ACTION_PLAY:
                    // Play and stream both go through playTrack, which resumes from a saved cache
                    // position when there is one.
                    playTrack(index);
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13529");
                    selected = true;
                    break;
            }
        }
        // Unknown groups and the INVALID_POSITION id fall through to the superclass.
        if (!selected) {
            selected = super.onContextItemSelected(item);
        }
        return selected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before getListView and findViewById below can find their views.
        setContentView(R.layout.audio_list);

        Analytics.init(this);

        // use cached appTitleIndex if one exists
        if (appTitleIndex == -1) {
            appTitleIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        boolean liveLayout = false;
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar,
                    liveLayout,
                    themeHelper.resolve(Podcast13529.this, "classic"));
            ActionBarHelper.applyTheme(Podcast13529.this,
                    actionBar,
                    appTitleIndex);
        }

        ListView listView = getListView();

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            int resID = R.drawable.podcast13529_background_image;
            ImageLoader.loadImage(backgroundImage, getResources(), resID);
        }

        // Set when the track info dialog is shown or being fetched
        boolean needsRefresh = false;

        // Restore track info and playlist state
        if (savedInstanceState != null) {

            // Restores the dialog state; a showing dialog or a pending lookup item sets
            // needsRefresh, which later makes the playlist load use a maximum age of 0.
            showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
            needsRefresh = showingTrackInfo;
            lastHtml = savedInstanceState.getString(BUNDLE_LAST_BAD_HTML);
            String whatever = "got mLastBad7Html: " + lastHtml;

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                needsRefresh = true;
            }
            trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);

            // Get data needed to recreate the base layout
            statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
            if (statusText != null) {
                // The restored text is pushed to the title view straight away.
                setStatusText(statusText);
            }

            progressPending = savedInstanceState.getBoolean(BUNDLE_PROGRESS_PENDING);
            refreshPending = savedInstanceState.getBoolean(BUNDLE_REFRESH_PENDING);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_EXPANDABLE);
        }
        needsSync = false;

        // If a manager task is running, it will
        // fire an event when it's done but
        // otherwise, the playlist either needs
        // to be loaded or built
        if (!Podcast13529_PlaylistManager.isLoadingOrExpanding(this)) {

            // Expandable track arrays lead to an asynchronous load whose broadcast fills the list;
            // static ones build the playlist here and fill the list at once. If the manager is
            // already busy neither happens and its finishing broadcast is awaited.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast13529_track_types, R.array.Podcast13529_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                long playlistDuration = 0;
                if ((!showingTrackInfo) && (!needsRefresh)) {
                    // 86400000 ms is 24 hours, passed as MAX_AGE_MILLISECS; 0 is passed while the
                    // info dialog is being restored.
                    playlistDuration = 86400000;
                }
                loadPlaylist(playlistDuration);
            } else {
                // Build the playlist from the static items
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast13529/podcast_playlist_490533_520144_13529")
                        .setTracks(this, R.array.Podcast13529_track_files, R.array.Podcast13529_track_titles,
                                R.array.Podcast13529_track_descriptions, R.array.Podcast13529_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev520144.app490533.Podcast13529_Episode")
                        .build();
                refreshListView(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // Without saved state both flags are worked out from the resources, since the busy
                // manager will still report back; with saved state they were restored above.
                refreshPending = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13529_track_types, R.array.Podcast13529_track_files);
            }

            // Show the progress spinner while expanding
            if (Podcast13529_PlaylistManager.isExpanding(this)) {
                // Only an expansion shows the spinner; a load in progress does not.
                showRefreshing();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityHelper.init(Podcast13529.this);

        // Store initial screen rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes the menu was opened from a list row, as registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items are added with info.position as their id, and onContextItemSelected adds
        // listOffset again, so both sides reach the same playlist index.
        int index = info.position + listOffset;
        if ((playlist != null) && (playlist.isValidIndex(index))) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Playlist cache menu items
            if (audioCacheService != null) {

                // Without a bound cache only the share item can appear. Null, non-downloadable,
                // local or already cached items get the playback items; the rest get download,
                // cancel, stream and playback items by cache status.
                if ((item == null) || (!item.isDownloadable()) || (item.isLocalFile())
                        || (audioCacheService.isCached(item.getUri()))) {
                    // Not a downloadable type or it's already local

                    boolean playingPlaylist = false;
                    if ((audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playingPlaylist = true;
                    }
                    boolean playingNow = false;
                    if ((playingPlaylist) && (playlist.isCurrentIndex(index))) {
                        playingNow = true;
                    }
                    PlaybackState playState = playlist.getState();
                    // Example: current row with state Playing gets Pause, Stop and perhaps Rewind
                    // but no Play; any other row gets Play, plus Rewind when the cache has a saved
                    // position above 0.
                    if ((!(playingNow) || (playState != PlaybackState.Playing))) {
                        menu.add(ACTION_PLAY, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (playingNow) {
                        if ((playState == PlaybackState.Playing)
                                || (playState == PlaybackState.Preparing)) {
                            menu.add(ACTION_RESUME, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playState != PlaybackState.Stopped) {
                            menu.add(ACTION_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(ACTION_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(item.getUri()) > 0) {
                            menu.add(ACTION_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Cached tracks can be removed from the cache
                    if ((item != null) && (audioCacheService.isCached(item.getUri()))) {
                        menu.add(ACTION_DELETE_FILE, info.position, 0, R.string.audio_context_menu_delete);
                    }
                } else {
                    // Cache related operations
                    if (downloadEnabled) {

                        String uriString = item.getUri();
                        boolean canDownload = true;
                        CacheStatus status;
                        // Downloads are offered unless the status is QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING; download-and-play is also left out while
                        // STREAMING.
                        if ((audioCacheService != null) &&
                                ((status = audioCacheService.getStatus(uriString)) == CacheStatus.QUEUED
                                        || status == CacheStatus.DOWNLOADING
                                        || status == CacheStatus.DOWNLOADED
                                        || status == CacheStatus.PLAYING)) {
                            canDownload = false;
                        }
                        if (canDownload) {

                            // Download and play, unless it's streaming
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(ACTION_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(ACTION_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // Show cancel if it's downloading
                    String uriString = item.getUri();
                    boolean isDownloading = false;
                    if ((audioCacheService != null) &&
                            (audioCacheService.getStatus(uriString)
                                    == CacheStatus.DOWNLOADING)) {
                        isDownloading = true;
                    }

                    if (isDownloading) {
                        menu.add(ACTION_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean canStream = true;
                    CacheStatus status;
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    if ((audioCacheService != null)
                            && ((status = audioCacheService.getStatus(uriString)) == CacheStatus.STREAMING
                            || status == CacheStatus.DOWNLOADING
                            || status == CacheStatus.DOWNLOADED
                            || status == CacheStatus.PLAYING)) {
                        canStream = false;
                    }
                    if (canStream) {
                        menu.add(ACTION_PLAY_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    boolean playingPlaylist = false;
                    if ((audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playingPlaylist = true;
                    }
                    boolean playingNow = false;
                    if ((playingPlaylist) && (playlist.isCurrentIndex(index))) {
                        playingNow = true;
                    }
                    // This branch asks the service (isPlaying, isPaused), where the other branch
                    // uses the playlist's stored state.
                    if ((playingNow) && (audioService.isPlaying())) {
                        menu.add(ACTION_RESUME, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if ((playingNow) && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(ACTION_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(ACTION_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.getUri()) > 0) {
                        menu.add(ACTION_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }

            // Share is added for any valid row, with or without a bound cache.
            if (shareEnabled) {
                menu.add(ACTION_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    } //End onCreateContextMenu

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        AlertDialog.Builder builder;
        // The framework builds each id's dialog once and reuses it, so content that changes per
        // showing is filled in onPrepareDialog.
        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_PROGRESS:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskCancelListener(this));
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its child views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                builder = (new AlertDialog.Builder(this))
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                        .setOnCancelListener(new ResetFlagOnCancelListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // Attach the share intent to the share action provider
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");

                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.a(shareIntent);
                }
            }
        } else {
            // With shareMenuEnabled false the share item is removed from the bar.
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // Set progress pending
        if (refreshPending) {
            // The item is captured only while a refresh is pending, and a spinner request made
            // earlier is replayed now; otherwise the item is removed and showRefreshing keeps
            // deferring.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        // Stop the track info retriever
        if (trackInfoLoader != null) {
            // cancel(true) interrupts the lookup if it is running.
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;

        if (audioService != null) {
            audioService = null;
        }

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int index = position + listOffset;
        if (index >= 0) {

            // Start the episode activity and pass in the track index
            Intent intent = new Intent(Podcast13529.this, Podcast13529_Episode.class);
            // CLEAR_TOP brings back an episode screen already in the task instead of stacking
            // another; the playlist travels through setCurrentPlaylist because the intent carries
            // only TRACK_INDEX.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);

            // Pass the playlist to the episode activity
            Podcast13529_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    //	 Get menu choice
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                selected = true;
                break;
            case R.id.preferences:
                Intent preferencesIntent = new Intent(Podcast13529.this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                selected = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshListView can restore it
                // when the expanded playlist arrives.
                saveListState();
                expandPlaylist();

                // Report to analytics
                Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13529");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
                selected = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    // Menu repeat choices pass no message, so no toast; without a playlist they
                    // are not counted as handled.
                    setRepeatMode(RepeatMode.OFF, null);
                    selected = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    selected = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    selected = true;
                }
                break;
            case R.id.shuffle_mode_off:
                // Shuffle choices are left unhandled and go on to ActionBarHelper and the
                // superclass.
                selected = false;
                break;
            case R.id.shuffle_mode_on:
                selected = false;
                break;
            case R.id.goto_current_track:
                if ((playlist != null) && (audioService != null)) {

                    boolean playingPlaylist = false;
                    playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    // Opens the episode screen on the current track only when the service holds
                    // this playlist and it has a current index, the same test onPrepareOptionsMenu
                    // uses to show the item.
                    if ((playingPlaylist) && (currentIndex != -1)) {
                        // Start activity and pass in the track index
                        Intent intent = new Intent(Podcast13529.this, Podcast13529_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);

                        // Pass the playlist to the episode activity
                        Podcast13529_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(
                                Podcast13529.this,
                                R.string.no_current_track,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(
                            Podcast13529.this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG)
                            .show();
                }
                selected = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                selected = true;
                break;
            default:
                break;
        }
        // Unhandled items try ActionBarHelper before the superclass.
        if (!selected) {
            selected = ActionBarHelper.handleMenuItem(this, item);
        }
        if (!selected) {
            selected = super.onOptionsItemSelected(item);
        }
        return selected;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();

        // Save the current list position so the user
        // comes back to the same place
        saveListState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
        // For the info dialog, artist, album, year, stream status and description each show
        // heading, divider and text only when their string is non-empty; a missing title shows
        // track_has_no_title.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView tv;
                    View section;
                    View divider;

                    // Title
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if ((trackInfoTitle == null) || (trackInfoTitle.length() == 0)) {
                            tv.setText(getString(R.string.track_has_no_title));
                        } else {
                            tv.setText(trackInfoTitle);
                        }
                    }

                    // Artist
                    section = trackInfoView.findViewById(R.id.artist_heading);
                    divider = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
                        if (section != null) {
                            section.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    } else {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    // Album
                    section = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
                        if (section != null) {
                            section.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    } else {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    // Date
                    section = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                        if (section != null) {
                            section.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    } else {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    // Shoutcast
                    section = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
                        if (section != null) {
                            section.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    } else {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    // Description
                    section = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
                        if (section != null) {
                            section.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    } else {
                        if (section != null) {
                            section.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // The scroll runnable is posted so it runs after the scroll view
                                // has been laid out.
                                sv.post(new ScrollPositionRestoreRunnable(this, sv));
                            }
                        }
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            // Start the lookup for the item picked from the context menu:
            // stream metadata for live streams, tags from an asset or file otherwise
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A live stream whose URI equals lastHtml, or is null, gets empty metadata at
                    // once instead of a MetadataTask.
                    if (!isNewHtml(item.getUri())) {
                        fetchTrackInfo(item, TrackMetadata.empty());
                    } else {
                        trackInfoItem = item;
                        TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoLoader = metadataTask;
                        // The task result reaches TrackInfoCallback5, which holds this activity
                        // and the item.
                        metadataTask.execute(new String[]{item.getUri()});
                    }
                } else {
                    trackInfoItem = item;
                    MetadataCallback callback = new MetadataCallback5(this, item);
                    // Assets open as folder/uri, e.g. folder "audio" and uri "a.mp3" give
                    // "audio/a.mp3"; a null or empty folder uses the uri alone.
                    if (item.isAsset()) {
                        trackInfoLoader = new AssetInfoTask(callback);
                        try {
                            String itemUri = item.getUri();
                            String fullPath = itemUri;

                            // Build path like this:
                            // folder_name/file.mp3
                            String currentFolder = playlist.getFolder();
                            if ((currentFolder != null) && (!"".equals(currentFolder))) {
                                fullPath = currentFolder + "/" + itemUri;
                            }

                            AssetFileDescriptor afd;
                            afd = getAssets().openFd(fullPath);
                            ((AssetInfoTask) trackInfoLoader).execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // On failure the pending state is cleared and TrackInfoErrorRunnable6
                            // is posted to the UI thread.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable6(this, item));
                            }
                        }
                    } else {
                        FileInfoTask fileInfoTask = new FileInfoTask(callback);
                        trackInfoLoader = fileInfoTask;
                        fileInfoTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {

                // No item was selected, report it
                if (handler != null) {
                    handler.post(new TrackInfoToastRunnable(this));
                }
                Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Show the "current track" item only when this
        // playlist is on the service and has a current index
        MenuItem playingMenuItem = menu.findItem(R.id.goto_current_track);
        if (playingMenuItem != null) {

            if ((playlist != null) && (audioService != null)) {
                boolean playingPlaylist = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    playingPlaylist = true;
                }
                int currentIndex = playlist.getCurrentIndex();
                playingMenuItem.setVisible(((playingPlaylist) && (currentIndex != -1)));
            } else {
                playingMenuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {

            LifecycleTracker.onRestart();

            // Expandable playlists are refreshed on each return: EXPANDED re-runs the expansion,
            // SAVED reloads with a 24-hour maximum age, and any other status does nothing.
            PlaylistStatus playlistStatus = Podcast13529_PlaylistManager.readStatus(this);

            // Expand again if it was expanded, reload if it was saved
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long playlistDuration = 86400000;
                loadPlaylist(playlistDuration);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume, which runs after this method, applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {

        super.onResume();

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

    @Override
    public void onSaveInstanceState(Bundle outState) {

        {
            super.onSaveInstanceState(outState);

            // store the list position
            listState = getListView().onSaveInstanceState();
            // listState is saved in the bundle and also kept in the field, and onResume applies it
            // and then clears it.
            outState.putParcelable("listState", listState);

            // Track info for the dialog display
            if (trackInfoItem != null) {
                outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, trackInfoItem);
            }
            outState.putString(BUNDLE_LAST_BAD_HTML, lastHtml);
            outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
            if ((showingTrackInfo) && (trackInfoView != null)) {
                View layout = trackInfoView.findViewById(R.id.scrollview);
                if (layout != null) {
                    // The scroll is read only while the dialog shows; otherwise the key is not
                    // written and restores as 0.
                    trackInfoScrollY = layout.getScrollY();
                    outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
            outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
            outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
            outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
            outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
            outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
            outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

            outState.putBoolean(BUNDLE_PROGRESS_PENDING, progressPending);
            outState.putBoolean(BUNDLE_REFRESH_PENDING, refreshPending);
            outState.putBoolean(BUNDLE_PLAYLIST_EXPANDABLE, playlistExpandable);

            outState.putString(BUNDLE_STATUS_TEXT, statusText);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), appTitleIndex);

        // Store play mode
        playMode = PodcastPreferences.getPlayMode(this);

        // Binding completes later through playerConnection, so audioService may still be null when
        // onStart returns.
        startAudioService();

        // Set up audio cache
        if ((!cacheBound) && (!cacheBindPending)) {
            // The cache binding uses the same pending-flag pattern as startAudioService.
            cacheBindPending = true;
            Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(i, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Set up receivers
        if (audioCacheReceiver == null) {
            IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            // A broadcast matches only if every category it carries is in the filter, and
            // CATEGORY_DEFAULT is added to each of the four filters.
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast13529$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, audioCacheFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast13529$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Set ringtone receiver
        if (setRingtoneReceiver == null) {
            IntentFilter ringFilter;
            ringFilter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
            ringFilter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
            ringFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast13529$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter managerFilter;
            managerFilter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast13529$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, managerFilter);
            }
        }

        Analytics.onScreenView(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on each stop unless the manager is already saving or
        // expanding; static playlists are not saved here.
        if (playlistExpandable && !Podcast13529_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Stop loading the cache info
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbind from the service
        if (serviceBound) {
            // Unbinding uses the connection passed to bindService; the audioService field itself
            // is not cleared here.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindPending = false;
        }

        // Unwire adapter
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
            // The cast selects the setCacheService overload that takes a PlaylistListener; the
            // adapter's cache reference is dropped before the cache is unbound.
            listAdapter.setCacheService((PlaylistListener) null);
        }

        // Unbind from the audio cache service
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
        }
        // End receivers
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up again after a restart; timeCurrent is
        // kept.
        trackTitle = null;
        seekBar = null;

        // Hides the spinner and drops any deferred spinner request.
        hideRefreshing();

        LifecycleTracker.onStop(this);

        Analytics.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {

        AudioService service = audioService;
    }

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    // Context menu actions
    private static final int ACTION_PLAY = 15;
    /**
     * Context menu group ids; onCreateContextMenu adds items under them and onContextItemSelected
     * switches on getGroupId, so each must stay distinct from the others.
     */
    private static final int ACTION_RESUME = 16;
    private static final int ACTION_STOP = 17;
    private static final int ACTION_REWIND = 18;
    private static final int ACTION_DELETE_FILE = 19;
    private static final int ACTION_PLAY_STREAM = 14;
    private static final int ACTION_DOWNLOAD_AND_PLAY = 11;
    private static final int ACTION_DOWNLOAD = 12;
    private static final int ACTION_CANCEL_DOWNLOAD = 13;
    private static final int ACTION_RING = 1;
    private static final int ACTION_NOTIFY = 2;
    private static final int ACTION_ALARM = 3;

    // Get info dialog strings
    private static final int ACTION_GET_INFO = 6;

    // Share
    private static final int ACTION_SHARE = 4;

    // Bundle keys
    private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * Keys shared by onSaveInstanceState and onCreate; changing one loses that value from bundles
     * saved under the old key.
     */
    private static final String BUNDLE_LAST_BAD_HTML = "LastBad7Html";
    private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String BUNDLE_PROGRESS_PENDING = "StartProgressWhenActionReady";
    private static final String BUNDLE_REFRESH_PENDING = "NeedRefreshAction";
    private static final String BUNDLE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String BUNDLE_STATUS_TEXT = "StatusText";
}
