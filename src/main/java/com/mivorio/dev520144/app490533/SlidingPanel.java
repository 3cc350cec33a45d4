/*
 * A LinearLayout that slides itself down by its own height on hide(), and keeps its visibility in
 * the saved instance state so a restored screen shows or hides it as before.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A panel that slides down out of sight and then leaves the layout (PanelHideAnimationListener); it
 * keeps whether it is shown across a restart of its screen.
 */
public class SlidingPanel extends LinearLayout {
	public SlidingPanel(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public void hide() {
		// All values are relative to the panel: x stays 0 and y goes from 0 to 1, so a 120 px tall
		// panel moves 120 px down.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		// The platform's short animation time, so the slide matches system transitions.
		animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		animation.setAnimationListener(new PanelHideAnimationListener(this));
		startAnimation(animation);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		// Only visibility is added; the parent's state is wrapped so it is restored too.
		state.visibility = getVisibility();
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable paramParcelable) {
		SavedState state = (SavedState) paramParcelable;
		// The parent's part goes back to super before the panel's own field is applied.
		super.onRestoreInstanceState(state.getSuperState());
		setVisibility(state.visibility);
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		int visibility;

		SavedState(Parcelable paramParcelable) {
			super(paramParcelable);
		}

		private SavedState(Parcel paramParcel) {
			super(paramParcel);
			// Read after super's fields, matching writeToParcel's order of super first, then
			// visibility.
			this.visibility = paramParcel.readInt();
		}

		SavedState(Parcel paramParcel, byte paramByte) {
			this(paramParcel);
		}

		@Override
		public void writeToParcel(Parcel paramParcel, int paramInt) {
			super.writeToParcel(paramParcel, paramInt);
			paramParcel.writeInt(this.visibility);
		}
	}
}
