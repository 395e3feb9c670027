/*
 * Keeps one shared instance that holds the loaded tour set and the current tour in static fields
 * and answers lookups over them: stops, assets, app resources, property sets and locale-aware
 * properties. The tour set and current tour are saved through SaveDataUtil under fixed file names.
 * Their getters reload from those files when the static field is null, and their setters write or
 * delete the file. init() deletes both files, so it belongs before any setter call whose data
 * should survive. The completeness checks compare local files under Tools.getLocalFilesPath
 * against each asset's source URI and md5, and store the total missing size in the shared static
 * sizeMissing.
 */
package com.obterio.module.databinding.tools;

import android.content.Context;
import android.util.Log;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Hold some util method who be use by other classes.
 * 
 */
public class WZData {

    /**
     * Context captured by the first call to with(); later calls with another context still use
     * this one for file access.
     */
    private final Context mContext;
    /**
     * Created on the first with() call and reused afterwards.
     */
    private static WZData instance;

    private static final String TAG = WZData.class.getSimpleName();

    /**
     * Joins a contributor and a source into one string in getSources, e.g. "Ann##Museum".
     */
    public static final String STRING_SEPARATOR = "##";

    /**
     * File names given to SaveDataUtil to persist the tour set and the current tour between
     * process runs; init() deletes both.
     */
    private static final String TOUR_SET_FILE_NAME = "tourset.backup";
    private static final String CURRENT_TOUR_FILE_NAME = "currentTour.backup";

    /**
     * Static caches shared by every caller; null means not loaded yet or cleared, in which case
     * the getters try the saved file.
     */
    private static TourSet tourSet = null;
    private static Tour currentTour = null;

    /**
     * Filled with source URIs only by isTourAssetsComplete(Context, String), which appends and
     * never clears it, so entries from earlier calls stay and affect its isEmpty() result.
     */
    public static ArrayList<String> assetMissing = null;
    /**
     * Reset to 0 at the start of every completeness check and then summed over missing assets'
     * source sizes, so it reflects only the most recent check of any kind.
     */
    public static long sizeMissing = 0;
    /**
     * Incremented once per non-stream asset examined by isTourAssetsComplete(Context, String),
     * missing or not, and never reset in this class.
     */
    public static int assetMissingCount = 0;

    private WZData(Context context) {
        mContext = context;
    }

    /**
     * Returns the single instance, building it on the first call only.
     */
    public static WZData with(Context context) {
        if (instance == null) {
            instance = new WZData(context);
        }

        return instance;
    }

    /**
     * Removes persisted files so the lazy getters cannot reload a tour set or tour from an earlier
     * session; already-loaded static fields are left as they are.
     */
    public void init() {
        // clean potential previously saved instances
        if (SaveDataUtil.fileExist(mContext, TOUR_SET_FILE_NAME)) {
            SaveDataUtil.removeFile(mContext, TOUR_SET_FILE_NAME);
        }
        if (SaveDataUtil.fileExist(mContext, CURRENT_TOUR_FILE_NAME)) {
            SaveDataUtil.removeFile(mContext, CURRENT_TOUR_FILE_NAME);
        }
    }

    /**
     * Retrieve a {@link PropertySet} by name from a list
     * 
     * @param tourMetadata
     *            the TourMetadata
     * @param name
     *            the name to find
     * @return the propertyset or null
     */
    public PropertySet getPropertySetByName(final TourMetadata tourMetadata,
                                            final String name) {
        // A null metadata or a null set list yields null rather than throwing.
        if ((tourMetadata != null) && (tourMetadata.getPropertySetList() != null)) {
            // Returns the first set whose name equals the argument exactly (case-sensitive); later
            // sets with the same name are never reached.
            for (PropertySet propertySet : tourMetadata.getPropertySetList()) {
                if ((propertySet.getName() != null)
                        && propertySet.getName().equals(name)) {
                    return propertySet;
                }
            }
        }
        return null;
    }

    /**
     * Return a {@link Property} from a tourMetadata
     * 
     * @param tourMetadata
     *            the TourMetadata
     * @param propertySet
     *            the name of the PropertySet
     * @param property
     *            the name of the Property
     * @return the property or null
     */
    public Property getPropertyByName(final TourMetadata tourMetadata,
                                      final String propertySet,
                                      final String property) {
        // Fallback kept when no property matches the current locale.
        Property propertyDefault = null;

        PropertySet propset = getPropertySetByName(tourMetadata, propertySet);
        if ((propset != null) && (propset.getPropertyList() != null)) {
            // A locale match returns immediately; otherwise the last default match wins because
            // each one overwrites the fallback. E.g. with entries name(no lang), name(fr_FR),
            // name(en) and device language "en", the third is returned; with "de", the second is
            // returned.
            for (Property prop : propset.getPropertyList()) {
                if (isEqualsProperty(prop, property)) {
                    return prop;
                }
                if (isDefaultProperty(prop, property)) {
                    propertyDefault = prop;
                }
            }
        }
        return propertyDefault;
    }

