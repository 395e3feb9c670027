/*
 * Loads the sample tour set and the first tour's XML from stubs/server/content into WZData before
 * each test, then checks its lookups: tours by id, stops by language, stop properties, assets by
 * usage prefix, and the missing size of an installed tour. Each test sets the locale through I18N
 * first, because the stops and tour references that WZData returns depend on it.
 */
package com.obterio.calvaza.application.template.tools.calvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.databinding.results.TourSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/** The sample content read through ModuleDataBinding and answered by WZData. */
@RunWith(RobolectricTestRunner.class)
public class WZDataTest {

    /**
     * The path is relative to the working directory the tests run in.
     */
    static final File CONTENT = new File("stubs/server/content");

    private Activity activity;
    private WZData wzData;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wzData = WZData.with(activity);
        // The tour set has to be set before tours can be looked up by id, and the current tour
        // supplies the stops.
        wzData.setTourSet((TourSet) ModuleDataBinding.deserializeFile(new File(CONTENT, "collection/smartphone/tourset.xml"), TourSet.class));
        wzData.setCurrentTour((Tour) ModuleDataBinding.deserializeFile(new File(CONTENT, "tour/wzobj-scenario_1/wzobj-scenario_1-smartphone.xml"), Tour.class));
    }

    @Test
    public void answersToursStopsAssetsAndPropertiesOfTheSampleContent() {
        I18N.setLocale(activity, Locale.FRANCE);

        // The reference's URI is a path under the content root, matching the tour folder under
        // CONTENT.
        assertEquals("/tour/wzobj-scenario_2/wzobj-scenario_2-smartphone.xml", wzData.getTourMLRefById("wzobj:scenario_2").getUri());
        assertEquals("wzobj:scenario_1", wzData.getCurrentTour().getId());

        ArrayList<Stop> stops = wzData.getStops();
        assertEquals(3, stops.size());
        // The French locale gives the fr_FR variant of each stop.
        assertEquals("fr_FR", stops.get(0).getLang());

        Stop first = wzData.getStop("t1-stop-1");
        assertEquals("43.2951", wzData.getPropertyByName(first, "geoloc", "latitude").getText());
        assertEquals("101", wzData.getPropertyByName(first, "identification", "identifier").getText());
        assertEquals("t1-aud-1", wzData.getAssetRefByUsage(first, "audio/").getId());
        // The asset reference carries its source URI as a path under the content root.
        assertEquals("/object/asset/t1-intro.mp3", wzData.getAssetRefByUsage(first, "audio/").getSource().getUri());
        assertEquals(1, wzData.getStops("t1-stop-1").size());
        // getStops with a stop id gives that stop's children: "t1-stop-3" is the only child of
        // "t1-stop-1".
        assertEquals("t1-stop-3", wzData.getStops("t1-stop-1").get(0).getId());
    }

    @Test
    public void stopsFollowTheLanguageAndFallBackToFrench() {
        // A French stop answers in French for a language that it lacks
        I18N.setLocale(activity, Locale.FRANCE);
        assertEquals("La capitainerie", wzData.getStop("t1-stop-1").getTitle("de").getText());

        I18N.setLocale(activity, Locale.ENGLISH);
        List<Stop> stops = wzData.getStops();
        assertEquals(3, stops.size());
        // The English locale selects the en_EN variant, and the stop count stays at three.
        assertEquals("en_EN", stops.get(0).getLang());
        assertEquals("The harbour office", stops.get(0).getTitle("en").getText());

        // A language that the tour lacks: tour lists fall back to fr_FR, the stops to nothing.
        I18N.setLocale(activity, Locale.GERMANY);
        assertEquals("fr_FR", wzData.getTourMLRefById("wzobj:scenario_1").getLang());
        assertTrue(wzData.getStops().isEmpty());
    }

    @Test
    public void assetsAreFoundByUsagePrefixOnly() {
        I18N.setLocale(activity, Locale.FRANCE);
        Stop first = wzData.getStop("t1-stop-1");
        // "image/" is matched as a prefix of the asset's usage.
        Asset image = wzData.getAssetRefByUsage(first, "image/");
        assertEquals("t1-img-1", image.getId());
        // No asset's usage starts with "video/", so the lookup gives null rather than throwing.
        assertNull(wzData.getAssetRefByUsage(first, "video/"));
        // A full usage value also works, since it is a prefix of itself.
        assertEquals(1, wzData.getAssetListByUsage(first, "icon/map-read").size());
        assertNotNull(wzData.getAsset("t1-pin-read"));
        // An unknown id gives null.
        assertNull(wzData.getAsset("no-such-asset"));
    }

    @Test
    public void theMissingSizeOfATourAddsUpAllItsMissingAssets() throws Exception {
        AppDriver.installTour("wzobj:scenario_10");
        Tour tour = wzData.getCurrentTour();
        assertTrue(new File(Tools.getLocalFilesPath(activity) + "wzobj-scenario_10/object/asset/t6-camera.zip").delete());

        // The result maps each missing asset's id to its Asset, here only the deleted camera file.
        LinkedHashMap<String, Asset> missing = wzData.isTourAssetsComplete(tour);
        assertEquals("[t6-camera]", missing.keySet().toString());
        long size = 0;
        for (Asset asset : missing.values())
            size += asset.getSource().getSize();
        // sizeMissing is a static that isTourAssetsComplete sets as a side effect, equal to the
        // sum of the missing sources' sizes.
        assertEquals(size, WZData.sizeMissing);
    }
}
