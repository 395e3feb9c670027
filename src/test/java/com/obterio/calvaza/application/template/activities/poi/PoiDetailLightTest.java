package com.obterio.calvaza.application.template.activities.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.data.providers.StopProvider;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.tools.i18n.I18N;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


/** The all-stops provider's light detail, as POISelectionActivity opens it with intent_stop_provider. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailLightTest {

    static POISelectionActivity openSelection(String provider) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), POISelectionActivity.class);
        if (provider != null)
            intent.putExtra("intent_stop_provider", provider);
        POISelectionActivity selection = Robolectric.buildActivity(POISelectionActivity.class, intent).setup().get();
        AppDriver.settle(300);
        return selection;
    }

    /** Downloaded tours come from their local file, the others from the app's bundled copy; the light detail shows the stop with its media from the server. */
    @Test
    public void theAllStopsProviderOpensTheLightDetailOfAnyTour() throws Exception {
        PoiDetailTest.openTour("wzobj:scenario_1");
        Context context = RuntimeEnvironment.getApplication();
        POISelectionActivity selection = openSelection("AllStopProvider");
        StopProvider provider = selection.getStopProvider();
        for (String stop : new String[] {"t1-stop-1", "t2-stop-1", "t3-stop-1", "t4-stop-1", "t7-stop-1"})   // stops of every tour, each its own id
            assertEquals(stop, provider.getStopFor(stop).getId());

        selection.stopSelected(provider.getStopFor("t1-stop-1"));
        Intent local = shadowOf(selection).getNextStartedActivity();
        assertEquals(PoiDetailLightActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("file://" + Tools.getLocalTourFile(context, "wzobj:scenario_1").getAbsolutePath(), local.getStringExtra("intent_tourml_path"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("http://localhost:8765/object/asset/t2-birds.mp3")), new ShadowMediaPlayer.MediaInfo(20000, 0));
        selection.stopSelected(provider.getStopFor("t2-stop-1"));
        Activity light = AppDriver.next(selection);
        assertEquals("file:///android_asset/tourml-data/tourml.wzobj-scenario_2.xml", light.getIntent().getStringExtra("intent_tourml_path"));
        assertEquals("wzobj:scenario_2", light.getIntent().getStringExtra("intent_tour"));
        AppDriver.settle(500);
        assertTrue(AppDriver.texts(light).contains(WZData.with(light).getStop("t2-stop-1").getTitle(I18N.getCurrentLanguage(light)).getText()));
        assertEquals("http://localhost:8765/object/asset/t2-rose.png", ((PoiDetailLightActivity) light).imagesArray.get(0));
        assertEquals(View.GONE, light.findViewById(R.id.main_spinner).getVisibility());
    }
}
