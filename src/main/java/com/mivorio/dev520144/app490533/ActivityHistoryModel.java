/*
 * Keeps one shared model per key: the activities that can handle an Intent, plus a list of past
 * choices capped at historySize. getInstance creates or reuses the model for a key and, on first
 * use, queues a HistoryReader on a single-thread executor. chooseActivity and setDefaultActivity
 * each add a weighted record. Adding a record trims the oldest entries, queues a HistoryWriter,
 * and lets impl update the activity entries against the history before observers are notified.
 * activities, historyRecords and the load and persist flags are guarded by dataLock.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistoryModel extends DataSetObservable {
    static final String TAG = ActivityHistoryModel.class.getSimpleName();
    private static final Object INSTANCE_LOCK = new Object();
    /**
     * Models keyed by the name passed to getInstance; reads and writes happen only under
     * INSTANCE_LOCK.
     */
    private static final Map instances = new HashMap();
    final String historyFileName;

    /**
     * One worker thread, so queued reader and writer tasks run one at a time in the order they
     * were submitted.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    final Context context;
    final Object dataLock;
    private final List activities;
    final List historyRecords;
    private OnChooseActivityListener chooseListener;
    private HistoryImpl impl;
    private Intent intent;
    private int historySize;
    /**
     * getInstance queues a read only when needsLoad and persistPending are both true; both start
     * true, so the first getInstance for a key reads the file.
     */
    private boolean needsLoad;
    /**
     * Set once a read has been queued; persistHistory throws IllegalStateException while it is
     * still false.
     */
    private boolean historyRead;
    boolean persistPending;
    final Handler handler;

    private ActivityHistoryModel(final Context context, final String file) {
        this.dataLock = new Object();
        this.activities = new ArrayList();
        this.historyRecords = new ArrayList();
        this.impl = new DefaultHistoryImpl(this, (byte) 0);
        // Upper bound on historyRecords, enforced by trimHistory.
        this.historySize = 50;
        this.needsLoad = true;
        this.historyRead = false;
        this.persistPending = true;
        this.handler = new Handler();
        this.context = context.getApplicationContext();
        // Example: "share" becomes "share.xml" and "share.xml" stays as is. An empty or null name
        // is kept, and then no reader or writer is ever queued.
        if (!TextUtils.isEmpty((CharSequence)file) && !file.endsWith(".xml")) {
            this.historyFileName = file + ".xml";
        }
        else {
            this.historyFileName = file;
        }
    }

    /**
     * Lock order is INSTANCE_LOCK, then the instance's dataLock. Code that takes both must keep
     * that order.
     */
    public static ActivityHistoryModel getInstance(final Context context, final String key) {
        ActivityHistoryModel instance = null;
        synchronized (ActivityHistoryModel.INSTANCE_LOCK) {
            instance = (ActivityHistoryModel) ActivityHistoryModel.instances.get(key);
            if (instance == null) {
                instance = new ActivityHistoryModel(context, key);
                ActivityHistoryModel.instances.put(key, instance);
            }
            synchronized (instance.dataLock) {
                if (instance.needsLoad && instance.persistPending) {
                    instance.needsLoad = false;
                    instance.historyRead = true;
                    if (!TextUtils.isEmpty((CharSequence)instance.historyFileName)) {
                        ActivityHistoryModel.executor.execute(new HistoryReader(instance, (byte) 0));
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The early return compares references, so an equal but distinct Intent still rebuilds the
     * list. Each rebuild queries PackageManager and wraps every ResolveInfo in an ActivityEntry.
     */
    public final void setIntent(final Intent intent) {
        synchronized (this.dataLock) {
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            this.activities.clear();
            if (this.intent != null) {
                final PackageManager pm = this.context.getPackageManager();
                final List<ResolveInfo> infos = (List<ResolveInfo>)pm.queryIntentActivities(intent, 0);
                for (int infoCount = infos.size(), i = 0; i < infoCount; ++i) {
                    final ResolveInfo info = infos.get(i);
                    this.activities.add(new ActivityEntry(this, info));
                }
                this.notifyChangedSafely();
            }
            else {
                // notifyChangedSafely does nothing when the list is empty, so the cleared state is
                // announced directly.
                this.notifyChanged();
            }
        }
    }

    public final void setOnChooseActivityListener(final OnChooseActivityListener listener) {
        this.chooseListener = listener;
    }

    public final int getActivityCount() {
        synchronized (this.dataLock) {
            return this.activities.size();
        }
    }

    public final ResolveInfo getActivity(final int index) {
        synchronized (this.dataLock) {
            return ((ActivityEntry) this.activities.get(index)).info;
        }
    }

    /**
     * Matches by reference, so only ResolveInfo objects returned by this model are found;
     * otherwise returns -1.
     */
    public final int getActivityIndex(final ResolveInfo activity) {
        final List<ActivityEntry> activities = (List<ActivityEntry>)this.activities;
        for (int activityCount = activities.size(), i = 0; i < activityCount; ++i) {
            final ActivityEntry entry = activities.get(i);
            if (entry.info == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds an explicit copy of the current intent aimed at the chosen component. If a listener
     * is set and returns true, the method returns null and records no history; otherwise it
     * records the choice with weight 1.0.
     */
    public final Intent chooseActivity(final int index) {
        final ActivityEntry chosenEntry = (ActivityEntry)this.activities.get(index);
        final ComponentName chosenName = new ComponentName(chosenEntry.info.activityInfo.packageName, chosenEntry.info.activityInfo.name);
        final Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(chosenName);
        if (this.chooseListener != null) {
            final Intent choiceIntentCopy = new Intent(choiceIntent);
            if (this.chooseListener.onChooseActivity()) {
                return null;
            }
        }
        final HistoricalRecord historicalRecord = new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0f);
        this.addHistoricalRecord(historicalRecord);
        return choiceIntent;
    }

    /**
     * The default is whatever entry impl left at position 0; null when no activity resolved.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (this.dataLock) {
            if (!this.activities.isEmpty()) {
                return ((ActivityEntry) this.activities.get(0)).info;
            }
            return null;
        }
    }

    /**
     * Example: old default weight 3.0 and new weight 1.0 give a record of 3.0 - 1.0 + 5.0 = 7.0.
     * get(0) throws on an empty list.
     */
    public final void setDefaultActivity(final int index) {
        final ActivityEntry newDefaultActivity = (ActivityEntry)this.activities.get(index);
        final ActivityEntry oldDefaultActivity = (ActivityEntry)this.activities.get(0);
        float weight;
        if (oldDefaultActivity != null) {
            weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5.0f;
        }
        else {
            weight = 1.0f;
        }
        final ComponentName defaultName = new ComponentName(newDefaultActivity.info.activityInfo.packageName, newDefaultActivity.info.activityInfo.name);
        final HistoricalRecord historicalRecord = new HistoricalRecord(defaultName, System.currentTimeMillis(), weight);
        this.addHistoricalRecord(historicalRecord);
    }

    private boolean addHistoricalRecord(final HistoricalRecord historicalRecord) {
        synchronized (this.dataLock) {
            // ArrayList.add returns true, so the block below runs on every call.
            final boolean added = this.historyRecords.add(historicalRecord);
            if (added) {
                this.persistPending = true;
                // Trimming comes before persisting so the queued write never sees more than
                // historySize records.
                trimHistory();
                persistHistory();
                this.notifyChangedSafely();
            }
            return added;
        }
    }

    final void notifyChangedSafely() {
        synchronized (this.dataLock) {
            // Skipped while impl is null or no activity is loaded, so observers are not told of an
            // empty model here.
            if (this.impl != null && !this.activities.isEmpty()) {
                this.impl.update(this.activities, Collections.unmodifiableList((List<? extends HistoricalRecord>)this.historyRecords));
                this.notifyChanged();
            }
        }
    }

    /**
     * Drops the oldest records from the front. Example: 53 records with historySize 50 remove
     * index 0 three times. It runs under dataLock when called from addHistoricalRecord.
     */
    final void trimHistory() {
        final List historicalRecords = this.historyRecords;
        final int recordCount = historicalRecords.size();
        final int trimCount = recordCount - this.historySize;
        if (trimCount <= 0) {
            return;
        }
        this.persistPending = true;
        for (int i = 0; i < trimCount; ++i) {
            historicalRecords.remove(0);
        }
    }

    /**
     * Clears persistPending and sets needsLoad so each pending change is written once. No task is
     * queued when historyFileName is empty.
     */
    final void persistHistory() {
        synchronized (this.dataLock) {
            if (!this.historyRead) {
                throw new IllegalStateException("No preceding call to #readHistoricalData");
            }
            if (!this.persistPending) {
                return;
            }
            this.persistPending = false;
            this.needsLoad = true;
            if (!TextUtils.isEmpty((CharSequence)this.historyFileName)) {
                ActivityHistoryModel.executor.execute(new HistoryWriter(this, (byte) 0));
            }
        }
    }
}
