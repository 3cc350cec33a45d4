package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The program's start (README, "Start"), not a test of a job: runs the app in Robolectric with the
 * stand-in podcast host, launches the launcher activity (or the one named with -Dactivity=..., e.g.
 * -Dactivity=Podcast13513), lets it and the services it starts and binds work until its list is
 * filled, and prints what the screen shows: the action-bar title and the list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Robolectric traces every broadcast on stderr; that trace is shown only if the start fails.
        PrintStream err = System.err;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // Autoflush is on, so the buffer already holds the whole trace when it is replayed.
        System.setErr(new PrintStream(trace, true));
        ScreenHarness harness = new ScreenHarness();
        try {
            Activity screen = harness.launch(activity(harness));
            // Only screens with a list wait for rows. Other screens print their title alone.
            if (screen.findViewById(android.R.id.list) != null)
                harness.until("the list to show its rows", () -> !ScreenHarness.rows(screen).isEmpty());
            // Lets the remaining main-looper work finish before the screen is read.
            harness.settle();
            System.out.println(screen.getClass().getSimpleName() + ": " + ScreenHarness.title(screen));
            for (String row : ScreenHarness.rows(screen))
                System.out.println("  " + row);
        } catch (Throwable e) {
            // Writes the trace to the original stderr before rethrowing.
            err.print(trace);
            throw e;
        } finally {
            harness.close();
            System.setErr(err);
        }
    }

    private static Class<? extends Activity> activity(ScreenHarness harness) throws ClassNotFoundException {
        // An empty property means the launcher activity is used.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent launcher = harness.app.getPackageManager().getLaunchIntentForPackage(harness.app.getPackageName());
            name = launcher.getComponent().getClassName();
        }
        // A name without a dot is a simple name in the app package, so "Podcast13513" becomes
        // PACKAGE + "Podcast13513". A class that is not an Activity fails in asSubclass.
        return Class.forName(name.contains(".") ? name : ScreenHarness.PACKAGE + name).asSubclass(Activity.class);
    }
}
