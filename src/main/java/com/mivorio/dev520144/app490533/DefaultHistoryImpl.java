/*
 * Fills in each ActivityEntry's weight from the records, matching a record to an entry by the
 * ComponentName built from the entry's package and class name, then sorts the list in place by
 * that weight.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weighs each target by the records that chose it, the newest record counting fully and each older
 * one 0.95 times the one after it, and sorts the heaviest first.
 */
final class DefaultHistoryImpl implements HistoryImpl {
    /**
     * Keeps neither argument, because the weighing needs no state of its own.
     */
    DefaultHistoryImpl(final ActivityHistoryModel model, final byte b) {
    }

    @Override
    public final void update(final List<ActivityEntry> activities, final List<HistoricalRecord> history) {
        final Map<ComponentName, ActivityEntry> entries = new HashMap<ComponentName, ActivityEntry>();
        for (final ActivityEntry entry : activities) {
            entry.weight = 0.0f;
            entries.put(new ComponentName(entry.info.activityInfo.packageName, entry.info.activityInfo.name), entry);
        }
        float nextWeight = 1.0f;
        // Walks the history from its end, so the last matching record gets factor 1.0, the one
        // before it 0.95, then 0.9025; for example, three records of weight 1 for one target give
        // 2.8525.
        for (int i = history.size() - 1; i >= 0; --i) {
            final HistoricalRecord record = history.get(i);
            final ActivityEntry entry = entries.get(record.activity);
            if (entry != null) {
                entry.weight += record.weight * nextWeight;
                // The factor shrinks only for records that match a listed target, so records for
                // unlisted targets do not age the rest.
                nextWeight *= 0.95f;
            }
        }
        Collections.sort(activities, new Comparator<ActivityEntry>() {
            @Override
            public int compare(final ActivityEntry lhs, final ActivityEntry rhs) {
                // Comparing rhs before lhs sorts in descending order, and because Collections.sort
                // is stable, equal weights keep their order.
                return Float.compare(rhs.weight, lhs.weight);
            }
        });
    }
}
