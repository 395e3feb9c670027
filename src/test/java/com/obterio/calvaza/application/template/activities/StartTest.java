/*
 * Tests the first screens of the app: the splash unpacking or downloading the tourset, the home
 * tiles in phone and tablet layouts, the summary, the language chooser and the navigation drawer.
 * Other tests reuse the static helpers startSplash and startHome to reach home. The splash starts
 * the next screen after a delay, and AppDriver.next returns the activity that the given one
 * started. Tests that change the language rely on the @After method to set English back for the
 * tests that follow.
 */
package com.obterio.calvaza.application.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.game.score.ScoreActivity;
import com.obterio.calvaza.application.template.activities.home.ChooseLanguageActivity;
import com.obterio.calvaza.application.template.activities.home.HomeActivity;
import com.obterio.calvaza.application.template.activities.home.SummaryActivity;
import com.obterio.calvaza.application.template.activities.misc.agenda.AgendaActivity;
import com.obterio.calvaza.application.template.activities.ride.choice.SliderChoiceActivity;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.tools.i18n.I18N;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Locale;

import localserver.LocalServer;

/** The start: splash, home, summary, language choice and the shell's menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after each test, so the French chosen in theChosenLanguageIsKept cannot change the
     * English texts that later tests look for.
     */
    @After
    public void backToEnglish() {
        // I18N keeps the chosen locale in a static field, which outlives a test.
        I18N.setLocale(Robolectric.buildActivity(Activity.class).setup().get(), Locale.US);
    }

    public static Activity startSplash() {
        // setup() runs the splash through create, start and resume. The three-second settle then
        // lets its delayed start of the next screen run, so callers can read that screen from the
        // returned splash with AppDriver.next.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver.settle(3000);
        return splash;
    }

    public static HomeActivity startHome() {
        // The cast fails with ClassCastException if the splash opens any screen other than home.
        return (HomeActivity) AppDriver.next(startSplash());
    }

    @Test
    public void firstStartUnpacksTheBundledToursetAndOpensHome() {
        // No server is running, so this first start must use the bundled tourset.
        Activity home = AppDriver.next(startSplash());

        assertTrue(home instanceof HomeActivity);
        File local = new File(Tools.getLocalFilesPath(RuntimeEnvironment.getApplication()));
        assertTrue(new File(local, "tourset.xml").isFile());
        assertTrue(new File(local, "object/asset/ts-thumb-1.png").isFile());
        // Looking up the ref by its id and getting the same id back shows that the unpacked
        // tourset.xml was read into WZData.
        assertEquals("wzobj:scenario_1", WZData.with(home).getTourMLRefById("wzobj:scenario_1").getId());
        assertTrue(AppDriver.texts(home).contains("Tours"));
        assertTrue(AppDriver.texts(home).contains("Summary"));
    }

    @Test
    public void laterStartsAskTheContentServer() throws Exception {
        // The first splash unpacks the bundled tourset, so the second one, run while the server is
        // up, counts as a later start.
        startSplash();
        LocalServer server = LocalServer.start();
        try {
            Activity home = AppDriver.next(startSplash());
            assertTrue(home instanceof HomeActivity);
        } finally {
            server.stop();
        }
        // The download is seen only in the splash's log tag. The |= operator keeps the flag true
        // once any entry begins with "Downloaded tourset".
        boolean downloaded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SplashScreenActivity.class.getName()))
            downloaded |= item.msg.startsWith("Downloaded tourset");
        assertTrue(downloaded);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aLandscapeTabletStaggersTheTiles() {
        HomeActivity home = startHome();
        LinearLayout large = (LinearLayout) home.findViewById(R.id.home_staggered_left_container);
        LinearLayout small = (LinearLayout) home.findViewById(R.id.home_staggered_right_container);
        assertTrue(large.isShown());
        assertTrue(large.getChildCount() > 0);
        assertEquals(4, small.getChildCount());
        // The Summary tile must still work in the staggered layout and open SummaryActivity.
        AppDriver.clickText(home, "Summary");
        assertTrue(AppDriver.next(home) instanceof SummaryActivity);
    }

    @Test
    public void aTileRunsItsActionAndTheSummaryRowsTheirs() {
        HomeActivity home = startHome();
        AppDriver.clickText(home, "Summary");
        Activity summary = AppDriver.next(home);
        assertTrue(summary instanceof SummaryActivity);
        assertTrue(AppDriver.texts(summary).contains("Tours"));

        AppDriver.clickText(summary, "Tours");
        // The row's click is checked through the intent that the shadow recorded, so
        // SliderChoiceActivity is never built.
        assertEquals(SliderChoiceActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChosenLanguageIsKept() {
        HomeActivity home = startHome();
        // Runs the "#language" action directly, without clicking the menu entry that carries it.
        home.startAction("#language");
        Activity chooser = AppDriver.next(home);
        assertTrue(chooser instanceof ChooseLanguageActivity);

        // The choice is stored at once, as the "fr" check shows. The chooser then opens a new home
        // whose summary label is in French.
        AppDriver.clickText(chooser, "Français");
        assertEquals("fr", I18N.getCurrentLanguage(chooser));
        Activity next = AppDriver.next(chooser);
        assertTrue(next instanceof HomeActivity);
        assertTrue(AppDriver.texts(next).contains("Sommaire"));
    }

    @Test
    public void theLeftMenuOpensItsScreens() {
        HomeActivity home = startHome();
        ListView menu = (ListView) home.findViewById(com.obterio.module.navigationdrawer.R.id.drawer_layout_left_listview);
        // The drawer has nine entries. Positions 2 and 7 open the agenda and the score screens. A
        // null view is enough, because only the position and id are passed.
        assertEquals(9, menu.getAdapter().getCount());
        menu.performItemClick(null, 2, 2);
        assertEquals(AgendaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(null, 7, 7);
        assertEquals(ScoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnHomeAsksBeforeQuitting() {
        HomeActivity home = startHome();
        // Calls onKeyDown directly with a back key-down event. Home must answer with a showing
        // dialog instead of closing.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
