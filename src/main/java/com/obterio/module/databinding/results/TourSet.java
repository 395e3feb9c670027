/*
 * Simple XML binding for a tour set: a languages attribute, optional set metadata, and inline
 * lists of tour references, assets and property sets. getTourMLRefList(String) narrows the tour
 * references to one language and falls back to the fr_FR references when none match. The other
 * accessors return the parsed values unfiltered.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class TourSet implements Serializable {

	/**
	 * Kept as raw attribute text; nothing in this class splits it or checks it against the refs'
	 * lang values.
	 */
	@Attribute(name = "languages", required = false )
	private String languages = null;

    @Element(name = "TourSetMetadata", required = false)
    private TourSetMetadata tourSetMetadata = null;

	@ElementList(inline = true, entry = "TourMLRef", required = false )
	private ArrayList<TourMLRef> tourMLRefList = new ArrayList<TourMLRef>();
	
	@ElementList(inline = true, entry = "Asset", required = false )
	private ArrayList<Asset> assetList = new ArrayList<Asset>();

    /**
     * Still bound from XML despite the deprecation, so PropertySet elements under a tour set are
     * still read.
     */
    @Deprecated
	@ElementList(inline = true, entry = "PropertySet", required = false )
	private ArrayList<PropertySet> propertySetList = new ArrayList<PropertySet>();

	public String getLanguages() {
		return languages;
	}
	public void setLanguages(String languages) {
		this.languages = languages;
	}

    public TourSetMetadata getTourSetMetadata() {
        return tourSetMetadata;
    }
    public void setTourSetMetadata(TourSetMetadata tourSetMetadata) {
        this.tourSetMetadata = tourSetMetadata;
    }

    @Deprecated
    public ArrayList<TourMLRef> getTourMLRefList() {
        String language = Locale.getDefault().getLanguage();
        return this.getTourMLRefList(language);
    }

    /**
     * Collects refs tagged with the language in doubled or bare form; when none exist it returns
     * the fr_FR refs, or an empty list. With "nl" and tags [fr_FR, nl_NL, nl] the result is
     * [nl_NL, nl]; with "pt" it is [fr_FR].
     */
    public ArrayList<TourMLRef> getTourMLRefList(String language) {
        ArrayList<TourMLRef> result = new ArrayList<TourMLRef>();
        ArrayList<TourMLRef> wrongResult = new ArrayList<TourMLRef>();

        String languageCompletName = new StringBuilder(language).append("_").append(language.toUpperCase()).toString();

        for (TourMLRef tourMLRef : tourMLRefList) {
            // equals is called on each ref's lang, so every ref in tourMLRefList is expected to
            // carry one.
            if (tourMLRef.getLang().equals("fr_FR"))
                wrongResult.add(tourMLRef);

            if (tourMLRef.getLang().equals(languageCompletName))
                result.add(tourMLRef);

            if (tourMLRef.getLang().equals(language))
                result.add(tourMLRef);
        }
        if(!result.isEmpty())
            wrongResult = result;

        // A new list on each call, so changing it leaves tourMLRefList untouched.
        return wrongResult;
    }

	public void setTourMLRefList(ArrayList<TourMLRef> tourMLRefList) {
		this.tourMLRefList = tourMLRefList;
	}

	/**
	 * The live list, not filtered by language.
	 */
	public ArrayList<Asset> getAssetList() {
		return assetList;
	}

	public void setAssetList(ArrayList<Asset> assetList) {
		this.assetList = assetList;
	}

    @Deprecated
	public ArrayList<PropertySet> getPropertySetList() {
		return propertySetList;
	}

    @Deprecated
	public void setPropertySetList(ArrayList<PropertySet> propertySetList) {
		this.propertySetList = propertySetList;
	}

	@Override
	public String toString() {
		return "TourSet [languages=" + languages + ", tourSetMetadata=" + tourSetMetadata + ", tourMLRefList="
                + tourMLRefList + ", assetList=" + assetList + ", propertySetList=" + propertySetList + "]";
	}
}
