/*
 * Binds a Description element of the tour XML: an optional lang attribute and its text, both null
 * when absent.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class Description implements Serializable {

	@Attribute(name = "lang", required = false)
	private String lang = null;

	/**
	 * data=true makes Simple XML write the text as CDATA when serializing.
	 */
	@Text(required = false, data = true)
	private String text = null;

	public String getLang() {
		return lang;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "Description [lang=" + lang + ", text=" + text + "]";
	}
}
