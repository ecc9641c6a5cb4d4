/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: only the
 * member this game calls, doing the real work on the wrapped MIDP Graphics.
 */
package com.nokia.mid.ui;

public interface DirectGraphics
{
	/**
	 * Fills the polygon given by nPoints points from the two arrays with an 0xAARRGGBB colour,
	 * blending it over what is drawn.
	 */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
