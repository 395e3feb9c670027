package com.obterio.module.databinding.results;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The file of an asset. uri starts with "/" and is appended both to the server host and to the
 * local folder. size is 0 when unknown; format and md5 may be null.
 */
@Root(strict=false)
public class Source implements Serializable {

	@Attribute(name = "uri", required = true)
	private String uri = null;

	@Attribute(name = "format", required = false)
	private String format = null;

	@Attribute(name = "size", required = false)
	private long size = 0;

	@Attribute(name = "md5", required = false)
	private String md5 = null;

	@Attribute(name = "thumbnailUri", required = false)
	private String thumbnailUri = null;

	@Attribute(name = "lastModified", required = false)
	private String lastModified = null;

	@Attribute(name = "lang", required = false)
	private String lang = null;

	@ElementList(inline = true, entry = "PropertySet", required = false)
	private ArrayList<PropertySet> propertySetList = new ArrayList<PropertySet>();

	public String getUri() {
		return uri;
	}

	public String getFormat() {
		return format;
	}

	public long getSize() {
		return size;
	}

	public String getMd5() {
		return md5;
	}

	public String getThumbnailUri() {
		return thumbnailUri;
	}

	public ArrayList<PropertySet> getPropertySetList() {
		return propertySetList;
	}

	@Override
	public String toString() {
		return "Source [uri=" + uri + ", format=" + format + ", size=" + size + "]";
	}
}
