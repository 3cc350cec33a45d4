package com.mivorio.dev520144.app490533;

import android.content.Context;

/** The state of one episode in the download cache or in the player, with its text. */
public enum CacheStatus {
    /**
     * Each constant keeps only the string resource id of its label; the text is looked up later.
     */
    NONE(R.string.cache_status_none), READY(R.string.cache_status_ready), QUEUED(R.string.cache_status_queued),
    DOWNLOADING(R.string.cache_status_downloading), DOWNLOADED(R.string.cache_status_downloaded),
    CANCELLED(R.string.cache_status_cancelled), ERROR(R.string.cache_status_error), PLAYING(R.string.cache_status_playing),
    PAUSED(R.string.cache_status_paused), STREAMING(R.string.cache_status_streaming), STOPPED(R.string.cache_status_stopped);

    private final int labelResId;

    CacheStatus(int labelResId) {
        this.labelResId = labelResId;
    }

    /**
     * Resolves the label through the given context on every call, so no context is held by the
     * constants.
     */
    public String getLabel(Context context) {
        return context.getString(labelResId);
    }
}
