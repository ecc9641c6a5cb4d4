/*
 * Checks the match rules without the game loop: start() builds a 240x320 GameScreen, and
 * match(auto) rebuilds the MatchScreen singleton through setup and onShow, forces open play
 * (gameState 0) and parks the four units and the ball apart. The tests then set positions,
 * actions, timers and the boards' random seeds directly, call update or onUpdate by hand and read
 * the results from public and reflected fields. MatchScreen.gameState and activePlayer are static,
 * so tests set them only after calling match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a match rests on: sprite movement and bounds, the ball's flight and drag, the choice
 * of directions, passing and shooting, the tackle and steal duels, goals, restarts and the end of
 * the match, and the state history. The match is built as MatchScreen.onShow builds it and
 * stepped by hand.
 */
public class MatchRulesTest
{
	/**
	 * Set by each call of match and read by the helpers and the tests.
	 */
	static MatchScreen match;
	static MapView pitch;

	@BeforeClass
	public static void start()
	{
		Emu.init();
		GameScreen.createInstance(240, 320);
	}

	/**
	 * Pass skill and accuracy are fixed at 60; only the fight skill varies, and the name is "T"
	 * plus the logo.
	 */
	static TeamInfo team(String uniform, int logo, int fight)
	{
		TeamInfo team = new TeamInfo();
		team.name = "T" + logo;
		team.uniform = uniform;
		team.logo = logo;
		team.passSkill = 60;
		team.accuracy = 60;
		team.fightSkill = fight;
		return team;
	}

	/** A fresh match in open play with every unit and the ball parked apart from each other. */
	static MatchScreen match(boolean auto) throws Exception
	{
		match = MatchScreen.getInstance();
		// The home fight skill is 20 and the away one 30, the values seed assumes when it replays
		// the duel rolls.
		match.setup(LevelData.getInstance().getLevelName(0), team("1", 0, 20), team("2", 1, 30), 2, 3, auto);
		match.onShow();
		pitch = MapView.getInstance();
		MatchScreen.gameState = 0;
		for (int b = 0; b < 2; b++)
			for (int u = 0; u < 2; u++)
				match.players[b].units[u].setPosition(pitch.leftEdge + 4000 + 9000 * (2 * b + u), pitch.bottomEdge - 3000, 0);
		// The ball is reset and then set still on the centre spot.
		ball().reset();
		ball().setPosition(pitch.centerX, pitch.halfHeight, 0);
		return match;
	}

	static BallSprite ball()
	{
		return match.players[0].ball;
	}

