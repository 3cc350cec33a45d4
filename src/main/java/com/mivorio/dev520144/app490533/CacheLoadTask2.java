package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs when this podcast's cache file has been loaded: brings the cache's cached flags and
 * statuses into line with storage and the player, and redraws the list when anything changed.
 */
final class CacheLoadTask2 extends AsyncTask<Void, Void, Boolean> {
	final Podcast13514 podcast;

	CacheLoadTask2(Podcast13514 podcast) {
		this.podcast = podcast;
	}

	/**
	 * Runs off the UI thread; once cancelled, the pass stops before the next item and keeps the
	 * changes already made.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean changed = false;
		// Without a playlist or a cache service there is nothing to bring in line.
		if (podcast.playlist == null || podcast.audioCacheService == null) {
			return Boolean.FALSE;
		}
		boolean readable = StorageUtils.isReadable();
		boolean writable = StorageUtils.isExternalStorageAvailable();
		boolean playingThis = podcast.isPlayingThisPlaylist();
		// On another playlist no item is the player's current one.
		AudioItem currentItem = playingThis ? podcast.audioService.getCurrentItem() : AudioItem.empty();
		for (int i = 0; i < podcast.playlist.size() && !isCancelled(); i++) {
			AudioItem item = podcast.playlist.getItem(i);
			String uri = item.getUri();
			boolean isCurrent = item.isSameAs(currentItem);
			if (podcast.audioCacheService.contains(uri)) {
				CacheItem cacheItem = podcast.audioCacheService.getItem(uri);
				// A file that is gone from storage is no longer cached.
				if (cacheItem.isCached() && (!readable || !podcast.cachedFileExists(uri))) {
					podcast.audioCacheService.setCached(uri, false);
					changed = true;
				}
				CacheStatus status = cacheItem.getStatus();
				// While storage is not writable, a queued download is left as it is.
				if (writable && status == CacheStatus.QUEUED) {
					// A download queued before the cache was saved is asked for again.
					if (item.isDownloadable()) {
						podcast.audioCacheService.download(uri, false, false);
					}
				} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && !isCurrent) {
					// A playing or streaming mark on an episode other than the player's becomes
					// STOPPED.
					podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
					changed = true;
				}
			}
			// The player's own track shows what the player is doing.
			if (playingThis && isCurrent) {
				if (podcast.audioService.isPlaying()) {
					podcast.audioCacheService.setStatus(uri, podcast.audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
					changed = true;
				} else if (podcast.audioService.isPaused()) {
					podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
					changed = true;
				}
			}
		}
		// A requested download alone does not count as a change.
		return Boolean.valueOf(changed);
	}

	/**
	 * On the UI thread, the rows are redrawn only when the pass changed something and was not
	 * cancelled.
	 */
	@Override
	protected void onPostExecute(Boolean changed) {
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
