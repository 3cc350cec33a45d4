/*
 * Reads the list from the view's model and offsets every position by view.firstListed(), so list
 * position p maps to model index p + firstListed. Each row reuses a recycled view when one is
 * given and otherwise inflates the item layout.
 */
package com.mivorio.dev520144.app490533;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The chooser popup's rows: the model's targets after the one on the default button, each with
 * its icon and label.
 */
final class ChooserAdapter extends BaseAdapter {
    final ActivityChooserView view;

    ChooserAdapter(final ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final int getCount() {
        // For example, 5 targets with firstListed 1 give 4 rows, and positions 0 to 3 map to model
        // indexes 1 to 4.
        return this.view.model.getActivityCount() - this.view.firstListed();
    }

    @Override
    public final Object getItem(final int position) {
        return this.view.model.getActivity(position + this.view.firstListed());
    }

    @Override
    public final long getItemId(final int position) {
        // The id is just the list position, so ids do not stay stable when the model changes.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row already has its icon and title views, so only a new one needs inflating;
        // parent supplies the layout params but the row is not attached to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.view.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
        }
        final ResolveInfo activity = (ResolveInfo) getItem(position);
        final PackageManager pm = this.view.getContext().getPackageManager();
        ((ImageView) convertView.findViewById(R.id.abs__icon)).setImageDrawable(activity.loadIcon(pm));
        ((TextView) convertView.findViewById(R.id.abs__title)).setText(activity.loadLabel(pm));
        return convertView;
    }
}
