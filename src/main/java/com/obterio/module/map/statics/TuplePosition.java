package com.obterio.module.map.statics;

/**
 * A point on a static (indoor) map, as fractions of the image's width (x) and height (y).
 */
public class TuplePosition {

	private Double x;
	private Double y;

	public TuplePosition(Double x, Double y) {
		this.x = x;
		this.y = y;
	}

	public Double getX() {
		return x;
	}

	public Double getY() {
		return y;
	}

	@Override
	public String toString() {
		return x + "," + y;
	}
}
