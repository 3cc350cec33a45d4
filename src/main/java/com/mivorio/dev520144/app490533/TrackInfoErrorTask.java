package com.mivorio.dev520144.app490533;

/**
 * Fallback for when metadata cannot be read: the track-info dialog is shown with just the title
 * and description.
 */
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
		podcast.cancelLoadTrackInfoTask();
		podcast.disableSeekBar();

		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.getPlaylistSeekBar();
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		// The analytics label records that this dialog came from the error path.
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
