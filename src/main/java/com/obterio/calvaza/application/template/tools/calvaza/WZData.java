/*
 * Keeps the loaded tour set and the current tour in static fields, mirrors them to backup files
 * through SaveDataUtil, and answers lookups over their data-binding objects. The getters load
 * lazily from the backup file while the field is null, the setters update the field and then write
 * or remove the file, and init removes both files without touching the fields. Most lookups take
 * the current language from I18N and filter stops, asset refs and properties by a language prefix,
 * falling back to BuildConfig.DEFAULT_ASSET_LOCALE or to an unlabelled or fr_FR property.
 * Completeness checks compare local files against each asset's uri and md5 and leave the summed
 * size of what is missing in static counters.
 */
package com.obterio.calvaza.application.template.tools.calvaza;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.AppResource;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.AssetRef;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.PropertySet;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.StopRef;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.databinding.results.TourMLRef;
import com.obterio.module.databinding.results.TourMetadata;
import com.obterio.module.databinding.results.TourSet;
import com.obterio.calvaza.application.template.BuildConfig;
import com.obterio.calvaza.application.template.injectors.AndroidInjector;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Reached only through with(Context), because the constructor is private; the cached tour data
 * lives in static fields, so every caller sees the same tour set and current tour.
 */
public class WZData {

    private static final String TAG = WZData.class.getSimpleName();

    /**
     * Backup file for the tour set, written by setTourSet and read back by getTourSet after a
     * restart.
     */
    private static final String TOUR_SET_FILE_NAME = "tourset.backup";
    /**
     * Backup file for the current tour, handled by setCurrentTour and getCurrentTour in the same
     * way as the tour set file.
     */
    private static final String CURRENT_TOUR_FILE_NAME = "currentTour.backup";
    /**
     * Starts as null and is never created in this class, so a list must be assigned before
     * isTourAssetsComplete(Context, String) runs, because that method adds uris to it and calls
     * isEmpty on it.
     */
    public static ArrayList<String> assetMissing =null;
    /**
     * Each completeness check sets this to 0 and then adds the declared source size of every asset
     * it reports as missing, so it only describes the most recent check.
     */
    public static long sizeMissing = 0;
    /**
     * Counts every non-stream asset examined by isTourAssetsComplete(Context, String), and this
     * class never resets it, so the count keeps growing across calls.
     */
    public static int assetMissingCount=0;

    /**
     * Joins a contributor and a source in getSources; for example, contributor "A" and source "B"
     * become "A##B".
     */
    public static final String STRING_SEPARATOR = "##";

    private static WZData instance = null;
    private final Context mContext;

    /**
     * Both caches are static and shared by the single instance; null means "not loaded yet", and
     * the getters then try the backup file.
     */
    private static TourSet tourSet = null;
    private static Tour currentTour = null;

    private WZData(final Context context) {
        this.mContext = context;
    }

    /**
     * The first context passed in is the only one kept; later calls return the existing instance
     * and ignore their context argument.
     */
    public static WZData with(final Context context) {
        if (instance == null) {
            instance = new WZData(context);
        }

        return instance;
    }

    /**
     * Only the backup files are deleted; the static fields keep their values, so getTourSet and
     * getCurrentTour still return what is already in memory until something sets the fields to
     * null.
     */
    public void init() {
        if (SaveDataUtil.fileExist(mContext, TOUR_SET_FILE_NAME)) {
            SaveDataUtil.removeFile(mContext, TOUR_SET_FILE_NAME);
        }
        if (SaveDataUtil.fileExist(mContext, CURRENT_TOUR_FILE_NAME)) {
            SaveDataUtil.removeFile(mContext, CURRENT_TOUR_FILE_NAME);
        }
    }

    /**
     * A per-tour resource string is checked first and wins when present; otherwise the "type"
     * property of the "metadata" set decides. The result stays UNDEFINED only when both lookups
     * return null. A current tour is required, because its id is read without a null check.
     */
    public TourType getCurrentTourType() {
        String tourTypeValue = ResTools.getTourString(getCurrentTour().getId(), "tour_type", mContext);
        TourType tourType = TourType.UNDEFINED;
        if(tourTypeValue != null){
            tourType = TourType.forPropertyValue(tourTypeValue);
        }else{
            Property typeProperty = getPropertyByName(getCurrentTour().getTourMetadata(), "metadata", "type");
            if(typeProperty != null){
                tourType = TourType.forPropertyValue(typeProperty.getText());
            }
        }

        return tourType;
    }

    /**
     * Returns the first property set whose name equals the requested name exactly; sets with a
     * null name are skipped, and null metadata or a null set list gives null.
     */
    public PropertySet getPropertySetByName(final TourMetadata tourMetadata, final String propertySetName) {

        PropertySet result = null;

        if (tourMetadata == null || tourMetadata.getPropertySetList() == null) {
            return result;
        }

        for (PropertySet propertySet : tourMetadata.getPropertySetList()) {

            if (null == propertySet.getName()) {
                continue;
            }

            if (propertySet.getName().equals(propertySetName)) {
                result = propertySet;
                break;
            }
        }

        return result;
    }

