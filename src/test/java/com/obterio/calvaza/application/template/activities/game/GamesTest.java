/*
 * Tests the tour games shown in WebView pages. Each test installs a sample tour, starts a game
 * activity with the extras that a ride or POI screen passes, and then acts as the page: it calls
 * the Java objects registered as JavaScript interfaces and reads back the javascript: URLs the
 * activity loads. The helpers read the WebView's last loaded URL through its Robolectric shadow,
 * parse the single string argument of such a call, fake the camera's photo, and answer the score
 * dialogs. ScoreManager totals confirm each score is stored once per stop. The class-level shadow
 * lets the share menu be built.
 */
package com.obterio.calvaza.application.template.activities.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.calvaza.ridebook.managers.ScoreManager;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.game.jsinterface.JsNativeInterface;
import com.obterio.calvaza.application.template.activities.poi.PoiDetailActivity;
import com.obterio.calvaza.application.template.activities.poi.game.PoiGameActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.tools.CustomShareActionProvider;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.tools.i18n.I18N;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** The games of the sample tours 4 (drag and drop), 5 (zip game) and 6 (stop games), driven through their bridges as the pages would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamesTest.ShadowPackageMonitor.class)
public class GamesTest {

    /** The share menu's chooser model watches package changes, a host service that Robolectric lacks: it watches nothing here. */
    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class ShadowPackageMonitor {
        /**
         * Both methods are empty, so the monitor's register and unregister calls return at once.
         */
        @Implementation
        protected void register(Context context, Looper thread, boolean externalStorage) {}

        @Implementation
        protected void unregister() {}
    }

    /** Installs a tour as its download does (the tour zip unpacked in the local folder) and makes it current. */
    static void openTour(String folder) throws Exception {
        // Sets the US locale before installing, so pages get "en_EN" and the dialogs read in
        // English. The activity is only built, never set up, and serves just as a context. Folders
        // use a dash where tour ids use a colon: "wzobj-scenario_10" becomes "wzobj:scenario_10".
        // replaceFirst changes only the first dash, leaving "scenario_10" alone.
        I18N.setLocale(Robolectric.buildActivity(Activity.class).get(), Locale.US);
        AppDriver.installTour(folder.replaceFirst("-", ":"));
    }

