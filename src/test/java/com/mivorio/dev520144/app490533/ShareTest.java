/*
 * Checks that a share target picked from the chooser popup starts with the menu's intent and is
 * written to the history after the earlier record. It then checks that the target is offered
 * first, both on the default button and in the share sub-menu. register makes two fake activities
 * answer plain-text ACTION_SEND, and the history is seeded with one Mail record before the
 * activity is built. await polls while idling the main looper, because the history changes appear
 * asynchronously.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Shares from the podcast list's menu through the project's ShareActionProvider, its chooser view and its history. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Two fake share targets that register makes resolvable. Mail is the one the seeded history
     * names.
     */
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.SendActivity");
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.SendActivity");

    @Test
    public void theChosenTargetGetsTheIntentAndIsRememberedAndRankedFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        register(app, MAIL, "Mail");
        register(app, CHAT, "Chat");
        File history = new File(app.getFilesDir(), ShareMenuActivity.HISTORY);
        Files.write(history.toPath(), ("<historical-records><historical-record activity=\"" + MAIL.flattenToString()
                + "\" time=\"1\" weight=\"1.0\" /></historical-records>").getBytes(StandardCharsets.UTF_8));

        ShareMenuActivity activity = Robolectric.buildActivity(ShareMenuActivity.class).setup().get();
        ActivityChooserView chooser = (ActivityChooserView) activity.menu.findItem(R.id.share).getActionView();
        View defaultButton = chooser.findViewById(R.id.abs__default_activity_button);
        // An earlier run's choice, read back from the file, puts Mail on the default button.
        await(() -> defaultButton.getVisibility() == View.VISIBLE);
        // Mail sits on the default button, so the popup holds exactly one row, Chat.
        chooser.findViewById(R.id.abs__expand_activities_button).performClick();
        ListView targets = chooser.getPopup().getListView();
        assertEquals(1, targets.getCount());
        assertEquals("Chat", ((ResolveInfo) targets.getItemAtPosition(0)).loadLabel(app.getPackageManager()).toString());

        // Picking row 0 starts Chat with the action and text of ShareMenuActivity's intent and
        // closes the popup.
        targets.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CHAT, started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("Episode 1", started.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(chooser.isPopupShowing());
        // Once Chat's record has been written, it follows Mail's in the file.
        await(() -> read(history).contains(CHAT.flattenToString()));
        assertTrue(read(history).indexOf(MAIL.flattenToString()) < read(history).indexOf(CHAT.flattenToString()));

        // Next time Chat comes first, on the default button and in the overflow's share sub-menu.
        defaultButton.performClick();
        assertEquals(CHAT, shadowOf(activity).getNextStartedActivity().getComponent());
        // Calling performIdentifierAction on the native menu behind the ActionBarSherlock wrapper
        // fills the share item's sub-menu in rank order.
        android.view.Menu menu = ((MenuWrapper) activity.menu).unwrap();
        menu.performIdentifierAction(R.id.share, 0);
        SubMenu subMenu = menu.findItem(R.id.share).getSubMenu();
        assertEquals("Chat", subMenu.getItem(0).getTitle().toString());
        assertEquals("Mail", subMenu.getItem(1).getTitle().toString());
        // Identifier 1 starts Mail here, the entry at index 1.
        subMenu.performIdentifierAction(1, 0);
        assertEquals(MAIL, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    private static void register(Application app, ComponentName target, String label) throws Exception {
        // The label set here is the title that the popup and the sub-menu show.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target).nonLocalizedLabel = label;
        // Matches the DEFAULT-category text/plain ACTION_SEND intent that ShareMenuActivity
        // shares.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, so await can poll before the first write.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The history is read and written on the model's executor, and the reading re-ranks on the main looper. */
    private static void await(BooleanSupplier condition) throws Exception {
        // Polls at most 200 rounds of 10 ms, about 2 s. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
