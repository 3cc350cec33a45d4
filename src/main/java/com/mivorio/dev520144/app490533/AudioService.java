package com.mivorio.dev520144.app490533;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * The player. Screens bind it (START) to hand it their playlist and read its state, and start it
 * with PLAY, PAUSE, STOP, PREVIOUS, NEXT and PLAY_IF_PAUSED. It plays the playlist's items with one
 * MediaPlayer, a downloaded item from its file in the download cache and a remote one streamed,
 * keeps the playlist's state and current index, and tells the screens by broadcast.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Created on the thread that builds the service, its main thread, so positionUpdater and the
     * MediaPlayer callbacks run on one thread.
     */
    private final Handler handler = new Handler();
    private final Runnable positionUpdater = new PlayerPositionRunnable(this);
    private final PlayerCacheConnection cacheConnection = new PlayerCacheConnection(this);
    AudioCacheService audioCache;

    /**
     * Null from releasePlayer until the next play; a new MediaPlayer is built for every item.
     */
    MediaPlayer player;
    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem = AudioItem.empty();
    private int playerType;
    /**
     * Position in ms to seek to once the player is prepared; 0 starts from the beginning.
     */
    private int seekToOnPrepared;
    /**
     * True only from onPrepared until releasePlayer; position, duration and seek reach the
     * MediaPlayer only while it is set.
     */
    private boolean prepared;
    private boolean streaming;
    private boolean active;

    /*
    PLAYLIST
    */

    public final Playlist getPlaylist() {
        return playlist;
    }

    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist just handed over in line with the player: it takes the player's state
     * when its current item is the one playing, and is stopped otherwise.
     */
    public final void refresh() {
        // A playlist whose current item is not the one in the player is shown as stopped, even
        // while the player plays something else.
        if (playlist != null)
            playlist.setPlaybackState(AudioItem.isSame(playlist.getCurrentItem(), currentItem) ? state : PlaybackState.Stopped);
    }

    /** Set by a screen that hands the player something to play; STOP clears it. */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /** True while a screen's track is in the player, until it is stopped. */
    public final boolean isActive() {
        return active;
    }

    public final String getNowPlayingText() {
        return active ? currentItem.getTitle() : getString(R.string.no_track);
    }

    public final void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
    }

    public final RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public final ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    /** The playlist's state, for a playlist rebuilt in its place. */
    public final PlaybackState getPlaybackState() {
        return playlist != null ? playlist.getState() : PlaybackState.Stopped;
    }

    public final String getPlaylistId() {
        return playlist != null ? playlist.getId() : "";
    }

    /*
    PLAYER
    */

    public final PlaybackState getState() {
        return state;
    }

    public final boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public final boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public final boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public final boolean isPrepared() {
        return prepared;
    }

    /** The current item is played from its remote URI. */
    public final boolean isStreaming() {
        // Both this and isPlayingLocalFile are false while no player exists, between items or
        // after a stop.
        return player != null && streaming;
    }

    /** The current item is played from a file on the device, its own or the download cache's. */
    public final boolean isPlayingLocalFile() {
        return player != null && !streaming;
    }

    /** The item played last, or the empty item. */
    public final AudioItem getCurrentItem() {
        return currentItem;
    }

    public final int getTrackIndex() {
        // -1 while there is no playlist.
        return playlist != null ? playlist.getCurrentIndex() : -1;
    }

    /** The PLAYER_TYPE of the screen that used the player last; 2 is a playlist screen. */
    public final int getMode() {
        return playerType;
    }

    /** In ms. */
    public final int getPosition() {
        // 0 while preparing and after release, so broadcasts never touch an unprepared or released
        // player.
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** In ms. */
    public final int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /** In ms. */
    public final void seekTo(int position) {
        // A seek before onPrepared is dropped; play() carries a start position in seekToOnPrepared
        // instead.
        if (prepared) {
            player.seekTo(position);
            broadcastPosition();
        }
    }

    public final String getPlayAction() {
        return AudioService.action.PLAY;
    }

    public final String getPauseAction() {
        return AudioService.action.PAUSE;
    }

    public final String getStopAction() {
        return AudioService.action.STOP;
    }

    public final String getPreviousAction() {
        return AudioService.action.PREVIOUS;
    }

    public final String getNextAction() {
        return AudioService.action.NEXT;
    }

    /** Plays the playlist's item at index from position (ms): a cached item from its file, a remote one streamed. */
    final void play(int index, int position) {
        // A missing playlist or an index it has no item for stops the player with an error rather
        // than playing nothing.
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            stopWithError(getString(R.string.no_track));
            return;
        }
        // Only one MediaPlayer lives at a time; this also stops the position ticks and clears
        // prepared for the new item.
        releasePlayer();
        // Index and item are set before the track broadcast, so receivers that query the service
        // see the new track.
        playlist.setCurrentIndex(index);
        currentItem = item;
        seekToOnPrepared = position;
        String uri = item.getUri();
        // A downloaded copy wins over the remote URI; until the cache service is bound (audioCache
        // null) nothing counts as cached.
        boolean cached = audioCache != null && audioCache.isCached(uri);
        streaming = !cached && item.isRemote();
        broadcastTrackChanged(index);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(cached ? audioCache.getFilePath(uri) : uri);
            // Preparing is only announced once the data source was accepted; a failing
            // setDataSource goes straight to stopWithError.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopWithError(getString(R.string.error_message, item.getTitle()));
        }
    }

    final void pause() {
        // Only a playing player pauses; in any other state the call does nothing.
        if (state == PlaybackState.Playing) {
            player.pause();
            handler.removeCallbacks(positionUpdater);
            // The final position goes out, since the one-second ticks stop here.
            broadcastPosition();
            setState(PlaybackState.Paused);
        }
    }

    final void resume() {
        // Only a paused player resumes; a stopped or preparing one is left as it is.
        if (state == PlaybackState.Paused) {
            player.start();
            setState(PlaybackState.Playing);
            // Posted after the state turns Playing, because updatePosition reposts itself only
            // while Playing.
            handler.post(positionUpdater);
        }
    }

    final void stop() {
        releasePlayer();
        // Clearing active makes getNowPlayingText fall back to the no-track text, which the
        // broadcast below tells the screens.
        active = false;
        setState(PlaybackState.Stopped);
        broadcastNowPlayingTextChanged();
    }

    private void stopWithError(String message) {
        releasePlayer();
        // Unlike stop, active is left as it is and no now-playing broadcast is sent.
        setState(PlaybackState.Stopped);
        broadcastError(message);
    }

    /**
     * Can be called with no player; cancels pending position ticks in any case.
     */
    private void releasePlayer() {
        handler.removeCallbacks(positionUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void setState(PlaybackState state) {
        // The playlist's state mirrors the player's, so a screen adopting the playlist sees it
        // without asking the service.
        this.state = state;
        if (playlist != null)
            playlist.setPlaybackState(state);
        Intent broadcastIntent = new Intent(AudioService.broadcast.STATE_CHANGED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioService.extra.STATE, state.name());
        broadcastIntent.putExtra(AudioService.extra.PLAYER_TYPE, playerType);
        broadcastIntent.putExtra(AudioService.extra.CURRENT_ITEM, currentItem);
        sendBroadcast(broadcastIntent);
    }

    /** Tells the position while playing, every second. */
    final void updatePosition() {
        if (state == PlaybackState.Playing) {
            broadcastPosition();
            // Reschedules itself every 1000 ms; the first tick outside Playing ends the chain.
            handler.postDelayed(positionUpdater, 1000);
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Set before start so the first position broadcast reads the real position, not 0.
        prepared = true;
        if (seekToOnPrepared > 0)
            mp.seekTo(seekToOnPrepared);
        mp.start();
        setState(PlaybackState.Playing);
        handler.post(positionUpdater);
    }

    /** At the end of a track the playlist moves on as its repeat and shuffle modes say, or the player stops. */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // next returns false at the end of the list when the modes allow no further item; the
        // player then stops and clears active.
        if (playlist != null && playlist.next(AdvanceMode.AUTOMATIC))
            play(playlist.getCurrentIndex(), 0);
        else
            stop();
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        stopWithError(getString(R.string.error_message, currentItem.getTitle()));
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and advance to the next item.
        return true;
    }

    /** BROADCASTS */

    private void broadcastPosition() {
        Intent broadcastIntent = new Intent(AudioService.broadcast.POSITION_CHANGED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioService.extra.SEEK_POSITION, getPosition());
        broadcastIntent.putExtra(AudioService.extra.FILE, currentItem.getUri());
        sendBroadcast(broadcastIntent);
    }

    private void broadcastTrackChanged(int index) {
        Intent broadcastIntent = new Intent(AudioService.broadcast.TRACK_CHANGED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioService.extra.TRACK_INDEX, index);
        sendBroadcast(broadcastIntent);
        broadcastNowPlayingTextChanged();
    }

    private void broadcastNowPlayingTextChanged() {
        Intent broadcastIntent = new Intent(AudioService.broadcast.NOW_PLAYING_TEXT_CHANGED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String message) {
        Intent broadcastIntent = new Intent(AudioService.broadcast.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioService.extra.ERROR_MESSAGE, message);
        sendBroadcast(broadcastIntent);
    }

    /** SERVICE */

    @Override
    public void onCreate() {
        // Until the connection sets audioCache, items play from their URI.
        super.onCreate();
        // The player asks the download cache whether an item has been downloaded.
        bindService(new Intent(AudioCacheService.action.START, null, this, AudioCacheService.class), cacheConnection,
                BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // The player is released before the cache connection goes, so nothing plays from a cache
        // file after the service ends.
        releasePlayer();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind without PLAYER_TYPE keeps the last screen's type.
        playerType = intent.getIntExtra(AudioService.extra.PLAYER_TYPE, playerType);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        playerType = intent.getIntExtra(AudioService.extra.PLAYER_TYPE, playerType);

        if (AudioService.action.PLAY.equals(action)) {
            // Without TRACK_INDEX the current index is played again.
            int index = intent.getIntExtra(AudioService.extra.TRACK_INDEX, getTrackIndex());
            AudioItem item = playlist != null ? playlist.getItem(index) : null;
            // The item already in the player goes on from where it is, or from SEEK_TO when given.
            if (prepared && item != null && AudioItem.isSame(item, currentItem)) {
                // The same item may sit at another index of the playlist, so the index follows the
                // request.
                playlist.setCurrentIndex(index);
                if (intent.hasExtra(AudioService.extra.SEEK_TO))
                    seekTo(intent.getIntExtra(AudioService.extra.SEEK_TO, 0));
                resume();
            } else {
                // Without SEEK_TO the item starts from 0.
                play(index, intent.getIntExtra(AudioService.extra.SEEK_TO, 0));
            }
        } else if (AudioService.action.PAUSE.equals(action)) {
            pause();
        } else if (AudioService.action.PLAY_IF_PAUSED.equals(action)) {
            // After an ad: the item paused for it plays on, unless another one was chosen meanwhile.
            if (AudioItem.isSame((AudioItem) intent.getParcelableExtra(AudioService.extra.AUDIO_ITEM), currentItem))
                resume();
        } else if (AudioService.action.STOP.equals(action)) {
            stop();
        } else if (AudioService.action.PREVIOUS.equals(action)) {
            // At the start of the list previous returns false and nothing changes.
            if (playlist != null && playlist.previous())
                play(playlist.getCurrentIndex(), 0);
        } else if (AudioService.action.NEXT.equals(action)) {
            if (playlist != null && playlist.next(AdvanceMode.MANUAL))
                play(playlist.getCurrentIndex(), 0);
        }
        // Not restarted with a null intent after the process is killed.
        return START_NOT_STICKY;
    }

    /*
    CONSTANTS
    */

    public static class action {
        /**
         * These strings are the intent actions senders and filters match; changing one silences
         * its senders.
         */
        public static final String START = "com.mivorio.dev520144.app490533.audio.action.START";
        public static final String PLAY = "com.mivorio.dev520144.app490533.audio.action.PLAY";
        public static final String PAUSE = "com.mivorio.dev520144.app490533.audio.action.PAUSE";
        public static final String STOP = "com.mivorio.dev520144.app490533.audio.action.STOP";
        public static final String PREVIOUS = "com.mivorio.dev520144.app490533.audio.action.PREVIOUS";
        public static final String NEXT = "com.mivorio.dev520144.app490533.audio.action.NEXT";
        public static final String PLAY_IF_PAUSED = "com.mivorio.dev520144.app490533.audio.action.PLAY_IF_PAUSED";
    }

    public static class extra {
        public static final String TRACK_INDEX = "com.mivorio.dev520144.app490533.extra.TRACK_INDEX";
        public static final String PLAYER_TYPE = "com.mivorio.dev520144.app490533.extra.PLAYER_TYPE";
        public static final String SEEK_TO = "com.mivorio.dev520144.app490533.extra.SEEK_TO";
        public static final String AUDIO_ITEM = "com.mivorio.dev520144.app490533.extra.AUDIO_ITEM";
        public static final String STATE = "com.mivorio.dev520144.app490533.extra.STATE";
        public static final String CURRENT_ITEM = "com.mivorio.dev520144.app490533.extra.CURRENT_ITEM";
        public static final String SEEK_POSITION = "com.mivorio.dev520144.app490533.extra.SEEK_POSITION";
        public static final String FILE = "com.mivorio.dev520144.app490533.extra.FILE";
        public static final String ERROR_MESSAGE = "com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE";
    }

    public static class broadcast {
        public static final String STATE_CHANGED = "com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED";
        public static final String POSITION_CHANGED = "com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED";
        public static final String TRACK_CHANGED = "com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED";
        public static final String NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED";
        public static final String ERROR = "com.mivorio.dev520144.app490533.broadcast.ERROR";
    }
}
