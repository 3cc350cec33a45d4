/*
 * Shows a podcast episode list, plays, downloads, rewinds and shares episodes, and keeps its views
 * in step with a bound audio service and audio cache service. The playlist comes either straight
 * from resource arrays or, when it is expandable, from a playlist manager service that loads or
 * expands it and answers by broadcast. onStart binds the services and registers four receivers.
 * onStop saves the playlist, unbinds and unregisters. The receivers work directly on the
 * package-private playlist, audioService and view fields. Track-info dialog text is kept in fields
 * that onSaveInstanceState writes and onCreate reads back under matching keys.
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
import android.content.res.AssetManager;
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
import java.util.Date;

public class Podcast13527 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Global switch read by onCreateContextMenu; while true, remote items that are not yet cached
     * can get the download entries.
     */
    private static boolean offlineDownloadEnabled = true;
    /**
     * Shared across instances; onCreate uses it to resolve the "classic" action bar setting.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Builds the share text for one item as title, an optional "(album, artist, date)" group in
     * that order, then the item's URI-like value from getUri(), all wrapped in the listening_to string.
     * A null item yields listening_to with an empty argument.
     */
    private String describeItem(AudioItem item) {
        String description = "";

        if (item != null) {
            description = item.getTitle();

            // Without a title, the album, artist and year fields are ignored entirely and only getUri()
            // is used.
            if (description != null && description.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Example: title "Ep 1", artist "Bob", no album and no date give "Ep 1 (Bob) "
                // followed by getUri(). With no album, artist or date the brackets are left out
                // entirely.
                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";

                    if (hasAlbum) {
                        description += album;

                        if (hasArtist)
                            description += ", " + artist;

                        if (hasYear) {
                            // DateParser.parse turns the stored date string into a Date, and
                            // formatDateTime renders it as an abbreviated date in the device
                            // locale.
                            Date yearDate = DateParser.parse(year);
                            description += ", " + DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        description += artist;

                        if (hasYear) {
                            Date yearDate = DateParser.parse(year);
                            description += ", " + DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date yearDate = DateParser.parse(year);
                        description += DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    description += ")";
                }

                // A space is added only if something precedes getUri(); since the title was non-empty
                // here, the space is always added on this branch.
                if (description.length() > 0)
                    description += " ";
                description += item.getUri();
            } else {
                description = item.getUri();
                // A null or empty getUri() collapses to "", so the format argument is never null.
                if (description == null || description.length() <= 0)
                    description = "";
            }
        }

        return getString(R.string.listening_to, description);
    }

    /**
     * When true, the next updateListView call with a bound service and a playlist may start track
     * 0 and then clears the flag; onCreate resets it to false.
     */
    boolean needsSelection;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * ListView scroll state written in onSaveInstanceState and read in onRestoreInstanceState,
     * then applied once in onResume and dropped.
     */
    private Parcelable listState;
    /**
     * Records that progress was asked for while no refresh menu item existed, so
     * onCreateOptionsMenu shows the spinner later; saved under "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set true when the playlist is
     * expandable.
     */
    private boolean needsRefreshAction;
    /**
     * Result of Playlist.isExpandable over the track type and file arrays; it selects the load or
     * expand path in onCreate and onRestart and whether onStop saves.
     */
    private boolean playlistExpandable;

    PlaylistListener adapterListener;

    /**
     * The trackInfo* strings and scroll offset hold what dialog 2 shows. They are saved under the
     * TrackInfo* keys and restored in onCreate, so an open dialog keeps its content across
     * recreation.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details dialog 3 is loading; saved under "GettingTrackInfo", and a restored
     * non-null value makes onCreate load the playlist with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * Last stream URI known to give unusable metadata, compared by isNewBadHtml and saved under
     * "LastBad7Html"; volatile, so a write from one thread is seen by reads on any other.
     */
    volatile String lastBadHtml;
    /**
     * Background task that is filling in track info; applyTrackInfo clears it and onDestroy
     * cancels it.
     */
    TrackInfoTask currentTask;

    /**
     * Checks run in a fixed order and each failure shows its own toast: external storage mounted,
     * playlist present, index valid with a non-null item, not a live stream, then telephony. Only
     * when all pass does SetRingtoneService get the item, the playlist folder and the ringtone
     * type.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                boolean valid = playlist.isValidIndex(index);
                AudioItem item = null;
                if (valid)
                    item = playlist.getItem(index);
                if (item != null) {
                    // A live stream is refused with the unable_to_set_live_stream message; only
                    // items that are not live streams get this far.
                    if (item.getTrackType().isLiveStream()) {
                        Toast msg = Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG);
                        msg.show();
                    } else {
                        // A null TelephonyManager counts as telephony. A device whose phone type
                        // is PHONE_TYPE_NONE may still set notification or alarm sounds; only
                        // TYPE_RINGTONE is refused there.
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        boolean isTelephony = !(tm != null
                                && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (isTelephony
                                || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra(
                                    "com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        } else {
                            Toast msg = Toast
                                    .makeText(
                                            this,
                                            R.string.unable_to_set_ringtone_on_wifi,
                                            Toast.LENGTH_LONG);
                            msg.show();
                        }
                    }
                } else {
                    Toast msg = Toast
                            .makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG);
                    msg.show();
                }
            } else {
                Toast msg = Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG);
                msg.show();
            }
        } else {
            Toast msg = Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG);
            msg.show();
        }
    }

    /**
     * Asks the playlist manager service to load the JSON playlist file, passing maxAgeMS through
     * as the age limit. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
     * Podcast13527$PlaylistManagerReceiver handles. onCreate and onRestart pass one day
     * (24*60*60*1000 = 86,400,000 ms), or 0 while track info is shown or pending.
     */
    private void loadPlaylist(long maxAgeMS) {
        Intent intent = new Intent(
                "com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.action.LOAD",
                null, this, Podcast13527_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
                "Podcast13527_playlist.json");
        intent.putExtra(
                "com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMS);
        startService(intent);
    }

    void updateListView(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter with the podcast row layout. Later calls only
            // swap the playlist into the existing adapter, and pass the cache service only when it
            // is bound, so a null service never replaces one already set.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        audioCacheService, R.layout.podcast_list_row_podcast13527));
            } else {
                PlaylistAdapter currentAdapter = (PlaylistAdapter) getListAdapter();
                if (currentAdapter != null) {
                    currentAdapter.setPlaylist(playlist);
                    if (audioCacheService != null)
                        currentAdapter.setCacheService(audioCacheService);
                }
            }

            // Restores the scroll position that saveListState stored. With no saved values both
            // default to 0, which shows the top of the list. The activity's own list view is used,
            // not the parameter.
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                int listIndex = pref.getInt("listIndex", 0);
                int listTop = pref.getInt("listTop", 0);
                Podcast13527.this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsSelection && playlist != null && audioService != null) {
                boolean isPlaylist = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                // Starts track 0 when the service is stopped, or when it is paused and not on
                // this activity's playlist.
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isPlaylist)) {
                    playTrack(0);
                }
                needsSelection = false;
            }
        }
    }

    /**
     * Both pending fields are cleared first, so a later save no longer records the item as
     * loading. The dialog update is then posted to uiHandler, which belongs to the thread that
     * created the activity, so it also works when a task thread calls this method.
     */
    void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
        currentTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new InfoRunnable(this, item, metadata));
        }
    }

    /**
     * Fills the dialog fields for a stream. The shared empty TrackMetadata.empty() instance is treated
     * like null and leaves the Shoutcast block empty.
     */
    void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Radio" and song title "Tune" give "Radio", two line separators,
            // then "Tune". An empty song title leaves only the item title.
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            // A status of 0 reads as offline and any other value as online. Each listener and
            // bitrate figure goes on its own line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
        // this item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * -1 means no theme resolved yet; onCreate fills it from ActionBarHelper.getThemeId and later
     * passes it to the action bar helpers.
     */
    int themeMode = -1;

    /**
     * Applies the mode to the service and to the playlist when each is present, then stores the
     * enum name under REPEAT_MODE, which onClick reads to pick the next mode. A null or empty
     * message skips the toast. One Toast is created lazily and reused, so quick taps replace its
     * text instead of stacking toasts.
     */
    private void applyRepeatMode(RepeatMode mode, String msgText) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String modeString = mode.name();
                editor.putString(
                        "REPEAT_MODE",
                        modeString);
                editor.commit();
            }
        }

        if (msgText != null && msgText.length() > 0) {
            if (msgText != null && msgText.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(msgText);
                    toast.show();
                }
            }
        }
    }

    /**
     * Returns false for null and for the last known bad URI. onPrepareDialog then uses empty
     * metadata instead of starting a MetadataTask.
     */
    boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the cache path
     * the service gives for that URI.
     */
    boolean isFileCached(String fromUri) {
        return audioCacheService != null && fromUri != null && fromUri.length() > 0
                && new File(audioCacheService.getFilePath(fromUri)).exists();
    }

    /**
     * Refreshed from PodcastPreferences.getPlayMode on every onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    private Toast toast = null;

    /**
     * The list shown by the adapter. Podcast13527$PlaylistManagerReceiver replaces it, and it is
     * handed to the audio service with setPlaylist followed by refresh.
     */
    Playlist playlist;
    /**
     * serviceBound and bindRequested keep a second bind from starting while one is pending or
     * active. bindAudioService and playTrack set bindRequested; onStop unbinds audioConnection
     * only when serviceBound is true and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Together with cacheServiceBinding this guards the cache service bind in onStart; onStop
     * unbinds cacheConnection only when audioServiceBound is true and clears both.
     */
    boolean audioServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Moved by Podcast13527$AudioServiceReceiver on POSITION_CHANGED; set to null in onStop, which
     * makes that receiver skip the update.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Found lazily by showTrackTitle; playTrack and onStop reset it so the next call finds the
     * view again.
     */
    private TextView trackTitleView;
    /**
     * Feature switches read by onContextItemSelected and onCreateContextMenu; shareMenuEnabled
     * only controls the share action in the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private ImageView backgroundImage;
    /**
     * Null until the matching service connects and after onDestroy; the code here tests it, or a
     * condition that needs it, before use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Last text given to showTrackTitle; saved under "StatusText" and shown again in onCreate.
     */
    private String statusText;
    boolean pendingTrackInfo = false;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so every registration has exactly one matching
     * unregistration.
     */
    private Podcast13527$AudioServiceReceiver audioReceiver;
    private Podcast13527$AudioCacheServiceReceiver cacheReceiver;
    private Podcast13527$SetRingtoneReceiver ringtoneReceiver;
    private Podcast13527$PlaylistManagerReceiver playlistReceiver;

    /**
     * Created with the activity; applyTrackInfo and onPrepareDialog post dialog updates through
     * it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * The item comes from the list adapter at the same index that is set as the playlist's current
     * index. The service gets the playlist and is marked active before the play intent, so
     * TRACK_INDEX refers to this list. Nothing happens when no service is bound.
     */
    private void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra(
                        "com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
                        index);

                if (audioCacheService != null) {
                    // A stored progress of 0 or more is sent as SEEK_TO, so a partly played
                    // episode resumes there; a negative value adds no extra and playback starts
                    // normally.
                    int seekTo = audioCacheService.getProgress(item.getUri());
                    if (seekTo >= 0)
                        intent.putExtra(
                                        "com.mivorio.dev520144.app490533.extra.SEEK_TO",
                                seekTo);
                }

                startService(intent);

                trackTitleView = null;

                // The service is bound with the same intent only when no bind exists.
                // bindRequested marks the request, so bindAudioService does not bind a second
                // time.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * With no playlist in the service, the new list is handed over directly. When the service
     * holds this activity's own list instance, only its playback state is copied across. Otherwise
     * the new list must have the same contents; if it does not, the method returns and leaves the
     * service alone. Each path that does not return ends with setPlaylist and refresh.
     */
    void applyPlaylistToService(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                boolean sameListIdentity = current.isSameInstance(this.playlist);
                if (!sameListIdentity) {
                    // Only a playlist with the same contents takes over the service's current track;
                    // otherwise the service is left as it is.
                    boolean sameListContents = current.isSamePlaylist(playlist);
                    if (!sameListContents)
                        return;
                    // The service's index is kept only if the item at that index in its list is
                    // the item it is playing. Example: the service's list has item X at index 3
                    // and the service plays X, so index 3 is set on the new list. If X was not at
                    // 3 but the new list has X at 5, indexOf gives 5.
                    int currentTrack = current.getCurrentIndex();
                    boolean indexIsStillValid = currentTrack != -1
                            && AudioItem.isSame(
                            current.getItem(currentTrack),
                            audioService.getCurrentItem());
                    if (!indexIsStillValid) {
                        currentTrack = -1;
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Looks the item up in the new list by the item itself first, then by
                            // its URI from getUri().
                            currentTrack = playlist.indexOf(currentItem);
                            if (currentTrack == -1)
                                currentTrack = playlist.indexOfUri(currentItem.getUri());
                        }
                    }
                    // If nothing matched, -1 fails the isValidIndex() check and the current track stays
                    // unchanged.
                    if (playlist
                            .isValidIndex(currentTrack))
                        playlist.setCurrentIndex(currentTrack);
                }
                // The service's playback state is copied into the new playlist before the service
                // takes it over.
                playlist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
    }

    /**
     * The text is stored before any view lookup, so it is saved even while the title view is not
     * in the layout yet.
     */
    void showTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException, so callers must pass one of these constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }

        return getString(resId);
    }

    /**
     * An empty playlist with the same name and modes as the one onCreate builds is published
     * through setCurrentPlaylist. Then the manager gets the four resource array ids, the JSON file
     * name and SAVE_AFTER_EXPANDING. The spinner stays until Podcast13527$PlaylistManagerReceiver
     * sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If build() returns null, a toast is
     * shown and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast13527_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this)
                .setName("Podcast13527/podcast_playlist_490533_520144_13527")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getPlayMode()).
                        setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev520144.app490533.Podcast13527_Episode")
                .build();
        if (playlist != null) {
            Podcast13527_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra(
                    "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast13527_track_files);
            intent.putExtra(
                    "com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast13527_track_titles);
            intent.putExtra(
                    "com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast13527_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast13527_track_types);
            intent.putExtra(
                    "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
                    "Podcast13527_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);
            showRefreshProgress();
        } else {
            Toast
                    .makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            updateListView(getListView());
        }
    }

    final ShuffleMode getPlayMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;

        if (mode == null)
            if (playlist != null)
                mode = playlist.getShuffleMode();
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = ShuffleMode.SEQUENTIAL;

        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset so updateListView can return to the same
     * scroll position through setSelectionFromTop. Example: row 12 scrolled 30 px off the top
     * stores listIndex 12 and listTop -30. An empty list has no child 0 and stores offset 0. With
     * a playlist, its state name and current index are stored as well.
     */
    private void saveListState() {
        int firstVisible = getListView().getFirstVisiblePosition();
        View firstVisibleView = getListView().getChildAt(0);
        int offsetTop = firstVisibleView == null ? 0 : firstVisibleView.getTop();

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", offsetTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when a service is bound, a playlist exists and the service's playlist is the same
     * list. Podcast13527$AudioServiceReceiver and the prev/next buttons use it to tell whether the
     * service is playing this list.
     */
    final boolean isPlaybackActive() {
        if (audioService != null && playlist != null) {
            return playlist
                    .isSamePlaylist(audioService.getPlaylist());
        }
        return false;
    }

    /**
     * Share text comes from the service when isActive() is true (radio title plus current item),
     * otherwise from the playlist's current track. If it is still empty, the app name from
     * ActionBarHelper is used.
     */
    private Intent createShareIntent() {
        String subjectText = "";

        if (audioService != null && audioService.isActive()) {
            String radioTitle = audioService.getNowPlayingText();
            // A now-playing text that equals the no_track string is skipped, so the share text
            // never wraps that placeholder.
            if (radioTitle != null
                    && radioTitle.length() > 0
                    && !radioTitle
                    .equals(getString(R.string.no_track))) {
                subjectText = getString(R.string.listening_to,
                        radioTitle);
            }

            // Example: now-playing text "Show" and a current item give the listening_to text for
            // "Show", a space, then the item's getUri(). The space is added only when something
            // comes before it.
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (subjectText.length() > 0)
                    subjectText += " ";
                subjectText += currentItem
                        .getUri();
            }
        } else if (playlist != null
                && playlist.getCurrentIndex() != -1) {
            subjectText = describeItem(playlist.getCurrentItem());
        }

        if (subjectText.length() == 0)
            subjectText = getString(
                    R.string.listening_to, ActionBarHelper.getTitle(this, themeMode));

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, subjectText);

        return intent;
    }

    /**
     * Looks the time label up once and keeps it in currentTimeView; if the view is missing, the
     * text is dropped.
     */
    void updateCurrentTime(String newText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
            currentTimeView.setText(newText);
    }

    /**
     * Refresh item from the last options menu; null until that menu is built or when the refresh
     * item was removed.
     */
    private MenuItem refreshMenuItem;

    /**
     * With a menu item, the spinner action view is shown at once. Without one, refreshInProgress
     * records the request so onCreateOptionsMenu can show it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else
            refreshInProgress = true;
    }

    /**
     * Clears both the spinner and any deferred request, so a later menu build does not show a
     * stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Screen rotation recorded in onCreate; stays -1 when no default display is returned.
     */
    private int displayRotation = -1;

    /**
     * Started by Podcast13527$AudioCacheServiceReceiver when the cache file finishes loading, and
     * cancelled and cleared in onStop.
     */
    CacheTask cacheTask;

    /**
     * Each call creates a new CacheTask and replaces the reference without cancelling the previous
     * task.
     */
    void startCacheTask() {
        cacheTask = new CacheTask(this);
        if (cacheTask != null)
            cacheTask.execute();
    }

    /**
     * The SAVE intent carries only the file name, so the playlist is published through
     * setCurrentPlaylist just before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.action.SAVE",
                null, this, Podcast13527_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
                "Podcast13527_playlist.json");
        Podcast13527_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Does nothing while a bind is active or already requested. The START intent uses PLAYER_TYPE
     * 2, matching the play button and the autoplay path in Podcast13527$AudioCacheServiceReceiver.
     */
    final void bindAudioService() {
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent(
                    "com.mivorio.dev520144.app490533.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra(
                    "com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
                    2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the player buttons by view id; a null view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the playlist to the service and plays the playlist's current
                    // index, or index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra(
                            "com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
                            playlist != null ? playlist
                                    .getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
                            2);
                    startService(intent);

                    Analytics.trackEventWithLabel(
                            "Podcast", "Play", "Podcast13527");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, prev and next are sent to it. Otherwise
                // only the playlist's position moves and the list is redrawn; no audio starts.
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast
                                .makeText(
                                        this,
                                        R.string.error_no_playlist,
                                        Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist
                                .next(AdvanceMode.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast
                                .makeText(
                                        this,
                                        R.string.error_no_playlist,
                                        Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode mode = getPlayMode();
                if (mode == ShuffleMode.SEQUENTIAL) {
                    mode = ShuffleMode.SHUFFLE;
                    String msgText = getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                    String msgText = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
                String msgText = null;
                // The switch starts from the mode last stored under REPEAT_MODE.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        msgText = getString(R.string.repeating_current_song);
                        break;

                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        msgText = getString(R.string.repeating_all_songs);
                        break;

                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        msgText = getString(R.string.repeat_is_off);
                        break;
                }
                applyRepeatMode(mode, msgText);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent shareIntent = null;
        // onCreateContextMenu uses the raw list position as the item id, so listOffset is added
        // again here to get the playlist index. An item id of -1 goes straight to the superclass.
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = itemId + listOffset;
            // The group id carries the context menu action.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (notificationEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (alarmEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(index);
                            if (selected != null) {
                                String subjectText = describeItem(selected);
                                if (subjectText.length() == 0)
                                    subjectText = getString(
                                            R.string.listening_to, ActionBarHelper.getTitle(this, themeMode));
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, subjectText);
                            } else {
                                Toast
                                        .makeText(
                                                this,
                                                R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast
                                    .makeText(
                                            this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            selected.getTrackType().isLiveStream();
                            pendingItem = selected;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        // Downloads are offered only for remote items that are not live streams.
                        // The third download argument and the AUTOPLAY extra are true here, and
                        // Podcast13527$AudioCacheServiceReceiver starts playback when a DOWNLOADED
                        // or ALREADY_IN_CACHE broadcast carries AUTOPLAY set to true.
                        if (selected != null && selected.isRemote() && !selected.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev520144.app490533.extra.FROM_URI",
                                        selected.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev520144.app490533.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                            Analytics.trackEventWithLabel(
                                    "Podcast", "Play", "Podcast13527");
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null && selected.isRemote() && !selected.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.getUri(), false, false);
                                // The break leaves the switch after the direct call, so the
                                // DOWNLOAD intent below is sent only when no cache service is
                                // bound.
                                break;
                            }
                            Intent intent = new Intent(
                                    "com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev520144.app490533.extra.FROM_URI",
                                    selected.getUri());
                            intent.putExtra(
                                    "com.mivorio.dev520144.app490533.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                    break;

                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                            audioCacheService.cancelDownload(selected.getUri());
                    }
                    break;

                case 14:
                    playTrack(index);
                    Analytics.trackEventWithLabel(
                            "Podcast", "Play", "Podcast13527");
                    break;

                case 15:
                    playTrack(index);
                    Analytics.trackEventWithLabel(
                            "Podcast", "Play", "Podcast13527");
                    break;

                case 16:
                    // Pause and stop act only on the row that is the service's current track in
                    // this same playlist; other rows are ignored.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean rewound;
                        // For the row being played, the service seeks to 0 and the stored progress
                        // is reset. For any other row only the stored progress is reset, which
                        // needs the cache service. The list is redrawn only when one of these
                        // happened.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            rewound = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            rewound = true;
                        } else {
                            rewound = false;
                        }
                        if (rewound) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selected.getUri());
                                // As with download, the break skips the DELETE intent whenever the
                                // bound service handled the delete directly.
                                break;
                            }
                            Intent intent = new Intent(
                                    "com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev520144.app490533.extra.FROM_URI",
                                    selected.getUri());
                            startService(intent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        Analytics.init(this);

        // Only an unset theme (-1) is resolved, so a value already set is kept.
        if (themeMode == -1)
            themeMode = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeMode);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13527_background_image);

        // Set when the saved state carries an item whose info was still loading; it makes the
        // playlist load below use a max age of 0.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Keys here must match those written in onSaveInstanceState, including the
            // "LastBad7Html" spelling.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                showTrackTitle(statusText);

            // The refresh and expandability flags are restored so the options menu is rebuilt as
            // before, even while the manager is still busy.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSelection = false;
        // When the manager service is not busy (isLoadingOrExpanding() is false), decide here whether the playlist
        // must be loaded and expanded from the JSON file or can be built straight from the
        // resource arrays.
        if (!Podcast13527_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Podcast13527_track_types,
                    R.array.Podcast13527_track_files);
            // An expandable playlist is loaded from the JSON file and only reaches the list when
            // the manager's broadcast arrives. Otherwise the list is built at once from the four
            // resource arrays and shown.
            if (playlistExpandable) {
                needsRefreshAction = true;
                if (showingTrackInfo || gettingTrackInfo)
                    loadPlaylist(0);
                else
                    loadPlaylist(24 * 60 * 60 * 1000L);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast13527/podcast_playlist_490533_520144_13527")
                        .setTracks(this, R.array.Podcast13527_track_files,
                                R.array.Podcast13527_track_titles,
                                R.array.Podcast13527_track_descriptions,
                                R.array.Podcast13527_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getPlayMode()).
                                setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev520144.app490533.Podcast13527_Episode")
                        .build();
                updateListView(listView);
            }
        } else {
            // While the manager is busy its broadcast will deliver the list. A fresh start
            // computes expandability; a recreated activity keeps the values restored above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Podcast13527_track_types,
                                R.array.Podcast13527_track_files);
                needsRefreshAction = playlistExpandable;
            }

            if (Podcast13527_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The playlist index is the list position plus listOffset. An invalid index returns before
        // any entry is added, including share.
        int off = info.position;
        off += listOffset;
        if (playlist == null || !playlist.isValidIndex(off))
            return;

        AudioItem item = playlist.getItem(off);

        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Without a bound cache service only the share entry can be added.
        if (audioCacheService != null) {
            // This branch covers items that need no download handling: null items, items that are
            // not remote, local files, and items already in the cache. The else branch handles
            // items that can be downloaded.
            if (item == null || !item.isRemote() || item.isLocalFile() ||
                    audioCacheService.isCached(item.getUri())) {
                boolean isPlaylist = false;
                if (audioService != null) {
                    isPlaylist = playlist
                            .isSamePlaylist(audioService.getPlaylist());
                }
                boolean isCurrent = isPlaylist && playlist.isCurrentIndex(off);
                PlaybackState state = playlist.getState();
                // Play is offered for every row except the current one while it is playing.
                // Example: the current row paused gives Play and Stop, plus Rewind when the
                // service position is above 0.
                if (!isCurrent || isCurrent
                        && state != PlaybackState.Playing) {
                    menu.add(15, info.position, 0,
                            R.string.audio_context_menu_play);
                }
                if (isCurrent) {
                    if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                        menu.add(16, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (state != PlaybackState.Stopped) {
                        menu.add(17, info.position, 0,
                                R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    // A row that is not current gets Rewind only when its stored progress is above
                    // 0.
                    int seekTo = audioCacheService.getProgress(item.getUri());
                    if (seekTo > 0) {
                        menu.add(18, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                }
                if (item != null && audioCacheService.isCached(item.getUri())) {
                    menu.add(19, info.position, 0,
                            R.string.audio_context_menu_delete);
                }
            } else {
                if (offlineDownloadEnabled) {
                    String fromUri = item.getUri();
                    boolean canDownload = false;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(fromUri);
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing. Download and play is also hidden while the item is
                        // streaming.
                        canDownload = status != CacheStatus.QUEUED &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }
                    if (canDownload) {
                        CacheStatus playStatus = audioCacheService.getStatus(item.getUri());
                        if (playStatus != CacheStatus.STREAMING) {
                            menu.add(11, info.position, 0,
                                    R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0,
                                R.string.audio_context_menu_download);
                    }
                }

                String fromUri = item.getUri();
                // Cancel appears only while the item is downloading.
                boolean canCancel = audioCacheService != null &&
                        audioCacheService.getStatus(fromUri) == CacheStatus.DOWNLOADING;
                if (canCancel) {
                    menu.add(13, info.position, 0,
                            R.string.audio_context_menu_cancel_download);
                }

                fromUri = item.getUri();
                // Stream is hidden while the item is streaming, downloading, downloaded or
                // playing; a queued item can still be streamed.
                boolean canStream = false;
                if (audioCacheService != null) {
                    CacheStatus status = audioCacheService.getStatus(fromUri);
                    canStream = status != CacheStatus.STREAMING &&
                            status != CacheStatus.DOWNLOADING &&
                            status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                }
                if (canStream) {
                    menu.add(14, info.position, 0,
                            R.string.audio_context_menu_stream);
                }

                boolean isPlaylist = false;
                if (audioService != null) {
                    isPlaylist = playlist
                            .isSamePlaylist(audioService.getPlaylist());
                }
                boolean isCurrent = isPlaylist && playlist.isCurrentIndex(off);
                // isCurrent is true only with a bound service, so the service calls below run on a
                // live reference. Pause needs playing, and stop needs playing or paused.
                if (isCurrent && audioService.isPlaying()) {
                    menu.add(16, info.position, 0,
                            R.string.audio_context_menu_pause);
                }
                if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, info.position, 0,
                            R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    int seekTo = audioCacheService.getProgress(item.getUri());
                    if (seekTo > 0) {
                        menu.add(18, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                }
            }
        }

        if (shareEnabled) {
            menu.add(4, info.position, 0,
                    R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Dialog 2 shows track info; its view is kept in trackInfoView for onPrepareDialog and
        // onSaveInstanceState. Dialog 3 is an indeterminate progress dialog shown while info
        // loads; dialog 0 comes from DialogFactory.
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                R.string.track_info_dialog_title)
                        .setView(
                                trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok,
                                new OkClickListener(this))
                        .setOnCancelListener(
                                new InfoCancelListener2(this))
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new ProgressCancelListener3(this));
                break;

            case 0:
                dialog = DialogFactory.createDialog(this);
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

        // The share action provider is set up only when shareMenuEnabled; otherwise the share item
        // is removed from the menu.
        if (shareMenuEnabled) {
            ShareActionProvider shareActionProvider = null;
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                shareActionProvider = (ShareActionProvider) share.getActionProvider();

                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // Once the refresh item exists, a spinner that was requested earlier is shown now through
        // showRefreshProgress.
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                showRefreshProgress();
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
        // Cancels any info task, then drops the service reference and both drawables of the
        // background image so this finished activity no longer holds them.
        AudioService service = audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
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
     * Added to list positions to map rows to playlist indices in the click and context-menu
     * handlers.
     */
    private int listOffset;

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the episode screen for the tapped index, only for a non-negative index. The
        // playlist is published through setCurrentPlaylist, because the intent carries only
        // TRACK_INDEX.
        int logicalPosition = position + listOffset;
        if (logicalPosition >= 0) {
            Intent intent = new Intent(this,
                    Podcast13527_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", logicalPosition);

            Podcast13527_PlaylistManager.setCurrentPlaylist(playlist);

            ActivityLaunchRunnable runnable = new ActivityLaunchRunnable(this, intent);
            LifecycleTracker.launch(this, runnable);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        int id = item.getItemId();

        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }

            processed = true;
        } else if (id == R.id.preferences) {
            Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);

            processed = true;
        } else if (id == R.id.refresh) {
            // The scroll state is saved before expanding, so updateListView can return to the same
            // rows after the new list arrives.
            saveListState();

            expandPlaylist();

            Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13527");

            processed = true;
            Analytics
                    .trackSecondaryEvent("Podcast", "Refresh", null);
        } else if (id == R.id.share) {
            Intent intent = createShareIntent();
            startActivity(intent);

            processed = true;
        } else if (id == R.id.shuffle_mode_on) {
            ShuffleMode mode = ShuffleMode.SHUFFLE;
        } else if (id == R.id.shuffle_mode_off) {
            ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        } else if (id == R.id.repeat_mode_off) {
            // The repeat items count as handled only when a playlist exists; otherwise they fall
            // through to ActionBarHelper and the superclass.
            String msgText = null;
            if (playlist != null) {
                processed = true;
                RepeatMode mode = RepeatMode.OFF;
                applyRepeatMode(mode, msgText);
            }
        } else if (id == R.id.repeat_mode_single) {
            String msgText = null;
            if (playlist != null) {
                processed = true;
                RepeatMode mode = RepeatMode.ONE_TRACK;
                applyRepeatMode(mode, msgText);
            }
        } else if (id == R.id.repeat_mode_all) {
            String msgText = null;
            if (playlist != null) {
                processed = true;
                RepeatMode mode = RepeatMode.ALL_TRACKS;
                applyRepeatMode(mode, msgText);
            }
        } else if (id == R.id.goto_current_track) {
            // Uses the same test as onPrepareOptionsMenu: the service must play this playlist and
            // the current index must not be -1. Otherwise no_current_track is shown.
            if (playlist != null && audioService != null) {
                boolean isCurrent = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (isCurrent && trackIndex != -1) {
                    Intent intent = new Intent(this, Podcast13527_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", trackIndex);

                    Podcast13527_PlaylistManager.setCurrentPlaylist(playlist);

                    startActivity(intent);
                } else {
                    Toast
                            .makeText(
                                    this,
                                    R.string.no_current_track,
                                    Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast
                        .makeText(
                                this,
                                R.string.no_current_track,
                                Toast.LENGTH_LONG)
                        .show();
            }

            processed = true;
        }

        // Items not handled here go to ActionBarHelper first and to the superclass only when it
        // returns false.
        if (!processed) {
            processed = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);

        super.onPause();
        // Scroll position and playback state are stored each time the activity leaves the
        // foreground, so updateListView can restore them later.
        saveListState();

        retainingConfig = false;
    }

    /**
     * Redraws the list from the current adapter data when run.
     */
    Runnable refreshRunnable = new Runnable() {

        public void run() {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

    };

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each of the five sections shows its heading, divider and text only when its text is
            // non-empty, and hides all three otherwise. An empty title shows the
            // track_has_no_title text.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleTextView.setText(trackInfoTitle);
                    else
                        titleTextView.setText(getString(R.string.track_has_no_title));
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // ScrollRunnable3 is posted to the scroll view rather than run inline,
                            // so it runs only after this method has set the text.
                            scrollView.post(new ScrollRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                // This branch is taken for a live stream; the same check refuses live streams in
                // setAsRingtone.
                if (item.getTrackType().isLiveStream()) {
                    // Metadata is fetched only for a stream URI that is not the last known bad
                    // one; for that one the empty metadata is applied at once.
                    if (isNewBadHtml(item.getUri())) {
                        pendingItem = item;
                        MetadataListener2 listener = new MetadataListener2(this, item);
                        MetadataTask task = new MetadataTask(listener);
                        currentTask = task;
                        task.execute(item.getUri());
                    } else {
                        applyTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoListener listener = new TrackInfoListener(this, item);
                    // Asset items are opened through the AssetManager, prefixed by the playlist
                    // folder when it is non-empty. Example: folder "ep" and URI "a.mp3" open
                    // "ep/a.mp3". Other items are read by FileInfoTask from their URI.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        currentTask = task;
                        try {
                            AssetManager assets = getAssets();
                            String fromUri = item.getUri();
                            String folderName = playlist.getFolder();
                            String assetPath;
                            if (folderName != null && !"".equals(folderName))
                                assetPath = folderName + "/" + fromUri;
                            else
                                assetPath = fromUri;
                            AssetFileDescriptor fd = assets.openFd(assetPath);
                            task.execute(fd);
                        } catch (final IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorRunnable8(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(listener);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item there is nothing to load, so a runnable is posted and the
                // case is recorded as an analytics event.
                if (uiHandler != null) {
                    uiHandler.post(new NullItemRunnable4(this));
                }
                Analytics.trackSecondaryEvent(
                        "Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem goToCurrent = menu.findItem(R.id.goto_current_track);
        if (goToCurrent != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean isCurrent = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                // Go to current track is visible only when the service plays this playlist and it
                // has a current index.
                visible = isCurrent && trackIndex != -1;
                goToCurrent.setVisible(visible);
            } else {
                goToCurrent.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists an EXPANDED status triggers a new expand and a SAVED status
        // reloads the file with a one-day max age; other statuses do nothing.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Podcast13527_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only kept here; onResume applies it once the list exists and then
        // drops it.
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is taken from the live ListView here. GettingTrackInfo is written only
        // while an item is loading, so onCreate sees a non-null value only in that case.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the view only while dialog 2 is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeMode);

        playerType = PodcastPreferences.getPlayMode(this);

        // The audio service is bound first; the cache service bind that follows is guarded by its
        // own pair of flags.
        bindAudioService();

        if (!audioServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev520144.app490533.AudioCache.action.START",
                    null, this, AudioCacheService.class);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }

        // The cache receiver's filter lists every action Podcast13527$AudioCacheServiceReceiver
        // compares against.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast13527$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
                registerReceiver(cacheReceiver, filter);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast13527$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast13527$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13527.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast13527$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        Analytics.onScreenView(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved only while the manager is neither saving nor expanding,
        // so the new save does not overlap running work.
        if (playlistExpandable) {
            if (!Podcast13527_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds only a confirmed bind and resets both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // The adapter's cache service is cleared before the cache connection is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null)
            adapter.setCacheService((PlaylistListener) null);

        if (audioServiceBound) {
            unbindService(cacheConnection);
            audioServiceBound = false;
            cacheServiceBinding = false;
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

        // Views cached by lazy lookups are dropped, and the spinner is hidden along with any
        // deferred request.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleTracker.onStop(this);

        Analytics.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Used for the audio service binds in playTrack and bindAudioService and for the unbind in
     * onStop.
     */
    private ServiceConnection audioConnection = new Podcast13527$PlaybackConnection(this);
    /**
     * Used for the cache service bind in onStart and the matching unbind in onStop.
     */
    private ServiceConnection cacheConnection = new Podcast13527$CacheConnection(this);
    private ProgressTicker stateListener = new ProgressTicker(
            new Podcast13527$TickListener(this));

}
