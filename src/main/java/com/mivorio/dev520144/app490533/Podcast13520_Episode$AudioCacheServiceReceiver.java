/*
 * Turns audio-cache broadcasts into screen updates for the episode activity it was built with.
 * onReceive branches on the intent action. The LOADED branch checks the filename extra against the
 * name the episode saves its cache under in onStop. Every other branch first requires a non-empty
 * URI or file extra equal to the episode's getCurrentFile, so events about other tracks are
 * dropped. Matching events refresh the status line, the download progress bar and the menu items.
 * A finished download that carries the autoplay flag starts playback through the episode's
 * startAudioService.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13520_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views and package-visible fields the receiver reads and writes directly, such
     * as downloadProgress, handler and currentTrack.
     */
    final Podcast13520_Episode episode;

    public Podcast13520_Episode$AudioCacheServiceReceiver(Podcast13520_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Each action is compared with equals on the constant, so a null action matches no branch
        // and the broadcast is ignored.
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            // Only a load of Podcast13520_cache.dat, the file name onStop saves under, refreshes
            // the menus; a null filename is ignored.
            if (filename != null && filename.equals("Podcast13520_cache.dat"))
                episode.updateMenuItems();
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // getCurrentFile returns an empty string when there is no playlist or no item, so the
            // length check keeps an empty extra from matching that case.
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
                episode.updateMenuItems();
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // DOWNLOADED and ALREADY_IN_CACHE share one path: in both cases the file counts as
            // local, so the progress bar is hidden and a final status is shown.
            String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
            {
                // The bar is looked up lazily and stored on the episode, so later broadcasts and
                // the download receiver reuse the same reference.
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

                if (episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);

                episode.updateMenuItems();

                // A missing extra defaults to false, so the plain DOWNLOADED status is shown
                // unless the download was requested with autoplay.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                if (autoPlay)
                {
                    // Builds the same PLAY intent that startPlayback builds, with the episode's
                    // currentTrack as the track index. PLAYING is shown and written to the cache
                    // before the service command is sent.
                    Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.showStatus(CacheStatus.PLAYING);
                    // updateCacheStatus also records the service position when the audio service
                    // is bound.
                    episode.updateCacheStatus(file, CacheStatus.PLAYING);

                    serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.currentTrack);
                    serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    episode.startAudioService(serviceIntent);
                }
                else
                {
                    // Without autoplay the file is only marked DOWNLOADED, on screen and in the
                    // cache.
                    episode.showStatus(CacheStatus.DOWNLOADED);
                    episode.updateCacheStatus(file, CacheStatus.DOWNLOADED);
                }
            }
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
            {
                // The deleted text stays on the status line until ClearStatusTask3, posted below,
                // runs.
                episode.setStatusText(context.getString(R.string.status_deleted));

                if (episode.handler != null)
                {
                    // postDelayed takes milliseconds, so the task runs about 4.5 seconds later on
                    // the handler's thread.
                    episode.handler.postDelayed(new ClearStatusTask3(this), 4500);
                }

                // The toast is built with the episode as its context rather than the receiver's
                // context argument.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
            {
                episode.showStatus(CacheStatus.CANCELLED);

                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
            {
                // A non-empty message is shown through the error_message format string; otherwise
                // the generic ERROR label from showStatus is used.
                String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");

                if (errorMessage != null && errorMessage.length() > 0)
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                else
                    episode.showStatus(CacheStatus.ERROR);

                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // This branch matches on the FILE extra, not on FROM_URI like the other branches.
            String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
            {
                String statusString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
                if (statusString != null)
                {
                    // The STATUS extra is turned into a CacheStatus by name with valueOf, so it
                    // must hold the exact name of a constant.
                    CacheStatus status = CacheStatus.valueOf(statusString);
                    episode.showStatus(status);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
