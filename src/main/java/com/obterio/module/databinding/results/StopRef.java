/*
 * Binds a StopRef element, which points to a child stop by its id and may carry a lang.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A child of a stop: &lt;StopRef id="stop-3" lang="fr_FR"/&gt;
 */
@Root(strict=false)
public class StopRef implements Serializable {

	/**
	 * required=true makes parsing fail when a StopRef has no id.
	 */
	@Attribute(name = "id", required = true)
	private String id = null;

	@Attribute(name = "lang", required = false)
	private String lang = null;

	public String getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}

	@Override
	public String toString() {
		return "StopRef [id=" + id + ", lang=" + lang + "]";
	}
}
