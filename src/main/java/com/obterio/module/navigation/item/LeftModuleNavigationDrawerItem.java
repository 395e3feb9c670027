package com.obterio.module.navigation.item;

/**
 * One row of the left drawer. The adapter shows the content with the optional colour ("#RRGGBB")
 * and font size (a number of sp, as a string), and the icon when it is not 0. The action is the
 * string the activity runs when the row is clicked, and the one setLeftActiveView matches.
 */
public class LeftModuleNavigationDrawerItem {

	private String content 											= null;
	private String color 											= null;
	private String fontSize 										= null;
	private int icon 												= 0;
	private String action 											= null;

	public LeftModuleNavigationDrawerItem(String content, String color, String fontSize, int icon, String action){
		this.content = content;
		this.color = color;
		this.fontSize = fontSize;
		this.icon = icon;
		this.action = action;
	}

	public String getContent() {
		return content;
	}

	public String getColor() {
		return color;
	}

	public String getFontSize() {
		return fontSize;
	}

	public int getIcon() {
		return icon;
	}

	public String getAction() {
		return action;
	}

	@Override
	public String toString() {
		return "LeftModuleNavigationDrawerItem [content=" + content + ", color=" + color + ", fontSize=" + fontSize + ", icon=" + icon + ", action=" + action + "]";
	}
}
