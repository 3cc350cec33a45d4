/*
 * Parcelable creator that rebuilds SlidingPanel.SavedState from a parcel and allocates typed
 * SavedState arrays.
 */
package com.mivorio.dev520144.app490533;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel paramParcel) {
		return new SlidingPanel.SavedState(paramParcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(int paramInt) {
		return new SlidingPanel.SavedState[paramInt];
	}
}
