/*
 * Checks the markup parser and the .cfg readers. One test walks every locale listed in config.xml
 * and requires its strings file to hold every key in KEYS; others pin down how the parser treats a
 * prolog, comments, letter case, whitespace, attributes and a mismatched end tag, and check
 * LevelData, StadiumTheme and TeamInfo both on the shipped resources and on small inline sections.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The markup parser on config.xml and the strings files, and the .cfg readers (LevelData,
 * StadiumTheme, TeamInfo) on the shipped files and on their rules.
 */
public class LocaleAndConfigTest
{
	/** Every key the scenes and menus ask LocaleManager for. */
	private static final String[] KEYS = { "SYSTEM_SOUND", "COMMAND_YES", "COMMAND_NO", "START_GAME",
			"TURN_SND_ON", "TURN_SND_OFF", "LANGUAGE", "HELP", "ABOUT", "QUIT", "PRACTICE", "TOURNAMENT",
			"PLAY_DEMO", "RESUME_TOURNAMENT", "TEAM_CONFIG", "TEAM_ATTRIBUTES", "MATCH_CONFIG", "HOME_CITY",
			"TEAM_NAME", "TEAM_LOGO", "UNIFORM", "NUM_PLAYERS", "MATCH_TIME", "CONTINUE", "EXIT", "THROWIN",
			"GOALKICK", "GOAL", "OFFSIDE", "KICKOFF", "PRESSFIRE", "TOURN_WIN", "TOURN_LOSE", "MATCH_WON", "MATCH_LOST",
			"LANDE_SCAPE_MSG", "HELP_TEXT", "ABOUT_TEXT" };

	/**
	 * Feeds the parser the UTF-8 bytes of text through a DataInputStream, the way the resource
	 * streams are fed.
	 */
	private static XmlNode parse(String text) throws Exception
	{
		return new MarkupParser().parse(new DataInputStream(new ByteArrayInputStream(text.getBytes("UTF-8"))), true);
	}

	@Test
	public void everyLocaleHasEveryString() throws Exception
	{
		XmlNode root = new MarkupParser().parse(ResourceStream.open("config.xml"), true);
		// The locales are the "locale" children of the node with id "locales"; at least two must
		// be listed.
		XmlNode[] locales = root.findChildById("locales").getChildrenByName("locale");
		assertTrue(locales.length >= 2);
		for (int i = 0; i < locales.length; i++)
		{
			assertNotNull(locales[i].getAttribute("name"));
			// A locale's id names its strings file, /strings.<id>.
			XmlNode strings = new MarkupParser().parse(ResourceStream.open("/strings." + locales[i].getAttribute("id")), true);
			Hashtable values = new Hashtable();
			// Names are upper-cased because the parser lower-cases element names (Key becomes key
			// in markupRules); entries without a value are skipped, so an empty element does not
			// count as a present string.
			for (int c = 0; c < strings.getChildCount(); c++)
			{
				XmlNode entry = strings.getChild(c);
				if (entry.getValue() != null)
					values.put(entry.getName().toUpperCase(), entry.getValue());
			}
			for (int k = 0; k < KEYS.length; k++)
				assertNotNull(locales[i].getAttribute("id") + " " + KEYS[k], values.get(KEYS[k]));
			// The tournament messages carry the two '@' marks the home city replaces.
			String win = (String) values.get("TOURN_WIN");
			// The second search starts one past the first '@', so a text with a single '@' gets -1
			// there and fails.
			assertTrue(win.indexOf('@') >= 0 && win.indexOf('@', win.indexOf('@') + 1) > 0);
		}
	}

	@Test
	public void markupRules() throws Exception
	{
		// The input holds a prolog, a comment that contains markup, a mixed-case name,
		// whitespace-only content, a self-closing element with attributes, and a mismatched end
		// tag inside Wrong.
		XmlNode root = parse("<?xml version=\"1.0\"?><!-- note <a>x</a> -->\n<Key>  two\nlines </Key>"
				+ "<blank>   </blank><item id=\"i1\" name=\"A b\" /><Wrong>v</other></Wrong><after>z</after>");
		// Five children: key, blank, item, Wrong and after; the prolog and the comment add none.
		assertEquals(5, root.getChildCount());
		assertEquals("key", root.getChild(0).getName());
		// Content is trimmed at both ends, but the newline inside it is kept.
		assertEquals("two\nlines", root.getChild(0).getValue());
		assertNull("whitespace-only content sets no value", root.getChild(1).getValue());
		// Asking for "NAME" finds the attribute written as name, so the lookup ignores case.
		assertEquals("A b", root.findChildById("i1").getAttribute("NAME"));
		// A mismatched end tag is dropped; the matching one still closes the element, so the
		// next element is the root's again.
		assertEquals("z", root.getChild(4).getValue());
	}

