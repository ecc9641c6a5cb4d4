package sports.goalenglizi;

import unnamed.Font;
import unnamed.GameScreen;

/**
 * <h1>Layout</h1>
 * Shared layout constants.
 */
public final class Layout
{
	/** The shared font */
	public static final Font font = Font.load("f1");
	/** The width of screen half */
	public static final int halfWidth;

	static
	{
		// Half the screen width, read once when the class loads. For example, 240 gives 120.
		halfWidth = GameScreen.getScreenWidth() / 2;
	}
}
