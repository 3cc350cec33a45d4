/*
 * Loads saved share choices from the model's private file, turning each historical-record
 * element's activity, time and weight into a record, and merges them under dataLock before
 * trimming and posting a change notice. A missing file ends the run quietly; read or parse errors
 * are logged and nothing is merged.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file back into the model, run on the model's executor. The file's records are
 * older than any choice made since, so they go first; the model then re-ranks on the UI thread.
 */
final class HistoryReader implements Runnable {
    final ActivityHistoryModel model;

    HistoryReader(final ActivityHistoryModel model, final byte b) {
        this.model = model;
    }

    @Override
    public final void run() {
        final List<HistoricalRecord> records = new ArrayList<HistoricalRecord>();
        try {
            final FileInputStream in = this.model.context.openFileInput(this.model.historyFileName);
            try {
                final XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                // Only start tags named historical-record yield a record, so the enclosing
                // historical-records tag and any text are passed over.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        // The three attributes are read back in the form HistoryWriter writes
                        // them: a flattened component name, a long time and a float weight.
                        records.add(new HistoricalRecord(ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
                                Long.parseLong(parser.getAttributeValue(null, "time")), Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                // Closing in finally releases the stream even when parsing throws.
                in.close();
            }
        } catch (final FileNotFoundException e) {
            // Nothing chosen yet.
            return;
        } catch (final IOException | XmlPullParserException e) {
            Log.e(ActivityHistoryModel.TAG, "Error reading historical record file: " + this.model.historyFileName, e);
            return;
        }
        // Merging under dataLock keeps HistoryWriter's snapshot from interleaving with this
        // change.
        synchronized (this.model.dataLock) {
            this.model.historyRecords.addAll(0, records);
            this.model.trimHistory();
        }
        // The notice is posted because this code runs on the executor thread.
        this.model.handler.post(new Runnable() {
            @Override
            public void run() {
                HistoryReader.this.model.notifyChangedSafely();
            }
        });
    }
}
