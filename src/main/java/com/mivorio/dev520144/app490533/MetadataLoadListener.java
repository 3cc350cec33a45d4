package com.mivorio.dev520144.app490533;

/**
 * Fills the track-info fields from the loaded metadata and replaces the loading dialog with the
 * track-info dialog.
 */
final class MetadataLoadListener implements MetadataCallback {
	final Podcast13524 podcast;
	final AudioItem item;

	MetadataLoadListener(Podcast13524 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata2 info) {
		// The loading dialog (id 3) is removed before the info dialog (id 2) is shown.
		podcast.removeDialog(3);

		podcast.cancelLoadTrackInfoTask();
		podcast.trackInfoTitle = item.getTitle();
		if (info != null) {
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}

		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.getPlaylistSeekBar();
		podcast.showingTrackInfo = true;
		podcast.disableSeekBar();
		podcast.showDialog(2);
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
