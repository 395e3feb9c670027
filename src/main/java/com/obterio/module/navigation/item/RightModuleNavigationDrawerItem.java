package com.obterio.module.navigation.item;

/**
 * One row of the right drawer, carrying a payload of type T for the activity. The icon is either a
 * drawable resource id (Integer) or an image URL or path (String). More marks a row that shows the
 * share area.
 */
public class RightModuleNavigationDrawerItem <T> {

	private T item 													= null;
	private Object icon 											= null;
	private String title 											= null;
	private String description 										= null;
	private String color 											= null;
	private String fontSize 										= null;
	private boolean more 											= false;

	public RightModuleNavigationDrawerItem(T item, Object icon, String title, String description, String color, String fontSize, boolean more){
		this.item = item;
		this.icon = icon;
		this.title = title;
		this.description = description;
		this.color = color;
		this.fontSize = fontSize;
		this.more = more;
	}

	public T getItem() {
		return item;
	}

	public Object getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getColor() {
		return color;
	}

	public String getFontSize() {
		return fontSize;
	}

	public boolean isMore() {
		return more;
	}

	/**
	 * Two rows are equal when their payloads are equal; rows without a payload compare their title
	 * and description. The right menu relies on this to keep one row per payload.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RightModuleNavigationDrawerItem)) {
			return false;
		}
		RightModuleNavigationDrawerItem<?> other = (RightModuleNavigationDrawerItem<?>) o;
		if (item != null || other.item != null) {
			return item != null && item.equals(other.item);
		}
		return same(title, other.title) && same(description, other.description);
	}

	@Override
	public int hashCode() {
		if (item != null) {
			return item.hashCode();
		}
		return 31 * (title == null ? 0 : title.hashCode()) + (description == null ? 0 : description.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return "RightModuleNavigationDrawerItem [item=" + item + ", icon=" + icon + ", title=" + title + ", description=" + description + ", more=" + more + "]";
	}
}
