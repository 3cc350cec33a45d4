package com.mivorio.dev520144.app490533;

import android.content.ComponentName;

/**
 * One choice in the share history: the chosen activity, when it was chosen and its weight.
 */
final class HistoricalRecord {
    /**
     * All fields are final. The history file stores each one as a text attribute.
     */
    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(final ComponentName activity, final long time, final float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
