package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import sports.goalenglizi.Main;

/**
 * The host starts Main, the splash asks about sound and hands over to the
 * menu, hiding and resizing pause the running scene, and QUIT saves and ends the MIDlet.
 */
public class GameStartTest
{
	@BeforeClass
	public static void start() throws InterruptedException
	{
		Emu.startGame();
	}

	@Test
	public void startSplashMenuPauseAndQuit() throws Exception
	{
		GameScreen screen = GameScreen.getInstance();
		assertTrue("the loop reaches the splash", Emu.waitFor(SplashScreen.getInstance(), 10000));
		assertEquals(240, GameScreen.getScreenWidth());
		assertEquals(320, GameScreen.getScreenHeight());

		// The right soft key answers the sound question with music on, the left one then skips.
		Emu.press(-7);
		assertTrue(MidiSound.loadEnabled());
		Emu.press(-6);
		assertTrue("the menu follows the splash", Emu.waitFor(Emu.menu(), 5000));
		// The menu shakes into view and takes keys after that.
		Thread.sleep(1000);

		// Hiding the canvas pauses and mutes the scene, showing it again resumes the music.
		screen.hideNotify();
		assertTrue(Main.Paused);
		assertFalse(MidiSound.loadEnabled());
		screen.showNotify();
		assertFalse(Main.Paused);
		assertTrue(MidiSound.loadEnabled());

		// Any other canvas size pauses the scene until 240x320 comes back.
		screen.sizeChanged(320, 240);
		assertTrue(Main.Paused);
		screen.sizeChanged(240, 320);
		assertFalse(Main.Paused);

		// QUIT is the last item of the main menu: up wraps to it from the first.
		MidiSound.setEnabled(false);
		Emu.press(-1);
		Emu.press(-5);
		long end = System.currentTimeMillis() + 5000;
		while (Emu.currentScene() != null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals("the loop has ended", null, Emu.currentScene());
		Field store = PrefsStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		assertFalse("the sound choice was saved", PrefsStore.getInstance().getFlag("EXTSOUND", true));
	}
}
