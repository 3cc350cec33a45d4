package com.mivorio.dev520144.app490533;

import android.app.Activity;

/**
 * The screens' lifecycle tracker, as far as ActivityLauncher uses it: a launch runs at once.
 */
final class LifecycleTracker {

    static void onRestart() {
    }

    static void launch(Activity activity, Runnable launch) {
        launch.run();
    }
}
