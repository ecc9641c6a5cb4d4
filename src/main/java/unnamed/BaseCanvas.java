package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas that keeps the game's logical screen size in static fields, with a second (alternate)
 * size for the rotated or other layout, so that every scene can read it without the canvas.
 */
public abstract class BaseCanvas extends Canvas
{
	public static int screenWidth;
	public static int screenHeight;
	public static int altWidth;
	public static int altHeight;

	protected BaseCanvas()
	{
	}

	protected BaseCanvas(int width, int height)
	{
		setScreenSize(width, height);
	}

	/**
	 * Sets the screen size; the size it replaces becomes the alternate one.
	 */
	public static void setScreenSize(int width, int height)
	{
		if (width != screenWidth || height != screenHeight)
		{
			altWidth = screenWidth;
			altHeight = screenHeight;
		}
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Exchanges the screen size with the alternate one.
	 */
	public static void swapScreenSize()
	{
		int width = screenWidth;
		int height = screenHeight;
		screenWidth = altWidth;
		screenHeight = altHeight;
		altWidth = width;
		altHeight = height;
	}

	public void setSize(int width, int height)
	{
		setScreenSize(width, height);
	}

	public int screenWidth()
	{
		return getWidth();
	}

	public int screenHeight()
	{
		return getHeight();
	}
}
