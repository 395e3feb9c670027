/*
 * Holds a tour parsed with Simple XML: a required id attribute, an optional lastModified attribute
 * and optional metadata, plus the Stop, Asset and PropertySet elements found directly under the
 * root. Because the root is not strict, elements the class does not map are ignored instead of
 * failing the parse.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of a tour's TourML file: its metadata, its stops (one per language) and its assets.
 */
@Root(strict=false)
public class Tour implements Serializable {

	/**
	 * Required, so Simple XML rejects a document with no id attribute instead of leaving this
	 * null.
	 */
	@Attribute(name = "id", required = true)
	private String id = null;

	@Attribute(name = "lastModified", required = false)
	private String lastModified = null;

	@Element(name = "TourMetadata", required = false)
	private TourMetadata tourMetadata = null;

	/**
	 * Inline entries sit directly under the root with no wrapper element, and a document without
	 * any leaves the initial empty list.
	 */
	@ElementList(inline = true, entry = "Stop", required = false)
	private ArrayList<Stop> stopList = new ArrayList<Stop>();

	@ElementList(inline = true, entry = "Asset", required = false)
	private ArrayList<Asset> assetList = new ArrayList<Asset>();

	@ElementList(inline = true, entry = "PropertySet", required = false)
	private ArrayList<PropertySet> propertySetList = new ArrayList<PropertySet>();

	public String getId() {
		return id;
	}

	public TourMetadata getTourMetadata() {
		return tourMetadata;
	}

	public ArrayList<Stop> getStopList() {
		return stopList;
	}

	public ArrayList<Asset> getAssetList() {
		return assetList;
	}

	public ArrayList<PropertySet> getPropertySetList() {
		return propertySetList;
	}

	@Override
	public String toString() {
		// Reports only the list sizes, not the stops or assets themselves.
		return "Tour [id=" + id + ", stops=" + stopList.size() + ", assets=" + assetList.size() + "]";
	}
}