	@Test
	public void unparsableConfigLeavesNoLocales() throws Exception
	{
		// Main hands on the root's "locales" child, which an unparsable config.xml lacks.
		LocaleManager.loadLocales(parse("not markup").findChildById("locales"));
		// With no locales node nothing is counted, Arabic stays off, and getString still answers
		// START_GAME with "Start game".
		assertEquals(0, LocaleManager.getLocaleCount());
		assertFalse(LocaleManager.isArabic());
		assertEquals("Start game", LocaleManager.getString("START_GAME"));
	}

	@Test
	public void leafNodePrints()
	{
		// The name is lower-cased here too, and a missing value prints as null.
		assertEquals("name=a,value=null,children=0", new XmlNode("A", null).toString());
	}

	@Test
	public void shippedLevelsAndTeams()
	{
		LevelData data = LevelData.getInstance();
		data.reset();
		assertTrue(data.getLevelCount() >= 10);
		assertTrue(data.getTeamCount() >= 10);
		Vector names = new Vector();
		for (int i = 0; i < data.getLevelCount(); i++)
			names.addElement(data.getLevelName(i));
		for (int i = 0; i < data.getTeamCount(); i++)
		{
			TeamInfo team = data.getTeam(i);
			// Each team's home city must be one of the level names; MatchFlowTest compares the
			// match's stadium with the home city.
			assertTrue(team.home, names.contains(team.home));
			byte[] act = ResourceLoader.readResource("/form/" + team.uniform + ".act");
			// The uniform's .act file must be a whole number of 3-byte entries.
			assertEquals(0, act.length % 3);
		}
		Vector skills = TextWrapper.parseSection("TEAM", ResourceLoader.getInstance().readText("/skills.cfg"));
		// skills.cfg needs at least one TEAM section per team.
		assertTrue(skills.size() >= data.getTeamCount());
	}

	@Test
	public void stadiumAndTeamSections()
	{
		// The text has a comment line before any section, a CRLF line end, spaces around '=', a
		// repeated LANDSCAPE_IMG key and an OTHER section between the two LEVEL sections.
		String cfg = "# comment\n[LEVEL]\nNAME = Town\r\nWALL_IMG=w\nLANDSCAPE_IMG=a\nLANDSCAPE_IMG=b\n"
				+ "TRANSPARENT_WALL=TRUE\n[OTHER]\nNAME=skip\n[LEVEL]\nNAME=Two\nTRANSPARENT_WALL=true\n";
		Vector levels = TextWrapper.parseSection("LEVEL", cfg);
		// Any line starting with '[' closes the open section and only an exact "[LEVEL]" opens a
		// new one, so OTHER is dropped; the comment line falls before any section and is ignored.
		assertEquals(2, levels.size());
		StadiumTheme first = new StadiumTheme((String) levels.elementAt(0));
		assertEquals("Town", first.name);
		// Image names gain a leading slash and a .png suffix; the section has no place image, and
		// placeImage still comes out as "/null.png".
		assertEquals("/w.png", first.wallImage);
		assertEquals("/null.png", first.placeImage);
		assertEquals(2, first.landscapeImages.size());
		assertEquals("/b.png", first.landscapeImages.elementAt(1));
		assertTrue(first.transparentWall);
		// The second section spells it "true", which does not count.
		assertFalse("only upper-case TRUE counts", new StadiumTheme((String) levels.elementAt(1)).transparentWall);

		// LOGO=x is not a number, so logo stays 0; the bad FIGHT_SKILL ends the reading before
		// ACCURACY; there is no HOME key, so home stays null.
		TeamInfo team = new TeamInfo("NAME=T\nLOGO=x\nPASS_SKILL=70\nFIGHT_SKILL=oops\nACCURACY=90\n");
		assertEquals(0, team.logo);
		assertEquals(70, team.passSkill);
		assertEquals("a bad skill stops the ones after it", 0, team.accuracy);
		assertNull(team.home);
	}
}
