/*
 * Runs the stop detail under the mcc999 resource qualifier, which selects the new media system. It
 * checks both what the detail's pager shows and what MediaUtils builds from a tour's stops. The
 * first test opens tour 2's third stop and taps its quiz card, checking that the quiz page is
 * given a questions file. It then comes back, opens the full screen and taps the game card there.
 * Last, it checks the card colours and that the YouTube fragment is present again after resuming.
 * tapCard finds a card by the media object stored as its icon's tag. Tours are installed through
 * PoiDetailTest.openTour, which also registers their media with the host shadows.
 */
package com.obterio.calvaza.application.template.activities.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.game.GameQuizzActivity;
import com.obterio.calvaza.application.template.activities.game.GamesTest;
import com.obterio.calvaza.application.template.activities.misc.fullscreen.FullScreenActivity;
import com.obterio.calvaza.application.template.activities.poi.game.PoiGameActivity;
import com.obterio.calvaza.application.template.tools.calvaza.MediaUtils;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.module.mediaplayer.media.AbstractMedia;
import com.obterio.module.mediaplayer.media.GameZipMedia;
import com.obterio.module.mediaplayer.media.QuizMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The new media system (the values-mcc999 settings): MediaPager pages and full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class NewMediaTest {

    @Test
    public void thePagerAndTheFullScreenShowTheStopsMedia() throws Exception {
        PoiDetailTest.openTour("wzobj:scenario_2");
        Activity poi = PoiDetailTest.openStop("t2-stop-3", null);
        ViewPager pager = (ViewPager) poi.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());   // image, YouTube, quiz card, game card
        Activity quiz = tapCard(poi, pager, QuizMedia.class);
        assertTrue(quiz instanceof GameQuizzActivity);
        AppDriver.settle(300);   // the quiz's zip is unpacked, then its page loads
        WebView page = GamesTest.webView(quiz);
        // Robolectric's WebView loads no page, so the page-finished callback is fired by hand with
        // the last URL. This lets the quiz react as it would on a device; the URL it loads next
        // names the questions file.
        shadowOf(page).getWebViewClient().onPageFinished(page, GamesTest.lastUrl(page));
        // The questions file's URI is the text between the first pair of double quotes in that
        // URL, which is element 1 after splitting on the quote character.
        File questions = new File(URI.create(GamesTest.lastUrl(page).split("\"")[1]));
        // A fr_FR Question element shows that the unpacked quiz content was reached.
        assertTrue(new String(Files.readAllBytes(questions.toPath()), "UTF-8").contains("<Question lang=\"fr_FR\""));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(poi);   // back from the quiz

        ((PoiDetailActivity<?>) poi).onClick(pager);
        Activity full = AppDriver.next(poi);
        assertTrue(full instanceof FullScreenActivity);
        ViewPager fullPager = (ViewPager) full.findViewById(R.id.fullscreen_pager);
        assertEquals(4, fullPager.getAdapter().getCount());
        // The full screen keeps the same four pages in the same order, so the game card is found
        // the same way as the quiz card on the detail.
        Activity game = tapCard(full, fullPager, GameZipMedia.class);
        assertTrue(game instanceof PoiGameActivity);
        assertEquals("t2-game", game.getIntent().getStringExtra("intent_asset"));
        TextView title = (TextView) fullPager.findViewById(R.id.title);   // a card's title, in the media bar's colours on the black pager
        assertEquals(Arrays.asList(full.getColor(R.color.media_player_control_text_color), full.getColor(R.color.media_player_control_background_color)),
                Arrays.asList(title.getCurrentTextColor(), ((ColorDrawable) title.getBackground()).getColor()));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(poi);   // back from the full screen
        AppDriver.settle(100);
        // After returning from the full screen and settling 100 ms, the YouTube page's fragment
        // must be attached in the detail again.
        assertNotNull(poi.getFragmentManager().findFragmentById(R.id.item_pager_video_yt_fragment));
    }

    /** Taps the icon of the pager's card of that media and returns the screen it opened. */
    private static Activity tapCard(Activity activity, ViewPager pager, Class<? extends AbstractMedia> type) {
        // Page 3 is the last of the four (quiz at 2, game at 3). Selecting it lets the pager build
        // its neighbour as well, so both cards are among its children.
        pager.setCurrentItem(3);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only cards with a zip-game icon are considered. Each icon's tag holds its media, and
            // type.isInstance picks the wanted kind, so the quiz and game cards can share one
            // layout.
            View icon = pager.getChildAt(i).findViewById(R.id.item_pager_zip_game_icon);
            if (icon != null && type.isInstance(icon.getTag()))
                icon.performClick();
        }
        return AppDriver.next(activity);
    }

    /** One media per asset ref, in their order, by usage; audio is left out of the pager. */
    @Test
    public void mediaUtilsListsTheStopsMediaByUsage() throws Exception {
        PoiDetailTest.openTour("wzobj:scenario_2");
        // The tour opened above is read through the application context, with no screen built.
        WZData data = WZData.with(RuntimeEnvironment.getApplication());
        List<String> kinds = new ArrayList<>();
        for (String stop : new String[] {"t2-stop-1", "t2-stop-2", "t2-stop-3"})
            for (AbstractMedia media : new MediaUtils(RuntimeEnvironment.getApplication(), data.getStop(stop)).getMedias())
                kinds.add(media.getClass().getSimpleName() + (media.isAudioLoop() ? "(loop)" : "") + ":" + media.getTitle());
        // Stop 1 gives four entries, stop 2 three and stop 3 four, eleven in all. Audio appears
        // here even though the pager leaves it out, so the filtering happens later than
        // MediaUtils.
        assertEquals("[ImageMedia:The rose garden, ImageMedia:The arch, AudioMedia:The birds, AudioLoopMedia(loop):The fountain, "
                + "ImageMedia:The pond, VideoMedia:The pond on video, YoutubeMedia:The pond on YouTube, "
                + "ImageMedia:The bandstand, YoutubeMedia:A concert, QuizMedia:The park quiz, GameZipMedia:The bandstand game]", kinds.toString());
    }
}
