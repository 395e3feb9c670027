package com.obterio.module.databinding.results;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A reference to an asset of the tour set or tour: &lt;AppResource id usage lang/&gt;. lang may be null.
 */
@Root(strict=false)
public class AppResource implements Serializable {

	@Attribute(name = "id", required = true)
	private String id = null;

	@Attribute(name = "usage", required = false)
	private String usage = null;

	@Attribute(name = "lang", required = false)
	private String lang = null;

	public String getId() {
		return id;
	}

	public String getUsage() {
		return usage;
	}

	public String getLang() {
		return lang;
	}

	@Override
	public String toString() {
		return "AppResource [id=" + id + ", usage=" + usage + ", lang=" + lang + "]";
	}
}
