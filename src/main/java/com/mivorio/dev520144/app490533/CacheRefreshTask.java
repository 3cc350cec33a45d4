/*
 * Runs in the background over the playlist of the Podcast13531 activity it is given. It brings the
 * audio cache service's records into line with storage and with the audio service's playback
 * state. An item marked cached whose file cannot be found loses its cached flag. A queued remote
 * item is downloaded when storage is writable. Stale playing or streaming marks are reset to
 * stopped, and the service's current track is marked streaming, playing or paused. The task
 * returns whether any record changed, and onPostExecute then asks the list adapter to redraw;
 * without both a playlist and a cache service it changes nothing and returns false.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    final Podcast13531 podcast;

    public CacheRefreshTask(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Becomes true once any item's record is changed and is not reset afterwards, so a single
        // change anywhere in the playlist is enough to trigger a redraw.
        boolean dataSetChanged = false;
        int i;
        if (this.podcast.playlist != null && this.podcast.audioCache != null) {
            // Storage state is read once before the loops, so every item is judged against the
            // same reading.
            boolean storageMounted = StorageUtils.isReadable();
            boolean storageWriteable = StorageUtils.isExternalStorageAvailable();
            if (this.podcast.audioService != null) {
                boolean reloadIfInvalid;
                String url;
                AudioItem currentItem;
                AudioItem trackInfo;
                boolean isCurrentTrack;
                boolean isCurrentTrack2;
                // The service's current item is used only when the service plays this same
                // playlist; otherwise the comparison uses AudioItem.empty() instead.
                if (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
                    reloadIfInvalid = true;
                } else {
                    reloadIfInvalid = false;
                }
                if (reloadIfInvalid) {
                    currentItem = this.podcast.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                i = this.podcast.playlist.size();
                // The loop checks isCancelled on every pass, so a cancelled task stops scanning
                // partway through the playlist.
                for (int i2 = 0; i2 < i && !isCancelled(); i2++) {
                    trackInfo = this.podcast.playlist.getItem(i2);
                    if (trackInfo != null) {
                        url = trackInfo.getUri();
                        isCurrentTrack = trackInfo.isSameAs(currentItem);
                        // Tracks whether this item's cache record was changed in this pass.
                        isCurrentTrack2 = false;
                        if (this.podcast.audioCache.contains(url)) {
                            CacheItem info = this.podcast.audioCache.getItem(url);
                            if (info.isCached()) {
                                boolean fileFound;
                                // A file counts as present only when storage is readable and the
                                // activity finds the cached file; otherwise the cached flag is
                                // cleared and the item counts as changed.
                                if (storageMounted && this.podcast.cachedFileExists(url)) {
                                    fileFound = true;
                                } else {
                                    fileFound = false;
                                }
                                if (!fileFound) {
                                    this.podcast.audioCache.setCached(url, false);
                                    isCurrentTrack2 = true;
                                }
                            }
                            CacheStatus status = info.getStatus();
                            // A queued item starts downloading only when storage is writable and
                            // the item is remote and not a local file; a queued item is not
                            // touched by the reset branch below.
                            if (storageWriteable && status == CacheStatus.QUEUED) {
                                if (trackInfo.isRemote() && !trackInfo.isLocalFile()) {
                                    this.podcast.audioCache.download(trackInfo.getUri(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!reloadIfInvalid || !isCurrentTrack)) {
                                // A PLAYING or STREAMING mark is reset to STOPPED unless this item
                                // is the service's current track on the same playlist; the block
                                // below then sets the right state for that current track.
                                this.podcast.audioCache.setStatus(url, CacheStatus.STOPPED);
                                isCurrentTrack2 = true;
                            }
                        }
                        // Example: the service is playing item 2 of this playlist while streaming,
                        // so item 2 is set to STREAMING; if it is paused, item 2 becomes PAUSED;
                        // if neither, its status is left as found.
                        if (reloadIfInvalid && isCurrentTrack) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCache.setStatus(url, CacheStatus.STREAMING);
                                    isCurrentTrack2 = true;
                                } else {
                                    this.podcast.audioCache.setStatus(url, CacheStatus.PLAYING);
                                    isCurrentTrack2 = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCache.setStatus(url, CacheStatus.PAUSED);
                                isCurrentTrack2 = true;
                            }
                        }
                        if (isCurrentTrack2) {
                            dataSetChanged = isCurrentTrack2;
                        }
                    }
                }
            } else {
                // Without an audio service only missing files are reconciled; playback marks are
                // left as they are.
                i = this.podcast.playlist.size();
                for (int i3 = 0; i3 < i && !isCancelled(); i3++) {
                    AudioItem item = this.podcast.playlist.getItem(i3);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.podcast.audioCache.contains(url)) {
                            CacheItem info2 = this.podcast.audioCache.getItem(url);
                            if (info2.isCached() && !(storageMounted && this.podcast.cachedFileExists(url))) {
                                this.podcast.audioCache.setCached(url, false);
                                dataSetChanged = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed so the untyped AsyncTask can carry the result to onPostExecute.
        return new Boolean(dataSetChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        BaseAdapter adapter;
        Boolean dataSetChanged = (Boolean) result;
        // Redraws only when the task was not cancelled and something changed; a missing adapter is
        // skipped.
        if (!(isCancelled() || !dataSetChanged)) {
            adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
