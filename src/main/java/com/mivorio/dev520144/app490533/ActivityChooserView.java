/*
 * Ties a share button and a popup list to one ActivityHistoryModel. The default button starts the
 * model's first target, and the expand button opens a popup built on first use and listing the
 * adapter's rows. Any choice becomes an index passed to chooseActivity, and the returned intent is
 * started. The model observer is registered only while the view is attached, and the layout
 * listener is held only while the popup is open. Popup positions are shifted by firstListed() so
 * they match model indexes.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action view: a button starting the default target (the one ranked first, once
 * a choice is in the history) and a button opening the popup list of the other targets.
 */
final class ActivityChooserView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    /**
     * Source of the targets and the choice history; chooseActivity(index) turns a choice into an
     * intent.
     */
    final ActivityHistoryModel model;
    final ChooserAdapter b;
    /**
     * May stay null; when set, it is told each time the popup opens and closes.
     */
    ActionProvider provider;
    private final View expandButton;
    private final View defaultButton;
    /**
     * Registered on attach and unregistered on detach, so the model never holds a detached view.
     */
    private final ChooserDataObserver modelObserver = new ChooserDataObserver(this);
    /**
     * Added when the popup opens and removed in onDismiss, so it is held only while the popup is
     * open.
     */
    private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
    /**
     * Null until the first expand click; getPopup() builds it.
     */
    private IcsListPopupWindow popup;

    ActivityChooserView(final Context context, final ActivityHistoryModel model) {
        super(context);
        this.model = model;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        this.expandButton = findViewById(R.id.abs__expand_activities_button);
        this.expandButton.setOnClickListener(this);
        this.defaultButton = findViewById(R.id.abs__default_activity_button);
        this.defaultButton.setOnClickListener(this);
        // The share icon comes from the theme attribute, and the array is recycled once the
        // drawable is read.
        final TypedArray shareDrawable = context.obtainStyledAttributes(new int[] { R.attr.actionModeShareDrawable });
        ((ImageView) this.expandButton.findViewById(R.id.abs__image)).setImageDrawable(shareDrawable.getDrawable(0));
        shareDrawable.recycle();
        this.b = new ChooserAdapter(this);
        this.b.registerDataSetObserver(new ChooserDataObserver2(this));
    }

    /** 1 while the default button shows the first target, which the popup then leaves out. */
    final int firstListed() {
        // With 3 targets and a non-empty history this gives 1, so the popup starts at the second
        // target; with no history it gives 0 and the popup lists every target.
        return this.model.getActivityCount() > 0 && !this.model.historyRecords.isEmpty() ? 1 : 0;
    }

    final void refreshViews() {
        // An adapter with no rows leaves nothing to expand, so the button is disabled.
        this.expandButton.setEnabled(this.b.getCount() > 0);
        if (firstListed() == 1) {
            ((ImageView) this.defaultButton.findViewById(R.id.abs__image)).setImageDrawable(this.model.getDefaultActivity().loadIcon(getContext().getPackageManager()));
            this.defaultButton.setVisibility(VISIBLE);
        } else {
            this.defaultButton.setVisibility(GONE);
        }
    }

    final boolean isPopupShowing() {
        return this.popup != null && this.popup.isShowing();
    }

    final IcsListPopupWindow getPopup() {
        // Built once and reused; the adapter and listeners are set only here.
        if (this.popup == null) {
            this.popup = new IcsListPopupWindow(getContext());
            this.popup.setAdapter(this.b);
            this.popup.setAnchorView(this);
            this.popup.setModal(true);
            this.popup.setContentWidth(getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
            this.popup.setOnItemClickListener(this);
            this.popup.setOnDismissListener(this);
        }
        return this.popup;
    }

    @Override
    public void onClick(final View view) {
        if (view == this.defaultButton) {
            // Index 0 is the model's first target, the one this button's icon shows.
            start(0);
        } else if (!isPopupShowing()) {
            // Paired with the removal in onDismiss.
            getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            getPopup().show();
            if (this.provider != null) {
                this.provider.subUiVisibilityChanged(true);
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        getPopup().dismiss();
        // For example, with the default button showing, list position 0 starts model index 1.
        start(position + firstListed());
    }

    @Override
    public void onDismiss() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
        if (this.provider != null) {
            this.provider.subUiVisibilityChanged(false);
        }
    }

    private void start(final int index) {
        // A null intent means nothing is started.
        final Intent intent = this.model.chooseActivity(index);
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here pairs with onDetachedFromWindow, and refreshViews catches up on model
        // changes made while detached.
        this.model.registerObserver(this.modelObserver);
        refreshViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.model.unregisterObserver(this.modelObserver);
        if (isPopupShowing()) {
            this.popup.dismiss();
        }
    }
}
