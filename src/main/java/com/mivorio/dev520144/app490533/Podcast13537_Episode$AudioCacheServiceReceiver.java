/*
 * Passes audio-cache broadcasts on to the episode screen it was built with. onReceive picks one
 * branch by the intent action. LOADED is matched by the cache file name. Every other branch acts
 * only when the broadcast's URL extra equals the activity's getCurrentFileUrl(), so events for
 * other episodes change nothing. The branches update the status line, the download progress bar
 * and the options-menu items through the activity's package-level helpers, and a finished download
 * can start playback by sending a PLAY intent to the audio service. The activity creates and
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast13537_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and state every branch updates; assigned once in the constructor.
     */
    final Podcast13537_Episode activity;

    public Podcast13537_Episode$AudioCacheServiceReceiver(Podcast13537_Episode episode) {
        super();
        this.activity = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The nested negated tests form an if-else chain over the action: each action's handler
        // sits in the else of its own test, the innermost block handles STATUS_CHANGE, and an
        // action matching none of them falls through with no effect.
        if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                if ((!"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)) && (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
                    if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
                        if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
                            if (!"com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
                                if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                                    String fileUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
                                    // STATUS_CHANGE carries its URL under the FILE extra, not
                                    // FROM_URI. A null or empty URL is rejected before the
                                    // comparison, so it can never match the "" that
                                    // getCurrentFileUrl returns when no track is loaded.
                                    if ((fileUrl != null) && ((fileUrl.length() > 0) && (fileUrl.equals(this.activity.getCurrentFileUrl())))) {
                                        String statusName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
                                        if (statusName != null) {
                                            // valueOf throws IllegalArgumentException for a name
                                            // that is not a CacheStatus constant, and nothing here
                                            // catches it.
                                            CacheStatus status = CacheStatus.valueOf(statusName);
                                            Podcast13537_Episode.displayStatus(this.activity, status);
                                            this.activity.updateMenuItems();
                                        }
                                    }
                                }
                            } else {
                                String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                                if ((fromUri != null) && ((fromUri.length() > 0) && (fromUri.equals(this.activity.getCurrentFileUrl())))) {
                                    String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                                    // A missing or empty message falls back to the generic ERROR
                                    // label. Otherwise the text is placed into the error_message
                                    // string resource and shown as the status.
                                    if ((errorMessage == null) || (errorMessage.length() <= 0)) {
                                        Podcast13537_Episode.displayStatus(this.activity, CacheStatus.ERROR);
                                    } else {
                                        this.activity.setStatusText(context.getString(R.string.error_message, new Object[] {errorMessage}));
                                    }
                                    this.activity.updateMenuItems();
                                }
                            }
                        } else {
                            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                            if ((fromUri != null) && ((fromUri.length() > 0) && (fromUri.equals(this.activity.getCurrentFileUrl())))) {
                                Podcast13537_Episode.displayStatus(this.activity, CacheStatus.CANCELLED);
                                this.activity.updateMenuItems();
                            }
                        }
                    } else {
                        String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                        if ((fromUri != null) && ((fromUri.length() > 0) && (fromUri.equals(this.activity.getCurrentFileUrl())))) {
                            this.activity.setStatusText(context.getString(R.string.status_deleted));
                            if (this.activity.handler != null) {
                                // After the deleted status is shown, a ClearStatusTask5 built with
                                // this receiver is posted on the activity's handler to run 4500 ms
                                // later.
                                this.activity.handler.postDelayed(new ClearStatusTask5(this), 4500L);
                            }
                            // A duration of 1 is Toast.LENGTH_LONG.
                            Toast.makeText(this.activity, context.getString(R.string.downloaded_file_deleted), 1).show();
                        }
                    }
                } else {
                    // DOWNLOADED and ALREADY_IN_CACHE share this branch. Either way the progress
                    // bar is hidden and the menu refreshed before the code chooses between
                    // autoplay and a plain DOWNLOADED status.
                    String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                    if ((fromUri != null) && ((fromUri.length() > 0) && (fromUri.equals(this.activity.getCurrentFileUrl())))) {
                        Podcast13537_Episode.hideDownloadProgress(this.activity);
                        this.activity.updateMenuItems();
                        // AUTOPLAY defaults to false when absent. The activity's download-and-play
                        // context item sets it to true in its fallback DOWNLOAD intent.
                        if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                            Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.activity.getApplicationContext(), AudioService.class);
                            Podcast13537_Episode.displayStatus(this.activity, CacheStatus.PLAYING);
                            // The status is shown and stored before the PLAY intent is sent, so
                            // storeCacheStatus pairs it with whatever position the bound audio
                            // service reports at that moment.
                            Podcast13537_Episode.storeCacheStatus(this.activity, fromUri, CacheStatus.PLAYING);
                            playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.activity.currentTrackIndex);
                            // This is the player type the activity binds with in onStart, and
                            // AudioServiceReceiver only applies STATE_CHANGED broadcasts that
                            // carry it.
                            playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                            // sendToAudioService starts the service and also binds to it if the
                            // activity is not yet bound.
                            Podcast13537_Episode.sendToAudioService(this.activity, playIntent);
                        } else {
                            Podcast13537_Episode.displayStatus(this.activity, CacheStatus.DOWNLOADED);
                            Podcast13537_Episode.storeCacheStatus(this.activity, fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else {
                String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                if ((fromUri != null) && ((fromUri.length() > 0) && (fromUri.equals(this.activity.getCurrentFileUrl())))) {
                    this.activity.updateMenuItems();
                }
            }
        } else {
            // LOADED is matched on the cache file name rather than a track URL. It is the same
            // name that onStop saves the cache under.
            String cacheFilename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            if ((cacheFilename != null) && (cacheFilename.equals("Podcast13537_cache.dat"))) {
                this.activity.updateMenuItems();
            }
        }
    }
}
