package com.mivorio.dev520144.app490533;

import android.content.Context;

import java.util.Locale;

/**
 * Tells the screens which variant of the app's theme is in use.
 */
final class ThemeHelper {

    /**
     * Whether the app's theme is the named variant, e.g. "classic": its resource name holds the
     * name.
     */
    boolean resolve(Context context, String name) {
        int theme = context.getApplicationInfo().theme;
        // Theme 0 means none is set, and getResourceEntryName would throw for it. Only the entry
        // name is lowered, so name must be lower case.
        return theme != 0 && context.getResources().getResourceEntryName(theme).toLowerCase(Locale.US).contains(name);
    }
}
