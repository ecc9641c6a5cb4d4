package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ladder rules of TournamentScreen (climb, drop, elimination by two losses or by a loss at the
 * bottom, winning at the top, both messages naming the home city) and the FSTOURNAMENT record
 * read back by a new instance, as after a restart.
 */
public class TournamentRulesTest
{
	private TournamentScreen ladder;
	private TeamInfo team;

	@BeforeClass
	public static void start() throws Exception
	{
		// The game stays at the sound question; the ladder is driven here directly.
		Emu.startGame();
		// The loop makes the splash first: asking for it earlier could make a second one.
		Thread.sleep(1000);
		assertTrue(Emu.waitFor(SplashScreen.getInstance(), 10000));
	}

	private static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private void begin() throws Exception
	{
		team = new TeamInfo();
		team.name = "Testers";
		team.home = "Oakham";
		team.uniform = "1";
		ladder = TournamentScreen.getInstance();
		ladder.startTournament(team, 3, 6);
	}

	/** The match result as Main passes it, then the ladder shown again until its move ends. */
	private int play(int home, int away)
	{
		ladder.onMatchResult(home, away);
		ladder.onShow();
		ladder.onKeyPressed(-5);
		for (int i = 0; i < 100; i++)
			ladder.onUpdate();
		return teams().indexOf(team);
	}

	/** RESUME_TOURNAMENT in the same session, then the ladder shown until it waits for a key. */
	private int resume() throws Exception
	{
		ladder.loadSavedTournament();
		team = (TeamInfo) field(ladder, "playerTeam");
		ladder.onShow();
		ladder.onKeyPressed(-5);
		for (int i = 0; i < 100; i++)
			ladder.onUpdate();
		return teams().indexOf(team);
	}

	private Vector teams()
	{
		try
		{
			return (Vector) field(ladder, "teams");
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex.toString());
		}
	}

	/** Fire on the finished ladder shows the closing message. */
	private String message() throws Exception
	{
		ladder.onKeyPressed(-5);
		assertEquals(5, field(ladder, "phase"));
		StringBuffer text = new StringBuffer();
		Vector lines = (Vector) field(ladder, "messageLines");
		for (int i = 0; i < lines.size(); i++)
			text.append(lines.elementAt(i)).append(' ');
		return text.toString();
	}

	@Test
	public void winsClimbALossDropsAndASecondLossEliminates() throws Exception
	{
		begin();
		assertEquals(8, play(1, 0));
		assertEquals(7, play(2, 1));
		assertEquals("a loss drops one place", 8, play(0, 1));
		assertTrue(TournamentScreen.hasSavedTournament());
		assertEquals("the second loss in a row eliminates", -1, play(1, 2));
		assertEquals(9, teams().size());
		assertFalse(TournamentScreen.hasSavedTournament());
		String text = message();
		assertTrue(text, text.indexOf("Oakham") >= 0 && text.indexOf('@') < 0);
	}

	@Test
	public void aLossAtTheBottomEliminates() throws Exception
	{
		begin();
		assertEquals(-1, play(0, 3));
		assertTrue(((Boolean) field(ladder, "eliminated")).booleanValue());
	}

	@Test
	public void reachingTheTopWinsWithTheHomeCityInTheMessage() throws Exception
	{
		begin();
		for (int place = 8; place >= 0; place--)
			assertEquals(place, play(1, 0));
		assertTrue(((Boolean) field(ladder, "won")).booleanValue());
		assertFalse("a finished tournament is not kept", TournamentScreen.hasSavedTournament());
		String text = message();
		assertTrue(text, text.indexOf("Oakham") >= 0 && text.indexOf(LocaleManager.getString("TOURN_WIN").substring(0, 5)) >= 0);
	}

	@Test
	public void theSavedRecordIsReadBackAfterARestart() throws Exception
	{
		begin();
		play(1, 0);
		play(0, 1);
		Vector saved = teams();
		Field instance = TournamentScreen.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ladder = TournamentScreen.getInstance();
		ladder.loadSavedTournament();
		Vector loaded = teams();
		assertNotSame(saved, loaded);
		assertEquals(10, loaded.size());
		for (int i = 0; i < 10; i++)
		{
			TeamInfo a = (TeamInfo) saved.elementAt(i);
			TeamInfo b = (TeamInfo) loaded.elementAt(i);
			assertEquals(a.name + a.home + a.uniform + a.logo + a.passSkill + a.fightSkill + a.accuracy,
					b.name + b.home + b.uniform + b.logo + b.passSkill + b.fightSkill + b.accuracy);
		}
		assertEquals("Testers", ((TeamInfo) field(ladder, "playerTeam")).name);
		assertEquals(loaded.elementAt(9), field(ladder, "playerTeam"));
		assertTrue("the loss is remembered", ((Boolean) field(ladder, "lostLastMatch")).booleanValue());
		assertEquals(3, field(ladder, "playerCount"));
		assertEquals(6, field(ladder, "matchMinutes"));
	}

	@Test
	public void aLadderWithoutItsTuneIsDestroyed() throws Exception
	{
		begin();
		ladder.onShow();
		// As when /loose.mid fails to load: onShow leaves the field as the last destroy left it.
		Field sound = TournamentScreen.class.getDeclaredField("sound");
		sound.setAccessible(true);
		sound.set(ladder, null);
		ladder.onDestroy();
	}

	@Test
	public void aResumedLadderShowsWhatWasSaved() throws Exception
	{
		begin();
		assertEquals(8, play(1, 0));
		assertEquals("the shown win is not applied again", 8, resume());
		assertEquals(9, play(0, 1));
		// A second loss left before the ladder shows it goes with the match, as after a restart.
		ladder.onMatchResult(0, 1);
		assertEquals(9, resume());
		assertEquals("the next win climbs", 8, play(1, 0));
	}
}
