package com.mivorio.dev520144.app490533;

import java.util.List;

/**
 * Ranks ActivityHistoryModel's targets against its history of choices.
 */
interface HistoryImpl {
    /**
     * Returns nothing, so any ranking has to land in the given lists.
     */
    void update(List<ActivityEntry> activities, List<HistoricalRecord> history);
}
