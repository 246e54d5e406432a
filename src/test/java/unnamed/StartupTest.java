package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start-up, pause and resume, and demo mode, run as the program runs; then the state stack and load queue they rest on. */
public class StartupTest {
	/**
	 * Device key codes as the tests send them to the game through h.key.
	 */
	private static final int FIRE = -5, LSK = -6, DOWN = -2;

	private static int screen(Harness h) throws Exception {
		return (Integer) h.get(h.engine, "screenId");
	}

	/** Waits until the stack top is top and the screen id is id. */
	private static boolean at(Harness h, int top, int id, long ms) throws Exception {
		return h.waitFor(() -> {
			try {
				return h.top() == top && screen(h) == id;
			} catch (Exception e) {
				// An exception while reading counts as "not yet", so waitFor keeps polling until
				// ms runs out.
				return false;
			}
		}, ms);
	}

	/** Stops the MIDlet and lets its thread end, so the next test's start does not meet it. */
	private static void stop(Harness h) throws InterruptedException {
		h.stop();
		Thread.sleep(1500);
	}

	/** Language list (two languages), sound question answered "on", splashes, up to the title (screen 3). */
	private static void toTitle(Harness h) throws Exception {
		assertTrue("language list", h.waitFor(() -> {
			try {
				Object[] list = (Object[]) h.get(h.get(h.engine, "activeScreen"), "slots");
				return h.top() == 5 && screen(h) == 0 && ((int[]) list[2]).length == 2;
			} catch (Exception e) {
				return false;
			}
		}, 20000));
		h.key(FIRE);
		assertTrue("sound question", at(h, 5, 1, 20000));
		// the question shows the seconds left, counting down
		assertTrue(soundQuestion(h), soundQuestion(h).matches("Enable sound\\? \\((10|9)\\)"));
		// Reaching 8 within 4 s shows the count really moves, with room for the one or two ticks
		// since 10 or 9.
		assertTrue(h.waitFor(() -> soundQuestion(h).equals("Enable sound? (8)"), 4000));
		h.key(LSK);
		// The left soft key is the "on" answer, and audioOn is set before the title comes.
		assertEquals(Boolean.TRUE, h.get(h.engine, "audioOn"));
		assertTrue("title", at(h, 5, 3, 20000));
	}

