package unnamed;

/**
 * Colour constants and packing of 0xRRGGBB values.
 */
public final class ColorUtil
{
	public static final int WHITE = 0xffffff;
	public static final int BLACK = 0x000000;

	private ColorUtil()
	{
	}

	public static int rgb(int r, int g, int b)
	{
		return (r << 16) | (g << 8) | b;
	}
}
