/*
 * Shows the playlist screen's track info for an item. It closes dialog 3, fills and prepares the
 * info, marks it visible and opens dialog 2. It then logs an analytics event labelled by whether
 * the item's URI passes isValidUrl.
 */
package com.mivorio.dev520144.app490533;

final class TrackInfoDisplayTask implements Runnable {
	final Podcast13525 podcast;
	final AudioItem item;
	final TrackMetadata info;

	TrackInfoDisplayTask(Podcast13525 podcast, AudioItem item, TrackMetadata info) {
		this.podcast = podcast;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.showTrackInfo(item, info);
		podcast.prepareTrackInfo();

		podcast.trackInfoVisible = true;
		podcast.showDialog(2);
		if (podcast.isValidUrl(item.getUri())) {
			Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
		} else {
			Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
		}
	}
}
