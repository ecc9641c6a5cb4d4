package unnamed;

/**
 * The two colours of the game's plain screens: the background and the text drawn on it.
 */
public final class Palette
{
	public static int primary = ColorUtil.WHITE;
	public static int secondary = ColorUtil.BLACK;

	private Palette()
	{
	}
}
