/*
 * Forwards loaded metadata for an item to the podcast's postTrackInfo. It records the HTML from
 * status changes in lastHtml only for error codes -3 and -1.
 */
package com.mivorio.dev520144.app490533;

final class TrackLoadListener implements AdEventListener {
	final Podcast13524 podcast;
	final AudioItem item;

	TrackLoadListener(Podcast13524 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onAdReady(TrackMetadata metadata) {
		Podcast13524.postTrackInfo(podcast, item, metadata);
	}

	@Override
	public final void onStatusChange(String html, int errorCode) {
		String errorMessage = "onError: " + errorCode + " for: " + html;
		// Codes other than -3 and -1 leave lastHtml unchanged.
		switch (errorCode) {
		case -3:
		case -1:
			podcast.lastHtml = html;
			break;
		default:
			break;
		}
	}
}
