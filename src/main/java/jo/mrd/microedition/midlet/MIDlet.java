package jo.mrd.microedition.midlet;

import unnamed.DisplayManager;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet 
{
	/**
	 * A field initializer, so the display manager exists before any subclass constructor body
	 * runs.
	 */
	private final DisplayManager display = DisplayManager.forMidlet(this);

	/**
	 * Default constructor.
	 */
	protected MIDlet()
	{
	}

	/**
	 * 
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	@Override
	protected void pauseApp() 
	{
	}

	/**
	 * Gets the display manager.
	 * @return 		The display manager.
	 */
	public final DisplayManager getDisplay()
	{
		return display;
	}
}