	private static String soundQuestion(Harness h) {
		try {
			return new String(((char[][][]) h.call(h.get(h.engine, "activeScreen"), "getLines"))[0][0]);
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void startupReachesTheMainMenu() throws Exception {
		Harness h = Harness.start();
		try {
			toTitle(h);
			// At most five presses get past the splashes, so a stuck screen fails at the assert
			// below instead of looping.
			for (int i = 0; i < 5 && screen(h) != 5; i++)
				h.key(FIRE);
			assertTrue("main menu", at(h, 5, 5, 5000));
			Object menu = h.get(h.engine, "activeScreen");
			for (int value : new int[] { 1, 5, 8, 10 }) // play, options, help, exit
				assertTrue("entry " + value, (Integer) h.call(menu, "indexOfId", value) >= 0);
			h.key(DOWN);
			// One DOWN from the first entry selects index 1, and the FIRE after it must open
			// options (screen 7).
			assertEquals(1, h.call(menu, "getSelectedIndex"));
			h.key(FIRE);
			assertTrue("options", at(h, 5, 7, 3000));
			// the chosen language is saved: the next start goes straight to the sound question
			h.restart();
			assertTrue("sound question after restart, at top " + h.top() + " screen " + screen(h), at(h, 5, 1, 20000));
		} finally {
			stop(h);
		}
	}

	@Test
	public void pauseAndResume() throws Exception {
		Harness h = Harness.start();
		try {
			assertTrue(at(h, 5, 0, 20000));
			h.key(FIRE);
			assertTrue(at(h, 5, 1, 20000));
			// Called straight on the MIDlet, as the platform would call it on an interruption.
			MIDletBridge.getMIDletAccess().pauseApp();
			// the paused page goes over the sound question and the loop waits (gameState 2)
			assertTrue("paused", at(h, 16, 2, 3000));
			assertTrue(h.waitFor(() -> {
				try {
					return (Integer) h.get(h.engine, "gameState") == 2;
				} catch (Exception e) {
					return false;
				}
			}, 3000));
			MIDletBridge.getMIDletAccess().startApp();
			assertTrue(h.waitFor(() -> {
				try {
					return (Integer) h.get(h.engine, "gameState") == 0;
				} catch (Exception e) {
					return false;
				}
			}, 3000));
			// After resume the paused page still shows, and FIRE returns to the sound question
			// (top 5, screen 1).
			h.key(FIRE);
			assertTrue("back at the sound question", at(h, 5, 1, 3000));
		} finally {
			stop(h);
		}
	}

	@Test
	public void demoPlaysOneGameThenEnds() throws Exception {
		Harness h = Harness.start("UNITYDEMOMODE: Y");
		try {
			assertEquals(Boolean.TRUE, h.get(h.engine, "demoMode"));
			toTitle(h);
			// the title starts a game against the computer by itself
			assertTrue("game", h.waitFor(() -> {
				try {
					// Each poll that does not yet see top 8 presses FIRE, to move past any screen
					// in between.
					if (h.top() == 8)
						return true;
					h.key(FIRE);
					return false;
				} catch (Exception e) {
					return false;
				}
			}, 30000));
			Object game = h.get(h.engine, "gameData");
			assertEquals(1, h.get(((Object[]) h.get(game, "players"))[1], "kind")); // the computer
			// The code #3933 fills the player's card; in a versus game it plays the computer's card
			// too, so the game is over at once and the demo ends.
			Class<?> bowling = h.cls("unnamed.BowlingGame");
			assertEquals(Boolean.TRUE, h.get(bowling, "versusComputer"));
			for (int k : new int[] { 35, 51, 57, 51, 51 })
				h.key(k);
			assertTrue("end of demo", h.waitFor(() -> {
				try {
					return (Integer) h.get(game, "state") == 9;
				} catch (Exception e) {
					return false;
				}
			}, 10000));
			assertEquals(Boolean.TRUE, h.get(bowling, "gameOverFlag"));
			h.key(FIRE); // leaves the end-of-demo text for the main menu
			assertTrue("main menu", h.waitFor(() -> {
				try {
					return h.top() == 5;
				} catch (Exception e) {
					return false;
				}
			}, 10000));
		} finally {
			stop(h);
		}
	}

	/** The load queue: a ring that grows past ten entries, the progress it reports, and run() draining it. */
	@Test
	public void loadQueueDrains() throws Exception {
		Harness h = Harness.start();
		try {
			assertTrue(at(h, 5, 0, 20000));
			Object e = h.engine;
			synchronized (h.get(e, "lock")) { // run() takes this lock for each frame's work
				// Eleven entries are one more than the ring first holds, so it must grow to 20,
				// and the lock keeps run() from taking any before the checks.
				for (int i = 0; i < 11; i++)
					h.call(e, "queueLoadEvent", 2);
				assertEquals(11, h.get(e, "queueSize"));
				assertEquals(20, ((int[]) h.get(e, "queue")).length);
				assertEquals(0, h.call(e, "getProgress"));
			}
			assertTrue(h.waitFor(() -> {
				try {
					return (Integer) h.call(e, "getProgress") == -4096;
				} catch (Exception ex) {
					return false;
				}
			}, 5000));
			// Once drained, the queue array is dropped.
			assertNull(h.get(e, "queue"));
			// replacing the top with 15 (language chosen) queues the text loads, then run() shows the sound question
			synchronized (h.get(e, "lock")) {
				h.call(e, "replaceTop", 15);
				// Checked under the lock, before run() can take any of the four loads.
				assertEquals(4, h.get(e, "queueSize"));
			}
			assertTrue(at(h, 5, 1, 10000));
			// replaceTop puts the sound question in place of the language list rather than over
			// it, so the history depth stays 0.
			assertEquals(0, h.get(e, "historyTop"));
		} finally {
			stop(h);
		}
	}
}