    /**
     * Picks a property from the named set's list for the current language. A property whose
     * language matches the current language returns at once; otherwise the last default property
     * seen is kept. Example with current language "en" and list [lang null, lang "fr_FR", lang
     * "en"]: the first becomes the result, the second replaces it, and the third matches and ends
     * the loop.
     */
    public Property getPropertyByName(final TourMetadata tourMetadata, final String propertySet, final String property) {

        Property result = null;

        PropertySet propertySetResult = getPropertySetByName(tourMetadata, propertySet);
        if (propertySetResult != null) {

            // The property list is fetched once for the null check and again for the iterator,
            // each time with the current language.
            if ( propertySetResult.getPropertyList(I18N.getCurrentLanguage(AndroidInjector.applicationContext())) != null) {

                Iterator<Property> it = propertySetResult.getPropertyList(I18N.getCurrentLanguage(
                                AndroidInjector.applicationContext())).iterator();

                while (it.hasNext()) {
                    Property tmpProperty = it.next();

                    if (isEqualsProperty(tmpProperty, property)) {
                        result = tmpProperty;
                        break;
                    }

                    if (isDefaultProperty(tmpProperty, property)) {
                        result = tmpProperty;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Accepts names that begin with the requested name, so "tags" also matches "tagsExtra". The
     * language may equal either the bare code or the code followed by an underscore and the code
     * in upper case; for "fr" these are "fr" and "fr_FR", for "en" they are "en" and "en_EN".
     */
    private boolean isEqualsProperty(final Property tmpProperty, final String property) {
        String current_lang = I18N.getCurrentLanguage(AndroidInjector.applicationContext());
        String current_lang2 = new StringBuilder(current_lang).append("_").append(current_lang.toUpperCase()).toString();
        
        return (tmpProperty.getName() != null
                && tmpProperty.getName().startsWith(property)
                && tmpProperty.getLang() != null
                && (tmpProperty.getLang().equals(current_lang2) || tmpProperty.getLang().equals(current_lang))
        );
    }

    /**
     * A default is any property with a matching name prefix whose language is missing or is
     * exactly "fr_FR"; getPropertyByName falls back to it only when no current-language property
     * matches.
     */
    private boolean isDefaultProperty(final Property tmpProperty, final String property) {
        return (tmpProperty.getName() != null
                && tmpProperty.getName().startsWith(property)
                && (tmpProperty.getLang() == null || tmpProperty.getLang().equals("fr_FR"))
        );
    }

    /**
     * Loads from the backup file only while the field is null and the file exists, so this returns
     * null when nothing was ever saved.
     */
    public TourSet getTourSet() {
        if (tourSet == null) {
            if (SaveDataUtil.fileExist(mContext, TOUR_SET_FILE_NAME)) {
                tourSet = (TourSet) SaveDataUtil.read(mContext, TOUR_SET_FILE_NAME, TourSet.class);
            }
        }

        return tourSet;
    }

    /**
     * The argument shadows the static field, so the assignment goes through this; passing null
     * clears the cache and deletes the backup, so a later getTourSet finds nothing to reload.
     */
    public void setTourSet(final TourSet tourSet) {
        this.tourSet = tourSet;
        if (tourSet == null) {
            SaveDataUtil.removeFile(mContext, TOUR_SET_FILE_NAME);
        } else {
            SaveDataUtil.write(mContext, TOUR_SET_FILE_NAME, tourSet);
        }
    }

    // returns the tour set assets that are missing or whose checksum does not match
    public LinkedHashMap<String, Asset> isTourSetAssetsComplete(Context context) {
        return isTourSetAssetsComplete(context, getTourSet());
    }

    /**
     * Each asset counts as missing when its local file does not exist, or when it declares an md5
     * that differs from the file's checksum. Results are keyed by asset id in tour-set order, so a
     * duplicate id keeps its first position and holds the later asset. Every asset must have a
     * source, because its uri is read without a check.
     */
    public LinkedHashMap<String, Asset> isTourSetAssetsComplete(Context context, TourSet tourSet) {
        sizeMissing =0;
        LinkedHashMap<String, Asset> missingList = new LinkedHashMap<String, Asset>();

        boolean missing;
        if (tourSet != null && tourSet.getAssetList() != null) {
            for (Asset asset : tourSet.getAssetList()) {
                missing = false;
                // The base path and the uri are joined by plain concatenation, so the path
                // separator has to come from one of the two parts.
                File asFile = new File(Tools.getLocalFilesPath(context) + asset.getSource().getUri());
                if (!asFile.exists()) {
                    missing = true;
                    Log.w(TAG, "Asset Missing: " + Tools.getLocalFilesPath(context) + asset.getSource().getUri());
                } else if(asset.getSource().getMd5() != null && !Tools.getCheckSum(asFile.getAbsolutePath()).equals(asset.getSource().getMd5()))  {
                    Log.i(TAG, "Asset Missing: " + Tools.getLocalFilesPath(context) + asset.getSource().getUri());
                    Log.i(TAG, "Expected md5: " + asset.getSource().getMd5());
                    Log.i(TAG, "Current md5: " + Tools.getCheckSum(asFile.getAbsolutePath()));
                    missing = true;
                }

                if (missing) {
                    missingList.put(asset.getId(), asset);
                    // Sizes of 0 add nothing, so assets without a declared size make sizeMissing
                    // smaller than the real download.
                    if(asset.getSource().getSize() != 0) sizeMissing = sizeMissing + asset.getSource().getSize();
                }
            }
        }

        return missingList;
    }

    // returns the first tour set asset with this id and a source if its file exists and matches its checksum, null otherwise
    public Asset isTourSetAssetComplete(Context context, String assetId) {
        for (Iterator<Asset> iterator = getTourSet().getAssetList().iterator(); iterator.hasNext(); ) {
            Asset asset = iterator.next();
            if (!asset.getId().equals(assetId) || asset.getSource() == null) {
                continue;
            }

            boolean missing = false;
            File asFile = new File(Tools.getLocalFilesPath(context) + asset.getSource().getUri());

            if (!asFile.exists()) {
                missing = true;
                Log.w(TAG, "Asset Missing: " + Tools.getLocalFilesPath(context) + asset.getSource().getUri());
            } else if(asset.getSource().getMd5() != null && !Tools.getCheckSum(asFile.getAbsolutePath()).equals(asset.getSource().getMd5()))  {
                missing = true;
            }

            if(missing){
                asset = null;
            }
            return asset;
        }
        return null;
    }

    /**
     * Searches the tour-set refs for the current language and returns the first ref whose id
     * equals the id exactly, or null when there is no tour set, no list, or no match.
     */
    public TourMLRef getTourMLRefById(final String id) {

        TourMLRef result = null;

        if (getTourSet() == null || getTourSet().getTourMLRefList(I18N.getCurrentLanguage(AndroidInjector.applicationContext())) == null) {
            return result;
        }

        for (TourMLRef tourMLRef : getTourSet().getTourMLRefList(I18N.getCurrentLanguage(AndroidInjector.applicationContext()))) {

            if (tourMLRef.getId().equals(id)) {
                result = tourMLRef;
                break;
            }
        }

        return result;
    }

    /**
     * For each ref, every property set named tagValue is scanned, and each property whose text
     * equals codeValue adds the ref, so a ref can appear more than once in the result. A loaded
     * tour set is required.
     */
    public ArrayList<TourMLRef> getTourMLRefsByTagValue(String tagValue, String codeValue) {

        ArrayList<TourMLRef>tourMLRefs =new ArrayList();

        for (TourMLRef tourMLRef : getTourSet().getTourMLRefList(I18N.getCurrentLanguage(AndroidInjector.applicationContext()))) {

            ArrayList<PropertySet> propertySetArrayList = tourMLRef.getPropertySetList();
            if (propertySetArrayList != null) {
                for (PropertySet propertySet : propertySetArrayList) {

                    if (propertySet.getName() != null && propertySet.getName().equals(tagValue)) {
                        ArrayList<Property> propertyArrayList = propertySet.getPropertyList(I18N.getCurrentLanguage(AndroidInjector.applicationContext()));
                        for (Property property : propertyArrayList) {
                            if (property != null && property.getText().equals(codeValue)) {
                                tourMLRefs.add(tourMLRef);
                            }
                        }
                    }
                }
            }
        }

        return tourMLRefs;
    }

    /**
     * Same first-exact-name search as the metadata variant, applied to a tour-set ref's property
     * sets.
     */
    public PropertySet getPropertySetByName(final TourMLRef tourMLRef, final String propertySetName) {

        PropertySet result = null;

        if (tourMLRef == null || tourMLRef.getPropertySetList() == null) {
            return result;
        }

        for (PropertySet propertySet : tourMLRef.getPropertySetList()) {

            if (null == propertySet.getName()) {
                continue;
            }

            if (propertySet.getName().equals(propertySetName)) {
                result = propertySet;
                break;
            }
        }

        return result;
    }

    /**
     * Same language-first, default-fallback selection as the metadata variant, applied to a
     * tour-set ref.
     */
    public Property getPropertyByName(final TourMLRef tourMLRef, final String propertySet, final String property) {

        Property result = null;

        PropertySet propertySetResult = getPropertySetByName(tourMLRef, propertySet);
        if (propertySetResult != null) {

            if ( propertySetResult.getPropertyList(I18N.getCurrentLanguage(AndroidInjector.applicationContext())) != null) {

                Iterator<Property> it = propertySetResult.getPropertyList(I18N.getCurrentLanguage(
                                AndroidInjector.applicationContext())).iterator();

                while (it.hasNext()) {
                    Property tmpProperty = it.next();

                    if (isEqualsProperty(tmpProperty, property)) {
                        result = tmpProperty;
                        break;
                    }

                    if (isDefaultProperty(tmpProperty, property)) {
                        result = tmpProperty;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Lazily restores the tour saved by setCurrentTour; returns null when neither the field nor
     * the backup file holds one.
     */
    public Tour getCurrentTour() {
        if (currentTour == null) {
            if (SaveDataUtil.fileExist(mContext, CURRENT_TOUR_FILE_NAME)) {
                currentTour = (Tour) SaveDataUtil.read(mContext, CURRENT_TOUR_FILE_NAME, Tour.class);
            }
        }

        return currentTour;
    }

    public void setCurrentTour(final Tour tour) {
        setCurrentTour(tour, true);
    }

    /**
     * With save false, only the memory copy changes and the backup file keeps the previously saved
     * tour, which getCurrentTour would reload if the field were cleared.
     */
    public void setCurrentTour(final Tour tour, final boolean save) {
        currentTour = tour;
        if (save) {
            if (tour == null) {
                SaveDataUtil.removeFile(mContext, CURRENT_TOUR_FILE_NAME);
            } else {
                SaveDataUtil.write(mContext, CURRENT_TOUR_FILE_NAME, tour);
            }
        }
    }

    // will check inside tourmetadata (properties sets)
    public boolean tourHasTagValue(String tagValue, String codeValue) {

        ArrayList<PropertySet> propertySetArrayList = getCurrentTour().getTourMetadata().getPropertySetList();
        for (PropertySet propertySet : propertySetArrayList) {

            ArrayList<Property> propertyArrayList = propertySet.getPropertyList(I18N.getCurrentLanguage(AndroidInjector.applicationContext()));
            for (Property property : propertyArrayList) {

                if (property.getName() != null && property.getName().equals(tagValue)) {
                    if (property.getText() != null) {
                        String[] split = property.getText().split(",");
                        if (split != null) {
                            for (int i = 0; i < split.length; i++) {
                                if (split[i].equals(codeValue)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    // will check inside assets (properties sets)
    public boolean assetHasTagValue(Asset asset, String codeValue) {

        Property property = getPropertyByName(asset, "tags", "tags");

        return property != null ? property.getText().contains(codeValue) : false;
    }


    // will check inside stop (properties sets)
    public boolean stopHasTagValue(Stop stop, String codeValue) {

        Property property = getPropertyByName(stop, "tags", "tags");

        return property != null ? property.getText().contains(codeValue) : false;
    }

    // will check inside TourSetMetadata (app resource list)
    public ArrayList<Asset> getTourSetAppResourcesByUsage(String usage) {

        ArrayList<Asset> assets = null;

        for (AppResource appResource : tourSet.getTourSetMetadata().getAppResourceList()) {

            if (appResource.getUsage().contains(usage)) {
                if (assets == null) {
                    assets = new ArrayList<Asset>();
                }

                if (appResource.getLang() == null) {
                    assets.add(getTourSetAsset(appResource.getId()));
                } else {

                    String current_language = I18N.getCurrentLanguage(AndroidInjector.applicationContext());
                    if (appResource.getLang().startsWith(current_language)) {
                        assets.add(getTourSetAsset(appResource.getId()));
                    }
                }
            }

        }

        return assets;
    }

    public String getTourSetZipAssetIdUsingLocale(String assetId) {

        // An unknown id leaves this empty, and every usage contains the empty string, so the
        // second loop then ignores usage.
        String generalUsage = "";

        for (AppResource appResource : tourSet.getTourSetMetadata().getAppResourceList()) {

            if (appResource.getId().equals(assetId)) {
                generalUsage = appResource.getUsage();
                break;
            }
        }

        String current_language = I18N.getCurrentLanguage(AndroidInjector.applicationContext());
        String result = assetId;
        // Returns the id of the first resource that either has no language or has the current
        // language together with the same usage. Example with current language "fr", list
        // [A("en","splash"), B(null,"icon"), C("fr","splash")] and id C: A is skipped and B is
        // returned. If nothing matches, the given id is returned unchanged.
        for (AppResource appResource : tourSet.getTourSetMetadata().getAppResourceList()) {

            if (appResource.getLang() == null) {
                result = appResource.getId();
                break;
            } else {
                if (appResource.getLang().startsWith(current_language) && appResource.getUsage().contains(generalUsage)) {
                    result = appResource.getId();
                    break;
                }
            }
        }

        return result;
    }

    // will check inside Tour Metadata (app resource list)
    public ArrayList<Asset> getAppResourcesByUsage(String usage) {

        ArrayList<Asset> assets = null;

        if (getCurrentTour() == null || getCurrentTour().getTourMetadata() == null
                || getCurrentTour().getTourMetadata().getAppResourceList() == null) {
            return assets;
        }

        TourMetadata tourMetadata = getCurrentTour().getTourMetadata();
        ArrayList<AppResource> appResources = tourMetadata.getAppResourceList();
        for (AppResource appResource : appResources) {

            if (appResource.getUsage().contains(usage)) {
                if (assets == null) {
                    assets = new ArrayList<Asset>();
                }

                assets.add(getAsset(appResource.getId()));
            }

        }

        return assets;
    }

    /**
     * Returns the first resource of the current tour's metadata whose usage contains the text. The
     * current tour and its metadata must exist, because they are read without checks.
     */
    public AppResource getAppResourceByUsage(String usage) {

        TourMetadata tourMetadata = getCurrentTour().getTourMetadata();
        ArrayList<AppResource> appResources = tourMetadata.getAppResourceList();
        if (appResources != null) {
            for (AppResource appResource : appResources) {

                if (appResource.getUsage().contains(usage)) {
                    return appResource;
                }
            }
        } else {
            return null;
        }

        return null;
    }

    // will check inside stop asset (assetsRefList)
    public ArrayList<Asset> getAssetListByUsage(final Stop stop, final String usage) {
        ArrayList<Asset> assetList = new ArrayList<>();

        final String current_language = I18N.getCurrentLanguage(AndroidInjector.applicationContext());
        for (AssetRef assetRef : stop.getAssetRefList(I18N.getCurrentLanguage(AndroidInjector.applicationContext()))) {
            if (assetRef.getUsage().contains(usage) && assetRef.getLang().startsWith(current_language)) {
                assetList.add(getAsset(assetRef.getId()));
            }
        }
        return assetList;
    }

    public ArrayList<Stop> getStops() {
        return getStops(getCurrentTour());
    }

    /**
     * Chooses the stops of the current language, or the stops of BuildConfig.DEFAULT_ASSET_LOCALE
     * when there are none. Example with current language "de", default "en" and stops "fr_FR" and
     * "en_GB": the first list is empty, so the en_GB stop is returned. A null tour gives null, and
     * a tour matching neither language gives an empty list.
     */
    public ArrayList<Stop> getStops(final Tour tour) {
        if (tour == null) {
            return null;
        }

        String current_language = I18N.getCurrentLanguage(AndroidInjector.applicationContext());

        ArrayList<Stop> defaultStopArray = new ArrayList<>();
        ArrayList<Stop> stopArray = new ArrayList<>();

        for (Stop stop : tour.getStopList()) {
            if (stop.getLang().startsWith(current_language)) {
                stopArray.add(stop);
            }
            if (BuildConfig.DEFAULT_ASSET_LOCALE != null && stop.getLang().startsWith(BuildConfig.DEFAULT_ASSET_LOCALE)) {
                defaultStopArray.add(stop);
            }
        }

        return stopArray.isEmpty() ? defaultStopArray : stopArray;
    }

    /**
     * Filters by depth the stops of the current language, as getStops(Tour) selects them.
     */
    public ArrayList<Stop> getStops(final int depth) {
        ArrayList<Stop> stopArray = new ArrayList<>();

        // getStops() returns null when there is no current tour, so this loop needs one.
        for (Stop stop : getStops()) {
            if (stop.getDepth() == depth) {
                stopArray.add(stop);
            }
        }

        return stopArray;
    }

    /**
     * A null id gives the depth-0 stops; otherwise the children listed in the stop's refs are
     * chosen by language with the same fallback as getStops(Tour). Each child is resolved through
     * getStop, which can add null when the id is not among the selected stops. The parent must
     * exist, because its ref list is read without a check.
     */
    public ArrayList<Stop> getStops(final String stopId) {
        if (stopId == null) {
            return getStops(0);
        }

        ArrayList<Stop> defaultStopRefArray = new ArrayList<>();
        ArrayList<Stop> stopRefArray = new ArrayList<>();

        String current_language = I18N.getCurrentLanguage(AndroidInjector.applicationContext());
        for (StopRef stopRef : getStop(stopId).getStopRefList()) {

            if(stopRef == null || stopRef.getId() == null){
                continue;
            }

            if (stopRef.getLang().startsWith(current_language)) {
                stopRefArray.add(getStop(stopRef.getId()));
            }
            if (BuildConfig.DEFAULT_ASSET_LOCALE != null && stopRef.getLang().startsWith(BuildConfig.DEFAULT_ASSET_LOCALE)) {
                defaultStopRefArray.add(getStop(stopRef.getId()));
            }
        }

        return stopRefArray.isEmpty() ? defaultStopRefArray : stopRefArray;
    }

    public Stop getStop(final String stopId) {
        return getStop(stopId, getCurrentTour());
    }

    /**
     * Ids are compared ignoring case, and only among the stops that getStops(Tour) selects for the
     * current language, so a stop that exists only in another language is not found.
     */
    public Stop getStop(final String stopId, final Tour tour) {
        ArrayList<Stop> stops = getStops(tour);

        if (stops != null) {
            for (Stop stop : stops) {
                if (stop.getId().equalsIgnoreCase(stopId)) {
                    return stop;
                }
            }
        }

        return null;
    }

    /**
     * The stop must first exist in the selected language; the parent is the first selected stop
     * whose refs contain the id, compared case-sensitively by hasStop, unlike the case-insensitive
     * getStop.
     */
    public Stop getStopParent(final String stopId) {
        Stop ti = getStop(stopId);

        if (ti != null) {
            for (Stop stop : getStops()) {
                if (hasStop(stop, stopId)) {
                    return stop;
                }
            }
        }

        return null;
    }

    // check if the tourStop has the stop (through stoprefs)
    public boolean hasStop(final Stop tourStop, final String stopId) {
        if (tourStop == null || stopId == null) {
            return false;
        }

        for (StopRef stopRef : tourStop.getStopRefList()) {
            if (stopRef.getId().equals(stopId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A stop is localizable when it has both latitude and longitude, or both x and y, in its
     * "geoloc" set. Example: latitude with x and y is enough, but latitude with x alone is not.
     */
    public boolean isStopLocalizable(final Stop stop) {
        if ((getPropertyByName(stop, "geoloc", "latitude") == null
                || getPropertyByName(stop, "geoloc", "longitude") == null)
                && (getPropertyByName(stop, "geoloc", "x") == null
                || getPropertyByName(stop, "geoloc", "y") == null)) {
            return false;
        }

        return true;
    }

    /**
     * Same first-exact-name search as the other variants, over the stop's own property sets.
     */
    public PropertySet getPropertySetByName(final Stop stop, final String propertySetName) {

        PropertySet result = null;

        if (stop == null || stop.getPropertySetList() == null) {
            return result;
        }

        for (PropertySet propertySet : stop.getPropertySetList()) {

            if (null == propertySet.getName()) {
                continue;
            }

            if (propertySet.getName().equals(propertySetName)) {
                result = propertySet;
                break;
            }
        }

        return result;
    }

    /**
     * Same language-first, default-fallback selection as the other variants, applied to a stop.
     */
    public Property getPropertyByName(final Stop stop, final String propertySet, final String property) {

        Property result = null;

        PropertySet propertySetResult = getPropertySetByName(stop, propertySet);

        if (propertySetResult != null) {

            if ( propertySetResult.getPropertyList(I18N.getCurrentLanguage(AndroidInjector.applicationContext())) != null) {

                Iterator<Property> it = propertySetResult.getPropertyList(I18N.getCurrentLanguage(
                                AndroidInjector.applicationContext())).iterator();

                while (it.hasNext()) {
                    Property tmpProperty = it.next();

                    if (isEqualsProperty(tmpProperty, property)) {
                        result = tmpProperty;
                        break;
                    }

                    if (isDefaultProperty(tmpProperty, property)) {
                        result = tmpProperty;
                    }
                }
            }
        }

        return result;
    }

    public ArrayList<Asset> getAssets() {
        return getAssets(getCurrentTour());
    }

    /**
     * A null tour gives a new empty list, so callers can always iterate; otherwise the tour's
     * asset list is returned as the tour provides it.
     */
    public ArrayList<Asset> getAssets(final Tour tour) {
        return (tour == null) ? new ArrayList<Asset>() : tour.getAssetList();
    }

    /**
     * Collects ids in asset order and keeps duplicates; a current tour is needed, because
     * getAssets returns the tour's list as is.
     */
    public ArrayList<String> getAssetsId() {
        ArrayList<String> assetsId = new ArrayList<String>();

        for (Asset asset : getAssets()) {
            assetsId.add(asset.getId());
        }

        return assetsId;
    }

    public Asset getAssetFromTourset(final String assetId) {
        return getAssetFromTourset(getTourSet(), assetId);
    }

    /**
     * Matches ids exactly, unlike getAsset and getTourSetAsset, which ignore case; a null tour set
     * gives null, but a tour set without an asset list is not checked.
     */
    public Asset getAssetFromTourset(final TourSet tourset, final String assetId) {

        if (tourset != null) {
            Iterator<Asset> it = tourset.getAssetList().iterator();
            while (it.hasNext()) {
                Asset asset = it.next();

                if (asset.getId().equals(assetId)) {
                    return asset;
                }
            }
        }

        return null;

    }

    public Asset getAsset(final String assetId) {
        return getAsset(assetId, getCurrentTour());
    }

    /**
     * Returns the first asset whose id matches ignoring case, or null; with a null tour the search
     * runs over an empty list.
     */
    public Asset getAsset(final String assetId, final Tour tour) {
        Asset r = null;

        Iterator<Asset> it = getAssets(tour).iterator();
        while (it.hasNext()) {
            Asset asset = it.next();

            if (asset.getId().equalsIgnoreCase(assetId)) {
                r = asset;
                break;
            }
        }

        return r;
    }

    /**
     * Uses the static tourSet directly, so the tour set must already be in memory; getTourSet
     * would have to be called first to restore it from the backup file.
     */
    public Asset getTourSetAsset(final String assetId) {
        Asset r = null;

        Iterator<Asset> it = tourSet.getAssetList().iterator();
        while (it.hasNext()) {
            Asset asset = it.next();

            if (asset.getId().equalsIgnoreCase(assetId)) {
                r = asset;
                break;
            }
        }

        return r;
    }

    /**
     * The whole "tags" text must equal the tag exactly, so an asset tagged "museum,art" is not
     * returned for "art", although assetHasTagValue would accept it.
     */
    @Nullable
    public Asset getTourSetFirstAssetWithTag(final String tag) {
        if (tourSet.getAssetList() == null || tag == null) {
            return null;
        }
        Iterator<Asset> it = tourSet.getAssetList().iterator();
        while (it.hasNext()) {
            Asset asset = it.next();
            Property tagsProperty = getPropertyByName(asset, "tags", "tags");

            if (tagsProperty != null && tag.equals(tagsProperty.getText())) {
                return asset;
            }
        }
        return null;
    }

    /**
     * Returns the first selected stop whose property text matches the value ignoring case; "Room1"
     * matches "room1". A current tour is needed for getStops().
     */
    public Stop getStopByPropertySetAndProperty(final String propertySetName, final String propertyName, final String propertyValue) {

        Stop result = null;

        for (Iterator<Stop> iterator = getStops().iterator(); iterator.hasNext(); ) {
            Stop stop = iterator.next();

            Property prop = getPropertyByName(stop, propertySetName,propertyName);
            if(prop != null && prop.getText() !=null && prop.getText().equalsIgnoreCase(propertyValue)){
                result = stop;
                break;
            }

        }

        return result;
    }

    public long getAssetsTotalSize() {
        return getAssetsTotalSize(getCurrentTour());
    }

    /**
     * Adds up the declared sizes of assets that have a source; assets without a source add
     * nothing, and a null tour gives 0.
     */
    public long getAssetsTotalSize(final Tour tour) {
        long totalSize = 0;

        for (Asset asset : getAssets(tour)) {
            if (asset.getSource() != null) {
                totalSize += asset.getSource().getSize();
            }
        }

        return totalSize;
    }


    /**
     * The property sets come from the asset's source, so a non-null asset must have a source.
     */
    public PropertySet getPropertySetByName(final Asset asset, final String propertySetName) {

        PropertySet result = null;

        if (asset == null || asset.getSource().getPropertySetList() == null) {
            return result;
        }

        for (PropertySet propertySet : asset.getSource().getPropertySetList()) {

            if (null == propertySet.getName()) {
                continue;
            }

            if (propertySet.getName().equals(propertySetName)) {
                result = propertySet;
                break;
            }
        }

        return result;
    }

    /**
     * Same language-first, default-fallback selection as the other variants, applied to an asset's
     * source properties.
     */
    public Property getPropertyByName(final Asset asset, final String propertySet, final String property) {

        Property result = null;

        PropertySet propertySetResult = getPropertySetByName(asset, propertySet);
        if (propertySetResult != null) {

            if ( propertySetResult.getPropertyList(I18N.getCurrentLanguage(AndroidInjector.applicationContext())) != null) {

                Iterator<Property> it = propertySetResult.getPropertyList(I18N.getCurrentLanguage(
                                AndroidInjector.applicationContext())).iterator();

                while (it.hasNext()) {
                    Property tmpProperty = it.next();

                    if (isEqualsProperty(tmpProperty, property)) {
                        result = tmpProperty;
                        break;
                    }

                    if (isDefaultProperty(tmpProperty, property)) {
                        result = tmpProperty;
                    }
                }
            }
        }

        return result;
    }

    public Asset getAssetRefByUsage(final Stop stop, final String assetRefUsage) {
        return getAssetRefByUsage(stop, assetRefUsage, getCurrentTour());
    }

    /**
     * The first ref with a matching usage in the current language wins and is resolved in the
     * given tour; only when none exists is the first match in BuildConfig.DEFAULT_ASSET_LOCALE
     * used. Example with current language "de", default "en" and refs "fr" and "en": the first
     * loop finds nothing and the "en" ref is resolved. A null stop or ref list gives null.
     */
    public Asset getAssetRefByUsage(final Stop stop, final String assetRefUsage, final Tour tour) {
        Asset r = null;

        ArrayList<AssetRef> assetRefList = (stop == null) ? null : stop.getAssetRefList(I18N.getCurrentLanguage(AndroidInjector.applicationContext()));
        if (stop == null || assetRefList == null) {
            return r;
        }

        String current_language = I18N.getCurrentLanguage(AndroidInjector.applicationContext());
        for (AssetRef assetRef : assetRefList) {
            if (assetRef.getUsage().contains(assetRefUsage) && assetRef.getLang().startsWith(current_language)) {
                return getAsset(assetRef.getId(), tour);
            }
        }

        // fall back to the default asset locale
        if (BuildConfig.DEFAULT_ASSET_LOCALE != null) {
            for (AssetRef assetRef : assetRefList) {
                if (assetRef.getUsage().contains(assetRefUsage) && assetRef.getLang().startsWith(BuildConfig.DEFAULT_ASSET_LOCALE)) {
                    r = getAsset(assetRef.getId(), tour);
                    break;
                }
            }
        }

        return r;
    }


    // collects the uris of the missing assets of the current tour in assetMissing
    // returns true if no asset is missing

    public boolean isTourAssetsComplete(Context context, String tourId) {

        boolean missing;
        tourId = tourId.replace(":", "-");
        sizeMissing =0;
             for (Asset ta : getAssets()) {
                missing = false;

                // filter stream
                if(ta.getSource().getFormat() != null && ta.getSource().getFormat().contains("video/stream"))continue;
                 assetMissingCount++;
                File file = new File(Tools.getLocalFilesPath(context) + tourId + ta.getSource().getUri());

                if (!file.exists()) {
                     missing = true;
                     Log.w(TAG, "Asset Missing: " + Tools.getLocalFilesPath(context) + tourId + ta.getSource().getUri());
                } else if(ta.getSource().getMd5() != null &&  !Tools.getCheckSum(file.getAbsolutePath()).equals(ta.getSource().getMd5()))  {
                    missing = true;
                }
                if (missing) {
                     assetMissing.add(ta.getSource().getUri());
                    if(ta.getSource().getSize() != 0) sizeMissing = sizeMissing + ta.getSource().getSize();
                }
            }



        return assetMissing.isEmpty();
    }

    /**
     * Uses the stored context, skips assets without a source and stream assets, and keys the
     * missing assets by id. Assets whose format contains "text/xml" also have the assets of the
     * nested tour they contain checked through isGameAssetsComplete, which adds to the same map
     * before the xml asset itself is put.
     */
    public LinkedHashMap<String, Asset> isTourAssetsComplete(Tour tour) {

        boolean missing;
        LinkedHashMap<String, Asset> missingList = new LinkedHashMap<String, Asset>();
        String tourId = tour.getId().replace(":", "-");
        sizeMissing =0;

        for (Asset ta : getAssets(tour)) {
            Log.d("info", "size missing list: " + missingList.size());
            missing = false;
            if(ta.getSource() == null){
                continue;
            }
            // filter stream
            if (ta.getSource().getFormat() != null && ta.getSource().getFormat().contains("video/stream")) continue;

            File file = new File(Tools.getLocalFilesPath(mContext) + tourId + ta.getSource().getUri());

            if (!file.exists()) {
                missing = true;
                Log.w(TAG, "Asset Missing: " + file.getAbsolutePath());

            } else {
                if (ta.getSource().getMd5() != null && !Tools.getCheckSum(file.getAbsolutePath()).equals(ta.getSource().getMd5())) {
                    missing = true;
                }

                if (ta.getSource().getFormat() != null && ta.getSource().getFormat().contains("text/xml")) {
                    Log.i("md5 comparison: ", ta.getSource().getMd5() + " | " + Tools.getCheckSum(file.getAbsolutePath()));

                    if (ta.getSource().getMd5() != null && !Tools.getCheckSum(file.getAbsolutePath()).equals(ta.getSource().getMd5())) {
                        missing = true;
                    }

                    missingList = isGameAssetsComplete(missingList, tour, ta);
                }
            }

            if (missing) {
                missingList.put(ta.getId(), ta);
                // Only declared non-zero sizes are added, matching the other completeness checks.
                if (ta.getSource().getSize() != 0)
                    sizeMissing = sizeMissing + ta.getSource().getSize();
            }

        }


        return missingList;
    }

    /**
     * Parses the nested tour file of the given asset and adds every nested asset whose file is
     * absent, adding its size to sizeMissing; no checksum is checked here. A null file returns the
     * map unchanged, and any exception is printed and the map is returned with the entries added
     * so far.
     */
    public LinkedHashMap<String, Asset> isGameAssetsComplete(LinkedHashMap<String, Asset> missingList, Tour tour, Asset quizAsset) {

        String tourId = tour.getId().replace(":", "-");

        File file = Tools.getLocalAssetTourMLFile(mContext, tour.getId(), quizAsset.getId());
        if(file == null)return missingList;
        try {
            Tour quizTour = (Tour) ModuleDataBinding.deserializeFile(file, Tour.class);
            Log.i("game file : ", file.getAbsolutePath() + "");
            for (Asset asset : quizTour.getAssetList()) {
                Log.i("game asset: ", asset.getId() + "");

                // Nested assets resolve against the outer tour's folder, with the same ':' to '-'
                // rewrite as the outer check.
                File file2 = new File(Tools.getLocalFilesPath(mContext) + tourId + asset.getSource().getUri());
                Log.i("game asset path: ", file2.getAbsolutePath() + "");

                if (!file2.exists()) {
                    missingList.put(asset.getId(), asset);
                    if (asset.getSource().getSize() != 0)
                        sizeMissing = sizeMissing + asset.getSource().getSize();
                    Log.w(TAG, "Asset Missing: " + file2.getAbsolutePath());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return missingList;
    }

    /**
     * Reports whether the file under the local files path opens as a zip archive. The finally
     * block closes it, and a failure to close returns false, which replaces the true already
     * returned from the try block.
     */
    public boolean isArchiveFile(final String fileName) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(new File(Tools.getLocalFilesPath(mContext) + fileName));

            return true;
        } catch (ZipException e) {
            Log.e(TAG, e.getLocalizedMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * For each image asset of the stop, the contributor and source metadata are joined with
     * STRING_SEPARATOR; an asset that lacks either, or has an empty one, is left out. A null stop
     * gives null, and otherwise a list is returned, which may be empty.
     */
    public List<String> getSources(Stop position) {

        List<String> misc = null;
        if (position != null) {
            List<Asset> assets = getAssetListByUsage(position, "image/");
            if (assets != null) {
                misc = new ArrayList<>();
                for (Asset imageAsset : assets) {
                    String contributor = null;
                    String source = null;

                    Property contributorProperty = getPropertyByName(imageAsset,
                            "metadata", "contributor");

                    Property sourceProperty = getPropertyByName(imageAsset,
                            "metadata", "source");

                    if (contributorProperty != null && contributorProperty.getText() != null && !contributorProperty.getText().isEmpty()) {
                        contributor = contributorProperty.getText();
                    }

                    if (sourceProperty != null && sourceProperty.getText() != null && !sourceProperty.getText().isEmpty()) {
                        source = sourceProperty.getText();
                    }

                    if (contributor != null && source != null) {
                        misc.add(contributor + STRING_SEPARATOR + source);
                    }
                }
            }
        }

        return misc;
    }


    /**
     * Publishers come first, then contributors, each split on ';' and trimmed; pieces that are
     * empty after trimming are kept, so "A; ;B" gives "A", "" and "B". A null stop gives null.
     */
    public List<String> getPublishersAndContributors(Stop position) {
        List<String> misc = null;
        if (position != null) {
            misc = new ArrayList<>();
            Property publisherProperty = getPropertyByName(position,
                    "metadata", "publisher");
            if(publisherProperty != null) {
                for (String publisher : publisherProperty.getText().split(";")) {
                    misc.add(publisher.trim());
                }
            }

            Property contributorProperty = getPropertyByName(position,
                    "metadata", "contributor");
            if(contributorProperty != null) {
                for (String contributor : contributorProperty.getText().split(";")) {
                    misc.add(contributor.trim());
                }
            }
        }

        return misc;
    }


    // determine whether current tour has map
    public boolean hasMap() {

        boolean hasMap = false;
        for (Iterator<Stop> iterator = getStops().iterator(); iterator.hasNext(); ) {
            Stop stop = iterator.next();
            Property mapProperty = getPropertyByName(stop, "geoloc", "map");
            if (mapProperty != null) {
                if ("gmap".equals(mapProperty.getText())) {
                    if (isStopLocalizable(stop)) {
                        hasMap = true;
                    }
                    break;
                }
                Asset map = getAsset(mapProperty.getText());
                if (map != null && map.getId() != null) {
                    hasMap = true;
                    break;
                }
            }
        }

        return hasMap;
    }

    //Tourset xml files
    public static File constructToursetFile(final Context ctx) {
        // The tour set file sits directly in the local files path as "tourset.xml".
        return new File(new StringBuilder(Tools.getLocalFilesPath(ctx)).append("tourset.xml").toString());
    }

    /**
     * The updated tour set file sits next to it, with ".update" appended to the same name.
     */
    public static File constructToursetUpdatedFile(final Context ctx) {
        return new File(new StringBuilder(Tools.getLocalFilesPath(ctx)).append("tourset.xml.update").toString());
    }

    /**
     * Splits the metadata "tags" text on commas, trims each piece and drops the empty ones: " a,
     * ,b " gives "a" and "b". The tour must be non-null, because its metadata is read directly.
     */
    public List<String> getTags(final Tour tour) {
        List<String> tags = new ArrayList<>();
        Property property = getPropertyByName(tour.getTourMetadata(), "tags", "tags");
        if (property != null) {
            for (String tag : property.getText().split(",")) {
                if (!(tag = tag.trim()).isEmpty()) {
                    tags.add(tag);
                }
            }
        }

        return tags;
    }

    /**
     * Same comma splitting, trimming and dropping of empty pieces, applied to the asset's "tags"
     * property.
     */
    public List<String> getTags(final Asset asset) {
        List<String> tags = new ArrayList<>();
        Property property = getPropertyByName(asset, "tags", "tags");
        if (property != null) {
            for (String tag : property.getText().split(",")) {
                if (!(tag = tag.trim()).isEmpty()) {
                    tags.add(tag);
                }
            }
        }

        return tags;
    }


    /**
     * Same tag splitting, applied to a tour-set ref's "tags" property.
     */
    public List<String> getTags(final TourMLRef tourMLRef) {
        List<String> tags = new ArrayList<>();
        Property property = getPropertyByName(tourMLRef, "tags", "tags");
        if (property != null) {
            for (String tag : property.getText().split(",")) {
                if (!(tag = tag.trim()).isEmpty()) {
                    tags.add(tag);
                }
            }
        }

        return tags;
    }

    /**
     * True when at least one stop of the current tour, as selected by language, has an
     * "identifier" property in its "identification" set; without a current tour this gives false.
     */
    public static boolean hasCurrentTourIdentifier(final Context ctx) {
        boolean hasCurrentTour = false;

        WZData wzData = with(ctx);
        if (wzData.getCurrentTour() != null) {
            ArrayList<Stop> stops = wzData.getStops();

            for (Stop stop : stops) {
                if (wzData.getPropertyByName(stop, "identification", "identifier") != null) {
                    hasCurrentTour = true;
                    break;
                }
            }
        }

        return hasCurrentTour;
    }
}
