/*
 * Runs GameScreen's loop in the test thread with a director whose first scene is a Recorder, and
 * checks the order of scene callbacks through a shared text log. On its first update each Recorder
 * sends key presses, then either hands over to the next scene or stops the loop. The director adds
 * the closing entry when the loop ends. A separate test checks that Painter draws on the most
 * recent Graphics passed to getInstance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scene state machine of GameScreen: the first scene comes from the director, a switch
 * destroys the old scene before the new one is shown, keys reach only a running scene and become
 * soft key and fire calls, and stop() ends the loop through the director.
 */
public class SceneLoopTest
{
	/**
	 * Static and never reset, so only one test may write to it.
	 */
	private static final StringBuffer log = new StringBuffer();

	static class Recorder extends SceneAdapter
	{
		private final String name;
		private final Scene next;
		int updates;

		Recorder(String name, Scene next)
		{
			this.name = name;
			this.next = next;
		}

		public void onShow()
		{
			log.append(name).append(".show ");
		}

		public void onUpdate()
		{
			updates++;
			GameScreen screen = GameScreen.getInstance();
			// Only the first update acts; a later one would log .extra, which the expected log
			// lacks, so no update may follow a switch or stop.
			if (updates == 1)
			{
				screen.keyPressed(-6);
				screen.keyPressed(-5);
				screen.keyPressed(-7);
				// Key 49 leaves no entry in the log, as the expected text shows.
				screen.keyPressed(49);
				if (next != null)
					screen.setNextScene(next);
				else
					GameScreen.stop();
			}
			else
			{
				log.append(name).append(".extra ");
			}
		}

		public boolean onLeftSoftKey()
		{
			log.append(name).append(".left ");
			return true;
		}

		public boolean onFire()
		{
			log.append(name).append(".fire ");
			return true;
		}

		public boolean onRightSoftKey()
		{
			log.append(name).append(".right ");
			return true;
		}

		public void onDestroy()
		{
			log.append(name).append(".destroy ");
		}

		public long getDelay()
		{
			return 1L;
		}
	}

	static class Director implements SceneDirector
	{
		private final Scene first;

		Director(Scene first)
		{
			this.first = first;
		}

		public Scene initialScene()
		{
			return first;
		}

		public void runLoopFinished()
		{
			log.append("finished");
		}

		public int splashesCount()
		{
			// No splashes, so the log starts with the first scene's show.
			return 0;
		}

		public long splashDelay(int i)
		{
			return 0L;
		}

		public boolean shouldCallGCOnSwitch()
		{
			return false;
		}

		public void prepareSplash(int i) {}
		public void loadingFinished() {}
		public void drawSplash(Painter g, int i) {}
		public void drawProgress(Painter g, int progress) {}
		public void sceneDeactivated(Scene scene) {}
		public void sceneActivated(Scene scene) {}
		public void vibrate(int millis) {}
		public void sceneFinished(SceneAdapter screen) {}
		public void showRootMenu(SceneAdapter scene) {}
		public void startStadiumMatch(TeamInfo home, TeamInfo away, String name, int playerCount, int length, SceneAdapter returnTo, boolean tournament) {}
		public void drawMenuBackground(Painter g) {}
	}

	@BeforeClass
	public static void host()
	{
		Emu.init();
	}

	@Test
	public void painterDrawsOnTheGraphicsItIsGivenLast()
	{
		// The host hands the canvas a new Graphics after a resize; frames must land on it.
		javax.microedition.lcdui.Image before = javax.microedition.lcdui.Image.createImage(4, 4);
		javax.microedition.lcdui.Image after = javax.microedition.lcdui.Image.createImage(4, 4);
		Painter.getInstance(before.getGraphics());
		Painter painter = Painter.getInstance(after.getGraphics());
		painter.setColor(0xff0000);
		painter.fillRect(0, 0, 4, 4);
		// Masked to RGB, since getRGB returns ARGB with the alpha byte set.
		int[] pixel = new int[1];
		after.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xff0000, pixel[0] & 0xffffff);
	}

	@Test
	public void scenesSwitchInOrderAndKeysReachOnlyTheRunningScene()
	{
		final Scene second = new Recorder("B", null);
		final Scene first = new Recorder("A", second);
		GameScreen.createInstance(240, 320);
		GameScreen screen = GameScreen.getInstance();
		// Dropped: no scene is running yet.
		screen.keyPressed(-5);
		screen.setDirector(new Director(first));
		// run returns once stop has ended the loop, so the log is complete when checked.
		screen.run();
		// The keys -6, -5 and -7 appear as left, fire and right, and each scene's destroy comes
		// before the next scene's show.
		assertEquals("A.show A.left A.fire A.right A.destroy B.show B.left B.fire B.right B.destroy finished",
				log.toString());
	}
}