	static void set(Object owner, String name, Object value) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	static Object get(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void spriteMovesStepByStepAndStaysInsideTheBounds()
	{
		Sprite sprite = new Sprite((GameImage) null, 0, 0);
		// Radius 100 is the step per update along one axis: 5 updates reach 500, and 6 more reach
		// 1000 and stop there.
		sprite.setRadius(100);
		sprite.moveTowards(1000, 0);
		assertEquals(2, sprite.getDirection());
		for (int i = 0; i < 5; i++)
			sprite.update();
		assertEquals(500, sprite.getX());
		for (int i = 0; i < 6; i++)
			sprite.update();
		assertEquals(1000, sprite.getX());
		assertFalse("arrived and reset", sprite.isMoving());

		// A 45 degree move runs at radius * 0.707 on each axis.
		sprite.moveTowards(2000, 1000);
		assertEquals(3, sprite.getDirection());
		assertEquals(70, sprite.velX);
		assertEquals(70, sprite.velY);

		// From 1000, five steps of 100 would reach 1500; the bounds clamp x at 1200. These bounds
		// are static and shared by all sprites, so the next setBounds puts back the large ones for
		// the other tests.
		Sprite.setBounds(0, 0, 1200, 1200);
		sprite.setPosition(1000, 1000, 0);
		sprite.turnAndMove(2);
		for (int i = 0; i < 5; i++)
			sprite.update();
		assertEquals("clamped to the bounds", 1200, sprite.getX());
		Sprite.setBounds(0, 0, 80640, 62720);

		Sprite other = new Sprite((GameImage) null, 0, 0);
		// Sizes 20 and 30 give half-widths 10 and 15, 25 in sum: centres 25 apart only touch, 24
		// apart overlap.
		sprite.setSize(20, 20, 0);
		other.setSize(30, 30, 0);
		other.setPosition(1025, 1000, 0);
		sprite.setPosition(1000, 1000, 0);
		assertFalse("touching is not overlapping", sprite.collidesWith(other));
		other.setPosition(1024, 1000, 0);
		assertTrue(sprite.collidesWith(other));
	}

	@Test
	public void launchedBallRisesLandsBouncesAndDragStopsIt() throws Exception
	{
		match(true);
		BallSprite ball = ball();
		ball.setPosition(20000, 30000, 0);
		ball.launchAtWithSpeed(40000, 30000, 433);
		assertTrue(ball.isMoving());
		int top = 0;
		int updates = 0;
		// The flight ends when jump returns to 0; top keeps its highest value, 91 = 13 * 14 / 2.
		while (ball.jump != 0)
		{
			top = Math.max(top, ball.jump);
			ball.update();
			updates++;
		}
		assertEquals("spin 13 climbs 13 + 12 + ... + 1", 91, top);
		// 433 * 75 = 32475, and shifting right by 7 gives 253.
		assertEquals("the bounce keeps 75/128 of the speed", 433 * 75 >> 7, ball.velX);
		while (ball.isMoving() && updates < 500)
		{
			ball.update();
			updates++;
		}
		assertFalse("drag stops the ball", ball.isMoving());
		assertEquals(0, ball.jump);
		// The launch is level in y, so the ball rests on y 30000 past x 30000.
		assertEquals(30000, ball.getY());
		assertTrue(ball.getX() > 30000);

		// A roll keeps 122/128 of its speed on each update.
		ball.launchAt(128, 0);
		assertEquals(122, ball.velX);
		ball.update();
		// 122 * 122 = 14884, and shifting right by 7 gives 116.
		assertEquals(122 * 122 >> 7, ball.velX);
	}

	@Test
	public void directionsComeFromTheEightSectorsAndAvoidOpponents() throws Exception
	{
		match(true);
		Footballer self = match.players[0].units[0];
		self.setPosition(30000, 30000, 0);
		// The offsets run clockwise from straight up: up, up-right, right, down-right, down,
		// down-left, left, up-left.
		int[][] to = { { 0, -10 }, { 10, -10 }, { 10, 0 }, { 10, 10 }, { 0, 10 }, { -10, 10 }, { -10, 0 }, { -10, -10 } };
		for (int d = 0; d < 8; d++)
			assertEquals(d, self.directionTo(30000 + to[d][0], 30000 + to[d][1]));
		// dx 10 against dy -2 still counts as right.
		assertEquals("a shallow slope stays level", 2, self.directionTo(30010, 29998));

		// The classifier gives the octant, clockwise from straight up, in which the first point
		// lies as seen from the second; a tie of |dx| and |dy| counts as vertical.
		int[][] octant = { { 1, -10 }, { 10, -1 }, { 10, 1 }, { 1, 10 }, { -1, 10 }, { -10, 1 }, { -10, -1 }, { -1, -10 } };
		Footballer other = match.players[1].units[0];
		for (int o = 0; o < 8; o++)
		{
			other.setPosition(30000 + octant[o][0], 30000 + octant[o][1], 0);
			assertEquals(o, DirectionClassifier.classifyMove(other, self));
		}
		other.setPosition(30010, 29990, 0);
		// dx 10 and dy -10 is a tie, classed as octant 0.
		assertEquals(0, DirectionClassifier.classifyMove(other, self));

		// With no one in reach the wanted direction stands; opponents push it to the freest
		// neighbour, +i before -i, and the result wraps to 0..7.
		self.path.clear();
		assertEquals(0, self.findNearestDirection(0, 2));
		// Both opponents stand above self, other about 1005 away and second about 2002, so up (0)
		// is pushed to 1 and up-left (7) to 6.
		other.setPosition(30100, 29000, 0);
		self.path.add(other, self);
		Footballer second = match.players[1].units[1];
		second.setPosition(29900, 28000, 0);
		self.path.add(second, self);
		assertEquals(2, self.path.count());
		assertEquals("nearest first", GameBoard.distanceBetween(other, self), self.path.getNearest(0));
		assertEquals(1, self.findNearestDirection(0, 2));
		assertEquals(6, self.findNearestDirection(7, 1));
		// The reach is exclusive: 4 * unitScale - 1 to the right is inside, 4 * unitScale is not.
		assertTrue(self.containsPoint(30000 + 4 * MapView.unitScale - 1, 30000));
		assertFalse(self.containsPoint(30000 + 4 * MapView.unitScale, 30000));
	}

	@Test
	public void fireAndZeroPassShootAndDribble() throws Exception
	{
		match(false);
		GameBoard home = match.players[0];
		Footballer carrier = home.units[0];
		Footballer mate = home.units[1];
		carrier.setPosition(40000, 30000, 0);
		carrier.setDirection(0);
		// The mate stands 8000 straight ahead of a carrier facing up.
		mate.setPosition(40000, 22000, 0);
		home.activeUnit = carrier;
		home.setSelectedUnit(carrier);
		home.handleConfirm();
		assertTrue("fire passes to the team-mate in front", ball().isMoving());
		assertSame(mate, home.targetUnit);
		assertNull(home.activeUnit);
		// The pass aims near the mate, within 3584 on each axis, not exactly at him.
		assertTrue(Math.abs(ball().targetX - mate.getX()) < 3584 && Math.abs(ball().targetY - mate.getY()) < 3584);

		ball().reset();
		// With the mate 8000 behind, no one is in front.
		mate.setPosition(40000, 38000, 0);
		home.activeUnit = carrier;
		home.setSelectedUnit(carrier);
		home.handleConfirm();
		assertTrue("with no one in front fire shoots ahead", ball().velY < 0 && ball().velX == 0);

		home.setSelectedUnit(mate);
		home.handleCancel();
		assertEquals("0 without the ball slides", 10, mate.action);
		// Action 10 is the same slide the tackle test starts from, and the slide widens the radius
		// to 735.
		assertEquals(735, mate.getRadius());
	}

	/**
	 * A seed whose first rolls, made as the game makes them with skills 20 (home) and 30 (away),
	 * give: 0 a tackle won, 1 a tackle lost, 2 a steal, 3 no steal attempt, 4 a steal lost.
	 */
	static long seed(int wanted)
	{
		for (long s = 1;; s++)
		{
			Random r = new Random(s);
			int a = r.nextInt();
			int b = r.nextInt();
			int got = Math.abs(a % (30 + 40)) > 30 ? 0 : 1;
			int steal = a % 50 >= -40 ? 3 : Math.abs(b % 50) < 20 ? 2 : 4;
			if (got == wanted || steal == wanted)
				return s;
		}
	}

	@Test
	public void tackleDuelKnocksDownTheLoserByFightSkill() throws Exception
	{
		for (int k = 0; k < 2; k++)
		{
			boolean tacklerWins = k == 0;
			match(true);
			Footballer tackler = match.players[0].units[0];
			Footballer victim = match.players[1].units[0];
			tackler.setPosition(30000, 30000, 0);
			victim.setPosition(30500, 30000, 0);
			// A slide (action 10) in progress with timer 2, the victim 500 to its right.
			tackler.action = 10;
			tackler.timer = 2;
			((Random) get(match.players[0], "random")).setSeed(seed(k));
			// One update of the home board resolves the duel with the seeded rolls; the loser gets
			// action 8.
			match.players[0].update();
			assertEquals(tacklerWins ? 8 : 0, victim.action);
			assertEquals(tacklerWins ? 10 : 8, tackler.action);
		}
	}

	@Test
	public void stealDuelTakesTheBallOnlyAfterBothRolls() throws Exception
	{
		for (int k = 0; k < 3; k++)
		{
			match(true);
			GameBoard home = match.players[0];
			Footballer chaser = home.units[0];
			Footballer carrier = match.players[1].units[0];
			// The chaser touches the carrier but not the ball ahead of him.
			carrier.setPosition(30000, 30000, 0);
			// The chaser is 1200 to the right of the carrier, the ball 1000 to his left.
			chaser.setPosition(31200, 30000, 0);
			ball().setPosition(29000, 30000, 0);
			match.players[1].activeUnit = carrier;
			((Random) get(home, "random")).setSeed(seed(k + 2));
			home.update();
			// k 0 uses a steal seed, k 1 one with no attempt, so the chaser stays at action 0, and
			// k 2 a lost steal, so the chaser goes down with action 8.
			if (k == 0)
			{
				assertNull("stolen", match.players[1].activeUnit);
				assertEquals(8, carrier.action);
			}
			else
			{
				assertSame(carrier, match.players[1].activeUnit);
				assertEquals(k == 1 ? 0 : 8, chaser.action);
			}
		}
	}

	@Test
	public void goalsRestartsAndTheFinalWhistle() throws Exception
	{
		match(true);
		// The away side held the ball last, so the goal counts for it.
		ball().holder = match.players[1];
		ball().setPosition(pitch.centerX, pitch.topY - 100, 0);
		match.onUpdate();
		assertEquals("between the posts is a goal", 4, MatchScreen.gameState);
		assertEquals(1, match.players[1].score);
		assertEquals(0, match.players[0].score);

		match(true);
		// 1000 left of bandLeft is wide of the posts.
		ball().setPosition(pitch.bandLeft - 1000, pitch.topY - 100, 0);
		match.onUpdate();
		assertEquals("wide of the posts is a kick-off", 11, MatchScreen.gameState);
		assertEquals(0, match.players[0].score + match.players[1].score);

		match(true);
		ball().holder = match.players[0];
		// Home held the ball last, so the throw-in goes to away.
		ball().setPosition(pitch.rightEdge + 500, pitch.halfHeight, 0);
		match.onUpdate();
		assertEquals("over the side line is a throw-in", 1, MatchScreen.gameState);
		assertSame("for the other team", match.players[1], MatchScreen.activePlayer);

		for (int k = 0; k < 2; k++)
		{
			match(true);
			match.players[0].score = 1;
			match.players[1].score = k;
			set(match, "minutes", new Integer(2));
			set(match, "seconds", new Integer(59));
			set(match, "elapsedMs", new Long(925));
			match.onUpdate();
			assertEquals(3, ((Integer) get(match, "minutes")).intValue());
			// k 0 is 1-0 and ends in state 15; k 1 is 1-1 and stays in open play.
			assertEquals(k == 0 ? "scores apart end it" : "a draw plays on", k == 0 ? 15 : 0, MatchScreen.gameState);
		}
	}

	@Test
	public void theUnitNearestALooseBallGoesForItFromAcrossThePitch() throws Exception
	{
		match(true);
		GameBoard away = match.players[1];
		ball().setPosition(28000, 50000, 0);
		away.units[0].setPosition(22000, 38000, 0);
		// dx² + dy² of the far unit passes 2^31.
		away.units[1].setPosition(64000, 20000, 0);
		away.update();
		assertSame(away.units[0], away.targetUnit);
		assertEquals(28000, away.units[0].targetX);
		assertEquals(50000, away.units[0].targetY);
	}

	@Test
	public void throwInGoesOnOnceItsKnockedDownTakerIsUp() throws Exception
	{
		match(true);
		GameBoard home = match.players[0];
		Footballer taker = home.units[0];
		taker.setPosition(pitch.rightEdge - 6000, pitch.halfHeight, 0);
		ball().setPosition(pitch.rightEdge + 500, pitch.halfHeight, 0);
		// tileX and tileY are set to the ball's position, as the throw-in reads them.
		ball().tileX = ball().getX();
		ball().tileY = ball().getY();
		MatchScreen.gameState = 1;
		MatchScreen.activePlayer = home;
		home.update();
		assertSame(taker, home.pressedUnit);
		// The taker is knocked down after being chosen; up to 200 updates wait for him to rise and
		// throw.
		taker.randomAction();
		for (int k = 0; k < 200 && MatchScreen.gameState == 1; k++)
			home.update();
		assertEquals("the taker throws in", 0, MatchScreen.gameState);
	}

	@Test
	public void keeperWhoTakesTheBallLeavesNoTeamACarrier() throws Exception
	{
		match(true);
		// The third board's first unit is the goalie.
		GameBoard keeper = match.players[2];
		Footballer goalie = keeper.units[0];
		// The away side is given a carrier first, so the test can see it cleared.
		match.players[1].activeUnit = match.players[1].units[1];
		ball().setPosition(goalie.getX(), goalie.getY(), 0);
		for (int k = 0; k < 20 && keeper.activeUnit == null; k++)
			keeper.update();
		assertSame(goalie, keeper.activeUnit);
		assertNull(match.players[1].activeUnit);
	}

	@Test
	public void historyReplaysTheLastUpdatesAndPlayReturnsToThePresent() throws Exception
	{
		match(true);
		GameBoard board = match.players[0];
		Footballer unit = board.units[0];
		// Three states are saved at x 0, 1000 and 2000, then the live position moves to (9999,
		// 700); each isTickDone replays the next saved state, oldest first, and is true on the
		// last; play restores the live position.
		board.ticker.clear();
		for (int k = 0; k < 3; k++)
		{
			unit.setPosition(1000 * k, 500, 0);
			board.ticker.saveState(0);
		}
		unit.setPosition(9999, 700, 0);
		assertFalse(board.isTickDone());
		assertEquals(0, unit.getX());
		assertFalse(board.isTickDone());
		assertEquals(1000, unit.getX());
		assertTrue(board.isTickDone());
		assertEquals(2000, unit.getX());
		board.ticker.play();
		assertEquals(9999, unit.getX());
		assertEquals(700, unit.getY());
	}

	@Test
	public void keeperLyingAtAGoalGetsUpForTheKickOff() throws Exception
	{
		match(true);
		GameBoard keeper = match.players[2];
		ball().reset();
		// State 4 follows a goal (see goalsRestartsAndTheFinalWhistle); the keeper lies with
		// action 6 and one update gets him up and moves play to kick-off, state 11.
		MatchScreen.gameState = 4;
		MatchScreen.activePlayer = keeper;
		keeper.units[0].action = 6;
		keeper.update();
		assertEquals(0, keeper.units[0].action);
		assertEquals(11, MatchScreen.gameState);
	}

	@Test
	public void goalOfABallNoOneHasHeldCountsForNoSide() throws Exception
	{
		match(true);
		// match() leaves the ball without a holder, so the goal goes to neither side.
		ball().setPosition(pitch.centerX, pitch.topY - 100, 0);
		match.onUpdate();
		assertEquals(4, MatchScreen.gameState);
		assertEquals(0, match.players[0].score + match.players[1].score);
	}

	@Test
	public void spriteTurnedPastItsFrameRowsIsNotDrawn()
	{
		Sprite sprite = new Sprite((GameImage) null, 0, 0);
		// Direction 8 lies past the eight direction rows; render must return without error, with
		// no image at all.
		sprite.setDirectionIfChanged(8);
		sprite.render(GameImage.create(240, 320).getGraphics());
	}

	@Test
	public void destroyWithASoundThatFailedToLoadStillCleansUp() throws Exception
	{
		match(true);
		set(match, "hornSound", null);
		set(match, "interrupted", Boolean.TRUE);
		match.onDestroy();
		assertNull(get(match, "kickSound"));
		assertEquals(Boolean.FALSE, get(match, "interrupted"));
	}
}
