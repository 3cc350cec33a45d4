package com.mivorio.dev520144.app490533;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import podcasthost.PodcastHost;

/**
 * Runs the app's screens under Robolectric the way the system runs them: the stand-in podcast host
 * serves the feeds and episodes, the intents the screens and services start reach the real services
 * (one instance per service, as on a device), bindService reaches the real service's binder,
 * broadcasts and main-thread work are delivered, and background work (the playlist managers'
 * IntentService threads, AsyncTasks) runs on real threads until the app is idle. The screens are a
 * back stack: the screen a tap starts is opened over the one that started it, and back returns.
 * Every source the platform's MediaPlayer is given plays for {@link #PLAY_MILLIS}.
 */
final class ScreenHarness {
    static final String PACKAGE = "com.mivorio.dev520144.app490533.";
    /**
     * Each source lasts one minute, long enough for the positions the tests seek to, such as
     * 31000.
     */
    static final int PLAY_MILLIS = 60000;

    final Application app = RuntimeEnvironment.getApplication();
    private PodcastHost host;
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** The start id each started service was last given, and the services the screens bind. */
    private final Map<Class<? extends Service>, Integer> lastStartIds = new HashMap<>();
    private final Set<Class<? extends Service>> bound = new HashSet<>();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The AsyncTasks' thread: one, like AsyncTask's default serial executor. */
    private final ThreadPoolExecutor background = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private int startId;

