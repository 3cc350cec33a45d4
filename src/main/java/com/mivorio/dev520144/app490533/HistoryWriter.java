/*
 * Copies the model's records under dataLock, then outside the lock writes them to the private
 * history file as a UTF-8 XML document of historical-record elements carrying activity, time and
 * weight, the form HistoryReader parses back. I/O errors are only logged.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history of choices to its XML file, run on the model's executor.
 */
final class HistoryWriter implements Runnable {
    final ActivityHistoryModel model;

    HistoryWriter(final ActivityHistoryModel model, final byte b) {
        this.model = model;
    }

    @Override
    public final void run() {
        final List<HistoricalRecord> records;
        synchronized (this.model.dataLock) {
            // The copy lets the slow file write run without holding dataLock; records added
            // meanwhile wait for the next write.
            records = new ArrayList<HistoricalRecord>(this.model.historyRecords);
        }
        try {
            // MODE_PRIVATE replaces the file's contents, so each run writes the full list rather
            // than appending.
            final FileOutputStream out = this.model.context.openFileOutput(this.model.historyFileName, Context.MODE_PRIVATE);
            try {
                final XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, null);
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (final HistoricalRecord record : records) {
                    serializer.startTag(null, "historical-record");
                    // flattenToString pairs with the unflattenFromString that HistoryReader uses.
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                out.close();
            }
        } catch (final IOException e) {
            Log.e(ActivityHistoryModel.TAG, "Error writing historical record file: " + this.model.historyFileName, e);
        }
    }
}
