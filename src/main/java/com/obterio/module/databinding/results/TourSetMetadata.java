/*
 * Simple XML binding for the metadata of a tour set: language-tagged titles and descriptions,
 * single publish and last-modified dates, property sets and app resources. getTitle and
 * getDescription choose one entry per language with a fr_FR fallback. The rest are plain
 * accessors, with setters only for the publish date, property sets and app resources.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TourSetMetadata implements Serializable {

    /**
     * titles and descriptions stay null without matching elements, and the lookups below then
     * return null.
     */
    @ElementList(entry = "Title", inline = true, name = "Title", required = false)
    private ArrayList<Title> titles = null;
    @ElementList(entry = "Description", inline = true, name = "Description", required = false)
    private ArrayList<Description> descriptions = null;
    /**
     * Unlike TourMetadata, which reads a list of PublishDate elements, this binds a single one.
     */
    @Element(name = "PublishDate", required = false)
    private PublishDate publishDate = null;
    @Element(name = "LastModifiedDate", required = false)
    private PublishDate lastModifiedDate = null;
    @ElementList(inline = true, entry = "PropertySet", required = false)
    private ArrayList<PropertySet> propertySetList = new ArrayList<PropertySet>();

    /**
     * Stays null when no AppResource element is present, so getAppResourceList can return null.
     */
    @ElementList(entry = "AppResource", inline = true, required = false)
    private ArrayList<AppResource> appResourceList = null;

    @Deprecated
    public Title getTitle() {
        String language = Locale.getDefault().getLanguage();
        return this.getTitle(language);
    }

    /**
     * A title tagged with the doubled code or the bare code is returned immediately; otherwise the
     * last fr_FR title is kept. For "en" with tags [fr_FR, en_EN, en], the en_EN title wins
     * because it comes first among the matches.
     */
    public Title getTitle(String language) {
        Title titleResult = null;
        // Only the doubled form is built, so for "pt" a tag such as "pt_BR" matches neither branch
        // and can only fall back to fr_FR.
        String languageCompletName = new StringBuilder(language).append("_").append(language.toUpperCase()).toString();

        if (titles == null) {
            return null;
        }

        for (Title title : titles) {
            if (title.getLang().equals(languageCompletName)) {
                titleResult = title;
                break;
            } else if (title.getLang().equals(language)) {
                titleResult = title;
                break;
            } else if (title.getLang().equals("fr_FR")) {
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
     * Same preference as getTitle, applied to descriptions.
     */
    public Description getDescription(String language) {
        Description descriptionResult = null;
        String languageCompletName = new StringBuilder(language).append("_").append(language.toUpperCase()).toString();

        if (descriptions == null) {
            return null;
        }

        for (Description description : descriptions) {
            if (description.getLang().equals(languageCompletName)) {
                descriptionResult = description;
                break;
            } else if (description.getLang().equals(language)) {
                descriptionResult = description;
                break;
            } else if (description.getLang().equals("fr_FR")) {
                descriptionResult = description;
            }
        }

        return descriptionResult;
    }

    public PublishDate getPublishDate() {
        return publishDate;
    }

    /**
     * No setter exists for this field, so it is set only by parsing and stays null without a
     * LastModifiedDate element.
     */
    public PublishDate getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setPublishDate(PublishDate publishDate) {
        this.publishDate = publishDate;
    }

    public ArrayList<PropertySet> getPropertySetList() {
        return propertySetList;
    }

    public void setPropertySetList(ArrayList<PropertySet> propertySetList) {
        this.propertySetList = propertySetList;
    }

    public ArrayList<AppResource> getAppResourceList() {
        return appResourceList;
    }

    public void setAppResourceList(ArrayList<AppResource> appResourceList) {
        this.appResourceList = appResourceList;
    }

    @Override
    public String toString() {
        return "TourSetMetadata [titles=" + titles + ", description=" + descriptions + ", publishDate=" + publishDate + ", propertySetList=" + propertySetList + ", appResourceList=" + appResourceList + "]";
    }
}
