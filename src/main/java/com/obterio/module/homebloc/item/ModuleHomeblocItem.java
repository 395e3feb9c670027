/*
 * Value object for one block, holding a drawable resource id for its image and an optional action
 * string. The item itself is returned to the listener on click, so the action travels with it.
 */
package com.obterio.module.homebloc.item;

public class ModuleHomeblocItem {

	//---------------//
	//-  VARIABLES  -//
	//---------------//
	private int backgroundImage = 0;
	private String action = null;
	
	//------------------//
	//-  CONSTRUCTORS  -//
	//------------------//
	public ModuleHomeblocItem(final int backgroundImage, final String action) {
		super();
		setBackgroundImage(backgroundImage);
		setAction(action);
	}
	
	public ModuleHomeblocItem(final int backgroundImage) {
		// Leaves the action null, the same as the one-argument addHomeBloc.
		this(backgroundImage, null);
	}
	
	//-------------------------//
	//-  GETTERS and SETTERS  -//
	//-------------------------//
	public int getBackgroundImage() {
		// A resource id that is passed to setImageResource and to Picasso load.
		return backgroundImage;
	}
	public void setBackgroundImage(final int backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	public String getAction() {
		return action;
	}
	public void setAction(final String action) {
		this.action = action;
	}
	
	//--------------//
	//-  METHODS   -//
	//--------------//
	@Override
	public String toString() {
		// Used for logging; a missing action prints as null.
		return "ModuleHomeblocItem [backgroundImage=" + backgroundImage + ", action=" + action + "]";
	}
	
}
