/*
 * End-to-end tests that drive the headless game through Harness. Each test starts a fresh MIDlet,
 * sends key codes, and reads the engine's state-stack top and screen id by reflection to follow
 * where the game is. Helpers such as toMainMenu, pick and toLane press one key at a time and wait
 * for each change, because the game reads its input on its own thread. Several tests call restart
 * so that destroyApp writes the record store and the new MIDlet instance reads it back. tearDown
 * stops whichever MIDlet is running at the end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Pause (J2), awards and statistics (J14, J12), the catalogue link (J18), saving and restoring (J20), "Adjust AI" (J23). */
public class JobsTest {
	/**
	 * Key codes sent to the display. The negative values are the navigation, fire and soft keys
	 * the game reads; character keys such as '#' or '6' are sent as their char values.
	 */
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
	/**
	 * Set by each test; it stays null if Harness.start throws, which tearDown checks for.
	 */
	Harness h;

	@After
	public void tearDown() {
		// Harness.stop destroys the MIDlet and joins its game thread, so the next test does not
		// start while this one is still running.
		if (h != null)
			h.stop();
	}

	/**
	 * Like BooleanSupplier, but allowed to throw the checked exceptions that the reflective
	 * Harness calls declare.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls c until it holds or ms run out. An exception counts as not yet, so a field read during
	 * a screen change simply retries. On a timeout the message names the top and screen reached,
	 * for example "main menu, at 7/48".
	 */
	void waitTrue(String what, Check c, long ms) throws Exception {
		boolean ok = h.waitFor(() -> {
			try {
				return c.ok();
			} catch (Exception e) {
				return false;
			}
		}, ms);
		assertTrue(what + ", at " + h.top() + "/" + screen(), ok);
	}

	/**
	 * The engine's screenId; together with Harness.top it tells where the game is.
	 */
	int screen() throws Exception {
		return (Integer) h.get(h.engine, "screenId");
	}

	void waitAt(int top, int screen) throws Exception {
		waitTrue("at " + top + "/" + screen, () -> h.top() == top && screen() == screen, 20000);
	}

	/**
	 * The list or text screen now shown; pick and text call its getSelectedId and getLines.
	 */
	Object menu() throws Exception {
		return h.get(h.engine, "activeScreen");
	}

	/** Start-up (language, sound question, title) to the main menu (screen 5). */
	void toMainMenu() throws Exception {
		// Each poll presses at most one key, and only on screens 0, 1 or 3 under top 5: LSK on
		// screen 1, FIRE on the others. It then waits up to 3 s for the screen to change, so the
		// same screen never gets a second key.
		waitTrue("main menu", () -> {
			int s = screen();
			if (h.top() == 5 && (s == 0 || s == 1 || s == 3)) {
				h.key(s == 1 ? LSK : FIRE);
				// one key per screen; the title reads keys once a second
				h.waitFor(() -> {
					try {
						return screen() != s;
					} catch (Exception e) {
						return false;
					}
				}, 3000);
			}
			// Any other screen, such as the splash, is waited out by the next poll.
			return h.top() == 5 && screen() == 5;
		}, 40000);
	}

	/** Moves down the list to the entry with this value and picks it with FIRE. */
	void pick(int id) throws Exception {
		// At most 12 DOWN presses. If the id is never selected, the assertEquals fails before FIRE
		// is sent to the wrong entry.
		for (int i = 0; i < 12 && (Integer) h.call(menu(), "getSelectedId") != id; i++)
			h.key(DOWN);
		assertEquals(id, h.call(menu(), "getSelectedId"));
		h.key(FIRE);
	}

	/**
	 * Joins the wrapped lines of one entry with spaces, so a value printed at the end of an entry
	 * is the last token after trim.
	 */
	String text(int entry) throws Exception {
		StringBuilder b = new StringBuilder();
		for (char[] line : ((char[][][]) h.call(menu(), "getLines"))[entry])
			b.append(line).append(' ');
		return b.toString();
	}

	/**
	 * Each char becomes its own key press; for example "#3833" is five presses starting with '#'.
	 */
	void type(String code) throws Exception {
		for (char c : code.toCharArray())
			h.key(c);
	}

