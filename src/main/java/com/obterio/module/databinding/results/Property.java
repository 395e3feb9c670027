/*
 * Binds one Property element of the tour XML, with name, lang and text; the setters let a property
 * be built in code as well as parsed.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * &lt;Property name="latitude" lang="fr_FR"&gt;43.29&lt;/Property&gt;
 */
@Root(strict=false)
public class Property implements Serializable {

	/**
	 * The name is optional, so a parsed Property may have a null name.
	 */
	@Attribute(name = "name", required = false)
	private String name = null;

	@Attribute(name = "lang", required = false)
	private String lang = null;

	/**
	 * The value stays a string, e.g. "43.29" for a latitude; nothing here parses it, and it is
	 * null for an empty element.
	 */
	@Text(required = false, data = true)
	private String text = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "Property [name=" + name + ", lang=" + lang + ", text=" + text + "]";
	}
}
