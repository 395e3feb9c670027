package com.obterio.module.summary.item;

/**
 * One summary row: an icon resource (0 for none), a text, its colour ("#RRGGBB"), the action run on
 * click and a background given as a drawable name or a colour. Any of the strings may be null.
 */
public class ModuleSummaryItem {

	private int icon = 0;
	private String content = null;
	private String color = null;
	private String action = null;
	private String background = null;

	public ModuleSummaryItem(int icon, String content, String color, String action, String background) {
		this.icon = icon;
		this.content = content;
		this.color = color;
		this.action = action;
		this.background = background;
	}

	public int getIcon() {
		return icon;
	}

	public String getContent() {
		return content;
	}

	public String getColor() {
		return color;
	}

	public String getAction() {
		return action;
	}

	public String getBackground() {
		return background;
	}
}
