/*
 * Binds a TourML Asset element: its required id attribute and any number of Source children, kept
 * in document order.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * &lt;Asset id="img-1"&gt;&lt;Source uri="/object/asset/img-1.jpg" .../&gt;&lt;/Asset&gt;. TourML allows
 * several sources; getSource returns the first.
 */
@Root(strict=false)
public class Asset implements Serializable {

	@Attribute(name = "id", required = true)
	private String id = null;

	/**
	 * inline=true means Source elements sit directly under Asset, with no wrapping list element.
	 */
	@ElementList(inline = true, entry = "Source", required = false)
	private ArrayList<Source> sourceList = new ArrayList<Source>();

	public String getId() {
		return id;
	}

	/**
	 * An asset without sources gives null.
	 */
	public Source getSource() {
		return sourceList.isEmpty() ? null : sourceList.get(0);
	}

	@Override
	public String toString() {
		return "Asset [id=" + id + ", source=" + getSource() + "]";
	}
}
