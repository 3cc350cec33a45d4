/*
 * Callback interface that receives ad status changes as text and a number, and ad-ready metadata.
 */
package com.mivorio.dev520144.app490533;

public interface AdEventListener {
	void onStatusChange(String paramString, int paramInt);

	void onAdReady(TrackMetadata paramTrackMetadata);
}
