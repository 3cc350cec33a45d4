/*
 * Mirrors audio-service broadcasts onto the episode screen. A state change is applied only when it
 * comes from player type 2, the playlist's current index is the track on screen, and the broadcast
 * item matches the playlist's current item. Any other state change resets the seek bar and shows
 * the play button. Position updates move the seek bar and store the position in the cache, track
 * changes load the new track, and errors show the ERROR status while a service is bound.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13527_Episode$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast13527_Episode episode;

    public Podcast13527_Episode$AudioServiceReceiver(Podcast13527_Episode episode) {
        this.episode = episode;
    }

    @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                    int type = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                    AudioItem item = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
                    // Example: the screen shows track 3 while the service plays track 5 of the
                    // same playlist. getCurrentIndex is 5, the test fails, and the else branch
                    // shows idle controls for track 3.
                    if (type == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.currentTrack && item.isSameAs(episode.playlist.getCurrentItem())) {
                        // Enum.valueOf throws for a null or unknown state name. The check above
                        // does not cover the STATE extra.
                        PlaybackState state = PlaybackState.valueOf(stateName);
                        boolean isPlaying = state == PlaybackState.Playing;
                        episode.updateControls(isPlaying);
                        if (state == PlaybackState.Playing) {
                            episode.updateSeekBar();
                            episode.stopPulse();
                            // resolveCacheStatus lets a stored cache status, such as DOWNLOADED,
                            // win over the plain PLAYING or STOPPED label.
                            episode.showStatus(episode.resolveCacheStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
                        } else if (state == PlaybackState.Paused) {
                            // Only the paused state starts the pulse; every other handled state
                            // stops it.
                            episode.startPulse();
                            episode.showStatus(CacheStatus.PAUSED);
                        } else if (state == PlaybackState.Stopped) {
                            episode.resetProgress();
                            episode.stopPulse();
                            episode.showStatus(episode.resolveCacheStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
                        } else if (state == PlaybackState.Preparing) {
                            episode.stopPulse();
                            if (episode.playlist != null) {
                                AudioItem other = episode.playlist.getItem(episode.currentTrack);
                                if (other != null && other.isRemote()) {
                                    // The buffering text appears only for remote items that are
                                    // not cached, or when no cache service is bound.
                                    if (episode.audioCache == null || !episode.audioCache.isCached(other.getUri())) {
                                        episode.setStatusText(episode.getString(R.string.buffering));
                                    }
                                }
                            }
                        }
                        // The goto-track menu is refreshed only once playback is actually running.
                        if (state == PlaybackState.Playing) {
                            episode.updateGotoMenu();
                        }
                    } else {
                        episode.resetProgress();
                        episode.updateControls(false);
                        episode.stopPulse();
                    }
                } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                    String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
                    // isCurrentFile rejects null and empty names, so a broadcast without a FILE
                    // extra is ignored.
                    if (episode.isCurrentFile(filename)) {
                        // Positions are in milliseconds, the same unit loadTrack uses for the seek
                        // bar maximum (duration times 1000). A missing extra gives 0.
                        int mSec = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                        if (episode.getSeekBar() != null) {
                            episode.seekBar.setProgress(mSec);
                            episode.setCurrentTime(TimeFormatter.formatMillis(mSec));
                        }
                        if (episode.audioCache != null) {
                            // Storing the position lets restoreProgress put the bar back when this
                            // track is opened again.
                            episode.audioCache.setProgress(filename, mSec);
                        }
                    }
                } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
                    int newTrack = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
                    // A broadcast naming the track already on screen does not reload it. A missing
                    // extra gives -1, which is passed to loadTrack unless the screen itself is at
                    // -1.
                    if (newTrack != episode.currentTrack) {
                        episode.loadTrack(newTrack);
                    }
                } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                    if (episode.audioService != null) {
                        // The error is shown only while the audio service is bound.
                        episode.showStatus(CacheStatus.ERROR);
                    }
                }
            }
        }
