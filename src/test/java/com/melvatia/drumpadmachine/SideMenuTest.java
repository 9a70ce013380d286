/*
 * Drives the main activity's left drawer menu: opening and closing it, the nine main entries and
 * their submenus, the screen names sent to the analytics tracker, back navigation, the tempo
 * setting and the video feed screen. Each test starts the app through an ActivityController held
 * in `main`, so it can stop the activity or open and close the activities it starts. settle()
 * advances the looper and the drawer's scroller together in 16 ms frames, and click() performs an
 * item click on the menu fragment's ListView, then idles so the click's work runs. lastScreen()
 * reads the screen name field "&cd" of the tracker's most recent hit.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.analytics.Tracker;
import com.melvatia.drumpadmachine.audio.EngineProbe;
import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.dubstepdrumpadmachine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private DrawerLayout drawer;

    @Before
    public void start() {
        main = AppProcess.start();
        activity = main.get();
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    /**
     * The drawer's animation settles only when its scroller is stepped along with the clock.
     */
    private void settle() {
        // Sixty frames of 16 ms give the drawer about 960 ms to finish opening or closing.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll is what moves the drawer's scroller a frame; it is normally called
            // while drawing, which doesn't happen here.
            drawer.computeScroll();
        }
    }

    private MenuFragment menu() {
        // Idling commits pending fragment transactions, so the lookup finds the current menu
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sideMenuList);
    }

    private void click(int position) {
        ListView list = (ListView) menu().getView();
        // The row view is built from the adapter, and position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScreen() {
        Tracker tracker = DrumPadMachineApplication.getInstance().getTracker();
        // The last hit is the screen shown most recently; an empty hit list would throw here.
        return tracker.getHits().get(tracker.getHits().size() - 1).get("&cd");
    }

    private void openMenu() {
        activity.openMenu(null);
        settle();
    }

    @Test
    public void theDrawerOpensWithNineEntriesAndClosesBackToAFreshMainMenu() {
        openMenu();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ListView list = (ListView) menu().getView();
        // Nine entries, and every row must have an icon set.
        assertEquals(9, list.getAdapter().getCount());
        for (int i = 0; i < 9; i++)
            assertNotNull(((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.pic)).getDrawable());
        assertEquals("Menu Main", lastScreen());

        // Entry 6 opens a submenu, mode 6; closing the drawer resets the menu to mode 0.
        click(6);
        assertEquals(6, menu().getMode());
        activity.closeDrawer();
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(0, menu().getMode());
    }

    @Test
    public void draggingTheDrawerReleasesHeldPads() throws Exception {
        // With stop-on-release, a pad held down keeps sounding until it is released.
        PadSoundManager.setPadStopOnRelease(9, true);
        PadsTest.touch(activity.padLayout, PadSoundManager.getPadButton(9), MotionEvent.ACTION_DOWN);
        // DrawerLayout's listener list is private, so it is read by reflection to deliver a
        // dragging state without a real drag gesture.
        Field listeners = DrawerLayout.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (Object l : (List<?>) listeners.get(drawer))
            ((DrawerLayout.DrawerListener) l).onDrawerStateChanged(DrawerLayout.STATE_DRAGGING);
        // 150 ms of looper time lets the release take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertFalse(EngineProbe.sounding(9));
    }

    @Test
    public void eachMainEntryDoesItsJob() {
        // Indexed by entry number; only entries 4 and 5 are site links.
        String[] sites = {null, null, null, null, "https://www.facebook.com/", "https://vk.com/"};
        openMenu();
        click(0);
        assertEquals(1, menu().getMode());
        // Back returns from a submenu to the main menu.
        activity.onBackPressed();
        click(1);
        assertEquals(2, menu().getMode());
        activity.onBackPressed();
        // Entry 2 closes the drawer and shows a screen with a menu header.
        click(2);
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertNotNull(activity.findViewById(R.id.text_menu_header));
        activity.onBackPressed();

        // Entries 3 and 7 both open InnerScreenActivity with the type byte swapped: entry 3 sends
        // 7, entry 7 sends 3.
        for (int entry : new int[]{3, 7}) {
            openMenu();
            click(entry);
            Intent screen = shadowOf(activity).getNextStartedActivity();
            assertEquals(InnerScreenActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals(entry == 3 ? 7 : 3, screen.getByteExtra("type", (byte) 0));
        }
        for (int entry : new int[]{4, 5}) {
            click(entry);
            Intent site = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(sites[entry], site.getDataString());
        }
        // Entry 8 starts a mail compose intent.
        click(8);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@studio.example", mail.getDataString());
    }

    @Test
    public void moreAppsOpensTheStorePageOrTheWebPageWhenNoStoreAnswers() {
        openMenu();
        click(6);
        // The more-apps submenu has four rows.
        assertEquals(4, ((ListView) menu().getView()).getAdapter().getCount());
        // No activity answers the store URI for this row, so the web page of the app is opened.
        click(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.melvatia.clubdrumpadmachine&referrer=utm_source%3Ddubstep_dpm",
                web.getDataString());

        // Registering a resolver for the exact store intent of row 3 makes the store branch the
        // one taken.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melvatia.pianovoice&referrer=utm_source%3Ddubstep_dpm"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        click(3);
        assertEquals(market.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backStepsFromEachSubMenuToTheMainMenuAndThenClosesTheDrawer() {
        openMenu();
        // For each submenu the screen name starts with "More Apps" or "Menu", and back returns to
        // the main menu and its screen name.
        for (int entry : new int[]{0, 1, 6}) {
            click(entry);
            assertTrue(lastScreen().startsWith(entry == 6 ? "More Apps" : "Menu"));
            activity.onBackPressed();
            assertEquals(0, menu().getMode());
            assertEquals("Menu Main", lastScreen());
        }
        // Back from the main menu closes the drawer and reports the main screen.
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("Main Activity", lastScreen());
    }

    @Test
    public void aTempoSetInSettingsIsThePadsAndTheSequencersOnReturnAndIsStored() throws Exception {
        openMenu();
        click(7);
        // openStarted builds the settings activity from the intent the main activity just started.
        ActivityController<InnerScreenActivity> settings = AppProcess.openStarted(main, InnerScreenActivity.class);
        ((SeekBar) settings.get().findViewById(R.id.tempoPicker)).setProgress(97 - InnerScreenActivity.MIN_BPM);
        // The seek bar counts from MIN_BPM, so this progress selects 97 bpm; closing settings
        // resumes the main activity, which applies it.
        AppProcess.close(main, settings);
        // The tick is a sixteenth note: 60000 / 97 = 618, then 618 / 4 = 154 ms, by integer
        // division.
        assertEquals(60000 / 97 / 4, EngineProbe.tickMs());
        // The tempo is stored once the main activity stops.
        main.pause().stop();
        assertEquals(97, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("BPM", 0));
    }

    @Test
    public void theVideoFeedListsTheServersVideosAndATapOpensOne() {
        // Type 7 is the video feed screen.
        InnerScreenActivity feed = Robolectric.buildActivity(InnerScreenActivity.class,
                new Intent(activity, InnerScreenActivity.class).putExtra("type", (byte) 7)).setup().get();
        ListView videos = feed.findViewById(R.id.videoList);
        // The list fills from the server's reply in the background, so the test waits for its two
        // rows.
        assertTrue(Waits.until(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2));
        assertEquals("Making a sequence", videos.getAdapter().getItem(1));
        // Tapping a row opens that video's page.
        videos.performItemClick(null, 1, 1);
        assertEquals("https://video.example/watch/sequence", shadowOf(feed).getNextStartedActivity().getDataString());
    }
}
