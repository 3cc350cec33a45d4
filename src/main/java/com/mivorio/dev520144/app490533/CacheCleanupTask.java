/*
 * Reconciles the audio cache with the podcast's playlist on a background thread, then refreshes
 * the list when anything changed. doInBackground walks every playlist item that has a cache entry
 * and clears its cached flag when the file can't be found locally. When an audio service is bound,
 * it also restarts queued downloads, moves stale PLAYING or STREAMING entries to STOPPED, and
 * copies the service's live state onto the current item. It reads and writes the podcast's
 * playlist, cache and service fields from the worker thread. onPostExecute runs on the UI thread
 * and notifies the list adapter only if the pass reported a change.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCleanupTask extends AsyncTask<Object, Object, Boolean> {
	final Podcast13524 podcast;

	public CacheCleanupTask(Podcast13524 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Boolean doInBackground(Object[] params) {

		// Without both a playlist and a cache service there is nothing to reconcile, so the task
		// reports no change.
		if (podcast.playlist != null && podcast.audioCache != null) {
			// Storage readability gates the local-file check below; if it is false, every cached
			// entry is treated as missing.
			boolean mounted = StorageUtils.isReadable();
			// Queued downloads are restarted only when external storage is available.
			boolean isDownloadAllowed = StorageUtils.isExternalStorageAvailable();

			boolean changed = false;
			if (podcast.audioService != null) {
				Playlist servicePlaylist = podcast.audioService.getPlaylist();
				boolean isCurrentPlaylist = podcast.playlist.isSamePlaylist(servicePlaylist);

				// When the service plays another playlist, an empty item is the comparison target
				// instead of the service's current item.
				AudioItem serviceItem = isCurrentPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();

				int count = podcast.playlist.size();
				for (int i = 0; i < count; i++) {
					// Cancellation is checked once per item, so a cancelled pass stops partway and
					// returns whatever it changed so far.
					if (isCancelled()) {
						break;
					}
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean isServiceItem = item.isSameAs(serviceItem);

						if (podcast.audioCache.contains(url)) {
							CacheItem cacheItem = podcast.audioCache.getItem(url);
							if (cacheItem.isCached()) {
								// Example: an entry marked cached while storage is unreadable
								// gives isLocal false, so the flag is cleared and changed becomes
								// true.
								boolean isLocal = mounted && Podcast13524.isFileCached(podcast, url);
								if (!isLocal) {
									podcast.audioCache.setCached(url, false);
									changed = true;
								}
							}

							// The status comes from the entry fetched before the cached flag was
							// cleared above.
							CacheStatus status = cacheItem.getStatus();
							// Restarting a queued download does not set changed, so it alone never
							// triggers a list refresh.
							if (isDownloadAllowed && status == CacheStatus.QUEUED) {
								if (item.isDownloadable() && !item.isLocalFile()) {
									podcast.audioCache.download(item.getUri(), false, false);
								}
							} else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
								// A playing or streaming mark is kept only for the item the
								// service is actually on; any other item is reset to STOPPED.
								if (!isCurrentPlaylist || !isServiceItem) {
									podcast.audioCache.setStatus(url, CacheStatus.STOPPED);
									changed = true;
								}
							}
						}

						// The service's own state takes precedence, so a playing item becomes
						// STREAMING or PLAYING and a paused one becomes PAUSED.
						if (isCurrentPlaylist && isServiceItem) {
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCache.setStatus(url, CacheStatus.STREAMING);
									changed = true;
								} else {
									podcast.audioCache.setStatus(url, CacheStatus.PLAYING);
									changed = true;
								}
							} else if (podcast.audioService.isPaused()) {
								podcast.audioCache.setStatus(url, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				int count = podcast.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						if (podcast.audioCache.contains(url)) {
							CacheItem cacheItem = podcast.audioCache.getItem(url);
							if (cacheItem.isCached()) {
								boolean isLocal = mounted && Podcast13524.isFileCached(podcast, url);
								if (!isLocal) {
									podcast.audioCache.setCached(url, false);
									changed = true;
								}
							}
						}
					}
				}
			}

			return changed;
		}

		return false;
	}

	@Override
	protected final void onCancelled() {

		// Nothing actually happens in here
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		Boolean changed = result;

		// AsyncTask calls onCancelled instead of this method after cancellation, and the
		// isCancelled check here repeats that guard.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
