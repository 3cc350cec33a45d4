package com.mivorio.dev520144.app490533;

/** A track-info task that reads an audio file's tags. */
public interface CancelableTask extends TrackInfoTask {
}
