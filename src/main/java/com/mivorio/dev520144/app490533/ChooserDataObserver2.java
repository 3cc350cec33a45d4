/*
 * Data set observer that makes the chooser view rebuild its contents through refreshViews on every
 * reported change.
 */
package com.mivorio.dev520144.app490533;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
    final ActivityChooserView view;

    ChooserDataObserver2(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    @Override // android.database.DataSetObserver
    public final void onChanged() {
        super.onChanged();
        this.view.refreshViews();
    }
}
