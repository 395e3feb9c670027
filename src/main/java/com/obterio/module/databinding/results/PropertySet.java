/*
 * Simple XML binding for a named group of Property elements, with lookups that pick properties for
 * a language. getPropertyList(String) returns the matches for a language, falling back to
 * properties that are untagged or tagged fr_FR. getGlobalPropertyList returns every property
 * unfiltered.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class PropertySet implements Serializable {
	
	
	
	@Attribute(name = "name", required = false)
	private String name = null;
	
	@ElementList(inline = true, entry = "Property", required = false)
	private ArrayList<Property> propertyList = new ArrayList<Property>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Property> getGlobalPropertyList() {
		return propertyList;
	}

    @Deprecated
	public ArrayList<Property> getPropertyList(boolean useLocale) {
        // true filters by the device's default language, false returns the whole unfiltered list.
        if (useLocale)
		    return this.getPropertyList();
        return propertyList;
	}

    @Deprecated
    public ArrayList<Property> getPropertyList() {
        String language = Locale.getDefault().getLanguage();
        return getPropertyList(language);
    }

    public ArrayList<Property> getPropertyList(String language) {

        ArrayList<Property> result = new ArrayList<Property>();
        ArrayList<Property> wrongResult = new ArrayList<Property>();
        // Builds the full form by doubling the code, so "de" gives "de_DE"; a tag such as "de_AT"
        // therefore never matches for "de".
        String languageCompletName = new StringBuilder(language).append("_").append(language.toUpperCase()).toString();

        for (Property property : propertyList) {
            // properties without a language or in French are the fallback
            if (property.getLang() == null || "fr_FR".equals(property.getLang()))
                wrongResult.add(property);
            // Both the doubled form and the bare code count, so for "de" a property tagged "de_DE"
            // and one tagged "de" both end up in result, in list order.
            if (languageCompletName.equals(property.getLang()))
                result.add(property);
            if (language.equals(property.getLang()))
                result.add(property);
        }
        // Any match replaces the fallback entirely. For "de" with tags [fr_FR, de_DE] only the
        // de_DE property is returned; with tags [fr_FR, null] both are returned.
        if(!result.isEmpty())
            wrongResult = result;


        // A new list is built on every call; the Property objects inside it are the same ones held
        // in propertyList.
        return wrongResult;
    }

	public void setPropertyList(ArrayList<Property> propertyList) {
		this.propertyList = propertyList;
	}

	@Override
	public String toString() {
		return "PropertySet [name=" + name + ", propertyList=" + propertyList
				+ "]";
	}

	
	
}
