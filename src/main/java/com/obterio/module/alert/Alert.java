package com.obterio.module.alert;

/**
 * One alert of the list. The image and icon are absolute file paths (null for none); when the icon
 * path is null or cannot be decoded, a positive icon identifier is used as a drawable resource.
 * The action is the activity class the alert leads to.
 */
public class Alert {

	private String id = null;
	private String imagePath = null;
	private String iconPath = null;
	private int iconIdentifier = 0;
	private String title = null;
	private String subtitle = null;
	private Class<?> action = null;

	public Alert(String id, String imagePath, String title, String subtitle, Class<?> action) {
		this.id = id;
		this.imagePath = imagePath;
		this.title = title;
		this.subtitle = subtitle;
		this.action = action;
	}

	public String getId() {
		return id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getIconIdentifier() {
		return iconIdentifier;
	}

	public void setIconIdentifier(int iconIdentifier) {
		this.iconIdentifier = iconIdentifier;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Class<?> getAction() {
		return action;
	}
}
