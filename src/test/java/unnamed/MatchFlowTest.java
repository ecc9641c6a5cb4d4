/*
 * Drives the running game through Emu: start() brings it to the settled main menu, each test opens
 * a match through the menu, checks it, and goes back to the root menu so that the next test starts
 * there. The tests run in name order, and private scene fields such as the clock, the teams and
 * the pause menu are read and written by reflection. The game loop runs on its own thread, so
 * every check polls every 20 ms against a deadline instead of asserting at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sports.goalenglizi.Main;

/**
 * The running game's matches: practice and demo matches opened from the menu, a practice match
 * played with the keys up to its end and the result, and the pause menu's EXIT.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchFlowTest
{
	/**
	 * A condition for until; ok may throw, so a check can read fields by reflection or sleep while
	 * it presses keys.
	 */
	interface Check
	{
		boolean ok() throws Exception;
	}

	@BeforeClass
	public static void start() throws Exception
	{
		Emu.startAtMenu();
	}

	/**
	 * The check runs at least once, so one that already holds returns true at once; otherwise it
	 * is polled every 20 ms and false comes back once the deadline has passed.
	 */
	static boolean until(Check check, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!check.ok())
		{
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	static Object get(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the runtime class of owner, so inherited fields cannot be
		// reached this way.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** Chooses a menu entry as selecting it does, then waits for the match it starts. */
	static MatchScreen choose(int... ids) throws Exception
	{
		Screens menu = Screens.getInstance();
		for (int id : ids)
			menu.handle(new MenuItem(menu, id, ""));
		// The singleton fetched after the choices is the match the loop will run; settle waits
		// until it is current and its opening has ended.
		MatchScreen match = MatchScreen.getInstance();
		Emu.settle(match);
		return match;
	}

	static int clock(MatchScreen match) throws Exception
	{
		// Match time in seconds: 2 minutes 58 seconds gives 178.
		return ((Integer) get(match, "minutes")).intValue() * 60 + ((Integer) get(match, "seconds")).intValue();
	}

	@Test
	public void practiceMeetsAnotherTeamInTheHomeStadium() throws Exception
	{
		// PRACTICE, then the players item of the match config.
		MatchScreen match = choose(7, 11);
		TeamInfo home = (TeamInfo) get(match, "homeTeam");
		TeamInfo away = (TeamInfo) get(match, "awayTeam");
		// The two sides must differ in both logo and uniform.
		assertTrue(home.logo != away.logo && !home.uniform.equals(away.uniform));
		assertEquals("the home city is the stadium", home.home, match.levelName);
		// A match length of 3, the minute at which the final test's clock ends play.
		assertEquals(3, ((Integer) get(match, "matchLength")).intValue());
		assertEquals(2, match.players[0].units.length);
		assertEquals(2, match.players[1].units.length);
		assertTrue("the player's side is steered by hand", match.players[0].isLocked());
		assertTrue(MapView.getInstance().sprites.size() > 0);
		// Returning to the root menu and settling there lets the next test begin at the menu.
		Main.getInstance().showRootMenu(match);
		Emu.settle(Screens.getInstance());
	}

	@Test
	public void selfPlayingDemoKeepsTheCameraOnTheBall() throws Exception
	{
		final MatchScreen match = choose(9);
		LevelData data = LevelData.getInstance();
		// The demo pits the first two teams of LevelData against each other, with no player
		// selected.
		assertEquals(data.getTeam(0).name, ((TeamInfo) get(match, "homeTeam")).name);
		assertEquals(data.getTeam(1).name, ((TeamInfo) get(match, "awayTeam")).name);
		assertNull(match.selectedPlayer);
		final BallSprite ball = match.players[0].ball;
		final int x = ball.getX(), y = ball.getY();
		assertTrue("the clock runs without a key", until(() -> clock(match) >= 2, 10000));
		assertTrue("the ball is played", ball.getX() != x || ball.getY() != y);
		final MapView pitch = MapView.getInstance();
		// The expected scroll is the ball's tileX less 120, half the 240-pixel screen, clamped to
		// 0..390: tileX 300 gives 180, tileX 50 gives 0; the match must stand in state 0 while it
		// is compared, within 24.
		assertTrue("the camera follows the ball", until(() -> MatchScreen.gameState == 0
				&& Math.abs(pitch.getScrollX() - Math.min(Math.max(ball.getTileX() - 120, 0), 390)) < 24, 10000));
		Main.getInstance().showRootMenu(match);
		Emu.settle(Screens.getInstance());
	}

	@Test
	public void theKeysSteerPlayAndTheMatchEndsWithTheScoresApart() throws Exception
	{
		final MatchScreen match = choose(7, 11);
		final GameBoard home = match.players[0];
		// State 12 holds the kick-off until fire (-5) is pressed.
		assertTrue("kick-off waits for fire", until(() -> MatchScreen.gameState == 12, 10000));
		Emu.press(-5);
		assertTrue(until(() -> MatchScreen.gameState != 12, 2000));
		// Fire without the ball picks the player nearest to it, the arrows then run him.
		assertTrue(until(() -> {
			if (home.getSelectedUnit() == null)
				Emu.press(-5);
			Thread.sleep(200);
			return home.getSelectedUnit() != null;
		}, 10000));
		// -4 is held down by repeated presses until the selected unit faces direction 2, to the
		// right, and moves right.
		assertTrue(until(() -> {
			Emu.press(-4);
			Footballer unit = home.getSelectedUnit();
			return unit != null && unit.getDirection() == 2 && unit.velX > 0;
		}, 5000));
		assertEquals(2, MatchScreen.aimDirection);
		// Key code 56 is the '8' key.
		Emu.press(56);
		assertEquals("8 aims down", 4, MatchScreen.aimDirection);

		// Close to the set time, with the home side ahead, the horn ends the match.
		Emu.press(-7);
		set(match, "minutes", new Integer(2));
		set(match, "seconds", new Integer(58));
		// Home leads 2-0 near 3:00, so the scores are apart when time runs out; state 15 then
		// waits for fire before the result scene.
		home.score = 2;
		match.players[1].score = 0;
		Emu.press(-7);
		assertTrue(until(() -> MatchScreen.gameState == 15, 60000));
		Emu.press(-5);
		Emu.settle(MatchResultScene.getInstance());
		assertEquals(Boolean.TRUE, get(MatchResultScene.getInstance(), "won"));
		Emu.press(-5);
		Emu.settle(Screens.getInstance());
	}

	@Test
	public void thePauseMenuStopsPlayAndExitGoesToTheRootMenu() throws Exception
	{
		final MatchScreen match = choose(9);
		assertTrue(until(() -> clock(match) >= 1, 10000));
		Emu.press(-7);
		// The first -7 opens the pause menu, which holds three items.
		assertEquals(Boolean.TRUE, get(match, "inMenu"));
		MenuNode menu = (MenuNode) get(match, "menu");
		assertEquals(3, menu.getItemCount());
		int stopped = clock(match);
		Thread.sleep(1500);
		assertEquals("the clock stands while the menu shows", stopped, clock(match));
		// Two presses of -2 leave index 2 selected, the last of the three items; fire on it is the
		// EXIT this test ends with.
		Emu.press(-2);
		Emu.press(-2);
		assertEquals(2, menu.getSelectedIndex());
		Emu.press(-5);
		Emu.settle(Screens.getInstance());
		// Leaving through EXIT also clears the pause.
		assertFalse(Main.Paused);
		assertNotNull(Screens.getInstance());
	}
}
