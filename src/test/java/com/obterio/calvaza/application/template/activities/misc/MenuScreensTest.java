/*
 * Exercises the screens reached from the left menu of the home screen, plus the HTML page. A
 * single local server is shared by every test in the class, started once before the first and
 * stopped after the last. Each test reaches home through the splash screen and opens a screen by
 * its position in the left menu list. The contribute tests answer the photo pick in two ways:
 * through the `Gallery` provider, which supplies an orientation, and through a URI that no
 * registered provider answers. Both pick paths must mail the same bytes.
 * `forgetFileProviderFolders` runs before each test and clears the `FileProvider` cache between
 * tests.
 */
package com.obterio.calvaza.application.template.activities.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.calvaza.ridebook.RideBookManager;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SplashScreenActivity;
import com.obterio.calvaza.application.template.activities.home.HomeActivity;
import com.obterio.calvaza.application.template.activities.misc.agenda.AgendaActivity;
import com.obterio.calvaza.application.template.activities.misc.agenda.EventDetailActivity;
import com.obterio.calvaza.application.template.activities.misc.help.AbstractHelpActivity;
import com.obterio.calvaza.application.template.activities.misc.help.HelpActivity;
import com.obterio.calvaza.application.template.activities.misc.help.VideoHelpActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.module.alert.ModuleAlert;
import com.obterio.module.datastorage.ModuleDataStorage;
import com.obterio.module.geolocation.AbstractPublisher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import localserver.LocalServer;