    /**
     * Is the property equals to the name and the current locale [name]_[locale].
     * <p>
     * e.g.: if the property have a name "name" and a locale "fr_FR" or "fr" with the name "name" and if the default language is "fr" then return true
     * </p>
     * Locale detection use {@link Locale#getDefault()}
     * 
     * @param prop
     *            the Property
     * @param property
     *            the name
     * @return true if isEquals otherwise false
     */
    private boolean isEqualsProperty(Property prop, String property) {
        // The name test is a prefix test, so "title" also matches "titleSub". The language must
        // equal either the device language alone ("de") or that language, an underscore and the
        // same code upper-cased ("de_DE"), built from Locale.getDefault().getLanguage() twice, not
        // from the country.
        return (prop.getName() != null)
                && prop.getName().startsWith(property)
                && (prop.getLang() != null)
                && (prop.getLang().equals(Locale.getDefault().getLanguage()
                        + "_" + Locale.getDefault().getLanguage().toUpperCase()) ||
                    prop.getLang().equals(Locale.getDefault().getLanguage()));
    }

    /**
     * Is the property is default.
     * <p>
     * e.g. : if the property have a name "name" and no locale or "fr_FR" locale with the same name "name"
     * </p>
     * 
     * @param prop
     *            the Property
     * @param property
     *            the name
     * @return true if a default otherwise false
     */
    private boolean isDefaultProperty(Property prop, String property) {
        // Same prefix name test; a property counts as default when it has no language or exactly
        // "fr_FR", composed from Locale.FRANCE language and country.
        return (prop.getName() != null)
                && prop.getName().startsWith(property)
                && ((prop.getLang() == null) ||
                    (prop.getLang().equals(Locale.FRANCE.getLanguage() + "_" + Locale.FRANCE.getCountry())));
    }

    /**
     * Loads from the saved file only while the static field is null, so once loaded, later file
     * changes are not seen until setTourSet is called.
     */
    public TourSet getTourSet() {
        if (tourSet == null && SaveDataUtil.fileExist(mContext, TOUR_SET_FILE_NAME)) {
            tourSet = (TourSet) SaveDataUtil.read(mContext, TOUR_SET_FILE_NAME, TourSet.class);
        }
        return tourSet;
    }

    /**
     * Updates memory and file together; passing null deletes the file, so getTourSet returns null
     * afterwards instead of reloading old data.
     */
    public void setTourSet(TourSet tourSet) {
        WZData.tourSet = tourSet;
        if (tourSet == null) {
            SaveDataUtil.removeFile(mContext, TOUR_SET_FILE_NAME);
        }
        else {
            SaveDataUtil.write(mContext, TOUR_SET_FILE_NAME, tourSet);
        }
    }

    /**
     * Checks whatever getTourSet() yields, loading it from the saved file if needed.
     */
    public LinkedHashMap<String, Asset> isTourSetAssetsComplete(Context context) {
        return isTourSetAssetsComplete(context, getTourSet());
    }

    /**
     * Each asset's file is the local files path plus its source URI. It is missing when the file
     * is absent, or when an md5 is given and the computed checksum differs. Results are keyed by
     * asset id in list order, and a repeated id overwrites the earlier value in its original
     * position. A null tour set or asset list gives an empty map with sizeMissing at 0.
     */
    public LinkedHashMap<String, Asset> isTourSetAssetsComplete(Context context, TourSet tourSet) {
        sizeMissing = 0;
        LinkedHashMap<String, Asset> missingList = new LinkedHashMap<String, Asset>();
        if (tourSet != null && tourSet.getAssetList() != null) {
            for (Asset asset : tourSet.getAssetList()) {
                // Local flag that shadows the static list of the same name; the static list is not
                // touched here.
                boolean assetMissing = false;
                File file = new File(Tools.getLocalFilesPath(context) + asset.getSource().getUri());
                if (!file.exists()) {
                    assetMissing = true;
                    Log.w(TAG, "Asset Missing: " + Tools.getLocalFilesPath(context) + asset.getSource().getUri());
                }
                else {
                    if (asset.getSource().getMd5() != null) {
                        // Plain equals, so the stored md5 must match the checksum string exactly,
                        // including letter case.
                        if (!Tools.getCheckSum(file.getAbsolutePath()).equals(asset.getSource().getMd5())) {
                            Log.i(TAG, "Asset Missing: " + Tools.getLocalFilesPath(context) + asset.getSource().getUri());
                            Log.i(TAG, "Expected md5: " + asset.getSource().getMd5());
                            Log.i(TAG, "Current md5: " + Tools.getCheckSum(file.getAbsolutePath()));
                            assetMissing = true;
                        }
                    }
                }
                if (assetMissing) {
                    missingList.put(asset.getId(), asset);
                    // if no size defined then not add
                    if (asset.getSource().getSize() != 0) {
                        sizeMissing += asset.getSource().getSize();
                    }
                }
            }
        }
        return missingList;
    }

