/*
 * Plays the game through Harness key presses and reads its fields by reflection to check a quick
 * game and a cup match. Each test starts its own Harness, and tearDown stops it even when an
 * assertion fails. toPlayMenu keys through start-up to screen 6, pick selects a menu entry by id,
 * and toLane presses keys until the lane reaches state 6. All polling goes through waitTrue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** A game played through the keys (jobs J5, J6, J7, J9, J22) and the computer bowler's throw. */
public class GameTest {
	static final int LEFT = -3, RIGHT = -4, DOWN = -2, FIRE = -5, LSK = -6, RSK = -7;
	Harness h;

	@After
	public void tearDown() {
		if (h != null)
			h.stop();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Any exception thrown by the check counts as false, so a read during a screen change only
	 * delays the wait.
	 */
	boolean waitTrue(Check c, long ms) throws Exception {
		return h.waitFor(() -> {
			try {
				return c.ok();
			} catch (Exception e) {
				return false;
			}
		}, ms);
	}

	int screen() throws Exception {
		return (Integer) h.get(h.engine, "screenId");
	}

	boolean at(int top, int screen) throws Exception {
		return h.top() == top && screen() == screen;
	}

	Object ball() throws Exception {
		return h.get(h.game(), "activeBall");
	}

	/** Start-up (language, sound question, title) to the play menu (screen 6). */
	void toPlayMenu() throws Exception {
		assertTrue(waitTrue(() -> {
			int top = h.top();
			int s = screen();
			if (top == 5 && s == 1)
				h.key(LSK);
			else if (top == 5 && (s == 0 || s == 3 || s == 5))
				h.key(FIRE);
			return at(5, 6);
		}, 40000));
	}

	/**
	 * Presses DOWN at most 12 times, so the id must lie within 12 steps below the current
	 * selection, or the assertion fails.
	 */
	void pick(int id) throws Exception {
		Object menu = h.get(h.engine, "activeScreen");
		for (int i = 0; i < 12 && (Integer) h.call(menu, "getSelectedId") != id; i++)
			h.key(DOWN);
		assertEquals(id, h.call(menu, "getSelectedId"));
		h.key(FIRE);
	}

	void type(String code) throws Exception {
		for (char c : code.toCharArray())
			h.key(c);
	}

	/** Into the lane: FIRE through the bowler editor or get-ready screen, left soft key on a match screen. */
	void toLane() throws Exception {
		// Each poll presses at most one key, chosen by the top screen, and the wait ends only once
		// top is 8 and the game state is 6.
		assertTrue(waitTrue(() -> {
			int top = h.top();
			if (top == 10 || top == 9)
				h.key(FIRE);
			else if (top == 7 && screen() == 52)
				h.key(LSK);
			return top == 8 && h.state() == 6;
		}, 30000));
	}

	@Test
	public void quickGameThrownByKeysThenByCodeToTheResultScreens() throws Exception {
		h = Harness.start();
		toPlayMenu();
		pick(2);
		toLane();
		// a pin struck up and to the left, or steeply, turns to that direction (a full turn is 25735)
		Object struck = h.cls("unnamed.PinBall").getConstructor().newInstance();
		// Each row gives the velocity's x and y and the angle expected after the collision,
		// checked to within 40.
		for (int[] v : new int[][] { { -81920, 81920, 9651 }, { 40960, 122880, 5116 } }) {
			h.set(struck, "velocity", new int[] { v[0], v[1], 0 });
			h.set(struck, "state", 0);
			h.call(struck, "onCollision");
			assertEquals(v[2], (Integer) h.get(struck, "angle"), 40);
		}
		int x0 = ((int[]) h.get(ball(), "position"))[0];
		h.key(LEFT);
		h.key(FIRE);
		assertTrue(((int[]) h.get(ball(), "position"))[0] < x0);
		assertTrue(waitTrue(() -> h.state() == 8, 5000));
		int aim0 = (Integer) h.get(h.game(), "meterValue");
		h.key(RIGHT);
		assertEquals(aim0 + 20, h.get(h.game(), "meterValue"));
		h.key(FIRE);
		assertTrue(waitTrue(() -> h.state() == 7, 5000));
		Thread.sleep(300);
		h.key(FIRE);
		assertTrue(waitTrue(() -> h.state() == 10, 5000));
		// Release must come while state 7 lasts, and the power it yields must fall in this range.
		int power = (Integer) h.get(h.game(), "releasePower");
		assertTrue(power >= 219730 && power <= 384526);
		assertTrue(waitTrue(() -> (Integer) h.get(ball(), "state") == 2, 10000));
		h.key(RIGHT);
		assertEquals(16384, h.get(ball(), "spin"));
		// The first roll counts as recorded once the card moves to roll 1 or, after a strike, to
		// frame 1.
		assertTrue(waitTrue(() -> (Integer) h.get(h.card(0), "rollIndex") == 1 || (Integer) h.get(h.card(0), "frameIndex") == 1, 30000));
		int pins = (Integer) h.call(h.card(0), "getRoll", 0, 0);
		Object[] rack = (Object[]) h.get(h.get(h.game(), "lane"), "physicsBodies");
		int down = 0;
		for (Object pin : rack)
			down += (Integer) h.get(pin, "state") == 4 ? 1 : 0;
		// On a strike the count of pin bodies in state 4 isn't compared.
		if (pins < 10)
			assertEquals(pins, down);
		char mark = ((String) h.get(h.card(0), "frameLabels")).charAt(2);
		// For example, 7 pins gives '7', none gives '-' and all ten give 'X'.
		assertEquals(pins == 10 ? 'X' : pins == 0 ? '-' : (char) ('0' + pins), mark);
		// the rest of the game through the code #1337 (all standing pins fall): a spare, then strikes
		assertTrue(waitTrue(() -> {
			if (h.top() == 8 && h.state() == 6)
				type("#1337");
			else if (h.top() == 8 && h.state() == 14)
				h.key(FIRE);
			return h.top() == 7 && (screen() == 53 || screen() == 56);
		}, 90000));
		// A strike first makes twelve strikes and 300. Otherwise #1337 turns frame 1 into a spare:
		// 10 plus the next strike gives 20, and nine strike frames at 30 each add 270, for 290.
		assertEquals(pins == 10 ? 300 : 290, h.call(h.card(0), "getTotalScore"));
		assertEquals("XXX", ((String) h.get(h.card(0), "frameLabels")).substring(37));
	}

	@Test
	public void cupMatchAlternatesWithTheComputerWhoseThrowHitsPins() throws Exception {
		h = Harness.start();
		toPlayMenu();
		pick(3);
		assertTrue(waitTrue(() -> at(5, 27), 10000));
		pick(28);
		assertTrue(waitTrue(() -> at(5, 28), 10000));
		h.key(FIRE);
		toLane();
		Object[] players = (Object[]) h.get(h.game(), "players");
		assertEquals(1, h.get(players[1], "kind"));
		// the computer's throw table: no deviations, so its throw is known
		int[] table = { 0, 0, 1500, 0, 300000, 0, 0, 0 };
		// Entries 0 and 1 both get the same table, so both of the computer's rolls use it.
		java.util.Vector tables = (java.util.Vector) h.get(players[1], "throwTables");
		tables.setElementAt(table, 0);
		tables.setElementAt(table, 1);
		type("#1337");
		assertTrue(waitTrue(() -> h.state() == 14, 10000));
		assertEquals('X', ((String) h.get(h.card(0), "frameLabels")).charAt(2));
		// FIRE closes the award pop-up (first strike), then the banner
		assertTrue(waitTrue(() -> {
			if (h.state() == 14)
				h.key(FIRE);
			// Keeps pressing FIRE only while state 14 lasts, until the turn passes to player 1 in
			// state 6.
			return (Integer) h.get(h.game(), "currentPlayer") == 1 && h.state() == 6;
		}, 20000));
		h.key(FIRE);
		assertTrue(waitTrue(() -> (Integer) h.get(h.card(1), "rollIndex") > 0 || (Integer) h.get(h.card(1), "frameIndex") > 0, 20000));
		// The computer's first roll must knock down at least 7 pins.
		assertTrue((Integer) h.call(h.card(1), "getRoll", 0, 0) >= 7);
		assertTrue(waitTrue(() -> (Integer) h.get(h.game(), "currentPlayer") == 0 && (Integer) h.get(h.card(0), "frameIndex") == 1, 30000));
	}
}
