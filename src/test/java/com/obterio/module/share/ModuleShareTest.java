/*
 * Drives the share module end to end under Robolectric. A before-step registers three fake apps
 * for a plain text ACTION_SEND. Each test then opens the share screen, reads the rows of the
 * chooser dialog and clicks one. The tests check the started intent's component, action and
 * extras, and that the screen finishes with RESULT_OK once a result comes back, also after it was
 * recreated.
 */
package com.obterio.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.activities.poi.PoiDetailActivity;
import com.obterio.calvaza.application.template.activities.poi.PoiDetailTest;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.tools.i18n.I18N;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The share module's own chooser: the supported apps that take a text, and the intent sent to the one picked. */
@RunWith(RobolectricTestRunner.class)
public class ModuleShareTest {

    /** The apps installed on the device that take a plain text share. */
    @Before
    public void installApps() {
        // Each ResolveInfo below is registered for this intent, so lookups for an equal intent
        // return all three entries.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String[] app : new String[][] {{"com.twitter.android", "Twitter"}, {"com.example.notes", "Notes"}, {"com.google.android.gm", "Gmail"}}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app[0];
            // The tests compare only the package of the started component, never this class name.
            info.activityInfo.name = app[0] + ".Share";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = app[0];
            // ResolveInfo.loadLabel returns nonLocalizedLabel when it is set, so this is the text
            // expected in the chooser rows.
            info.nonLocalizedLabel = app[1];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
        }
    }

    /**
     * The chooser is shown as a dialog, so it is looked up in the latest dialog Robolectric
     * recorded rather than in the activity's own views.
     */
    private static ListView chooser() {
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.module_share_listview);
    }

    /**
     * Inflates each row with no view to recycle and reads its label view, giving the labels in
     * adapter order, e.g. "[Gmail, Twitter]".
     */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.label)).getText().toString());
        return labels;
    }

    @Test
    public void aStopIsSharedThroughThePickedApp() throws Exception {
        // The stop is opened inside its tour, scenario_2, whose folder the image path below points
        // into.
        PoiDetailTest.openTour("wzobj:scenario_2");
        PoiDetailActivity<?> poi = (PoiDetailActivity<?>) PoiDetailTest.openStop("t2-stop-1", null);
        poi.onFooterIconShareClick(null);
        Activity share = AppDriver.next(poi);
        assertTrue(share instanceof ModuleShareActivity);

        ListView list = chooser();
        // Of the three registered apps only Gmail and Twitter are listed, Gmail first; Notes is
        // left out, and the clicks in these tests rely on these positions.
        assertEquals("[Gmail, Twitter]", labels(list).toString());
        // Position 1 is Twitter, so the started intent must target com.twitter.android.
        shadowOf(list).performItemClick(1);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String title = WZData.with(poi).getStop("t2-stop-1").getTitle(I18N.getCurrentLanguage(poi)).getText();
        // The shared text is the stop's title in the current language, then the hashtag and the
        // address, separated by single spaces.
        assertEquals(title + " #CityTour https://citytour.example.org", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The attached image is a file URI under the app's local files path, inside the tour's
        // asset folder.
        assertEquals("file://" + Tools.getLocalFilesPath(poi) + "wzobj-scenario_2/object/asset/t2-rose.png", sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // receiveResult answers the intent just started with RESULT_OK, which must finish the
        // share screen and hand the same code back.
        shadowOf(share).receiveResult(sent, Activity.RESULT_OK, null);
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    /** Without a share type it is the app that is shared; mail apps get a subject and the text. */
    @Test
    public void theAppIsSharedByDefault() {
        // The bundle holds only the app title and the address, with no share type, so the app
        // itself is what gets shared.
        android.os.Bundle data = new android.os.Bundle();
        data.putString(ModuleShareActivity.SHARE_DATA_APP_TITLE, "City Tour Demo");
        data.putString(ModuleShareActivity.SHARE_DATA_URL, "https://citytour.example.org");
        Activity share = Robolectric.buildActivity(ModuleShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModuleShareActivity.class).putExtra(ModuleShareActivity.SHARE_DATA, data)).setup().get();
        // Position 0 is Gmail, a mail app, which gets a subject as well as the text.
        shadowOf(chooser()).performItemClick(0);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.google.android.gm", sent.getComponent().getPackageName());
        assertEquals("City Tour Demo", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The expected text is the French wording built around the app title and the address.
        assertEquals("Découvrez City Tour Demo : https://citytour.example.org", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    /** The share result that comes back after the screen was recreated, e.g. rotated, still closes it with the app's answer. */
    @Test
    public void theShareResultIsKeptWhenTheScreenIsRecreatedMeanwhile() {
        // An empty bundle is enough here, since only the click and the result are checked.
        ActivityController<ModuleShareActivity> controller = Robolectric.buildActivity(ModuleShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModuleShareActivity.class).putExtra(ModuleShareActivity.SHARE_DATA, new android.os.Bundle())).setup();
        shadowOf(chooser()).performItemClick(1);
        assertEquals("com.twitter.android", shadowOf(controller.get()).getNextStartedActivity().getComponent().getPackageName());

        // recreate destroys the screen and builds a new instance, as a rotation would; the result
        // must reach this new one.
        Activity share = controller.recreate().get();
        // The new instance started nothing itself, so the result is delivered directly with the
        // module's request code instead of through receiveResult.
        shadowOf(share).callOnActivityResult(ModuleShareActivity.MODULE_SHARE_RESULT_CODE, Activity.RESULT_OK, null);
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }
}