    /**
     * Stops at the first asset whose id equals assetId and that has a source, and returns it only
     * when its file exists and any given md5 matches; a failed check or no match gives null.
     * getTourSet() must already return a set, since its asset list is iterated directly.
     */
    public Asset isTourSetAssetComplete(Context context, String assetId) {
        Asset res = null;
        boolean assetMissing = false;
        for (Asset asset : getTourSet().getAssetList()) {
            if (asset.getId().equals(assetId) && asset.getSource() != null) {
                File file = new File(Tools.getLocalFilesPath(context) + asset.getSource().getUri());
                if (!file.exists()) {
                    assetMissing = true;
                    Log.w(TAG, "Asset Missing: " + Tools.getLocalFilesPath(context) + asset.getSource().getUri());
                }
                else {
                    if (asset.getSource().getMd5() != null) {
                        if (!Tools.getCheckSum(file.getAbsolutePath()).equals(asset.getSource().getMd5())) {
                            // a checksum mismatch marks the asset as missing
                            Log.w(TAG, "Asset change: " + file.getAbsolutePath());
                            assetMissing = true;
                        }
                    }
                }
                if (assetMissing) {
                    res = null;
                }
                else {
                    res = asset;
                }
                // Only the first matching id is examined; duplicates further down the list are
                // ignored.
                break;
            }
        }
        return res;
    }

    /**
     * Case-sensitive id comparison; a missing tour set or ref list returns null.
     */
    public TourMLRef getTourMLRefById(String id) {
        if ((getTourSet() != null) && (getTourSet().getTourMLRefList() != null)) {
            for (TourMLRef tour : getTourSet().getTourMLRefList()) {
                if (tour.getId().equals(id)) {
                    return tour;
                }
            }
        }
        return null;
    }

    /**
     * Adds a ref once for every property in its set named tag whose text equals value, so a ref
     * with two matching properties appears twice. Needs a loaded tour set, since its ref list is
     * read without a null check.
     */
    public ArrayList<TourMLRef> getTourMLRefsByTagValue(String tag, String value) {
        ArrayList<TourMLRef> tours = new ArrayList<TourMLRef>();
        TourSet ts = getTourSet();
        ArrayList<TourMLRef> tmor = ts.getTourMLRefList();
        for (TourMLRef t : tmor) {
            ArrayList<PropertySet> psl = t.getPropertySetList();
            if (psl != null) {
                for (PropertySet p : psl) {
                    if (p.getName() != null && p.getName().equals(tag)) {
                        ArrayList<Property> pl = p.getPropertyList();
                        for (Property currentProperty : pl) {
                            if (currentProperty != null && currentProperty.getText().equals(value)) {
                                tours.add(t);
                            }
                        }
                    }
                }
            }
        }
        return tours;
    }

    /**
     * Same lookup as the TourMetadata overload but over the ref's own property sets: exact name,
     * first match wins.
     */
    public PropertySet getPropertySetByName(final TourMLRef tourMLRef,
                                            final String name) {
        if ((tourMLRef != null) && (tourMLRef.getPropertySetList() != null)) {
            for (PropertySet propertySet : tourMLRef.getPropertySetList()) {
                if ((propertySet.getName() != null)
                        && propertySet.getName().equals(name)) {
                    return propertySet;
                }
            }
        }
        return null;
    }

    /**
     * Same locale-first, default-fallback selection as the TourMetadata overload, applied to a
     * tour ref.
     */
    public Property getPropertyByName(final TourMLRef tourMLRef,
                                      final String propertySet,
                                      final String property) {
        Property propertyDefault = null;

        PropertySet propset = getPropertySetByName(tourMLRef, propertySet);
        if ((propset != null) && (propset.getPropertyList() != null)) {
            for (Property prop : propset.getPropertyList()) {
                if (isEqualsProperty(prop, property)) {
                    return prop;
                }
                if (isDefaultProperty(prop, property)) {
                    propertyDefault = prop;
                }
            }
        }
        return propertyDefault;
    }

    /**
     * Lazy reload of the current tour from its saved file while the static field is null.
     */
    public Tour getCurrentTour() {
        if (currentTour == null && SaveDataUtil.fileExist(mContext, CURRENT_TOUR_FILE_NAME)) {
            currentTour = (Tour) SaveDataUtil.read(mContext, CURRENT_TOUR_FILE_NAME, Tour.class);
        }
        return currentTour;
    }

