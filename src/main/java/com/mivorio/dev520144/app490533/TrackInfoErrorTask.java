/*
 * Shows track info when loading an item's details failed. Title and description come from the item
 * and the other fields are blank. The scroll position is reset, dialog 2 opens with this partial
 * info, and an error event is logged.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoErrorTask implements Runnable {
	final Podcast13524 podcast;
	final AudioItem item;

	TrackInfoErrorTask(Podcast13524 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Podcast13524.clearPendingItem(podcast);
		Podcast13524.clearTrackInfoTask(podcast);

		podcast.trackTitle = item.getTitle();
		podcast.trackArtist = "";
		podcast.trackAlbum = "";
		podcast.trackYear = "";
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.getDescription();

		Podcast13524.resetScrollPosition(podcast);
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
