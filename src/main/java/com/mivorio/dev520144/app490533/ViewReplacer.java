/*
 * Utility that swaps a view in its parent for one inflated from a layout resource, keeping the
 * child index.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    // Swaps the view for a newly inflated layout at the same position in its parent.
    public static View replaceView(final View original, final int layoutId) {
        // Stays null, with the original left in place, when the view is null, has no parent or no
        // inflater is found.
        View result = null;

        if (original != null) {
            final LayoutInflater inflater = (LayoutInflater) original
                    .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // The cast requires the parent to be a ViewGroup.
                final ViewGroup parent = (ViewGroup) original.getParent();
                if (parent != null) {
                    final int index = parent.indexOfChild(original);
                    // The index is taken before removal, so the new view lands in the old slot.
                    parent.removeView(original);
                    // The parent is passed for layout params with attachToRoot false, so addView
                    // at the saved index does the attaching.
                    result = inflater.inflate(layoutId, parent, false);
                    parent.addView(result, index);
                }
            }
        }

        return result;
    }
}
