/*
 * Simple XML binding for a reference to a tour document: required id and uri, optional
 * lastModified and lang, and inline property sets. TourSet.getTourMLRefList filters these
 * references by lang.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class TourMLRef implements Serializable {

	
	
	/**
	 * No required flag is given, so Simple's default applies and the attribute must be present, as
	 * must uri below.
	 */
	@Attribute(name = "id")
	private String id = null;
	
	@Attribute(name = "uri")
	private String uri = null;
	
	@Attribute(name = "lastModified", required = false )
	private String lastModified = null;
	
	/**
	 * TourSet.getTourMLRefList calls equals on this value, so refs filtered there are expected to
	 * carry it.
	 */
	@Attribute(name = "lang", required = false )
	private String lang= null;

	@ElementList(inline = true, entry = "PropertySet", required = false )
	private ArrayList<PropertySet> propertySetList = new ArrayList<PropertySet>();

	public String getId(){
        return id;
    }

    /**
     * Ignores useLocale and returns the same id as getId().
     */
    @Deprecated
    public String getId(boolean useLocale) {
        return id;
    }

	public void setId(String id) {
		this.id = id;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public ArrayList<PropertySet> getPropertySetList() {

        // A null field, such as after setPropertySetList(null), yields a new empty list that is
        // not stored, so additions to it are not kept.
        if (propertySetList == null) return new ArrayList<PropertySet>();
        return propertySetList;
    }

	public void setPropertySetList(ArrayList<PropertySet> propertySetList) {
		this.propertySetList = propertySetList;
	}

	@Override
	public String toString() {
		return "TourMLRef [id=" + id + ", uri=" + uri + ", lastModified="
				+ lastModified + ", lang=" + lang + ", propertySetList="
				+ propertySetList + "]";
	}
}