/** The screens of Home's left menu (agenda, infos, contribute, parameters, help) and the HTML page. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * These are positions in the left menu `ListView`. `openFromLeftMenu` passes each one as both
     * the position and the id of the click.
     */
    private static final int AGENDA = 2, INFOS = 3, CONTRIBUTE = 4, PARAMETERS = 5, HELP = 6;

    /**
     * The server is static and started only once, so every test in this class talks to the same
     * server instance.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static HomeActivity startHome() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver.settle(3000);
        return (HomeActivity) AppDriver.next(splash);
    }

    /**
     * Clicks the menu row with a null view and returns the activity that home started next. If the
     * item starts nothing, the returned value comes from `AppDriver.next`, whatever it gives in
     * that case.
     */
    private static Activity openFromLeftMenu(HomeActivity home, int item) {
        ListView menu = (ListView) home.findViewById(com.obterio.module.navigationdrawer.R.id.drawer_layout_left_listview);
        menu.performItemClick(null, item, item);
        return AppDriver.next(home);
    }

    @Test
    public void theAgendaListsTheFeedsEventsWithTheirDistanceAndOpensTheirDetail() {
        // Fine location is granted before the agenda opens, so the agenda has permission to
        // compute the distances asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity agenda = openFromLeftMenu(startHome(), AGENDA);
        assertTrue(agenda instanceof AgendaActivity);
        AppDriver.settle(1500);

        // The distances asserted below, 0.3 km and 0.6 km, are measured from the location set
        // here.
        AppDriver.locate(agenda, 43.2990, 5.3698);
        AppDriver.settle(300);

        List<String> texts = AppDriver.texts(agenda);
        // The "Concert passé" entry must be left out of the list.
        assertFalse(texts.contains("Concert passé"));
        // The timed event must come before the all-day event, and both must be present.
        int timed = texts.indexOf("Visite guidée du vieux port"), allDay = texts.indexOf("Exposition de photographies");
        assertTrue(timed >= 0 && allDay > timed);
        // The distance is expected three texts after the event title in the screen's text order,
        // so this check depends on the layout of the agenda row.
        assertEquals("0.3 km", texts.get(timed + 3));
        assertEquals("0.6 km", texts.get(allDay + 3));

        // An iCal event has no link: its detail screen opens
        AppDriver.clickText(agenda, "Visite guidée du vieux port");
        Activity detail = AppDriver.next(agenda);
        assertTrue(detail instanceof EventDetailActivity);
        assertTrue(AppDriver.texts(detail).contains("Visite guidée du vieux port"));
        assertTrue(AppDriver.texts(detail).contains("Départ devant l'office de tourisme."));
    }

    @Test
    public void theHtmlPageIsUnzippedAndLoadedInTheLanguage() {
        HomeActivity home = startHome();
        // As a grid tile opens it (GridChoiceActivity), with the tour set's zhtml resource
        Intent intent = new Intent(home, HtmlActivity.class).putExtra("intent_asset", "ts-page-fr");
        // The intent asks for `ts-page-fr`, yet the file checked below sits under `ts-page-en`.
        // The activity therefore loads the variant of the current language.
        HtmlActivity<?> page = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        AppDriver.settle(1000);

        File index = new File(Tools.getLocalFilesPath(page), "object/asset/ts-page-en/index.html");
        assertTrue(index.isFile());
        WebView webView = (WebView) page.findViewById(R.id.html_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(index, new File(url.substring("file://".length())));
        // A page opened normally offers a help intent. The same page opened with `intent_is_help`
        // must return null instead.
        assertTrue(page.getHelpIntent() != null);

        // Opened as the help, it offers no help of its own
        HtmlActivity<?> help = Robolectric.buildActivity(HtmlActivity.class,
                new Intent(intent).putExtra("intent_is_help", true)).setup().get();
        assertNull(help.getHelpIntent());
    }

    @Test
    public void theHtmlPageStopsLoadingWhenItsZipIsMissing() {
        HomeActivity home = startHome();
        // `delete()` must return true, which proves the zip existed after home started. Without
        // it, the page has nothing to unzip.
        assertTrue(new File(Tools.getLocalFilesPath(home), "object/asset/ts-page-en.zip").delete());
        Intent intent = new Intent(home, HtmlActivity.class).putExtra("intent_asset", "ts-page-fr");
        HtmlActivity<?> page = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        AppDriver.settle(1000);
        // With the zip missing, the progress bar must end `GONE` instead of staying visible.
        assertEquals(View.GONE, page.findViewById(R.id.html_progress_bar).getVisibility());
    }

    /** The gallery's media store: the picked photo's orientation. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query gets one row with orientation 0, whatever the URI or arguments. The
            // remaining methods insert, delete and update nothing.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.ORIENTATION});
            cursor.addRow(new Object[]{0});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** FileProvider keeps the folders of the first test that used it, and each test has its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // `sCache` is a static map, so it survives from one test to the next in the same process.
        // A stale entry would still point at the folders of an earlier test.
        java.lang.reflect.Field folders = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((java.util.Map<?, ?>) folders.get(null)).clear();
    }

    @Test
    public void aContributionIsMailedWithItsSubjectMessageAndPhoto() throws Exception {
        Activity contribute = openFromLeftMenu(startHome(), CONTRIBUTE);
        ((Spinner) contribute.findViewById(R.id.contribute_subject)).setSelection(1);
        ((EditText) contribute.findViewById(R.id.contribute_message)).setText("Le phare est fermé.");

        AppDriver.clickText(contribute, "Joindre une photo");
        // Taking the next started activity consumes the pick intent, which is then needed to
        // deliver the result back to the same request.
        Intent pick = shadowOf(contribute).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with one of its photos
        final File picked = new File(Tools.getLocalFilesPath(contribute), "object/asset/ts-thumb-1.png");
        Uri photo = Uri.parse("content://gallery/images/1");
        // The provider is registered under the authority "gallery", which matches the photo URI,
        // so the orientation query reaches `Gallery`.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        answerPick(contribute, pick, photo, picked);
        assertTrue(((ImageView) contribute.findViewById(R.id.contribution_img_preview)).getDrawable() != null);

        AppDriver.clickText(contribute, "Envoyer");
        // The mail intent is wrapped in a chooser and is read back out of `EXTRA_INTENT`.
        Intent chooser = shadowOf(contribute).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contribution@example.com", mail.getData().getSchemeSpecificPart());
        // Selecting spinner position 1 must produce this subject.
        assertEquals("Signaler une erreur", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Le phare est fermé.", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The mail app reads the copy through the app's provider, by the grant the mail carries
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attachment.getScheme());
        // The attachment URI must appear both as `EXTRA_STREAM` and as item 0 of the `ClipData`,
        // together with the read grant flag checked next.
        assertEquals(attachment, mail.getClipData().getItemAt(0).getUri());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The attachment is read through the activity's own content resolver and must equal the
        // picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), IOUtils.toByteArray(contribute.getContentResolver().openInputStream(attachment)));
    }

    /** The picker answers with photo, whose content is the file picked. */
    private static void answerPick(Activity contribute, Intent pick, Uri photo, File picked) {
        // Registers a supplier that opens a new stream on the picked file each time the photo URI
        // is read. The checked `FileNotFoundException` is wrapped because the lambda cannot throw
        // it.
        shadowOf(contribute.getContentResolver()).registerInputStreamSupplier(photo, () -> {
            try {
                return new FileInputStream(picked);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        // Delivers `RESULT_OK` with the photo URI as the answer to the pick intent that the
        // activity started.
        shadowOf(contribute).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void aPhotoPickedFromAFileManagerIsPreviewedAndMailed() throws Exception {
        Activity contribute = openFromLeftMenu(startHome(), CONTRIBUTE);
        AppDriver.clickText(contribute, "Joindre une photo");
        Intent pick = shadowOf(contribute).getNextStartedActivity();
        // The file manager answers with a document no media store describes
        final File picked = new File(Tools.getLocalFilesPath(contribute), "object/asset/ts-thumb-1.png");
        // No provider is registered for the authority "files", so only the registered input stream
        // backs this URI.
        Uri photo = Uri.parse("content://files/documents/1");
        answerPick(contribute, pick, photo, picked);
        assertTrue(((ImageView) contribute.findViewById(R.id.contribution_img_preview)).getDrawable() != null);

        AppDriver.clickText(contribute, "Envoyer");
        Intent mail = shadowOf(contribute).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), IOUtils.toByteArray(contribute.getContentResolver().openInputStream(attachment)));
    }

    @Test
    public void theInfosPageShowsItsText() {
        Activity infos = openFromLeftMenu(startHome(), INFOS);
        assertTrue(infos instanceof InfosActivity);
        assertTrue(AppDriver.texts(infos).contains("Application de visites de la ville."));
    }

    @Test
    public void parametersReachTheAlertModuleAndResetWhatTheySay() {
        HomeActivity home = startHome();
        Activity parameters = openFromLeftMenu(home, PARAMETERS);
        // Each click toggles a switch. The asserts below expect both vibration and sound to end up
        // off.
        AppDriver.clickText(parameters, "Vibration");
        AppDriver.clickText(parameters, "Son");
        // The next screen in front hands the switches to the alert module
        openFromLeftMenu(home, INFOS);
        assertFalse(ModuleAlert.isAlertVibration());
        assertFalse(ModuleAlert.isAlertSound());

        // Three kinds of state are set before the reset: the tutorial-seen flag, an alert for
        // `tour:1`/`stop:1` and a current user id of 7. The reset must clear all three.
        ModuleDataStorage.getInstance(parameters).init("pref_name_data").addPreference("PREF_NAME_DATA_TUTORIEL_SEEN", true);
        AbstractPublisher.setAlerted(parameters, "tour:1", "stop:1");
        RideBookManager.setCurrentUserId(parameters, 7);
        AppDriver.clickText(parameters, "Réinitialiser la visite");
        assertFalse(ModuleDataStorage.getInstance(parameters).init("pref_name_data").getPreference("PREF_NAME_DATA_TUTORIEL_SEEN", false));
        assertFalse(AbstractPublisher.hasBeenAlerted(parameters, "tour:1", "stop:1"));
        assertNull(RideBookManager.getCurrentUserId(parameters));
        assertEquals("La visite a été réinitialisée.", ShadowToast.getTextOfLatestToast());

        // Clearing the cache is checked only through its toast text.
        AppDriver.clickText(parameters, "Vider le cache");
        assertEquals("Le cache a été vidé.", ShadowToast.getTextOfLatestToast());

        // Seven quick taps on the version leave the kiosk mode
        parameters.startLockTask();
        // The version is taken as the last text on the screen and is checked to start with
        // "Version " only at the end of the test.
        String version = AppDriver.texts(parameters).get(AppDriver.texts(parameters).size() - 1);
        // The taps follow one another with no time passing, and after six of them the lock task
        // must still be on. The seventh tap below must end it.
        for (int tap = 0; tap < 6; tap++)
            parameters.findViewById(R.id.parameters_version).performClick();
        assertTrue(shadowOf(parameters).isLockTask());
        parameters.findViewById(R.id.parameters_version).performClick();
        assertFalse(shadowOf(parameters).isLockTask());
        assertTrue(version.startsWith("Version "));
    }

    @Test
    public void helpPagesMoveAndTheTutorialSkipsToTheNextScreen() {
        HomeActivity home = startHome();
        Activity help = openFromLeftMenu(home, HELP);
        assertTrue(help instanceof HelpActivity);
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        assertTrue(AppDriver.texts(help).contains("Choisissez une visite"));
        // "Suivant" moves the pager from page 0 to page 1, and "Précédent" brings the first page's
        // text back.
        AppDriver.clickText(help, "Suivant");
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppDriver.texts(help).contains("Suivez la carte"));
        AppDriver.clickText(help, "Précédent");
        assertTrue(AppDriver.texts(help).contains("Choisissez une visite"));
        // Opening the help must have set the tutorial-seen flag to true.
        assertTrue(ModuleDataStorage.getInstance(help).init("pref_name_data").getPreference("PREF_NAME_DATA_TUTORIEL_SEEN", false));

        // Home's tutorial plays the help video
        home.startAction("#tutoriel");
        Activity video = AppDriver.next(home);
        assertTrue(video instanceof VideoHelpActivity);
        assertFalse(AppDriver.texts(video).contains("Passer"));

        // As the first ride gives it, the tutorial skips to the ride
        Intent ride = new Intent(home, POISelectionActivity.class);
        // The intent carries the tutorial flag and the screen to open next. "Passer" must start
        // `POISelectionActivity` and finish the video screen.
        Intent tutorial = new Intent(home, VideoHelpActivity.class)
                .putExtra(AbstractHelpActivity.INTENT_IS_TUTORIAL, true)
                .putExtra(AbstractHelpActivity.INTENT_NEXT_SCREEN, ride);
        Activity first = Robolectric.buildActivity(VideoHelpActivity.class, tutorial).setup().get();
        AppDriver.clickText(first, "Passer");
        assertEquals(POISelectionActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }
}
