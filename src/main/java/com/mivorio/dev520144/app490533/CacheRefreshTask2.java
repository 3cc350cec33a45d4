/*
 * Reconciles the cache records of the playlist's items with the files actually present and with
 * what the audio service is playing, off the UI thread. The background pass runs only when both
 * the playlist and the cache service are set. It reports whether any record changed. If so, the
 * UI-thread step refreshes the list adapter so rows redraw. The task reads and writes the shared
 * fields of the Podcast13533 screen it is given.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object, Void, Boolean> {

    /**
     * Screen whose playlist, cache service, audio service and list adapter the task reads and
     * updates.
     */
    final Podcast13533 podcast;

    public CacheRefreshTask2(Podcast13533 podcast) {
        this.podcast = podcast;
    }

    /**
     * Runs on a worker thread and returns true as soon as any record's cached flag or status was
     * changed, which is what decides whether onPostExecute redraws the list.
     */
    @Override
    protected final Boolean doInBackground(Object[] arg0) {

        boolean listUpdated = false;

        // Both objects are needed: items come from the playlist and their records from the cache
        // service, so without either there is nothing to reconcile and false is returned.
        if ((podcast.playlist != null) && (podcast.audioCacheService != null)) {

            // Computed once per run and reused for every item; when false, every item still marked
            // cached loses that mark below.
            boolean cacheExternal = StorageUtils.isReadable();

            boolean autoCache = StorageUtils.isExternalStorageAvailable();

            if (podcast.audioService != null) {

                // True when the service is playing this screen's playlist; only then can an item
                // here be the one being played.
                boolean playlistRunning = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());

                // When another playlist runs, items are compared against AudioItem.empty() instead
                // of the service's current item.
                AudioItem playingItem = playlistRunning ? podcast.audioService.getCurrentItem() : AudioItem.empty();

                int playlistSize = podcast.playlist.size();

                // Checking isCancelled on each pass lets a cancelled task stop partway instead of
                // walking the whole playlist.
                for (int i = 0; !isCancelled() && i < playlistSize; ++i) {

                    AudioItem item = podcast.playlist.getItem(i);

                    if (item != null) {

                        String url = item.getUri();

                        boolean isPlaying = item.isSameAs(playingItem);

                        if (podcast.audioCacheService.contains(url)) {

                            CacheItem cacheItem = podcast.audioCacheService.getItem(url);

                            // A record marked cached is reset when storage is not readable or the
                            // downloaded file for the URL is missing, so the list stops offering a
                            // file that can't be opened.
                            if (cacheItem.isCached() && !(cacheExternal && podcast.isDownloadedFileAvailable(url))) {

                                podcast.audioCacheService.setCached(url, false);

                                listUpdated = true;
                            }

                            CacheStatus cacheStatus = cacheItem.getStatus();

                            // Queued items are only downloaded again when the second storage check
                            // passes and the item is a remote downloadable one; local files are
                            // skipped.
                            if (autoCache && cacheStatus == CacheStatus.QUEUED) {

                                if (item.isDownloadable() && !item.isLocalFile()) {

                                    podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheStatus == CacheStatus.PLAYING) || (cacheStatus == CacheStatus.STREAMING)) {

                                // A PLAYING or STREAMING status left on any item that is not the
                                // service's current track is reset to STOPPED.
                                if (!playlistRunning || !isPlaying) {

                                    podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);

                                    listUpdated = true;
                                }
                            }
                        }

                        // Runs after the resets above, so the current track ends with a fresh
                        // PLAYING, STREAMING or PAUSED status; this step does not check
                        // contains(url) first.
                        if (playlistRunning && isPlaying) {

                            if (podcast.audioService.isPlaying()) {

                                if (podcast.audioService.isStreaming()) {

                                    podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);

                                    listUpdated = true;

                                } else {

                                    podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);

                                    listUpdated = true;
                                }
                            } else if (podcast.audioService.isPaused()) {

                                podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);

                                listUpdated = true;
                            }
                        }
                    }
                }
            } else {

                // With no audio service bound, nothing can be playing, so only the cached flags
                // are checked.
                int playlistSize = podcast.playlist.size();

                for (int i = 0; !isCancelled() && i < playlistSize; ++i) {

                    AudioItem item = podcast.playlist.getItem(i);

                    if (item != null) {

                        String url = item.getUri();

                        if (podcast.audioCacheService.contains(url)) {

                            CacheItem cacheItem = podcast.audioCacheService.getItem(url);

                            if (cacheItem.isCached() && !(cacheExternal && podcast.isDownloadedFileAvailable(url))) {

                                podcast.audioCacheService.setCached(url, false);

                                listUpdated = true;
                            }
                        }
                    }
                }
            }
        } else if ((podcast.playlist != null) || (podcast.audioCacheService != null)) {
        }

        return listUpdated;
    }

    @Override
    protected final void onCancelled() {
    }

    /**
     * Runs on the UI thread; a cancelled task or a pass with no changes leaves the list as it is.
     */
    @Override
    protected final void onPostExecute(Boolean listUpdated) {

        if (!isCancelled() && listUpdated) {

            BaseAdapter playlistAdapter = (BaseAdapter) podcast.getListAdapter();

            if (playlistAdapter != null) {

                playlistAdapter.notifyDataSetChanged();
            }
        }
    }
}
