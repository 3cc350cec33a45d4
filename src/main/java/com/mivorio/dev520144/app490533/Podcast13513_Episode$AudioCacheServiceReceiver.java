/*
 * Receives cache service broadcasts and turns each one into updates on the episode activity passed
 * to the constructor. onReceive branches on the intent action. Except for the cache-file-loaded
 * case, each branch first checks that the URI or file extra equals the activity's current file, so
 * events for other episodes are dropped. Matched branches refresh the status text, the download
 * bar and the menu items through package-private members of the activity. A finished download with
 * autoplay set also starts the current track on the audio service.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast13513_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and state every branch updates. The activity unregisters this receiver
     * in onStop and drops its reference to it there.
     */
    final Podcast13513_Episode activity;

    public Podcast13513_Episode$AudioCacheServiceReceiver(Podcast13513_Episode activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Reacts only to the cache data file named here, which is the file that onStop saves. A load
      // of any other file name is ignored.
      if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
        // Update the button states to enable download actions
        String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
        if (filename != null && filename.equals("Podcast13513_cache.dat")) {
          activity.updateActionItems();
        }
      } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        // A null, empty or non-matching URI is dropped. getCurrentFile returns an empty string
        // when no item is shown, and the length test keeps an empty URI from matching that case.
        if (fromFile != null && fromFile.length() > 0 && fromFile.equals(activity.getCurrentFile())) {
          activity.updateActionItems();
        }
      } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) 
        || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        if (fromFile != null && fromFile.length() > 0 && fromFile.equals(activity.getCurrentFile())) {
          activity.hideDownloadProgress();
          activity.updateActionItems();
          // With autoplay set, the track plays at once. The intent carries the activity's
          // currentTrack and player type 2, the same type AudioServiceReceiver accepts.
          // startAndBindService also binds to the service if no binding exists yet.
          if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
            Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
              activity.getApplicationContext(), AudioService.class);
            activity.showState(CacheStatus.PLAYING);
            // setCacheStatus stores the service position together with the status when an audio
            // service is bound, and the status alone otherwise.
            activity.setCacheStatus(fromFile, CacheStatus.PLAYING);
            i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", activity.currentTrack);
            i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            activity.startAndBindService(i);
          } else {
            activity.showState(CacheStatus.DOWNLOADED);
            activity.setCacheStatus(fromFile, CacheStatus.DOWNLOADED);
          }
        }
      } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
        String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        if (fromFile != null && fromFile.length() > 0 && fromFile.equals(activity.getCurrentFile())) {
          activity.setStatusText(context.getString(R.string.status_deleted));
          if (activity.handler != null) {
            // CacheStateRefreshRunnable runs 1500 * 3 = 4500 ms later, so the deleted text set
            // just above is shown first. No runnable is posted without a handler.
            activity.handler.postDelayed(new CacheStateRefreshRunnable(this), 1500 * 3);
          }
          Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), 
            Toast.LENGTH_LONG).show();
        }
      } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
        String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        if (fromFile != null && fromFile.length() > 0 && fromFile.equals(activity.getCurrentFile())) {
          activity.showState(CacheStatus.CANCELLED);
          // This method will set all available menu options
          activity.updateActionItems();
        }
      } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
        String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        if (fromFile != null && fromFile.length() > 0 && fromFile.equals(activity.getCurrentFile())) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
          // A non-empty message is placed into the error_message string. A missing or empty one
          // falls back to the generic ERROR label.
          if (errorMessage != null && errorMessage.length() > 0) {
            activity.setStatusText(context.getString(R.string.error_message, errorMessage));
          } else {
            activity.showState(CacheStatus.ERROR);
          }
          // This method will set all available menu options
          activity.updateActionItems();
        }
      } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
        if (file != null && file.length() > 0 && file.equals(activity.getCurrentFile())) {
          String status = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
          if (status != null) {
            // valueOf throws IllegalArgumentException for a name that is not a CacheStatus
            // constant, so the status extra must carry an exact constant name.
            CacheStatus cs = CacheStatus.valueOf(status);
            activity.showState(cs);
            activity.updateActionItems();
          }
        }
      }
    }
  }
