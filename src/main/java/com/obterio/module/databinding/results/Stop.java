/*
 * Simple XML binding for one stop: required id and depth, optional lang and view, and inline lists
 * of titles, descriptions, property sets, asset refs and stop refs. The title, description and
 * asset-ref lookups choose entries by language, preferring the requested code or its doubled full
 * form and falling back to fr_FR. addProperty and addTitle build entries in code and tag them
 * fr_FR, so those fallbacks pick them up.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Stop implements Serializable {
	

	
	@Attribute(name = "id", required = true)
	private String id = null;
	
	@Attribute(name = "depth", required = true)
	private int depth = 0;

    @Attribute(name = "lang", required = false)
    private String lang = null;
	
	@Attribute(name = "view", required = false)
	private String view = null;

	
	/**
	 * Stays null until a Title element is parsed or addTitle runs; addTitle creates the list on
	 * first use.
	 */
	@ElementList(entry = "Title", inline = true, name = "Title", required = false )
	private ArrayList<Title> titles = null;
	
	@ElementList(entry = "Description", inline = true, name = "Description", required = false )
	private ArrayList<Description> descriptions = null;

    @ElementList(inline = true, entry = "PropertySet", required = false )
	private ArrayList<PropertySet> propertySetList = new ArrayList<PropertySet>();
	
	@ElementList(inline = true, entry = "AssetRef", required = false )
	private ArrayList<AssetRef> assetRefList = new ArrayList<AssetRef>();

	
	@ElementList(inline = true, entry = "StopRef", required = false )
	private ArrayList<StopRef> stopRefList = new ArrayList<StopRef>();
	
	/**
	 * Finds or creates the PropertySet named propName, then the Property named propContent inside
	 * it. It then sets that property's text to tags and its lang to fr_FR. Calling twice with the
	 * same names overwrites the text rather than adding a second entry.
	 */
	public void addProperty(String tags, String propName, String propContent){
		//Create propName
		
		if(propertySetList == null) {
			// The list can be null after setPropertySetList(null); recreating it lets the lookup
			// and append below proceed.
			propertySetList = new ArrayList<PropertySet>();
		}
		//Recherche du propName
		PropertySet pS = null;
		// The first set whose name matches wins; equals is called on propName, so it must be
		// non-null.
		for ( PropertySet ps : propertySetList) {
			if(propName.equals(ps.getName())){
				pS = ps;
				break;
			}
		}
		//Si propName n'existe pas
		if(pS == null){
			// A missing set is appended, so later calls with the same propName find and reuse it.
			pS = new PropertySet();
			pS.setName(propName);
			propertySetList.add(pS);
		}
		
		//Get propContent
		if(pS.getGlobalPropertyList() == null)
			pS.setPropertyList(new ArrayList<Property>());
		Property contentProperty = null;
		// Matches on the property name only, not on language, so an existing property of another
		// language has its text and lang replaced.
		for ( Property prop : pS.getGlobalPropertyList()) {
			if(propContent.equals(prop.getName())){
				contentProperty = prop;
				break;
			}
		}
		if(contentProperty == null){
			contentProperty = new Property();
			contentProperty.setName(propContent);
			
			pS.getGlobalPropertyList().add(contentProperty);
		}
		//affect value
		contentProperty.setText(tags);
        // The fr_FR tag puts this property in the fallback that
        // PropertySet.getPropertyList(String) returns when nothing matches the requested language.
        contentProperty.setLang("fr_FR");
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

    @Deprecated
	public Title getTitle() {
        // The device's default locale supplies a bare language code such as "de".
        String language = Locale.getDefault().getLanguage();
        return this.getTitle(language);
	}

    /**
     * Scans in order. The first title tagged with the doubled code (e.g. "it_IT") or the bare code
     * ("it") is returned at once. Otherwise the last fr_FR title seen is kept, and null is
     * returned when nothing matches.
     */
    public Title getTitle(String language) {
        Title titleResult = null;
        String languageCompletName = language + "_" + language.toUpperCase();

        for ( Title title : titles) {
            if (title.getLang().equals(languageCompletName)) {
                titleResult = title;
                break;
            }
            else if(title.getLang().equals(language)){
                titleResult = title;
                break;
            }
            else if(title.getLang().equals("fr_FR")){
                titleResult = title;
            }
        }

        return titleResult;
    }

	/**
	 * Appends a fr_FR title, so getTitle returns it only as the fallback unless the requested
	 * language is "fr".
	 */
	public void addTitle(String title){
        Title currentTitle = new Title();
        currentTitle.setText(title);
        currentTitle.setLang("fr_FR");
		if(titles == null){
			titles = new ArrayList<Title>();
		}
		titles.add(currentTitle);
	}

    @Deprecated
	public Description getDescription() {
        String language = Locale.getDefault().getLanguage();
        return this.getDescription(language);
	}

    /**
     * Same preference as getTitle: a doubled-form or bare-code match returns immediately, and the
     * last fr_FR description is kept as the fallback.
     */
    public Description getDescription(String language) {
        Description descriptionResult = null;
        String languageCompletName = new StringBuilder(language).append("_").append(language.toUpperCase()).toString();

        for ( Description description : descriptions) {
            if(description.getLang().equals(languageCompletName)){
                descriptionResult = description;
                break;
            }
            else if( description.getLang().equals(language)){
                descriptionResult = description;
                break;
            }
            else if(description.getLang().equals("fr_FR")){
                descriptionResult = description;
            }
        }

        return descriptionResult;
    }

	public ArrayList<PropertySet> getPropertySetList() {
		return propertySetList;
	}

	public void setPropertySetList(ArrayList<PropertySet> propertySetList) {
		this.propertySetList = propertySetList;
	}

    @Deprecated
	public ArrayList<AssetRef> getAssetRefList() {
        String language = Locale.getDefault().getLanguage();
        return this.getAssetRefList(language);
	}

    /**
     * Collects every asset ref tagged with the language in either form. When there are none, it
     * returns the fr_FR refs instead, so the list is empty when neither kind exists.
     */
    public ArrayList<AssetRef> getAssetRefList(String language) {

        ArrayList<AssetRef> result = new ArrayList<AssetRef>();
        ArrayList<AssetRef> wrongResult = new ArrayList<AssetRef>();
        String languageCompletName = new StringBuilder(language).append("_").append(language.toUpperCase()).toString();

        for (AssetRef assetRef : assetRefList) {
                // Unlike PropertySet.getPropertyList, refs without a lang form no fallback;
                // AssetRef requires the attribute when parsed.
                if (assetRef.getLang().equals("fr_FR"))
                    wrongResult.add(assetRef);

                if (assetRef.getLang().equals(languageCompletName))
                    result.add(assetRef);

                if (assetRef.getLang().equals(language))
                    result.add(assetRef);
        }
        // For "de" with refs tagged [fr_FR, de_DE] the result is [de_DE]; for "es" it is [fr_FR].
        if(!result.isEmpty())
            wrongResult = result;

        return wrongResult;
    }

	public void setAssetRefList(ArrayList<AssetRef> assetRefList) {
		this.assetRefList = assetRefList;
	}

	public ArrayList<StopRef> getStopRefList() {
		return stopRefList;
	}

	public void setStopRefList(ArrayList<StopRef> stopRefList) {
		this.stopRefList = stopRefList;
	}
	
	@Override
	public String toString() {
		return "Stop [id=" + id + ", depth=" + depth + ", view=" + view
				+ ", title=" + titles + ", description=" + descriptions
				+ ", propertySetList=" + propertySetList + ", assetRefList="
				+ assetRefList + ", stopRefList=" + stopRefList + "]";
	}

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
