package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share menu item's provider. Its action view and its sub-menu offer the activities that
 * resolve the share intent, ranked by the choices remembered in the history file d.
 */
public class ShareActionProvider extends ActionProvider {
    final Context c;
    String d;
    VisibilityCheck e;
    private final ShareItemClickListener clickListener = new ShareItemClickListener(this, (byte) 0);

    public ShareActionProvider(final Context context) {
        super(context);
        this.c = context;
    }

    @Override
    public View onCreateActionView() {
        final ActivityChooserView view = new ActivityChooserView(this.c, ActivityHistoryModel.getInstance(this.c, this.d));
        view.provider = this;
        return view;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(final SubMenu subMenu) {
        // Cleared first because it is prepared again on each opening; without it the activities
        // would be added once more every time.
        subMenu.clear();
        final ActivityHistoryModel model = ActivityHistoryModel.getInstance(this.c, this.d);
        final PackageManager pm = this.c.getPackageManager();
        for (int i = 0; i < model.getActivityCount(); ++i) {
            final ResolveInfo activity = model.getActivity(i);
            // Each item's id and order are its index in the model, so the menu keeps the model's
            // ranking and one listener serves every item.
            subMenu.add(0, i, i, activity.loadLabel(pm)).setIcon(activity.loadIcon(pm)).setOnMenuItemClickListener(this.clickListener);
        }
    }

    /** Sets the history file name. */
    public void a(final String historyFileName) {
        this.d = historyFileName;
        // Call this before a(Intent): both find the model through d, so the intent goes to this
        // file's model.
        ActivityHistoryModel.getInstance(this.c, this.d).setOnChooseActivityListener(new ShareVisibilityCallback(this, (byte) 0));
    }

    /** Sets the intent to share. */
    public void a(final Intent shareIntent) {
        ActivityHistoryModel.getInstance(this.c, this.d).setIntent(shareIntent);
    }
}