	/** Into the lane (game state 6): FIRE on the bowler editor and get-ready screen, LSK on a match screen. */
	void toLane() throws Exception {
		// Top 10 and top 9 take FIRE, and top 7 with screen 52 takes LSK. Any other stop is only
		// waited on until top 8 with game state 6 is reached.
		waitTrue("lane", () -> {
			int top = h.top();
			if (top == 10 || top == 9)
				h.key(FIRE);
			else if (top == 7 && screen() == 52)
				h.key(LSK);
			return top == 8 && h.state() == 6;
		}, 30000);
	}

	/** Play menu, Tournament, Bronze, into the first match. */
	void toBronzeMatch() throws Exception {
		// Picks ids 1, 3 and 28 in turn, checking screens 6, 27 and 28 between them. FIRE on
		// screen 28 then leads into toLane.
		toMainMenu();
		pick(1);
		waitAt(5, 6);
		pick(3);
		waitAt(5, 27);
		pick(28);
		waitAt(5, 28);
		h.key(FIRE);
		toLane();
	}

	/**
	 * hasAward and getStatistic are Engine methods, called by reflection with an int index.
	 */
	boolean hasAward(int k) throws Exception {
		return (Boolean) h.call(h.engine, "hasAward", k);
	}

	int statistic(int k) throws Exception {
		return (Integer) h.call(h.engine, "getStatistic", k);
	}

	@Test
	public void pauseInGameWaitsAndResumesUnderThePauseMenu() throws Exception {
		h = Harness.start();
		toMainMenu();
		assertEquals(-1, h.call(menu(), "indexOfId", 6)); // no "More games" without the JAD property
		pick(1);
		waitAt(5, 6);
		pick(2);
		toLane();
		h.key(LEFT);
		// The ball's x position after the LEFT press. It is compared again after resuming to show
		// that the pause kept it.
		int x = ((int[]) h.get(h.get(h.game(), "activeBall"), "position"))[0];
		// pauseApp as the platform would send it. The game must show screen 7/48 and set its
		// loop's gameState to 2.
		MIDletBridge.getMIDletAccess().pauseApp();
		waitAt(7, 48);
		waitTrue("loop waits", () -> (Integer) h.get(h.engine, "gameState") == 2, 3000);
		// startApp must set gameState back to 0 while screen 7/48 stays up.
		MIDletBridge.getMIDletAccess().startApp();
		waitTrue("loop runs", () -> (Integer) h.get(h.engine, "gameState") == 0, 3000);
		assertEquals(0, h.call(menu(), "getSelectedId")); // Resume
		h.key(FIRE);
		waitTrue("back in the game", () -> h.top() == 8, 3000);
		assertEquals(6, h.state());
		assertEquals(x, ((int[]) h.get(h.get(h.game(), "activeBall"), "position"))[0]);
	}

	@Test
	public void awardsAndStatisticsOfAGameAreShownSavedAndKept() throws Exception {
		h = Harness.start();
		toMainMenu();
		pick(1);
		waitAt(5, 6);
		pick(11);
		waitAt(5, 25);
		// Statistics screen 25 before any game has been played: the first entry must end in 0.
		assertTrue(text(0), text(0).trim().endsWith(" 0"));
		h.key(RSK);
		waitAt(5, 6);
		pick(2);
		toLane();
		// The typed code leads to screen 7/53. The first queued dialog image must then be 6, and
		// awards 6 to 9 must be set.
		type("#3833");
		waitAt(7, 53);
		assertEquals(6, ((java.util.Vector) h.get(h.cls("unnamed.BowlingGame"), "dialogImages")).elementAt(0));
		for (int k = 6; k <= 9; k++)
			assertTrue("award " + k, hasAward(k));
		// FIRE on each top-7 screen until the main menu shows.
		waitTrue("main menu", () -> {
			if (h.top() == 7)
				h.key(FIRE);
			return h.top() == 5 && screen() == 5;
		}, 20000);
		h.restart(); // destroyApp saves
		// initDone turns true once the new engine has read the record.
		waitTrue("record read", () -> (Boolean) h.get(h.engine, "initDone"), 20000);
		for (int k = 6; k <= 9; k++)
			assertTrue("award " + k + " kept", hasAward(k));
		// Statistic 0 must be 300 and statistic 1 must be 1. Both statistics rows must then end in
		// 300.
		assertEquals(300, statistic(0));
		assertEquals(1, statistic(1));
		toMainMenu();
		pick(1);
		waitAt(5, 6);
		pick(11);
		waitAt(5, 25);
		assertTrue(text(0), text(0).trim().endsWith(" 300"));
		assertTrue(text(1), text(1).trim().endsWith(" 300")); // average of one game
	}

