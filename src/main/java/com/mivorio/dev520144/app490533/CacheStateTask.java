/*
 * Runs off the UI thread to bring each playlist item's cache record in line with storage and
 * playback, then redraws the list when anything changed. For every item known to the cache service
 * it clears the cached flag when the stored file can no longer be found. When the audio service is
 * bound it also starts downloads for queued items, resets items marked playing or streaming that
 * are not the current track, and gives the current track its streaming, playing or paused status.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask<Void, AudioItem, Boolean> {
    final Podcast13538 podcast;

    public CacheStateTask(Podcast13538 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The adapter is told to redraw only when the task finished without being cancelled and at
        // least one cache record changed.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any write to the cache service sets result to true, so a pass that changes nothing
        // causes no list redraw.
        boolean result = false;
        int trackCount;
        // Without a playlist or a bound cache service the task does nothing and returns false.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            boolean canStore = StorageUtils.isReadable();
            boolean autoCache = StorageUtils.isExternalStorageAvailable();
            boolean playlistCurrent = false;
            if (podcast.audioService != null) {
                playlistCurrent = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // AudioItem.empty() stands in when another playlist is loaded, so itemCurrent stays
                // false for every track.
                AudioItem currentItem = playlistCurrent ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                trackCount = podcast.playlist.size();
                // isCancelled is checked on each step so a cancelled task stops between items;
                // null items are skipped.
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String file = audioItem.getUri();
                    boolean itemCurrent = audioItem.isSameAs(currentItem);

                    // Clear the cached flag of files that are no longer stored
                    if (podcast.audioCacheService.contains(file)) {
                        CacheItem cacheItem = podcast.audioCacheService.getItem(file);
                        if (cacheItem.isCached()) {
                            // A cached item stays cached only when storage is readable and
                            // hasCachedFile finds the file; with unreadable storage canStore is
                            // false and every cached flag met is cleared.
                            boolean playlistTrack = canStore && Podcast13538.hasCachedFile(podcast, file);
                            if (!canStore || !playlistTrack) {
                                podcast.audioCacheService.setCached(file, false);
                                result = true;
                            }
                        }
                        CacheStatus status = cacheItem.getStatus();

                        // Queued items are downloaded only when external storage is available and
                        // the item is downloadable and not a local file.
                        if (autoCache && status == CacheStatus.QUEUED) {
                            if (audioItem.isDownloadable() && !audioItem.isLocalFile()) {
                                podcast.audioCacheService.download(audioItem.getUri(), false, false);
                            }
                        } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                            // A playing or streaming mark left on any track other than the current
                            // one of the active playlist is reset to STOPPED.
                            if (!playlistCurrent || !itemCurrent) {
                                podcast.audioCacheService.setStatus(file, CacheStatus.STOPPED);
                                result = true;
                            }
                        }
                    }
                    // The current track gets its live status on each pass; when the service is
                    // neither playing nor paused, its status is left as it is.
                    if (playlistCurrent && itemCurrent) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setStatus(file, CacheStatus.STREAMING);
                                result = true;
                            } else {
                                podcast.audioCacheService.setStatus(file, CacheStatus.PLAYING);
                                result = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setStatus(file, CacheStatus.PAUSED);
                            result = true;
                        }
                    }
                }
            } else {
                // Without a bound audio service only the cached flags are checked; queue and
                // playback statuses are left alone.
                trackCount = podcast.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    if (audioItem != null) {
                        String file = audioItem.getUri();

                        // Clear the cached flag of files that are no longer stored
                        if (podcast.audioCacheService.contains(file)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(file);
                            if (cacheItem.isCached()) {
                                boolean playlistTrack = canStore && Podcast13538.hasCachedFile(podcast, file);
                                if (!canStore || !playlistTrack) {
                                    podcast.audioCacheService.setCached(file, false);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(result);
    }
}
