package com.obterio.module.databinding;

import static org.junit.Assert.assertEquals;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.databinding.results.TourMLRef;
import com.obterio.module.databinding.results.TourSet;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

/** The bundled tour set and a served tour, read the way ModuleDataBinding reads them. */
public class SampleContentTest {

    static final File CONTENT = new File("stubs/server/content");

    @Test
    public void bundledToursetAndTourParse() throws Exception {
        TourSet tourSet;
        try (ZipFile zip = new ZipFile("src/main/assets/tourml-data/collection-demo.zip")) {
            tourSet = (TourSet) ModuleDataBinding.deserializeFile(zip.getInputStream(zip.getEntry("tourset.xml")), TourSet.class);
        }
        assertEquals("fr_FR,en_EN", tourSet.getLanguages());
        List<TourMLRef> english = tourSet.getTourMLRefList("en");
        assertEquals(9, english.size());
        assertEquals("en_EN", english.get(0).getLang());

        Tour tour = (Tour) ModuleDataBinding.deserializeFile(new File(CONTENT, "tour/wzobj-scenario_1/wzobj-scenario_1-smartphone.xml"), Tour.class);
        assertEquals("wzobj:scenario_1", tour.getId());
        assertEquals("The old harbour", tour.getTourMetadata().getTitle("en").getText());
        Asset audio = null;
        for (Asset asset : tour.getAssetList())
            if (asset.getId().equals("t1-aud-1"))
                audio = asset;
        assertEquals("/object/asset/t1-intro.mp3", audio.getSource().getUri());
        assertEquals(new File(CONTENT, "object/asset/t1-intro.mp3").length(), audio.getSource().getSize());
        assertEquals("metadata", audio.getSource().getPropertySetList().get(0).getName());
    }

    @Test
    public void languageFallsBackToFrench() throws Exception {
        TourSet tourSet = (TourSet) ModuleDataBinding.deserializeFile(new File(CONTENT, "collection/smartphone/tourset.xml"), TourSet.class);
        assertEquals("fr_FR", tourSet.getTourMLRefList("de").get(0).getLang());

        Tour tour = (Tour) ModuleDataBinding.deserializeFile(new File(CONTENT, "tour/wzobj-scenario_1/wzobj-scenario_1-smartphone.xml"), Tour.class);
        Stop frenchStop = tour.getStopList().get(0);
        assertEquals("fr_FR", frenchStop.getLang());
        assertEquals("La capitainerie", frenchStop.getTitle("de").getText());
        assertEquals("fr_FR", frenchStop.getAssetRefList("de").get(0).getLang());
        assertEquals("fr_FR", frenchStop.getPropertySetList().get(0).getPropertyList("de").get(0).getLang());
    }
}
