/*
 * Contract for objects that can be refreshed and bound to an activity's view.
 */
package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.view.View;

public interface ActivityHook {
    void refresh();
    void bindView(Activity activity, View view);
}