    ScreenHarness() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source gets a duration of PLAY_MILLIS and is prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PLAY_MILLIS, 0));
        // AsyncTasks run on the harness's real thread instead of waiting for the paused looper.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // as on a device, unbinding doesn't call the connection back
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // the services the screens bind, each answering with its own binder
        bindable(AudioCacheService.class, AudioCacheService.action.class);
        bindable(AudioService.class, AudioService.action.class);
        host = PodcastHost.start();
    }

    /** Binding the service with an intent of any of its actions reaches its binder. */
    private void bindable(Class<? extends Service> type, Class<?> actions) {
        bound.add(type);
        // Bound services are created here, so running() is true for them from the start.
        Service service = controller(type).get();
        // the screens bind the player as playlist players (PLAYER_TYPE 2)
        IBinder binder = service.onBind(new Intent(app, type).putExtra(AudioService.extra.PLAYER_TYPE, 2));
        // Every public field of the actions class is read statically as an action string, so the
        // class must hold only public static String fields.
        for (Field action : actions.getFields()) {
            try {
                Intent bind = new Intent((String) action.get(null), null, app, type);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, type), binder);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    private ServiceController<? extends Service> controller(Class<? extends Service> type) {
        // One instance per class, created and given onCreate on first use.
        if (!services.containsKey(type))
            services.put(type, Robolectric.buildService(type).create());
        return services.get(type);
    }

    /** The running instance of the service, created as a start or bind would. */
    <S extends Service> S service(Class<S> type) {
        return type.cast(controller(type).get());
    }

    /** Whether the service has been started or bound. */
    boolean running(Class<? extends Service> type) {
        return services.containsKey(type);
    }

    /** Stops the screens and services and the host. */
    void close() {
        // Screens are closed top first, each through pause, stop and destroy.
        while (!screens.isEmpty())
            screens.pop().pause().stop().destroy();
        // Lets the work that the screens' destroy set off finish before their services go.
        settle();
        List<ServiceController<? extends Service>> created = new ArrayList<>(services.values());
        // Services are destroyed in reverse order of creation, which the LinkedHashMap keeps.
        for (int i = created.size() - 1; i >= 0; i--)
            created.get(i).destroy();
        // shutdownNow interrupts a task that is still running.
        background.shutdownNow();
        host.stop();
    }

    /*
     * THE APP'S WORK
     */

    /** Delivers what is due now: main-thread messages and broadcasts, and started services' intents. */
    void pump() {
        boolean more = true;
        // A started service can post messages or start other services, so the loop goes on until a
        // pass starts none.
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; more = true)
                start(next);
        }
    }

    private void start(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // As on a device, an unbound service that stopped itself with its newest start id is
            // gone: this start creates a new one.
            ServiceController<? extends Service> running = services.get(type);
            // Only unbound services are replaced. The map holds no start id before the first
            // start, so equals is false then.
            if (running != null && !bound.contains(type) && Integer.valueOf(shadowOf(running.get()).getStopSelfId()).equals(lastStartIds.get(type))) {
                running.destroy();
                services.remove(type);
            }
            // Start ids count across all services, from 1 upward.
            lastStartIds.put(type, ++startId);
            controller(type).withIntent(intent).startCommand(0, startId);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private boolean backgroundIdle() {
        if (background.getQueue().size() > 0 || background.getActiveCount() > 0)
            return false;
        // Other loopers, such as the IntentServices' threads, must be idle too.
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle())
                return false;
        return true;
    }

    /**
     * Runs the app until nothing is left to do: no due message, started service or background
     * work; background work still running after a few seconds (e.g. a download the host holds)
     * is left to run.
     */
    void settle() {
        // Ends after three idle rounds in a row, or after 300 rounds (about three seconds of
        // sleeps plus the work), leaving any remaining background work running.
        for (int quiet = 0, round = 0; quiet < 3 && round < 300; round++) {
            pump();
            quiet = backgroundIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            sleep();
        }
    }

    /** Runs the app until the condition holds (real network and threads take their time). */
    void until(String what, BooleanSupplier condition) {
        // Up to 1000 rounds, about ten seconds of sleeps.
        for (int i = 0; i < 1000; i++) {
            pump();
            if (condition.getAsBoolean())
                return;
            sleep();
        }
        throw new AssertionError("timed out waiting for: " + what);
    }

    /** Lets the given time pass on the main thread's clock (playback positions, delayed posts). */
    void advance(Duration duration) {
        // idleFor moves the clock on and runs the messages that fall due; pump then delivers the
        // service starts they make.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        pump();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Holds the host's answers until closed: each request gets the head of its file and then
     * waits, as over a slow network; afterwards the host serves again.
     */
    AutoCloseable stallHost() throws IOException {
        // The host is stopped to free its port. Reuse must be set before bind, so the bind
        // succeeds while old connections linger.
        host.stop();
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PodcastHost.PORT));
        List<Socket> held = new CopyOnWriteArrayList<>();
        Thread answering = new Thread(() -> {
            try {
                for (;;) {
                    Socket socket = server.accept();
                    held.add(socket);
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // The request line is "GET /path HTTP/1.x"; its second token is the path under
                    // stubs/podcasthost/files.
                    byte[] file = Files.readAllBytes(new File("stubs/podcasthost/files" + request.readLine().split(" ")[1]).toPath());
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length is the full size but only half the bytes are written, and the
                    // socket stays open, so the client keeps waiting for the rest.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: " + file.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(file, 0, file.length / 2);
                    out.flush();
                }
            } catch (IOException closed) {
                // the stall is over
            }
        });
        answering.start();
        // Closing the server makes accept throw, which ends the thread. The join comes first so
        // that no socket is added after they are closed; then the host serves again.
        return () -> {
            server.close();
            answering.join();
            for (Socket socket : held)
                socket.close();
            host = PodcastHost.start();
        };
    }

    /*
     * SCREENS
     */

    /** Launches the activity the way the launcher does and lets it settle. */
    Activity launch(Class<? extends Activity> type) {
        return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, type));
    }

    /** The launcher activity, as the manifest declares it. */
    Class<? extends Activity> launcher() {
        return activityClass(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The screen class of the podcast, e.g. screen(13513, "_Episode") is Podcast13513_Episode. */
    static Class<? extends Activity> screen(int podcast, String suffix) {
        // For example, screen(13513, "") is Podcast13513.
        return activityClass(new Intent().setClassName(PACKAGE, PACKAGE + "Podcast" + podcast + suffix));
    }

    /**
     * Opens the podcast's list the way a user reaches it: the launcher's list, or the podcast's
     * entry in its shared "More" menu; then lets it fill its rows.
     */
    Activity openList(int podcast) {
        if (screens.isEmpty())
            launch(launcher());
        // The launcher screen may already be this podcast's list. Otherwise the "More" item with
        // id name "Podcast<id>" leads there.
        if (top().getClass() != screen(podcast, "")) {
            choose(app.getResources().getIdentifier("Podcast" + podcast, "id", app.getPackageName()));
            follow();
        }
        // Rows come from background work, so the harness waits for them and then settles what
        // follows.
        until("the list's rows", () -> !rows(top()).isEmpty());
        settle();
        return top();
    }

    /** Opens the screen for the intent over the current one. */
    Activity open(Intent intent) {
        // The order follows the platform: the screen below pauses, the new one runs through
        // resume, and then the one below saves its state and stops.
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null)
            below.pause();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(activityClass(intent), intent).setup();
        if (below != null)
            below.saveInstanceState(new Bundle()).stop();
        screens.push(screen);
        settle();
        return screen.get();
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    Activity top() {
        return screens.peek().get();
    }

    /** The next intent a screen passed to startActivity, or null. */
    Intent nextStarted() {
        pump();
        // getNextStartedActivity takes the intent off the queue; a second call returns the next
        // one.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the app screen the current one started (after its interstitial, if any). */
    Activity follow() {
        // peek leaves the intent queued for nextStarted. The first started activity in the queue
        // is the one opened.
        until("a screen to be started", () -> shadowOf(app).peekNextStartedActivity() != null);
        return open(nextStarted());
    }

    /** Back from the top screen: it finishes and the one below comes back. */
    Activity back() {
        // The top screen handles back and pauses; the one below restarts and resumes before the
        // top stops and is destroyed.
        ActivityController<? extends Activity> top = screens.pop();
        top.get().onBackPressed();
        top.pause();
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null)
            below.restart().resume();
        top.stop().destroy();
        settle();
        return below != null ? below.get() : null;
    }

    /*
     * MENUS, LISTS, DIALOGS
     */

    /** The options menu the screen shows now. */
    static MenuBuilder optionsMenu(Activity screen) {
        // A new menu is built on each call, so the items reflect the screen's state now.
        MenuBuilder menu = new MenuBuilder(screen);
        ((ActionBarSherlock.OnCreatePanelMenuListener) screen).onCreatePanelMenu(0, menu);
        ((ActionBarSherlock.OnPreparePanelListener) screen).onPreparePanel(0, null, menu);
        return menu;
    }

    /** Chooses the options item with the given id (it must be there and visible), or in its "More" submenu. */
    void choose(int itemId) {
        Activity screen = top();
        MenuItem item = optionsMenu(screen).findItem(itemId);
        if (item == null || !item.isVisible())
            throw new AssertionError("no visible menu item " + app.getResources().getResourceEntryName(itemId));
        ((ActionBarSherlock.OnMenuItemSelectedListener) screen).onMenuItemSelected(0, item);
        settle();
    }

    /** The screen's action-bar title. */
    static String title(Activity screen) {
        // A screen that is neither a SherlockListActivity nor a SherlockActivity fails the cast.
        ActionBar actionBar = screen instanceof SherlockListActivity ? ((SherlockListActivity) screen).getSupportActionBar()
                : ((SherlockActivity) screen).getSupportActionBar();
        return String.valueOf(actionBar.getTitle());
    }

    /** The rows the list screen shows, each as "title | date | status" (none on a screen without a list). */
    static List<String> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Gives an empty list when the screen has no list or no adapter yet.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.title_text) + " | " + text(row, R.id.date_text) + " | " + text(row, R.id.status_text));
        }
        return rows;
    }

    static String text(View view, int id) {
        View text = view.findViewById(id);
        // A missing, hidden or non-text view reads as "".
        return text instanceof TextView && text.getVisibility() == View.VISIBLE ? ((TextView) text).getText().toString() : "";
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The top screen's list. */
    ListView list() {
        return (ListView) top().findViewById(android.R.id.list);
    }

    /** The episode of the list screen's row. */
    static AudioItem item(Activity listScreen, int position) {
        return (AudioItem) ((ListView) listScreen.findViewById(android.R.id.list)).getAdapter().getItem(position);
    }

    /** The row the list marks as the current one (its title in bold), or -1. */
    int currentRow() {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_text);
            // The typeface is compared by identity, so only Typeface.DEFAULT_BOLD itself marks the
            // current row.
            if (title.getTypeface() == Typeface.DEFAULT_BOLD)
                return i;
        }
        return -1;
    }

    /** Taps the list row. */
    void tap(int position) {
        ListView list = list();
        // The row's position is also passed as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Clicks the view, as a tap on it does. */
    void click(int viewId) {
        top().findViewById(viewId).performClick();
        settle();
    }

    /** The titles of the context menu the list screen builds for the row on a long press. */
    List<String> contextMenu(int position) {
        ContextMenu menu = buildContextMenu(position);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    private ContextMenu buildContextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(top());
        ListView list = list();
        // The menu info is built on a new row view, with the position used as both position and
        // id.
        top().onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(position, null, list), position, position));
        return menu;
    }

    /** Chooses the item with the title (it must be offered) from the row's context menu. */
    void chooseFromContextMenu(int position, int titleResId) {
        ContextMenu menu = buildContextMenu(position);
        String title = app.getString(titleResId);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                top().onContextItemSelected(menu.getItem(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no context menu item \"" + title + "\" in " + contextMenu(position));
    }

    /** Chooses a context menu item of the group for the row, as a menu of the group would hand it over. */
    void chooseContextGroup(int groupId, int position) {
        // The item id is the row position, which is what the screen reads as the row.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(groupId);
        top().onContextItemSelected(item);
        settle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
