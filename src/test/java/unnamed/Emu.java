package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test fixture: the MicroEmulator host without a window, a 240x320 device with record stores in
 * memory. init() gives lcdui and rms to a test; startGame() also loads the MIDlet as the host does.
 */
public final class Emu
{
	private static boolean ready;

	private Emu()
	{
	}

	private static void host(String midlet)
	{
		System.setProperty("java.awt.headless", "true");
		String[] args = midlet == null
				? new String[] { "--rms", "memory", "--resizableDevice", "240", "320" }
				: new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", midlet };
		Headless.main(args);
		ready = true;
	}

	public static synchronized void init()
	{
		if (!ready)
			host(null);
	}

	/**
	 * Starts sports.goalenglizi.Main in the host, only once for each test JVM, and waits until
	 * its loop runs the first scene, so that the scenes' instances are the loop's own.
	 */
	public static synchronized void startGame() throws InterruptedException
	{
		host("sports.goalenglizi.Main");
		long end = System.currentTimeMillis() + 10000;
		while (currentScene() == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	private static Object screenField(String name)
	{
		try
		{
			Field field = GameScreen.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(GameScreen.getInstance());
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex.toString());
		}
	}

	public static Scene currentScene()
	{
		return (Scene) screenField("currentScene");
	}

	/**
	 * Waits up to the given time for the game loop to run the given scene, ready for keys.
	 */
	public static boolean waitFor(Scene scene, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (currentScene() != scene || ((Byte) screenField("state")).byteValue() != 3)
		{
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	/**
	 * Waits for the scene to run and for its opening animation to end.
	 */
	public static void settle(Scene scene) throws InterruptedException
	{
		if (!waitFor(scene, 10000))
			throw new AssertionError("not reached: " + scene);
		Thread.sleep(800);
	}

	/**
	 * Starts the game and answers the splash with sound off and a skip, to the settled menu.
	 */
	public static void startAtMenu() throws InterruptedException
	{
		startGame();
		settle(SplashScreen.getInstance());
		press(-6);
		press(-6);
		settle(menu());
	}

	/**
	 * Waits until the loop runs the menu and gives it: the loop makes the menu, and asking for it
	 * earlier could make a second one.
	 */
	public static Screens menu() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!(currentScene() instanceof Screens) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return Screens.getInstance();
	}

	/**
	 * Presses and releases a key on the game canvas, as the host does.
	 */
	public static void press(int keyCode)
	{
		GameScreen.getInstance().keyPressed(keyCode);
		GameScreen.getInstance().keyReleased(keyCode);
	}
}