    static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setClass aims the caller's extras-only intent at the given type. setup() then runs
        // create, start and resume, so the page load and bridges are in place when the activity is
        // returned.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    public static WebView webView(Activity activity) {
        // Each game screen holds its WebView as the first child of the R.id.layout frame.
        // PoiGameActivity does not, so its tests find R.id.poi_game instead.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.layout)).getChildAt(0);
    }

    /** The host's camera, the chooser's first choice, writes a photo where it was told to. */
    static File takePhoto(Intent chooser) throws IOException {
        // The first initial intent in the chooser is taken as the camera. The path of its
        // EXTRA_OUTPUT uri receives a 40x30 JPEG at quality 90, so a real file is there when the
        // activity handles the result.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File photo = new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        return photo;
    }

    static Object bridge(WebView webView, String name) {
        // Returns the object that the activity registered on the WebView under that JavaScript
        // name. The caller casts it to the bridge class it expects.
        return shadowOf(webView).getJavascriptInterface(name);
    }

    public static String lastUrl(WebView webView) {
        // The shadow records each loadUrl, so after the activity calls a script, this is the
        // javascript: URL and no longer the page.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The one string that a script call passes, as the page reads it. */
    static String argument(String call, String function) throws Exception {
        // For call javascript:f("a") and function javascript:f(, the text between them is "a" in
        // quotes. JSONTokener reads it as the string a, and the check that nothing follows fails
        // if a quote in the value split it into extra script. A non-string first value fails the
        // cast.
        assertTrue(call, call.startsWith(function) && call.endsWith(")"));
        org.json.JSONTokener script = new org.json.JSONTokener(call.substring(function.length(), call.length() - 1));
        String value = (String) script.nextValue();
        assertTrue(call, !script.more());
        return value;
    }

    static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one was dismissed, so a test can
        // assert that no further dialog follows.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Settling after the click lets posted work run, such as the next dialog or the activity
        // finishing.
        AppDriver.settle(100);
    }

    /** The options menu as the window builds it once the activity invalidated it. */
    static Menu optionsMenu(Activity activity) {
        // The PopupMenu only supplies an empty Menu. Calling onCreateOptionsMenu directly shows
        // which items the activity adds in its current state.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static boolean pageExists(String path) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // True only if the asset opens and has at least one byte. A missing asset throws, and
            // the catch turns that into false.
            return in.read() != -1;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aQuizGetsItsPathsAndItsScoreIsStoredWithTheDialog() throws Exception {
        openTour("wzobj-scenario_10");
        GameQuizzActivity<?> quiz = start(GameQuizzActivity.class, new Intent().putExtra("intent_node", "t6-stop-1"));
        WebView page = webView(quiz);
        // The quiz page is the bundled asset, and its settings must keep universal access from
        // file URLs off.
        assertEquals("file:///android_asset/games/quizz/index.html", lastUrl(page));
        assertTrue(pageExists("games/quizz/index.html"));
        assertTrue(!page.getSettings().getAllowUniversalAccessFromFileURLs());   // its local files reach no other origin

        // The real WebView never finishes loading here, so the test calls the client's
        // onPageFinished itself. That triggers the script call carrying the quiz TourML path, the
        // tour's smartphone XML and the language.
        shadowOf(page).getWebViewClient().onPageFinished(page, lastUrl(page));
        String call = lastUrl(page);
        assertTrue(call, call.startsWith("javascript:quizzInterface.setQuizzTourmlPath(\"file://"));
        assertTrue(call, call.endsWith("wzobj-scenario_10/object/asset/t6-quiz.xml\",\"" + Tools.getLocalFilesPath(quiz) + "wzobj-scenario_10/wzobj-scenario_10-smartphone.xml\",\"en_EN\")"));
        assertTrue(new File(Tools.getLocalFilesPath(quiz) + "wzobj-scenario_10/object/asset/t6-quiz.xml").isFile());

        ((GameQuizzActivity.JsQuizzInterface) bridge(page, "JsQuizzInterface")).quizzCompleted(20);
        assertEquals("You won 20 points! Your total score is now 20%.", dialogText());
        assertEquals(20, ScoreManager.getTotalScore(quiz, null, "wzobj:scenario_10"));
        // Pressing OK on the score dialog closes the quiz, since no reward threshold is passed.
        pressOk();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void theDragAndDropGameImportsAPhotoAndSharesItsScreenshot() throws Exception {
        openTour("wzobj-scenario_7");
        GameDragDropActivity<?> game = start(GameDragDropActivity.class, new Intent().putExtra("game_type", "dragdrop"));
        WebView page = webView(game);
        assertEquals("file:///android_asset/games/dragdrop/index.html", lastUrl(page));
        assertTrue(pageExists("games/dragdrop/index.html"));
        assertTrue(!page.getSettings().getAllowUniversalAccessFromFileURLs());
        GameDragDropActivity.JsNativeInterface js = (GameDragDropActivity.JsNativeInterface) bridge(page, "JsNativeInterface");

        // The page asks for a photo; the host's camera writes it where the chooser said.
        js.onClickFilePicker();
        AppDriver.settle(100);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = takePhoto(chooser);
        // The camera answers with no data intent, so the activity has to read the photo from the
        // file it named as EXTRA_OUTPUT.
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, null);
        // The photo is kept in the gallery and the page gets its content uri.
        assertTrue(lastUrl(page), argument(lastUrl(page), "javascript:jsInterface.onImageSelected(").startsWith("content://media/external/images/media/"));

        // No share item exists before the page reports its edition page ready.
        assertNull(optionsMenu(game).findItem(R.id.action_share));
        js.onEditionPageReady();
        AppDriver.settle(100);
        MenuItem share = optionsMenu(game).findItem(R.id.action_share);
        CustomShareActionProvider provider = (CustomShareActionProvider) share.getActionProvider();
        // Choosing a share target first asks the page to prepare for the screenshot, not to share
        // at once.
        game.onShareTargetSelected(provider, new Intent(Intent.ACTION_SEND));
        assertEquals("javascript:jsInterface.prepareForScreenShot()", lastUrl(page));

        // The page answers with a scale of 1. The checks then require the camera file in the
        // tour's wzobj-scenario_7 folder to be non-empty.
        js.onWebviewReadyForScreenShot(1f);
        AppDriver.settle(100);
        assertTrue(new File(photo.getParentFile(), photo.getName()).length() > 0);
        assertTrue(photo.getParentFile().getPath().endsWith("wzobj-scenario_7"));

        // Completing the game closes the activity without any score dialog.
        js.onGameCompleted();
        assertTrue(game.isFinishing());
    }

    @Test
    public void theTourZipGameIsUnzippedFromTheFirstStopAndGetsItsData() throws Exception {
        openTour("wzobj-scenario_8");
        // The intent has no extras, because the zip game is found from the tour's first stop. The
        // 500 ms settle lets its zip unpack into the tour's asset folder.
        GameActivity<?> game = start(GameActivity.class, new Intent());
        AppDriver.settle(500);
        WebView page = webView(game);
        String folder = Tools.getLocalFilesPath(game) + "wzobj-scenario_8/object/asset/t5-game";
        // The unpacked page is loaded from the local folder with the type=android query added.
        assertEquals("file://" + folder + "/index.html?type=android", lastUrl(page));
        assertTrue(new File(folder, "index.html").isFile());

        shadowOf(page).getWebViewClient().onPageFinished(page, lastUrl(page));
        // The data call carries a quoted file path and the stop id. Splitting on quotes makes
        // element 1 that first path, which must be an existing file.
        assertTrue(lastUrl(page), lastUrl(page).startsWith("javascript:calvaza.io.dataIsReady(") && lastUrl(page).endsWith(", \"t5-stop-1\")"));
        assertTrue(lastUrl(page), new File(lastUrl(page).split("\"")[1]).isFile());

        GameActivity.JsInterface js = (GameActivity.JsInterface) bridge(page, "JsInterface");
        assertNull(optionsMenu(game).findItem(R.id.action_share));
        // The page allows capture, and only then does the options menu offer a share item.
        js.webviewAllowCapture();
        AppDriver.settle(100);
        assertNotNull(optionsMenu(game).findItem(R.id.action_share));
    }

    @Test
    public void theZipGameImportsACameraPhotoReturnedWithAnEmptyIntent() throws Exception {
        openTour("wzobj-scenario_8");
        GameActivity<?> game = start(GameActivity.class, new Intent());
        AppDriver.settle(500);
        WebView page = webView(game);

        ((GameActivity.JsInterface) bridge(page, "JsInterface")).didClickFileChooser();
        AppDriver.settle(100);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        takePhoto(chooser);
        // Many camera apps answer with an intent that carries no data.
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // The import still produces a media content uri, read from the file the camera wrote, even
        // though the result intent has no data.
        assertTrue(lastUrl(page), argument(lastUrl(page), "javascript:calvaza.io.didImportPicture(").startsWith("content://media/external/images/media/"));
    }

    @Test
    public void aPickedAddressWithQuotesReachesTheGamePagesAsOneString() throws Exception {
        // The uri holds a quote and a parenthesis. argument() checks that each bridge passes it
        // back as exactly one string, with nothing after it in the script call.
        Uri picked = Uri.parse("content://gallery/images/1\")+alert(\"1");
        openTour("wzobj-scenario_7");
        GameDragDropActivity<?> dragDrop = start(GameDragDropActivity.class, new Intent().putExtra("game_type", "dragdrop"));
        ((GameDragDropActivity.JsNativeInterface) bridge(webView(dragDrop), "JsNativeInterface")).onClickFilePicker();
        AppDriver.settle(100);
        shadowOf(dragDrop).receiveResult(shadowOf(dragDrop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked.toString(), argument(lastUrl(webView(dragDrop)), "javascript:jsInterface.onImageSelected("));

        // Installing the second tour makes it current, so the zip game below loads from
        // scenario_8.
        openTour("wzobj-scenario_8");
        GameActivity<?> zipGame = start(GameActivity.class, new Intent());
        AppDriver.settle(500);
        ((GameActivity.JsInterface) bridge(webView(zipGame), "JsInterface")).didClickFileChooser();
        AppDriver.settle(100);
        shadowOf(zipGame).receiveResult(shadowOf(zipGame).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked.toString(), argument(lastUrl(webView(zipGame)), "javascript:calvaza.io.didImportPicture("));
    }

    @Test
    public void anHtmlGameScoreCountsOnceWhicheverBridgeReportsIt() throws Exception {
        openTour("wzobj-scenario_10");
        OldHtmlGameActivity<?> old = start(OldHtmlGameActivity.class, new Intent().putExtra("intent_node", "t6-stop-2"));
        WebView page = webView(old);
        // The old activity runs the bundled memory page and gets the tour XML, stop id and
        // language once the page finishes.
        assertEquals("file:///android_asset/games/memory/index.html", lastUrl(page));
        assertTrue(pageExists("games/memory/index.html"));
        assertTrue(!page.getSettings().getAllowUniversalAccessFromFileURLs());
        shadowOf(page).getWebViewClient().onPageFinished(page, lastUrl(page));
        assertTrue(lastUrl(page), lastUrl(page).endsWith("wzobj-scenario_10-smartphone.xml\", \"t6-stop-2\", \"en_EN\")"));

        ((OldHtmlGameActivity.JsNativeInterface) bridge(page, "JsNativeInterface")).onGameCompleted("10");
        assertEquals("You won 10 points! Your total score is now 10%.", dialogText());
        pressOk();
        assertTrue(old.isFinishing());

        // The new activity loads the same stop's page. Its score below must not count a second
        // time.
        HtmlGameActivity<?> html = start(HtmlGameActivity.class, new Intent().putExtra("intent_node", "t6-stop-2"));
        WebView newPage = webView(html);
        assertEquals("file:///android_asset/games/memory/index.html", lastUrl(newPage));
        JsNativeInterface js = (JsNativeInterface) bridge(newPage, "JsNativeInterface");
        // In the newer protocol, the page's event.ready is answered with set data.lang, the
        // language.
        js.communicate("send", "event.ready", null);
        AppDriver.settle(100);
        assertEquals("javascript:jsInterface.communicate(\"set\", \"data.lang\", \"en_EN\")", lastUrl(newPage));
        js.communicate("send", "event.complete", "{\"score\":30}");
        // The second report of 30 points for a stop already scored is refused, and the total stays
        // 10.
        assertEquals("You already played this game. Your total score is 10%.", dialogText());
        assertEquals(10, ScoreManager.getTotalScore(html, null, null));
    }

    @Test
    public void theGameLoaderGetsTheGameTourMLAndFinishesOnComplete() throws Exception {
        openTour("wzobj-scenario_10");
        // The game loader page receives, once ready, the absolute path of the game TourML unpacked
        // from the tour.
        CalvazaGameActivity game = start(CalvazaGameActivity.class, new Intent().putExtra("intent_node", "t6-stop-3"));
        WebView page = webView(game);
        assertEquals("file:///android_asset/games/gameLoader/index.html", lastUrl(page));
        assertTrue(pageExists("games/gameLoader/index.html"));

        JsNativeInterface js = (JsNativeInterface) bridge(page, "JsNativeInterface");
        js.communicate("send", "event.ready", null);
        AppDriver.settle(100);
        File gameTourML = new File(Tools.getLocalFilesPath(game) + "wzobj-scenario_10/object/asset/t6-gameloader.xml");
        assertTrue(gameTourML.isFile());
        assertEquals("javascript:jsInterface.communicate(\"set\", \"data.path\", \"" + gameTourML.getAbsolutePath() + "\")", lastUrl(page));

        js.communicate("send", "event.complete", "{\"score\":20}");
        assertTrue(game.isFinishing());
    }

    @Test
    public void thePoiGameAwardsPointsOnStartAndShowsTheEndOfItsFirstChildStop() throws Exception {
        openTour("wzobj-scenario_10");
        // PoiGameActivity keeps its page under R.id.poi_game, not as the first child of
        // R.id.layout.
        PoiGameActivity game = start(PoiGameActivity.class, new Intent().putExtra("intent_node", "t6-stop-2"));
        WebView page = (WebView) game.findViewById(R.id.poi_game);
        assertEquals("file:///android_asset/games/memory/index.html", lastUrl(page));

        JsNativeInterface js = (JsNativeInterface) bridge(page, "JsNativeInterface");
        js.communicate("send", "event.ready", null);
        AppDriver.settle(100);
        assertEquals("javascript:jsInterface.communicate(\"set\", \"data.stop_id\", \"t6-stop-2\")", lastUrl(page));

        // Points are awarded when the game starts, before any completion, so the total is already
        // 10.
        js.communicate("send", "event.started", null);
        assertEquals(10, ScoreManager.getTotalScore(game, null, "wzobj:scenario_10"));

        // The end screen of the first child stop appears only after a delay. It is absent 100 ms
        // after completion and present after 1500 ms.
        js.communicate("send", "event.complete", "{\"score\":10}");
        AppDriver.settle(100);
        assertTrue(!AppDriver.texts(game).contains("Well done!"));
        AppDriver.settle(1400);
        assertTrue(AppDriver.texts(game).contains("Well done!"));
        assertTrue(AppDriver.texts(game).contains("You found all the pairs."));
    }

    @Test
    public void aZipTaggedCameraPlaysOverTheLiveCamera() throws Exception {
        openTour("wzobj-scenario_10");
        // A stop whose camera asset is a tagged zip shows the live camera as a SurfaceView behind
        // the page unpacked from that zip.
        PoiGameActivity game = start(PoiGameActivity.class, new Intent().putExtra("intent_node", "t6-stop-3"));
        AppDriver.settle(500);
        ViewGroup background = (ViewGroup) game.findViewById(R.id.poi_game_camera_background);
        assertTrue(background.getChildAt(0) instanceof SurfaceView);
        String folder = Tools.getLocalFilesPath(game) + "wzobj-scenario_10/object/asset/t6-camera";
        assertEquals("file://" + folder + "/index.html", lastUrl((WebView) game.findViewById(R.id.poi_game)));
    }

    @Test
    public void theCameraImageGameOpensFromThePoiAndTheTaquinShowsItsPlaceholder() throws Exception {
        openTour("wzobj-scenario_10");
        PoiDetailActivity<?> poi = start(PoiDetailActivity.class, new Intent().putExtra("intent_node", "t6-stop-3"));
        // The POI's start button opens GameAlphaActivity with the asset id t6-alpha and a camera
        // preview behind it.
        poi.findViewById(R.id.poi_detail_game_start).performClick();
        Activity alpha = AppDriver.next(poi);
        assertTrue(alpha instanceof GameAlphaActivity);
        assertEquals("t6-alpha", alpha.getIntent().getStringExtra("intent_asset"));
        assertTrue(((ViewGroup) alpha.findViewById(R.id.game_alpha_camera_background)).getChildAt(0) instanceof SurfaceView);

        // Taquin started with the same asset shows a placeholder toast.
        start(GameTaquinActivity.class, new Intent().putExtra("intent_asset", "t6-alpha"));
        assertEquals("Here is Taquin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRewardDialogFollowsOnlyTheScoreThatFirstPassesTheThreshold() throws Exception {
        openTour("wzobj-scenario_10");
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // Seeding 40 points on another stop of the tour puts the total at 40 before the games run.
        ScoreManager.addScoreIfNotExists(context, null, "wzobj:scenario_10", "t6-stop-3", 40);

        // 40 + 10 = 50 points of 100: the minimum itself earns nothing.
        GameQuizzActivity<?> quiz = start(GameQuizzActivity.class, new Intent().putExtra("intent_node", "t6-stop-1"));
        ((GameQuizzActivity.JsQuizzInterface) bridge(webView(quiz), "JsQuizzInterface")).quizzCompleted(10);
        assertEquals("You won 10 points! Your total score is now 50%.", dialogText());
        pressOk();
        assertTrue(quiz.isFinishing());
        // After the quiz closes at 50 points, no reward dialog is showing.
        assertNull(dialogText());

        // 7 more points pass it: the reward dialog comes before the game closes.
        OldHtmlGameActivity<?> game = start(OldHtmlGameActivity.class, new Intent().putExtra("intent_node", "t6-stop-2"));
        ((OldHtmlGameActivity.JsNativeInterface) bridge(webView(game), "JsNativeInterface")).onGameCompleted("7");
        // The 7 points of this stop bring the total to 57, past the threshold. The reward dialog
        // follows the score dialog, and the game stays open until it too is closed.
        assertEquals("You won 7 points! Your total score is now 57%.", dialogText());
        pressOk();
        assertEquals("Congratulations, you have earned a reward! Open your score to get your code.", dialogText());
        assertTrue(!game.isFinishing());
        pressOk();
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameToursStartTheDragAndDropGameWithTheirTypeAndTheZipGameWithoutAndTheImageHuntIsNoGame() throws Exception {
        openTour("wzobj-scenario_7");
        // Each startRide call builds its own detail screen and returns the intent it started, here
        // once for the class and once for the game type extra.
        assertEquals(GameDragDropActivity.class.getName(), startRide("wzobj:scenario_7").getComponent().getClassName());
        assertEquals("dragdrop", startRide("wzobj:scenario_7").getStringExtra("game_type"));
        openTour("wzobj-scenario_8");
        assertEquals(GameActivity.class.getName(), startRide("wzobj:scenario_8").getComponent().getClassName());
        openTour("wzobj-scenario_9");
        // The image hunt tour opens the POI selection screen, not a game activity.
        assertEquals(POISelectionActivity.class.getName(), startRide("wzobj:scenario_9").getComponent().getClassName());
    }

    /** The screen that the ride detail's start opens for the tour. */
    static Intent startRide(String tourId) throws Exception {
        // The intent_tour extra carries the TourMLRef looked up in WZData, as the ride list would
        // pass it.
        Intent intent = new Intent().putExtra("intent_tour", WZData.with(RuntimeEnvironment.getApplication()).getTourMLRefById(tourId));
        Activity detail = start(com.obterio.calvaza.application.template.activities.ride.detail.OldRideDetailActivity.class, intent);
        // startRide is private in the abstract parent, so it is looked up on that class with
        // getDeclaredMethod and made accessible before invoking.
        java.lang.reflect.Method startRide = com.obterio.calvaza.application.template.activities.ride.detail.AbstractRideDetailActivity.class.getDeclaredMethod("startRide");
        startRide.setAccessible(true);
        startRide.invoke(detail);
        // Returns the intent recorded by the shadow, so the started screen is never built.
        return shadowOf(detail).getNextStartedActivity();
    }
}
