/*
 * Checks the score screen and the reward flow that follows from it. The first test stores two
 * scores and expects the screen to show their sum, 57%. With the local server running, tapping
 * "Get my reward" must open a reward screen whose code starts with "REWARD-" and is also saved in
 * the `pref_SCORE_REWARD_SCORE` preference. A reward screen built after the server has stopped
 * must show that same code. The second test stores a single score of 50 and expects no reward link
 * and no saved code.
 */
package com.obterio.calvaza.application.template.activities.game.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.calvaza.ridebook.managers.ScoreManager;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.module.datastorage.ModuleDataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

/** The local score screen and the reward code that the local server issues. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    /** The local server; its port may be briefly held by another run's server. */
    private static LocalServer startServer() throws Exception {
        // Retries only on `BindException`, 500 ms apart. Any other exception from
        // `LocalServer.start()` fails the test at once.
        for (int attempt = 0; ; attempt++) {
            try {
                return LocalServer.start();
            } catch (java.net.BindException e) {
                // Attempts 0 to 60 give 61 tries with 60 sleeps between them, so the method waits
                // about 30 s in all before it rethrows the last `BindException`.
                if (attempt == 60)
                    throw e;
                Thread.sleep(500);
            }
        }
    }

    /**
     * Both the fresh reward screen and the revisited one are read through the same `reward_code`
     * view, so the two codes can be compared directly.
     */
    private static String code(Activity reward) {
        return ((TextView) reward.findViewById(R.id.reward_code)).getText().toString();
    }

    @Test
    public void aScoreAboveTheMinimumLeadsToARewardCodeThatIsKept() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // The two scores belong to different stops of the same scenario, and the 57% asserted
        // below equals 20 + 37.
        ScoreManager.addScoreIfNotExists(context, null, "wzobj:scenario_10", "t6-stop-1", 20);
        ScoreManager.addScoreIfNotExists(context, null, "wzobj:scenario_10", "t6-stop-2", 37);

        Activity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        assertTrue(AppDriver.texts(score).contains("Your score: 57%"));

        // The server runs only around the tap. It is stopped in `finally` so that a failing step
        // does not leave the port bound for the next run, which is the case `startServer` retries
        // on.
        LocalServer server = startServer();
        Activity reward;
        try {
            AppDriver.clickText(score, "Get my reward");
            reward = AppDriver.next(score);
            // The reward request has to finish within this settle, because the server is stopped
            // right after it.
            AppDriver.settle(1500);
        } finally {
            server.stop();
        }
        assertTrue(reward instanceof RewardActivity);
        String issued = code(reward);
        assertTrue(issued, issued.startsWith("REWARD-"));
        // The shown code must equal the stored preference, because the reward screen built later,
        // with no server, can only get the code from there.
        assertEquals(issued, ModuleDataStorage.getInstance(reward).getPreference("pref_SCORE_REWARD_SCORE", (String) null));

        // Later visits show the kept code without asking the server (stopped now).
        Activity again = Robolectric.buildActivity(RewardActivity.class).setup().get();
        AppDriver.settle(300);
        assertEquals(issued, code(again));
    }

    @Test
    public void theRewardLinkNeedsMoreThanTheMinimumScore() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // A lone score of 50 is asserted as "50%" and must neither show "Get my reward" nor leave
        // a code in the reward preference.
        ScoreManager.addScoreIfNotExists(context, null, "wzobj:scenario_10", "t6-stop-1", 50);
        Activity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        assertTrue(AppDriver.texts(score).contains("Your score: 50%"));
        assertFalse(AppDriver.texts(score).contains("Get my reward"));
        assertNull(ModuleDataStorage.getInstance(score).getPreference("pref_SCORE_REWARD_SCORE", (String) null));
    }
}
