/*
 * Holds one point of interest's id, title, description, notes flag and favorite flag, filled
 * through chained setters that each return the same object.
 */
package com.obterio.module.map.modulemaps;

public class PoiData {

	private String id;
	private String title;
	private String description;
	private boolean hasNotes;
	private boolean isFavorite;

	public PoiData(String id) {
		super();
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public PoiData setTitle(String title) {
		this.title = title;
		return this;
	}

	public PoiData setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * Overloads the no-argument getter below: this form sets the flag and returns this for
	 * chaining, as hasNotes(boolean) does.
	 */
	public PoiData isFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
		return this;
	}

	public PoiData hasNotes(boolean hasNotes) {
		this.hasNotes = hasNotes;
		return this;
	}

	public boolean hasNotes() {
		return hasNotes;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

}
