/*
 * Binds a Title element of the tour XML, with an optional lang attribute and its text; the setters
 * let a title be built or changed in code.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class Title implements Serializable {

	@Attribute(name = "lang", required = false)
	private String lang = null;

	/**
	 * Null for an empty element; data=true writes it back as CDATA when serializing.
	 */
	@Text(required = false, data = true)
	private String text = null;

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
		return "Title [lang=" + lang + ", text=" + text + "]";
	}
}
