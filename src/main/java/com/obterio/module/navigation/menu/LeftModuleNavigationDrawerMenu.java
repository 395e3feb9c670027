/*
 * Holds the left drawer's item list together with integer background and header values. The
 * shorter constructors chain to the full one, so both values default to 0.
 * LeftModuleNavigationAdapter reads the item list on every count, item and row request.
 */
package com.obterio.module.navigation.menu;

import com.obterio.module.navigation.item.LeftModuleNavigationDrawerItem;

import java.util.ArrayList;

public class LeftModuleNavigationDrawerMenu {

	private int background 											= 0;
	private int header 												= 0;
	private ArrayList<LeftModuleNavigationDrawerItem> items 		= new ArrayList<LeftModuleNavigationDrawerItem>();
	
	public LeftModuleNavigationDrawerMenu(ArrayList<LeftModuleNavigationDrawerItem> items){
		this(items, 0);
	}
	
	public LeftModuleNavigationDrawerMenu(ArrayList<LeftModuleNavigationDrawerItem> items, int background){
		this(items, background, 0);
	}
	
	public LeftModuleNavigationDrawerMenu(ArrayList<LeftModuleNavigationDrawerItem> items, int background, int header){
		this.setItems(items);
		this.setBackground(background);
		this.setHeader(header);
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public int getHeader() {
		return header;
	}

	public void setHeader(int header) {
		this.header = header;
	}

	public ArrayList<LeftModuleNavigationDrawerItem> getItems() {
		return items;
	}

	/**
	 * Stores the given list itself, not a copy, so the caller's later edits show through getItems.
	 * A null list is stored as is.
	 */
	public void setItems(ArrayList<LeftModuleNavigationDrawerItem> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "LeftModuleNavigationDrawerMenu [background=" + background + ", header=" + header + ", items=" + items + "]";
	}
	
}
