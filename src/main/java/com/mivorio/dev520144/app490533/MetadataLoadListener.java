/*
 * Receives loaded metadata for an item and shows it as track info. It closes dialog 3 and fills
 * the podcast's track fields from the item and the metadata. It marks the info as showing, clears
 * the task and opens dialog 2.
 */
package com.mivorio.dev520144.app490533;

final class MetadataLoadListener implements MetadataCallback {
	final Podcast13524 podcast;
	final AudioItem item;

	MetadataLoadListener(Podcast13524 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata2 info) {
		podcast.removeDialog(3);

		Podcast13524.clearPendingItem(podcast);
		podcast.trackTitle = item.getTitle();
		// Null metadata leaves artist, album and year as empty strings; title and description
		// always come from the item.
		if (info != null) {
			podcast.trackArtist = info.getArtist();
			podcast.trackAlbum = info.getAlbum();
			podcast.trackYear = info.getYear();
		} else {
			podcast.trackArtist = "";
			podcast.trackAlbum = "";
			podcast.trackYear = "";
		}

		podcast.trackShoutcast = "";
		podcast.trackDescription = item.getDescription();

		// The saved scroll position is reset before dialog 2 opens, so the new info starts from
		// its reset position.
		Podcast13524.resetScrollPosition(podcast);
		podcast.showingTrackInfo = true;
		Podcast13524.clearTrackInfoTask(podcast);
		podcast.showDialog(2);
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