    /**
     * Persists by default, so the tour survives a process restart.
     */
    public void setCurrentTour(Tour currentTour) {
        setCurrentTour(currentTour, true);
    }

    /**
     * With save false only the in-memory tour changes; the saved file keeps the previous tour, and
     * that is what getCurrentTour reloads in a new process.
     */
    public void setCurrentTour(Tour currentTour, boolean save) {
        WZData.currentTour = currentTour;
        if (save) {
            if (currentTour == null) {
                SaveDataUtil.removeFile(mContext, CURRENT_TOUR_FILE_NAME);
            }
            else {
                SaveDataUtil.write(mContext, CURRENT_TOUR_FILE_NAME, currentTour);
            }
        }
    }

    /**
     * Scans every property set of the current tour's metadata, whatever its name, for a property
     * named exactly tag. It splits the text on commas and compares each piece exactly without
     * trimming, so text "a, b" matches "a" but not "b" (the piece is " b"). Needs a current tour
     * with metadata.
     */
    public boolean tourHasTagValue(String tag, String value) {
        Tour tour = getCurrentTour();
        ArrayList<PropertySet> psl = tour.getTourMetadata().getPropertySetList();
        for (PropertySet p : psl) {
            ArrayList<Property> pl = p.getPropertyList();
            for (Property pr : pl) {
                if (pr.getName() != null && pr.getName().equals(tag) && pr.getText() != null) {
                    String[] tags = pr.getText().split(",");
                    if (tags != null) {
                        for (int i = 0; i < tags.length; i++) {
                            if (tags[i].equals(value)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Substring test on the localized tags/tags property text, so "outdoor" matches "door"; use
     * getTags(Asset) for exact tag values.
     */
    public boolean assetHasTagValue(Asset asset, String value) {
        boolean result = false;

        Property tags = getPropertyByName(asset, "tags", "tags");
        result = tags != null ? tags.getText().contains(value) : false;

        return result;
    }

    /**
     * Same substring test as assetHasTagValue but on the stop's own tags/tags property.
     */
    public boolean stopHasTagValue(Stop stop, String value) {
        boolean result = false;

        Property tags = getPropertyByName(stop, "tags", "tags");
        result = tags != null ? tags.getText().contains(value) : false;

        return result;
    }

    /**
     * This method will search all tour appResource which match this assetRefUsage
     * match -> appResource.getUsage().contains(assetRefUsage);
     * 'thumbnail' match with 'image/png/thumbnail'
     * 
     * @param assetRefUsage
     *            the usage to look for
     * @return the matching assets or null
     */
    public ArrayList<Asset> getAppResourcesByUsage(String assetRefUsage) {
        // Stays null when nothing matches, so callers must handle null as well as a list. Each
        // matching resource id is resolved in the current tour's assets, and an unresolved id adds
        // a null element.
        ArrayList<Asset> assetlst = null;

        if (getCurrentTour() != null && getCurrentTour().getTourMetadata() != null &&
            getCurrentTour().getTourMetadata().getAppResourceList() != null) {
            for (AppResource ar : getCurrentTour().getTourMetadata().getAppResourceList()) {
                if (ar.getUsage().contains(assetRefUsage)) {
                    if (assetlst == null) {
                        assetlst = new ArrayList<Asset>();
                    }
                    Asset a = getAsset(ar.getId());
                    assetlst.add(a);

                }
            }
        }
        return assetlst;
    }

    /**
     * This method will search first tour appResource which match this assetRefUsage
     * match -> appResource.getUsage().contains(assetRefUsage);
     * 'thumbnail' match with 'image/png/thumbnail'
     * 
     * @param assetRefUsage
     *            the usage to look for
     * @return the first matching appResource or null
     */
    public AppResource getAppResourceByUsage(String assetRefUsage) {
        // Reads the current tour's metadata without null checks, so a current tour with metadata
        // is required.
        ArrayList<AppResource> appResourceLst = getCurrentTour().getTourMetadata().getAppResourceList();
        if (appResourceLst != null) {
            for (AppResource appResource : appResourceLst) {
                if (appResource.getUsage().contains(assetRefUsage)) {
                    return appResource;
                }
            }
        }
        return null;
    }

    /**
     * This method will search all stop assetRef which match this assetRefUsage
     * match -> assetRef.getUsage().contains(assetRefUsage);
     * 'thumbnail' match with 'image/png/thumbnail'
     * 
     * @param stop
     *            the Stop
     * @param assetRefUsage
     *            the usage to look for
     * @return the matching assets
     */
    public ArrayList<Asset> getAssetListByUsage(Stop stop, String assetRefUsage) {
        // Never returns null; usage is matched by substring, and an assetRef id not found in the
        // current tour adds a null element.
        ArrayList<Asset> res = new ArrayList<Asset>();
        for (AssetRef assetRef : stop.getAssetRefList()) {
            if (assetRef.getUsage().contains(assetRefUsage)) {
                res.add(getAsset(assetRef.getId()));
            }
        }
        return res;
    }

    public ArrayList<Stop> getStops() {
        return getStops(getCurrentTour());
    }

    /**
     * A null tour yields null here, whereas getAssets(Tour) yields an empty list.
     */
    public ArrayList<Stop> getStops(Tour tour) {
        return tour == null ? null : tour.getStopList();
    }

    /**
     * Depth 0 is what getStops(String) treats as the top level when no id is given.
     */
    public ArrayList<Stop> getStops(int depth) {
        ArrayList<Stop> stops = new ArrayList<Stop>();
        for (Stop stop : getCurrentTour().getStopList()) {
            if (stop.getDepth() == depth) {
                stops.add(stop);
            }
        }

        return stops;
    }

    /**
     * A null id gives the depth-0 stops; otherwise the stop's child refs are resolved through
     * getStop, so an id with no matching stop adds null. The parent id must resolve, since its ref
     * list is read directly.
     */
    public ArrayList<Stop> getStops(String id) {
        ArrayList<Stop> res = null;
        if (id == null) {
            res = getStops(0);
        }
        else {
            res = new ArrayList<Stop>();
            Stop s = getStop(id);
            for (StopRef refs : s.getStopRefList()) {
                if (refs != null && refs.getId() != null) {
                    res.add(getStop(refs.getId()));
                }
            }
        }
        return res;
    }

    public Stop getStop(String id) {
        return getStop(id, getCurrentTour());
    }

    /**
     * Ids compare ignoring case here, unlike hasStop and getAssetFromTourset, which compare
     * exactly.
     */
    public Stop getStop(String id, Tour tour) {
        ArrayList<Stop> sl = getStops(tour);
        if (sl != null) {
            for (Stop s : sl) {
                if (s.getId().equalsIgnoreCase(id)) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * The parent is the first stop in list order whose refs contain id; a top-level stop or an
     * unknown id returns null.
     */
    public Stop getStopParent(String id) {
        Stop res = null;
        Stop currentStop = getStop(id);
        if (currentStop != null) {
            // is parent
            for (Stop s : getStops()) {
                if (hasStop(s, id)) {
                    res = s;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Case-sensitive comparison against each child ref id.
     */
    public boolean hasStop(Stop stop, String id) {
        if (stop != null && id != null) {
            for (StopRef s : stop.getStopRefList()) {
                if (s.getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * && binds tighter than ||, so a stop counts as localizable with both latitude and longitude,
     * or with both x and y, in the geoloc set.
     */
    public boolean isStopLocalizable(Stop stop) {
        return (getPropertyByName(stop, "geoloc", "latitude")) != null &&
               (getPropertyByName(stop, "geoloc", "longitude")) != null ||
               (getPropertyByName(stop, "geoloc", "x")) != null &&
               (getPropertyByName(stop, "geoloc", "y")) != null;
    }

    /**
     * Retrieve a {@link PropertySet} by name from a list
     * 
     * @param stop
     *            the Stop
     * @param name
     *            the name to find
     * @return the propertyset or null
     */
    public PropertySet getPropertySetByName(final Stop stop, final String name) {
        if ((stop != null) && (stop.getPropertySetList() != null)) {
            for (PropertySet propertySet : stop.getPropertySetList()) {
                if ((propertySet.getName() != null) && propertySet.getName().equals(name)) {
                    return propertySet;
                }
            }
        }
        return null;
    }

    /**
     * Return a {@link Property} from a Stop
     * 
     * @param stop
     *            the Stop
     * @param propertySet
     *            the name of the PropertySet
     * @param property
     *            the name of the Property
     * @return the property or null
     */
    public Property getPropertyByName(final Stop stop,
                                      final String propertySet,
                                      final String property) {
        Property propertyDefault = null;

        PropertySet propset = getPropertySetByName(stop, propertySet);
        if ((propset != null) && (propset.getPropertyList() != null)) {
            for (Property prop : propset.getPropertyList()) {
                if (isEqualsProperty(prop, property)) {
                    return prop;
                }
                if (isDefaultProperty(prop, property)) {
                    propertyDefault = prop;
                }
            }
        }
        return propertyDefault;
    }

    /**
     * Returns the first stop whose resolved property text equals the value ignoring case; the
     * property is picked through the same locale-first rules as getPropertyByName.
     */
    public Stop getStopByPropertySetAndProperty(String propertySet,
                                                String property,
                                                String valeurProperty) {
        Property prop;
        for (Stop stop : getStops()) {
            prop = getPropertyByName(stop, propertySet, property);
            if ((prop != null) &&
                (prop.getText() != null) &&
                (prop.getText().equalsIgnoreCase(valeurProperty))) {
                return stop;
            }
        }
        return null;
    }

    public ArrayList<Asset> getAssets() {
        return getAssets(getCurrentTour());
    }

    /**
     * A null tour gives an empty list, which lets the loops below iterate without a null check on
     * the tour.
     */
    public ArrayList<Asset> getAssets(Tour tour) {
        return tour == null ? new ArrayList<Asset>() : tour.getAssetList();
    }

    /**
     * Ids come out in the tour's asset list order, one per asset, duplicates included.
     */
    public ArrayList<String> getAssetsId() {
        ArrayList<String> result = new ArrayList<String>();
        for (Asset a : getAssets()) {
            result.add(a.getId());
        }
        return result;
    }
    
    public Asset getAssetFromTourset(String id) {
        return getAssetFromTourset(getTourSet(), id);
    }

    /**
     * Exact id match over the tour set's assets; a null tour set returns null.
     */
    public Asset getAssetFromTourset(TourSet tourset, String id) {
        if (tourset != null) {
            for (Asset a : tourset.getAssetList()) {
                if (a.getId().equals(id)) {
                    return a;
                }
            }
        }
        return null;
    }

    public Asset getAsset(String id) {
        return getAsset(id, getCurrentTour());
    }

    /**
     * Case-insensitive id match; a null tour yields an empty list and so null.
     */
    public Asset getAsset(String id, Tour currentTour) {
        for (Asset a : getAssets(currentTour)) {
            if (a.getId().equalsIgnoreCase(id)) {
                return a;
            }
        }
        return null;
    }

    public long getAssetsTotalSize() {
        return getAssetsTotalSize(getCurrentTour());
    }

    /**
     * Sums source sizes, skipping assets without a source; a null tour totals 0.
     */
    public long getAssetsTotalSize(Tour tour) {
        long size = 0;
        for (Asset asset : getAssets(tour)) {
            if (asset.getSource() != null) {
                size += asset.getSource().getSize();
            }
        }

        return size;
    }

    /**
     * Retrieve a {@link PropertySet} by name from a list
     * 
     * @param asset
     *            the Asset
     * @param name
     *            the name to find
     * @return the propertyset or null
     */
    public PropertySet getPropertySetByName(final Asset asset, final String name) {
        // Property sets are read from the asset's source, not from the asset, so a non-null asset
        // must have a source.
        if ((asset != null) && (asset.getSource().getPropertySetList() != null)) {
            for (PropertySet propertySet : asset.getSource().getPropertySetList()) {
                if ((propertySet.getName() != null)
                    && propertySet.getName().equals(name)) {
                    return propertySet;
                }
            }
        }
        return null;
    }

    /**
     * Return a {@link Property} from an Asset
     * 
     * @param asset
     *            the Asset
     * @param propertySet
     *            the name of the PropertySet
     * @param property
     *            the name of the Property
     * @return the property or null
     */
    public Property getPropertyByName(final Asset asset,
                                      final String propertySet,
                                      final String property) {
        // Same locale-first, default-fallback selection, applied to the asset's source property
        // sets.
        Property propertyDefault = null;

        PropertySet propset = getPropertySetByName(asset, propertySet);
        if ((propset != null) && (propset.getPropertyList() != null)) {
            for (Property prop : propset.getPropertyList()) {
                if (isEqualsProperty(prop, property)) {
                    return prop;
                }
                if (isDefaultProperty(prop, property)) {
                    propertyDefault = prop;
                }
            }
        }
        return propertyDefault;
    }

    /**
     * Return the first {@link Asset} by usage
     * 
     * @param stop
     *            the Stop
     * @param assetRefUsage
     *            the usage property of the assetRef to find
     * @return the assetRef asset or null
     */
    public Asset getAssetRefByUsage(Stop stop, String assetRefUsage) {
        return getAssetRefByUsage(stop, assetRefUsage, getCurrentTour());
    }

    /**
     * First assetRef whose usage contains the given text wins, and its asset is looked up in the
     * given tour; an id absent from that tour gives null.
     */
    public Asset getAssetRefByUsage(Stop stop, String assetRefUsage, Tour tour) {
        if ((stop != null) && (stop.getAssetRefList() != null)) {
            for (AssetRef assetRef : stop.getAssetRefList()) {
                if (assetRef.getUsage().contains(assetRefUsage)) {
                    return getAsset(assetRef.getId(), tour);
                }
            }
        }
        return null;
    }

    /**
     * Colons in root become dashes to form the folder prefix, e.g. root "tour:12" gives "<local
     * files path>tour-12" followed by each URI. Formats containing "video/stream" are not checked.
     * The result is true only when the static assetMissing list is empty, which also counts URIs
     * left from earlier calls.
     */
    public boolean isTourAssetsComplete(Context context, String root) {
        String assetlocalFilesPath = Tools.getLocalFilesPath(context) + root.replace(":", "-");
        sizeMissing = 0;
        for (Asset a : getAssets()) {
            if (a.getSource().getFormat() == null || !a.getSource().getFormat().contains("video/stream")) {
                // Counts every checked asset, not only missing ones.
                assetMissingCount++;
                boolean missing = false;
                File file = new File(assetlocalFilesPath + a.getSource().getUri());
                if (!file.exists()) {
                    missing = true;
                    Log.w(TAG, "Asset Missing: " + assetlocalFilesPath + a.getSource().getUri());
                }
                else {
                    if (a.getSource().getMd5() != null) {
                        if (!Tools.getCheckSum(file.getAbsolutePath()).equals(a.getSource().getMd5())) {
                            // a checksum mismatch marks the asset as missing
                            Log.w(TAG, "Asset change: " + file.getAbsolutePath());
                            missing = true;
                        }
                    }
                }
                // Missing assets are recorded by source URI in the shared static list rather than
                // by id.
                if (missing) {
                    assetMissing.add(a.getSource().getUri());
                    if (a.getSource().getSize() != 0) {
                        sizeMissing += a.getSource().getSize();
                    }
                }
            }
        }
        return assetMissing.isEmpty();
    }

    /**
     * Return the tour assets missing
     * 
     * @param tour
     *            the Tour
     * @return the missing assets by id
     */
    public LinkedHashMap<String, Asset> isTourAssetsComplete(Tour tour) {
        // Same check as the Context/root overload, but the folder is derived from the tour id and
        // missing assets are returned by id instead of being put in the static list. Assets with a
        // null source are skipped.
        LinkedHashMap<String, Asset> missingList = new LinkedHashMap<String, Asset>();

        // E.g. tour id "org:42" gives folder prefix "org-42".
        String root = tour.getId().replace(":", "-");

        sizeMissing = 0;
        boolean assetMissing;
        for (Asset a : getAssets(tour)) {
            assetMissing = false;

            if (a.getSource() != null && (a.getSource().getFormat() == null || !a.getSource().getFormat().contains("video/stream"))) {
                File file = new File(Tools.getLocalFilesPath(mContext) + root + a.getSource().getUri());
                if (!file.exists()) {
                    assetMissing = true;
                    Log.w(TAG, "Asset Missing: " + file.getAbsolutePath());
                }
                else {
                    if (a.getSource().getMd5() != null && !Tools.getCheckSum(file.getAbsolutePath()).equals(a.getSource().getMd5())) {
                        Log.w(TAG, "Asset change: " + file.getAbsolutePath());
                        assetMissing = true;
                    }
                }
                if (assetMissing) {
                    missingList.put(a.getId(), a);
                    if (a.getSource().getSize() != 0) {
                        sizeMissing += a.getSource().getSize();
                    }
                }
            }
        }

        return missingList;
    }

    /**
     * True only when the file under the local files path opens as a zip and closes cleanly.
     * ZipException is caught before its parent IOException, and both are only logged.
     */
    public boolean isArchiveFile(String fileName) {
        boolean result = false;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(new File(Tools.getLocalFilesPath(mContext) + fileName));
            result = true;
        }
        catch (ZipException exception) {
            Log.e(TAG, exception.getLocalizedMessage());
        }
        catch (IOException exception) {
            Log.e(TAG, exception.getLocalizedMessage());
        }
        finally {
            // Closing only when opening succeeded means zipFile is non-null here; a failed close
            // turns the result back to false.
            if (result) {
                try {
                    zipFile.close();
                }
                catch (IOException exception) {
                    Log.e(TAG, exception.getLocalizedMessage());
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Return a list of imageRef contributor and source
     * 
     * @param stop
     *            the Stop
     * @return a list of contributor or null
     */
    public List<String> getSources(Stop stop) {
        // For a non-null stop the list is never null, because getAssetListByUsage never returns
        // null. Each entry is "contributor##source", added only when both metadata values are
        // non-empty.
        List<String> list = null;
        if (stop != null) {
            // In case of publisher and contributor/source for images
            ArrayList<Asset> assetRefImages = getAssetListByUsage(stop, "image/");
            // Handle images and create captions
            if (assetRefImages != null) {
                list = new ArrayList<String>();
                Property contributor, source;
                Asset imgMeta;
                for (Asset asset : assetRefImages) {
                    imgMeta = asset;
                    contributor = getPropertyByName(imgMeta, "metadata", "contributor");
                    source = getPropertyByName(imgMeta, "metadata", "source");
                    if (contributor != null && contributor.getText() != null && !contributor.getText().isEmpty() &&
                        source != null && source.getText() != null && !source.getText().isEmpty()) {
                        list.add(contributor.getText() + WZData.STRING_SEPARATOR + source.getText());
                    }
                }
            }
        }

        return list;
    }

    /**
     * Return a list of publisher and contributor
     * 
     * @param stop
     *            the Stop
     * @return a list of publishers and contributors or null
     */
    public List<String> getPublishersAndContributors(Stop stop) {
        // Publishers come first, then contributors. Each text is split on ';' and trimmed with
        // empty pieces kept, so "A; ;B" gives "A", "", "B". A found property must have non-null
        // text.
        List<String> list = null;
        if (stop != null) {
            list = new ArrayList<String>();
            Property publisher = getPropertyByName(stop, "metadata", "publisher");
            if (publisher != null) {
                for (String item : publisher.getText().split(";")) {
                    list.add(item.trim());
                }
            }
            Property contributor = getPropertyByName(stop, "metadata", "contributor");
            if (contributor != null) {
                for (String item : contributor.getText().split(";")) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /**
     * True when any app resource usage contains "map/". Otherwise it is true when a stop's
     * geoloc/map property text is "gmap" or is the id of an asset in the current tour.
     */
    public boolean hasMap() {
        AppResource ar = getAppResourceByUsage("map/");
        if (ar == null) {
            for (Stop stop : getStops()) {
                Property lat = getPropertyByName(stop, "geoloc", "map");
                if (lat != null) {
                    if ("gmap".equals(lat.getText())) {
                        return true;
                    }
                    Asset a = getAsset(lat.getText());
                    if (a != null && a.getId() != null) {
                        return true;
                    }
                }
            }

        }
        else {
            return true;
        }

        return false;
    }

    /**
     * Fixed file name directly under the local files path.
     */
    public static File constructToursetFile(Context context) {
        return new File(new StringBuilder(Tools.getLocalFilesPath(context)).append("tourset.xml").toString());
    }

    /**
     * Sibling of the tour set file with an ".update" suffix.
     */
    public static File constructToursetUpdatedFile(Context context) {
        return new File(new StringBuilder(Tools.getLocalFilesPath(context)).append("tourset.xml.update").toString());
    }

    /**
     * Splits the localized tags/tags text on commas, trims each piece and drops empty ones, e.g. "
     * a, ,b" gives [a, b]; unlike tourHasTagValue, only the set named "tags" is read.
     */
    public List<String> getTags(Tour tour) {
        List<String> list = new ArrayList<String>();

        Property tags = getPropertyByName(tour.getTourMetadata(), "tags", "tags");
        if (tags != null) {
            String tagsTmp;
            for (String item : tags.getText().split(",")) {
                tagsTmp = item.trim();
                if (!tagsTmp.isEmpty()) {
                    list.add(tagsTmp);
                }
            }
        }

        return list;
    }

    /**
     * Same split, trim and drop-empty rule over the asset source's tags/tags property.
     */
    public List<String> getTags(Asset asset) {
        List<String> list = new ArrayList<String>();

        Property tags = getPropertyByName(asset, "tags", "tags");

        if (tags != null) {
            String tagsTmp;
            for (String item : tags.getText().split(",")) {
                tagsTmp = item.trim();
                if (!tagsTmp.isEmpty()) {
                    list.add(tagsTmp);
                }
            }
        }

        return list;
    }

    /**
     * Same split, trim and drop-empty rule over the tour ref's tags/tags property.
     */
    public List<String> getTags(TourMLRef tourMLRef) {
        List<String> list = new ArrayList<String>();

        Property tags = getPropertyByName(tourMLRef, "tags", "tags");

        if (tags != null) {
            String tagsTmp;
            for (String item : tags.getText().split(",")) {
                tagsTmp = item.trim();
                if (!tagsTmp.isEmpty()) {
                    list.add(tagsTmp);
                }
            }
        }

        return list;
    }

    /**
     * Static shortcut through the shared instance; true as soon as any stop of the current tour
     * resolves an identification/identifier property under the locale rules, false with no current
     * tour.
     */
    public static boolean hasCurrentTourIdentifier(Context context) {
        boolean result = false;
        WZData data = WZData.with(context);
        Tour tour = data.getCurrentTour();
        if (tour != null) {
            ArrayList<Stop> stops = data.getStops();
            for (Stop stop : stops) {
                Property prop = data.getPropertyByName(stop, "identification", "identifier");
                if (prop != null) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

}
