/*
 * Holds the right drawer's generic item list together with integer background and header values,
 * both defaulting to 0 through the chained constructors. RightModuleNavigationAdapter reads the
 * list live and changes it through addItem, in-place clearing or setItems.
 */
package com.obterio.module.navigation.menu;

import com.obterio.module.navigation.item.RightModuleNavigationDrawerItem;

import java.util.ArrayList;

public class RightModuleNavigationDrawerMenu <T> {

	private int background 													= 0;
	private int header 														= 0;
	private ArrayList<RightModuleNavigationDrawerItem <T>> items 			= new ArrayList<RightModuleNavigationDrawerItem <T>>();
	
	public RightModuleNavigationDrawerMenu(ArrayList<RightModuleNavigationDrawerItem <T>> items){
		this(items, 0);
	}
	
	public RightModuleNavigationDrawerMenu(ArrayList<RightModuleNavigationDrawerItem <T>> items, int background){
		this(items, background, 0);
	}
	
	public RightModuleNavigationDrawerMenu(ArrayList<RightModuleNavigationDrawerItem <T>> items, int background, int header){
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

	public ArrayList<RightModuleNavigationDrawerItem <T>> getItems() {
		return items;
	}

	/**
	 * Keeps the given list by reference, so the caller and the adapter share it.
	 */
	public void setItems(ArrayList<RightModuleNavigationDrawerItem <T>> items) {
		this.items = items;
	}
	
	/**
	 * Appends only when no item equal by equals is already in the list, so duplicates are dropped
	 * without any signal. The check scans the whole list.
	 */
	public void addItem(RightModuleNavigationDrawerItem <T> item){
		if (!this.items.contains(item)){
			this.items.add(item);
		}
	}

	@Override
	public String toString() {
		return "RightModuleNavigationDrawerMenu [background=" + background + ", header=" + header + ", items=" + items + "]";
	}
}
