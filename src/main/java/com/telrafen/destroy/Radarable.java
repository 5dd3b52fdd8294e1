/*
 * Contract for objects that expose a spot: a position, a color, a size and an activable flag, with
 * three preset sizes from 1 down to 0.5.
 */
package com.telrafen.destroy;

import mermaid.types.Point;

public interface Radarable {
	public final static float	LARGE_SIZE = 1.f;
	public final static float	MEDIUM_SIZE = 0.75f;
	public final static float	SMALL_SIZE = 0.5f;

	public Point		getPosition();
	public Point		getSpotColor();
	public float		getSpotSize();
	public boolean		isActivable();
}
