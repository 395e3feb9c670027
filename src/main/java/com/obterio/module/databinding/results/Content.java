/*
 * Simple XML binding for a content element: required format and lastModified attributes plus any
 * number of inline PropertySet children. lastModified is kept as raw attribute text and is never
 * parsed into a date here.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Content implements Serializable {
	
	
	
	@Attribute(name = "format", required = true)
	private String format = null;
	
	@Attribute(name = "lastModified", required = true)
	private String lastModified = null;
	
	/**
	 * Inline means PropertySet elements sit directly under this element with no wrapper element;
	 * the empty list created here is what callers see when none are present.
	 */
	@ElementList(inline = true, entry = "PropertySet", required = false )
	private ArrayList<PropertySet> propertySetList = new ArrayList<PropertySet>();

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public ArrayList<PropertySet> getPropertySetList() {
		return propertySetList;
	}

	/**
	 * Replaces the list reference, so a list obtained earlier from getPropertySetList is no longer
	 * the one this object holds.
	 */
	public void setPropertySetList(ArrayList<PropertySet> propertySetList) {
		this.propertySetList = propertySetList;
	}

	@Override
	public String toString() {
		return "Content [format=" + format + ", lastModified=" + lastModified
				+ ", propertySetList=" + propertySetList + "]";
	}

	

	
	
}
