/*
 * Runs the whole game in the emulator once for the class, then steers its menu only by key presses
 * and reads the outcome from private fields by reflection. Each press goes through key, which
 * first waits for the loop to run and any menu animation to end, so a check right after a press
 * sees its result. The After method walks back to the first main menu item before the next test.
 * Key -2 moves down, -1 up, -5 fires, -7 goes back, and -3 and -4 step a value left and right.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu as the game shows it after the splash, driven by key presses.
 */
public class MenuScreensTest
{
	private static Screens menu;

	@BeforeClass
	public static void start() throws Exception
	{
		Emu.startGame();
		assertTrue(Emu.waitFor(SplashScreen.getInstance(), 10000));
		waitRunning(false);
		Emu.press(-7);
		Emu.press(-6);
		menu = Emu.menu();
		assertTrue(Emu.waitFor(menu, 10000));
	}

	private static Object get(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Waits until the loop runs its scene (and, for the menu, no shake or slide is under way). */
	private static void waitRunning(boolean menuAnimation) throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		// Polls every 10 ms until the GameScreen state reads 3 and, if asked, the menu is not
		// animating; after 5 s it returns without failing. With menuAnimation false the menu field
		// is never read, which lets start call this before menu is set.
		while ((((Byte) get(GameScreen.getInstance(), "state")).byteValue() != 3
				|| menuAnimation && ((Boolean) get(menu, "animating")).booleanValue()) && System.currentTimeMillis() < end)
			Thread.sleep(10);
	}

	private static void key(int keyCode) throws Exception
	{
		waitRunning(true);
		Emu.press(keyCode);
	}

	private static MenuNode node(String name) throws Exception
	{
		return (MenuNode) get(menu, name);
	}

	private static MenuNode root() throws Exception
	{
		return node("mainMenu").getRoot();
	}

	private static MenuItem active() throws Exception
	{
		return node("mainMenu").getActiveItem();
	}

	/** Selects the main menu item with the given id and fires it. */
	private static void open(int id) throws Exception
	{
		// Relies on down wrapping from QUIT to the first item, so any id in the main menu is
		// reached from any position.
		while (active().getIndex() != id)
			key(-2);
		key(-5);
	}

	private static void restartPrefs() throws Exception
	{
		// Saves before clearing the singleton field, so later reads can only see what reached the
		// record store.
		PrefsStore.getInstance().save();
		Field store = PrefsStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
	}

	@After
	public void backToMainMenu() throws Exception
	{
		// Backs out until the main menu is the open one, then moves down, with wrap-around, to its
		// first item.
		while (root() != node("mainMenu"))
			key(-7);
		while (active().getIndex() != 0)
			key(-2);
	}

	@Test
	public void mainMenuMovesWrapsAndOpensSubmenus() throws Exception
	{
		int[] ids = { 0, 1, 22, 3, 5, 6, 0 };
		// The update part presses down after every check: seven checks for six items, so the last
		// 0 shows the wrap, and the loop ends on item 1.
		for (int i = 0; i < ids.length; i++, key(-2))
			assertEquals(ids[i], active().getIndex());
		// Two ups go from 1 to 0, then wrap to 6.
		key(-1);
		key(-1);
		assertEquals("up from the first wraps to QUIT", 6, active().getIndex());
		key(-2);
		key(-5);
		assertSame(node("gameMenu"), root());
		assertTrue("the submenu comes in with a shake", ((Boolean) get(menu, "animating")).booleanValue());
		key(-7);
		assertSame("back returns", node("mainMenu"), root());
		assertEquals(0, active().getIndex());
	}

	@Test
	public void soundItemFlipsAndIsKept() throws Exception
	{
		boolean was = MidiSound.loadEnabled();
		open(1);
		assertEquals(!was, MidiSound.loadEnabled());
		assertEquals(LocaleManager.getString(was ? "TURN_SND_OFF" : "TURN_SND_ON"), active().getLabel());

		// A restart reads the record store again and builds a new menu.
		restartPrefs();
		assertEquals(!was, MidiSound.loadEnabled());
		// Screens' no-argument constructor is private, so reflection builds a second menu, whose
		// item 1 label must match the live one.
		Constructor fresh = Screens.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		MenuNode restarted = (MenuNode) get(fresh.newInstance(), "mainMenu");
		assertEquals(active().getLabel(), restarted.getItem(1).getLabel());
	}

	@Test
	public void languageSwitchesStringsAndIsKept() throws Exception
	{
		assertTrue(LocaleManager.getLocaleCount() >= 2);
		String before = LocaleManager.getString("START_GAME");
		open(22);
		assertSame(node("languageMenu"), root());
		assertEquals(LocaleManager.getLocaleCount(), root().getItemCount());
		// Down then fire picks the second locale, index 1, the value LANG must hold after the
		// reload.
		key(-2);
		key(-5);
		assertSame("choosing returns to the main menu", node("mainMenu"), root());
		assertFalse(before.equals(LocaleManager.getString("START_GAME")));

		restartPrefs();
		Field locales = LocaleManager.class.getDeclaredField("locales");
		locales.setAccessible(true);
		assertEquals(((Vector) locales.get(null)).elementAt(1), PrefsStore.getInstance().getString("LANG", null));
	}

