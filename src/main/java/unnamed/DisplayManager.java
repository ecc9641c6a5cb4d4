package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import jo.mrd.microedition.midlet.MIDlet;

/**
 * <h1>DisplayManager</h1>
 * Manages the display.
 */
public final class DisplayManager
{
	private Display display;
	/**
	 * Guards instances and current.
	 */
	private static Object lock = new Object();
	private static Hashtable instances = new Hashtable();
	private static DisplayManager current;

	/**
	 * Default constructor.
	 */
	private DisplayManager(MIDlet midlet)
	{
	}

	/**
	 * Gets display manager for specified midlet.
	 * @param midlet		A game midlet.
	 * @return				The display manager.
	 */
	public static DisplayManager forMidlet(MIDlet midlet)
	{
		synchronized (lock)
		{
			DisplayManager instance;
			// One manager per MIDlet. Every call, even one for an existing manager, makes it the
			// current one.
			if ((instance = (DisplayManager)instances.get(midlet)) == null)
			{
				// Create display instance
				instance = new DisplayManager(midlet);
				// The Display is fetched and stored while the lock is held, before other callers
				// can see the manager.
				instance.display = Display.getDisplay(midlet);
				instances.put(midlet, instance);
			}
			current = instance;
			return instance;
		}
	}

	/**
	 * Gets current display manager.
	 * @return		The display manager.
	 */
	public static DisplayManager getCurrent()
	{
		return current;
	}

	/**
	 * Sets the displayed screen.
	 * @param canvas		The screen to display.
	 */
	public final void setScreen(BaseCanvas canvas)
	{
		this.display.setCurrent(canvas);
	}

	/**
	 * Determines if application is busy.
	 * @return				Always false.
	 */
	public final boolean isBusy()
	{
		return false;
	}
}
