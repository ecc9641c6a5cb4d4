package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sports.goalenglizi.Main;

/**
 * The running game's result scene after a match, a tournament match won from the ladder, and the
 * saved ladder brought back through RESUME_TOURNAMENT. Run in name order: the resume test reloads
 * the tournament that the ladder test saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentFlowTest
{
	static final TeamInfo team = new TeamInfo();

	@BeforeClass
	public static void start() throws Exception
	{
		Emu.startAtMenu();
		team.name = "Testers";
		team.home = "Oakham";
		team.uniform = "1";
	}

	static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Waits for the scene, its onShow and the menu shake, after which keys reach it. */
	/** Ends the running match with this score, as the match itself does when time is up. */
	static Vector finishMatch(int home, int away) throws Exception
	{
		MatchScreen match = MatchScreen.getInstance();
		Emu.settle(match);
		match.players[0].score = home;
		match.players[1].score = away;
		Main.getInstance().sceneFinished(match);
		Emu.settle(MatchResultScene.getInstance());
		return (Vector) field(MatchResultScene.getInstance(), "messageLines");
	}

	@Test
	public void matchResultShowsTheOutcomeAndReturnsToTheMenu() throws Exception
	{
		LevelData data = LevelData.getInstance();
		Main.getInstance().startStadiumMatch(data.getTeam(0), data.getTeam(1), data.getLevelName(2), 2, 3,
				Screens.getInstance(), false);
		assertEquals(LocaleManager.getString("MATCH_LOST"), finishMatch(0, 1).elementAt(0));
		Emu.press(-5);
		Emu.settle(Screens.getInstance());
	}

	@Test
	public void playFromTheLadderMeetsTheTeamAboveAndAWinClimbs() throws Exception
	{
		TournamentScreen ladder = TournamentScreen.getInstance();
		ladder.startTournament(team, 2, 3);
		GameScreen.getInstance().setNextScene(ladder);
		Emu.settle(ladder);
		Vector teams = (Vector) field(ladder, "teams");
		assertEquals("the player starts at the bottom", 9, teams.indexOf(team));
		Emu.press(-5);
		assertEquals("fire stops the scroll", 3, field(ladder, "phase"));
		Emu.press(-5);
		Emu.settle(MatchScreen.getInstance());
		assertSame(teams.elementAt(8), field(MatchScreen.getInstance(), "awayTeam"));
		assertEquals(LocaleManager.getString("MATCH_WON"), finishMatch(3, 0).elementAt(0));
		Emu.press(-5);
		Emu.settle(ladder);
		long end = System.currentTimeMillis() + 10000;
		while (teams.indexOf(team) != 8 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals("the win climbs one place", 8, teams.indexOf(team));
		assertTrue(TournamentScreen.hasSavedTournament());
	}

	@Test
	public void resumeTournamentReloadsTheSavedLadder() throws Exception
	{
		TournamentScreen ladder = TournamentScreen.getInstance();
		Vector before = (Vector) field(ladder, "teams");
		Emu.press(-7);
		Emu.settle(Screens.getInstance());
		// START_GAME, then up wraps to RESUME_TOURNAMENT, the last item of the game menu.
		Emu.press(-5);
		Thread.sleep(800);
		Emu.press(-1);
		Emu.press(-5);
		Emu.settle(ladder);
		Vector after = (Vector) field(ladder, "teams");
		assertNotSame("read back from the store", before, after);
		assertEquals(before.size(), after.size());
		for (int i = 0; i < before.size(); i++)
			assertEquals(((TeamInfo) before.elementAt(i)).name, ((TeamInfo) after.elementAt(i)).name);
		assertEquals("Testers", ((TeamInfo) after.elementAt(8)).name);
		assertSame(after.elementAt(8), field(ladder, "playerTeam"));
	}
}