	@Test
	public void helpIsWrappedAndScrolls() throws Exception
	{
		open(3);
		assertSame(node("helpMenu"), root());
		assertEquals(null, active());
		Vector lines = (Vector) get(menu, "helpLines");
		Font font = Font.getFont("f1");
		for (int i = 0; i < lines.size(); i++)
			assertTrue(font.stringWidth((String) lines.elementAt(i)) <= GameScreen.getScreenWidth());
		assertTrue("the help text is longer than the screen", ((Boolean) get(menu, "scrollable")).booleanValue());
		key(-1);
		assertEquals("up at the top stays", 0, ((Integer) get(menu, "scrollOffset")).intValue());
		for (int i = 0; i < 100; i++)
			key(-2);
		int bottom = ((Integer) get(menu, "scrollOffset")).intValue();
		assertTrue(bottom > 0);
		assertTrue("down stops at the end", bottom < lines.size() * font.getHeight());
		key(-1);
		// One up scrolls back by 16, so an end offset of 200 would become 184.
		assertEquals(bottom - 16, ((Integer) get(menu, "scrollOffset")).intValue());
		key(-7);
		assertSame(node("mainMenu"), root());
	}

	@Test
	public void aTuneClosedBesideThePlayingOneLeavesItToBeStopped() throws Exception
	{
		boolean was = MidiSound.loadEnabled();
		MidiSound.setEnabled(true);
		MidiSound playing = MidiSound.createFromResource("/kick.mid");
		playing.play();
		// A second tune is created and closed while the first plays; the next tune must still stop
		// the first.
		MidiSound.createFromResource("/whistle.mid").close();
		MidiSound next = MidiSound.createFromResource("/horn.mid");
		next.play();
		assertEquals("the next tune stops it", 300, ((SoundPlayer) get(playing, "player")).getState());
		next.close();
		playing.close();
		MidiSound.setEnabled(was);
	}

	private static int[] pixels(GameImage image)
	{
		int[] rgb = new int[image.image.getWidth() * image.image.getHeight()];
		image.getRgb(rgb, 0, image.image.getWidth(), 0, 0, image.image.getWidth(), image.image.getHeight());
		return rgb;
	}

	/** Presses a key more often than the item has options and checks the value's end. */
	private static void runTo(int keyCode, int end) throws Exception
	{
		ValueItem item = (ValueItem) active();
		// Presses count + 1 times, one more than there are options, so a value that wrapped would
		// not rest at the end. With 4 options, five lefts must leave 0 and five rights must leave
		// 3.
		for (int i = 0; i <= item.getCount(); i++)
			key(keyCode);
		assertEquals(end == 0 ? 0 : item.getCount() - 1, item.getValue());
	}

	@Test
	public void teamSetupWalksEveryValueWithinItsRange() throws Exception
	{
		open(0);
		key(-2);
		key(-5);
		assertSame("TOURNAMENT leads to team config", node("teamMenu"), root());
		key(-7);
		key(-1);
		key(-5);
		assertSame("so does PRACTICE", node("teamMenu"), root());

		// Home city, with the preview of its level.
		assertEquals(16, active().getIndex());
		runTo(-3, 0);
		runTo(-4, 1);
		long end = System.currentTimeMillis() + 5000;
		while (get(menu, "previewImage") == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertNotNull("the level preview is loaded", get(menu, "previewImage"));

		// Team name, typed on the keypad.
		key(-2);
		EditableText name = (EditableText) active();
		assertTrue(name.isEditing());
		key(-3);
		assertEquals("left clears", "", name.getText());
		key(50);
		key(50);
		// Press, repeat and release go straight to GameScreen, without the wait in key, so they
		// arrive back to back as one held key.
		GameScreen.getInstance().keyPressed(51);
		GameScreen.getInstance().keyRepeated(51);
		GameScreen.getInstance().keyReleased(51);
		key(51);
		assertEquals("multi-tap, a held key's digit, then a new letter", "bd3d", name.getText());

		key(-5);
		assertSame(node("attributesMenu"), root());
		runTo(-3, 0);
		runTo(-4, 1);
		key(-2);
		runTo(-3, 0);
		// Pixels of the uniform preview with the first option, compared below with those of the
		// last option.
		int[] first = pixels((GameImage) get(menu, "cachedImage"));
		runTo(-4, 1);
		assertFalse("the uniform preview takes the team's palette",
				Arrays.equals(first, pixels((GameImage) get(menu, "cachedImage"))));

		key(-5);
		assertSame(node("matchMenu"), root());
		runTo(-3, 0);
		runTo(-4, 1);
		assertEquals("4 options: 2..5 players", 4, ((ValueItem) active()).getCount());
		key(-2);
		runTo(-4, 1);
		runTo(-3, 0);
		assertEquals("3 options: 03:00..09:00", 3, ((ValueItem) active()).getCount());

		key(-7);
		assertSame("back returns step by step", node("attributesMenu"), root());
		key(-7);
		assertSame(node("teamMenu"), root());
		assertSame(name, active());
	}
}