	@Test
	public void moreGamesOpensTheCatalogue() throws Exception {
		// The extra JAD line sets UNITYGAMECATALOGURL, which adds entry 6 to the main menu; the
		// pause test checks that this entry is absent without it.
		h = Harness.start("UNITYGAMECATALOGURL: http://games.example/catalogue");
		MicroEmulator real = MIDletBridge.getMicroEmulator();
		String[] url = new String[1];
		// A dynamic proxy records the argument of platformRequest and forwards every call to the
		// real emulator, so the request still runs as usual.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest"))
						url[0] = (String) args[0];
					return method.invoke(real, args);
				}));
		try {
			toMainMenu();
			pick(6);
			waitAt(5, 9);
			h.key(LSK);
			waitAt(5, 5);
			assertEquals("http://games.example/catalogue", url[0]);
		} finally {
			// Restoring the real MicroEmulator in finally keeps the proxy from outliving this
			// test.
			MIDletBridge.setMicroEmulator(real);
		}
	}

	@Test
	public void cupMatchQuitMidGameResumesAfterRestart() throws Exception {
		h = Harness.start();
		toBronzeMatch();
		type("#1337");
		// The typed code must bring game state 14.
		waitTrue("strike", () -> h.state() == 14, 10000);
		waitTrue("computer's turn", () -> { // FIRE on the banner and the award pop-up
			if ((Integer) h.get(h.game(), "currentPlayer") == 0)
				h.key(FIRE);
			return (Integer) h.get(h.game(), "currentPlayer") == 1;
		}, 20000);
		// FIRE on every screen until the computer's turn is over and player 0 is in the lane
		// again.
		waitTrue("frame 2", () -> {
			if (h.state() != 6 || (Integer) h.get(h.game(), "currentPlayer") == 1)
				h.key(FIRE);
			return (Integer) h.get(h.game(), "currentPlayer") == 0 && h.state() == 6;
		}, 40000);
		// A copy of the computer's rolls taken before quitting; the card restored after restart
		// must equal it.
		int[] rolls = ((int[]) h.get(h.card(1), "rolls")).clone();
		h.key(RSK);
		waitAt(7, 48);
		pick(6); // Quit
		waitAt(7, 49);
		// LSK on screen 49 leads back to the main menu.
		h.key(LSK);
		waitAt(5, 5);
		h.restart(); // destroyApp saves
		toMainMenu();
		pick(1);
		waitAt(5, 6);
		pick(3);
		waitAt(5, 27);
		assertEquals(0, h.call(menu(), "getSelectedIndex")); // "Continue Bronze Cup"
		h.key(FIRE);
		waitAt(5, 28);
		h.key(FIRE);
		toLane();
		// The restored match must have the computer as player 1 (kind 1), player 0 to throw in
		// frame index 1 with a first roll of 10, and the computer's rolls unchanged.
		assertEquals(1, h.get(((Object[]) h.get(h.game(), "players"))[1], "kind")); // the computer again
		assertEquals(0, h.get(h.game(), "currentPlayer"));
		assertEquals(1, h.get(h.card(0), "frameIndex"));
		assertEquals(10, ((int[]) h.get(h.card(0), "rolls"))[0]);
		assertArrayEquals(rolls, (int[]) h.get(h.card(1), "rolls"));
		// a new Bronze Cup over the running one: 27 -> 26 "Start again?" -> OK -> 28
		h.key(RSK);
		waitAt(7, 48);
		pick(6);
		waitAt(7, 49);
		h.key(LSK);
		waitAt(5, 5);
		pick(1);
		waitAt(5, 6);
		pick(3);
		waitAt(5, 27);
		pick(28);
		waitAt(5, 26);
		h.key(LSK);
		waitAt(5, 28);
	}

	@Test
	public void adjustAiChangesTheComputersThrowTable() throws Exception {
		h = Harness.start();
		toBronzeMatch();
		type("#3825");
		h.key(RSK);
		waitAt(7, 48);
		pick(7); // Adjust AI
		waitAt(7, 58);
		// GameObject.stats is a static array, and the computer's first throw table must be that
		// very object. Edits made on screen 58 therefore change the computer's throws directly.
		int[] stats = (int[]) h.get(h.cls("unnamed.GameObject"), "stats");
		Object computer = ((Object[]) h.get(h.game(), "players"))[1];
		assertSame(stats, ((java.util.Vector) h.get(computer, "throwTables")).elementAt(0));
		int angle = stats[0], deviation = stats[1];
		// RIGHT raises stats[0] by one; DOWN then key '6' raises stats[1] by ten.
		h.key(RIGHT);
		assertEquals(angle + 1, stats[0]);
		h.key(DOWN);
		h.key('6');
		assertEquals(deviation + 10, stats[1]);
		h.key(RSK);
		waitAt(7, 48);
		pick(7); // Adjust AI
		// Reopening screen 58 builds its lines again, and they must show the changed values.
		waitAt(7, 58);
		assertTrue(text(0), text(0).contains("Angle mean: " + (angle + 1)));
		assertTrue(text(1), text(1).contains("Angle deviation: " + (deviation + 10)));
	}

	/** Every field of record 1 of store "b" comes back after a restart. */
	@Test
	public void saveRecordRoundTrip() throws Exception {
		h = Harness.start();
		waitTrue("start-up", () -> h.top() == 5 && (Boolean) h.get(h.engine, "initDone"), 20000);
		Object e = h.engine;
		Class<?> engine = h.cls("unnamed.Engine"), bowling = h.cls("unnamed.BowlingGame");
		h.call(e, "setTitle", "Zed");
		// Each field is set reflectively, on the instance or, with a Class target, as a static,
		// before saveOptions(-1) writes them.
		byte[] look = { 0, 3, 2, 1, 0, 3, 2, 1, 0, 1, 2, 4 };
		h.set(e, "playerAvatar", look.clone());
		h.set(engine, "bowlerEditorPending", false);
		h.set(engine, "vibrationOn", false);
		h.set(e, "statCounters", new int[] { 1, 2, 3, 4, 5, 6, 7 });
		boolean[] awards = new boolean[26];
		awards[4] = awards[25] = true;
		h.set(e, "achievements", awards);
		h.set(e, "enteredPlayerName", "Pat".toCharArray());
		h.set(e, "accountName", "acct".toCharArray());
		h.set(e, "pendingScore", 77);
		h.set(bowling, "gamesWon", 2);
		h.set(e, "savedCurrentPlayer", 4);
		boolean[] pins = new boolean[10];
		pins[3] = true;
		h.set(e, "savedPinsStanding", pins);
		h.set(e, "opponentId", 1);
		h.set(e, "cupInProgress", true);
		h.set(e, "cupLevel", 2);
		// restart makes a new Engine in a new class loader, with its own statics. Every value
		// asserted below must therefore come from the record.
		assertTrue((Boolean) h.call(e, "saveOptions", -1));
		h.restart();
		waitTrue("record read", () -> (Boolean) h.get(h.engine, "initDone"), 20000);
		// The old references belong to the old class loader, so the engine and its class are
		// fetched again.
		e = h.engine;
		engine = h.cls("unnamed.Engine");
		assertEquals("Zed", h.get(e, "playerDisplayName"));
		assertArrayEquals(look, (byte[]) h.call(e, "getPlayerAvatar"));
		assertEquals(false, h.get(engine, "bowlerEditorPending"));
		assertEquals(false, h.get(engine, "vibrationOn"));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7 }, (int[]) h.get(e, "statCounters"));
		assertArrayEquals(awards, (boolean[]) h.get(e, "achievements"));
		assertEquals("Pat", new String((char[]) h.get(e, "enteredPlayerName")));
		assertEquals("acct", new String((char[]) h.get(e, "accountName")));
		assertEquals(77, h.get(e, "pendingScore"));
		assertEquals(2, h.get(h.cls("unnamed.BowlingGame"), "gamesWon"));
		assertEquals(4, h.get(e, "savedCurrentPlayer"));
		assertArrayEquals(pins, (boolean[]) h.get(e, "savedPinsStanding"));
		assertEquals(1, h.get(e, "opponentId"));
		assertEquals(true, h.get(e, "cupInProgress"));
		assertEquals(2, h.get(e, "cupLevel"));
	}
}
