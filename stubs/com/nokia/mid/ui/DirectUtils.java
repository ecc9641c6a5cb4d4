/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: it hands out a
 * DirectGraphics that fills polygons with a translucent colour, drawn as an image with alpha.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils
{
	private DirectUtils()
	{
	}

	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor)
			{
				int top = Integer.MAX_VALUE;
				int bottom = Integer.MIN_VALUE;
				int left = Integer.MAX_VALUE;
				int right = Integer.MIN_VALUE;
				for (int i = 0; i < nPoints; i++)
				{
					top = Math.min(top, yPoints[yOffset + i]);
					bottom = Math.max(bottom, yPoints[yOffset + i]);
					left = Math.min(left, xPoints[xOffset + i]);
					right = Math.max(right, xPoints[xOffset + i]);
				}
				// Only the part inside the clip is filled.
				top = Math.max(top, g.getClipY());
				bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
				left = Math.max(left, g.getClipX());
				right = Math.min(right, g.getClipX() + g.getClipWidth());
				if (right <= left || bottom <= top)
					return;
				int width = right - left;
				int[] pixels = new int[width * (bottom - top)];
				for (int y = top; y < bottom; y++)
				{
					// Even-odd rule: pixel centres between pairs of edge crossings are inside.
					double cy = y + 0.5;
					double[] crossings = new double[nPoints];
					int count = 0;
					for (int i = 0, j = nPoints - 1; i < nPoints; j = i++)
					{
						int yi = yPoints[yOffset + i];
						int yj = yPoints[yOffset + j];
						if ((yi <= cy) != (yj <= cy))
						{
							int xi = xPoints[xOffset + i];
							int xj = xPoints[xOffset + j];
							crossings[count++] = xi + (cy - yi) * (xj - xi) / (yj - yi);
						}
					}
					java.util.Arrays.sort(crossings, 0, count);
					for (int k = 0; k + 1 < count; k += 2)
					{
						int from = Math.max(left, (int) Math.ceil(crossings[k] - 0.5));
						int to = Math.min(right, (int) Math.ceil(crossings[k + 1] - 0.5));
						for (int x = from; x < to; x++)
							pixels[(y - top) * width + x - left] = argbColor;
					}
				}
				// An image with alpha is blended over what is drawn; the pixels outside stay clear.
				g.drawImage(Image.createRGBImage(pixels, width, bottom - top, true), left, top, Graphics.TOP | Graphics.LEFT);
			}
		};
	}
}
