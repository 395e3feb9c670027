/*
 * Holds the data of one marker drawn without a live map: icon, image URI string, position, texts,
 * a related object and an optional StaticInfoWindow. Its Type picks the bubble layout and two
 * display flags. showInfoWindow and hideInfoWindow hand off to the attached window and pass the
 * marker itself as the item, so the window's onOpen receives this StaticMarker and reads its
 * fields from it.
 */
package com.obterio.module.map.statics;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.obterio.module.map.R;

public class StaticMarker {

	private Drawable icon = null;

	/**
	 * Image as a URI string; ModuleMapStaticInfoWindow hands it to Uri.parse and shows it only
	 * when it is not null.
	 */
	private String image = null;

	/**
	 * Starts at (0.0, 0.0) rather than null, so getPosition returns a value even before
	 * setPosition is called.
	 */
	private TuplePosition position = new TuplePosition(0.0, 0.0);

	/**
	 * Fixed at construction; the no-argument constructor uses DEFAULT.
	 */
	private final Type type;

	private String title;

	private String snippet = null;

	private String subDescription = null;

	public enum Type {

		DEFAULT,
		SMALL,
		MEDIUM,
		PANORAMIC;


		/**
		 * DEFAULT falls to the default branch and gets the plain static bubble layout; SMALL,
		 * MEDIUM and PANORAMIC each have their own layout.
		 */
		public int getLayoutId() {

			int layoutId;

			switch (this) {

			case SMALL:
				layoutId = R.layout.bonuspack_bubble_static_small;
				break;
			case MEDIUM:
				layoutId = R.layout.bonuspack_bubble_static_medium;
				break;
			case PANORAMIC:
				layoutId = R.layout.bonuspack_bubble_static_panoramic;
				break;
			default:
				layoutId = R.layout.bonuspack_bubble_static;
				break;
			}

			return layoutId;
		}

		public boolean mustMoveAndZoomToLocation() {
			return equals(DEFAULT);
		}

		public boolean centerHorizontal() {
			return equals(PANORAMIC);
		}

	};

	private StaticInfoWindow staticInfoWindow = null;

	private Object relatedObject = null;

	private PointF markerPosition = null;

	public StaticMarker(Type type) {
		this.type = type;
	}

	public StaticMarker() {
		this(Type.DEFAULT);
	}

	/**
	 * Does nothing when no window is attached; otherwise open first closes the window if it is
	 * already shown, then reopens it with this marker.
	 */
	public void showInfoWindow() {
		if (getStaticInfoWindow() != null) {
			getStaticInfoWindow().open(this);
		}
	}

	public void hideInfoWindow() {
		if (getStaticInfoWindow() != null) {
			getStaticInfoWindow().close();
		}
	}

	/**
	 * True only when a window is attached and reports itself open.
	 */
	public boolean isInfoWindowShown() {
		return !(getStaticInfoWindow() == null || !getStaticInfoWindow().isOpen());
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String img) {
		this.image = img;
	}

	public TuplePosition getPosition() {
		return position;
	}

	public void setPosition(TuplePosition position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Type getType() {
		return type;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public StaticInfoWindow getStaticInfoWindow() {
		return staticInfoWindow;
	}

	public void setStaticInfoWindow(StaticInfoWindow staticInfoWindow) {
		this.staticInfoWindow = staticInfoWindow;
	}

	public String getSubDescription() {
		return subDescription;
	}

	public void setSubDescription(String subDescription) {
		this.subDescription = subDescription;
	}

	public Object getRelatedObject() {
		return relatedObject;
	}

	public void setRelatedObject(Object relatedObject) {
		this.relatedObject = relatedObject;
	}

	public void setMarkerPosition(PointF markerPosition) {
		this.markerPosition = markerPosition;
	}

	public PointF getMarkerPosition() {
		return markerPosition;
	}

	/**
	 * Lists every field except type and markerPosition.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("StaticMarker [icon=");
		builder.append(icon);
		builder.append(", image=");
		builder.append(image);
		builder.append(", position=");
		builder.append(position);
		builder.append(", title=");
		builder.append(title);
		builder.append(", snippet=");
		builder.append(snippet);
		builder.append(", subDescription=");
		builder.append(subDescription);
		builder.append(", staticInfoWindow=");
		builder.append(staticInfoWindow);
		builder.append(", relatedObject=");
		builder.append(relatedObject);
		builder.append("]");
		return builder.toString();
	}

}
