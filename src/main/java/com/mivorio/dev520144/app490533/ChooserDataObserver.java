/*
 * Forwards the data-set changes this observer receives to the chooser view's b, so whatever b
 * drives stays in step.
 */
package com.mivorio.dev520144.app490533;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    public final void onChanged() {
        super.onChanged();
        // super is called first so the base observer handling still runs before forwarding.
        this.chooserView.b.notifyDataSetChanged();
    }

    public final void onInvalidated() {
        super.onInvalidated();
        this.chooserView.b.notifyDataSetInvalidated();
    }
}
