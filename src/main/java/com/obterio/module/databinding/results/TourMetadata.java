/*
 * Simple XML binding for a tour's metadata. It holds inline lists of titles, descriptions,
 * authors, publish dates and app resources, plus a single last-modified date and property sets.
 * Title and description lookups choose an entry by language, while author and publish date take
 * the first parsed element. There are only getters, so all content comes from parsing.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Every list but propertySetList stays null when its elements are absent. getTitle,
 * getDescription, getAuthor and getPublishDate then return null.
 */
@Root(strict=false)
public class TourMetadata implements Serializable {
	
	
	
	@ElementList(entry = "Title", inline = true, name = "Title", required = false )
	private ArrayList<Title> titles = null;
	
	@ElementList(entry = "Description", inline = true, name = "Description", required = false )
	private ArrayList<Description> descriptions = null;
	
	@ElementList(entry = "Author", inline = true, name = "Author", required = false )
	private ArrayList<Author> authors = null;

    /**
     * Parsed as a list, but getPublishDate reads only its first entry.
     */
    @ElementList(entry = "PublishDate", inline = true, name = "PublishDate", required = false )
	private ArrayList<PublishDate> publishDates = null;
	
	/**
	 * A single element that reuses PublishDate's shape, so it also offers the timestamp attribute
	 * and text.
	 */
	@Element(name = "LastModifiedDate", required = false)
	private PublishDate lastModifiedDate = null;
	
	@ElementList(entry = "AppResource", inline = true, name = "AppResource", required = false )
	private ArrayList<AppResource> appResourceList = null;
	
	@ElementList(inline = true, entry = "PropertySet", required = false )
	private ArrayList<PropertySet> propertySetList = new ArrayList<PropertySet>();

    @Deprecated
	public Title getTitle() {
        String language = Locale.getDefault().getLanguage();
        return this.getTitle(language);
	}

	/**
	 * Returns the first title tagged with the doubled code ("es" gives "es_ES") or the bare code;
	 * failing that, the last fr_FR title, else null. With tags [fr_FR, es], "es" returns the es
	 * title and "it" returns the fr_FR one.
	 */
	public Title getTitle(String language) {
        Title titleResult = null;
        String languageCompletName = language + "_" + language.toUpperCase();

        if (titles == null) {
            return null;
        }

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

    @Deprecated
	public Description getDescription() {
        String language = Locale.getDefault().getLanguage();
        return this.getDescription(language);
	}

    /**
     * Same order of preference as getTitle, applied to descriptions.
     */
    public Description getDescription(String language) {
        Description descriptionResult = null;
        String languageCompletName = language + "_" + language.toUpperCase();

        if (descriptions == null) {
            return null;
        }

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

    public PublishDate getLastModifiedDate() {
        return lastModifiedDate;
    }

    public Author getAuthor() {
        // Author elements after the first are parsed but never returned.
        if(authors == null || authors.isEmpty())
            return null;
        else
            return authors.get(0);
    }

    public PublishDate getPublishDate() {
        if(publishDates == null || publishDates.isEmpty())
            return null;
        else
            return publishDates.get(0);
    }

	public ArrayList<AppResource> getAppResourceList() {
		return appResourceList;
	}

	/**
	 * Returns the live list, so changes a caller makes are seen through this object.
	 */
	public ArrayList<PropertySet> getPropertySetList() {
		return propertySetList;
	}

	
	
}
