package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The operator community (JAD OPERATORCOMMUNITY): account, community menu, score submission, through the game's screens. */
public class CommunityTest {
	/**
	 * Negative codes go to h.key for the non-character keys; digits and '#' are sent as their own
	 * chars.
	 */
	private static final int FIRE = -5, LSK = -6, RSK = -7, UP = -1, DOWN = -2, LEFT = -3;

	private static int screen(Harness h) throws Exception {
		return (Integer) h.get(h.engine, "screenId");
	}

	/** Waits until the menu shows screen id (stack top 5 or 6). */
	private static void reach(Harness h, int id, long ms) throws Exception {
		// Polls until the deadline, and a read that throws counts as not reached yet, so the
		// screen can change mid-read.
		boolean ok = h.waitFor(() -> {
			try {
				int top = h.top();
				return (top == 5 || top == 6) && screen(h) == id;
			} catch (Exception e) {
				return false;
			}
		}, ms);
		// The message reads the screen again after the wait, so it shows where the menu actually
		// stopped.
		assertTrue("screen " + id + " expected, at " + screen(h) + " (top " + h.top() + ")", ok);
	}

	/** Keys in a text or digit field. */
	private static void type(Harness h, String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++)
			h.key(keys.charAt(i));
	}

	/** Moves the selection of the list on show to the entry of value and picks it with FIRE. */
	private static void pick(Harness h, int value) throws Exception {
		Object list = h.get(h.engine, "activeScreen");
		int at = (Integer) h.call(list, "indexOfId", value);
		assertTrue("no entry " + value + " on screen " + screen(h), at >= 0);
		// Steps one key at a time and reads the index again each time, at most 20 steps, so a list
		// that doesn't move can't hang the test.
		for (int i = 0; i < 20 && (Integer) h.call(list, "getSelectedIndex") != at; i++)
			h.key((Integer) h.call(list, "getSelectedIndex") < at ? DOWN : UP);
		h.key(FIRE);
	}

	private static boolean hasEntry(Harness h, int value) throws Exception {
		return (Integer) h.call(h.get(h.engine, "activeScreen"), "indexOfId", value) >= 0;
	}

	/** From start-up to the account request after the sound question. */
	private static void soundQuestion(Harness h) throws Exception {
		// Either screen 0 or 1 may come up first; screen 0 needs a FIRE before screen 1 shows.
		h.waitFor(() -> {
			try {
				int s = screen(h);
				return h.top() == 5 && (s == 0 || s == 1);
			} catch (Exception e) {
				return false;
			}
		}, 20000);
		if (screen(h) == 0)
			h.key(FIRE);
		reach(h, 1, 10000);
		h.key(LSK);
	}

	/** Screen 33: Register, then name (and PIN for SPR/NXT/CNG); ends on the server's answer. */
	private static void register(Harness h, String nameKeys, String pinKeys) throws Exception {
		reach(h, 34, 5000);
		type(h, nameKeys);
		h.key(LSK);
		// A null PIN means no PIN screen at all; an empty string still passes screen 35 with
		// nothing typed.
		if (pinKeys != null) {
			reach(h, 35, 5000);
			type(h, pinKeys);
			h.key(LSK);
		}
	}

	/** From screen 4 (splash) on to the main menu. */
	private static void toMainMenu(Harness h) throws Exception {
		// Uses top and screenOf, which return -1 instead of throwing, so this check needs no try.
		h.waitFor(() -> top(h) == 5 && (screenOf(h) == 3 || screenOf(h) == 5), 15000);
		if (screen(h) == 3)
			h.key(FIRE);
		reach(h, 5, 5000);
	}

	/** Main menu -> Play -> Tournament -> Bronze, a match won with strikes (#3833), on through its end screens until the score goes out. */
	private static void winCupMatch(Harness h) throws Exception {
		// Set before Play is picked, so the editor never opens on the way to the lane.
		h.set(h.engine, "bowlerEditorPending", false); // no first-run bowler editor
		pick(h, 1);
		reach(h, 6, 5000);
		pick(h, 3);
		reach(h, 27, 5000);
		pick(h, 28);
		reach(h, 28, 5000);
		h.key(FIRE);
		assertTrue(h.waitFor(() -> top(h) == 9, 10000));
		// At most 40 presses, so a load that never ends fails the next assertion.
		for (int i = 0; i < 40 && top(h) == 9; i++)
			h.key(FIRE); // "get ready": FIRE once loaded
		// Screen 52 only shows for a match after the first, which is then started with the left
		// soft key.
		if (top(h) == 7 && screen(h) == 52)
			h.key(LSK); // next match: play
		assertTrue("top " + top(h), h.waitFor(() -> top(h) == 8, 5000));
		type(h, "#3833");
		for (int i = 0; i < 40 && screen(h) != 31 && screen(h) != 62 && screen(h) != 61; i++)
			h.key(LSK); // awards, final cards, match won (54)
	}

	@Test
	public void registerPlayThenTopScoresRankingAndRating() throws Exception {
		Harness h = Harness.start("OPERATORCOMMUNITY: SPR");
		try {
			soundQuestion(h);
			reach(h, 33, 5000);
			pick(h, 0);
			// With multi-tap, 22 gives B, 33 gives E and 66 gives N.
			register(h, "223366", "1234"); // multi-tap: BEN, PIN 1234
			reach(h, 38, 5000);
			assertEquals("BEN", new String((char[]) h.call(h.engine, "getAccountName")));
			h.key(FIRE);
			toMainMenu(h);
			assertTrue(hasEntry(h, 44));

			// a cup match won with strikes (#3833) submits its score: 54 -> 4 -> 6 -> 31 -> 62
			winCupMatch(h);
			reach(h, 62, 20000);

			// on to the next match's screen 52, and from there back to the main menu
			h.key(FIRE);
			assertTrue(h.waitFor(() -> top(h) == 9, 5000));
			for (int i = 0; i < 40 && top(h) == 9; i++)
				h.key(FIRE);
			assertEquals(52, screen(h));
			h.key(RSK); // leave the cup for now: back to the play menu (6), then the main menu
			reach(h, 6, 15000);
			h.key(RSK);
			reach(h, 5, 5000);
			// Community -> Top scores shows BEN first, with rank 1
			pick(h, 44);
			reach(h, 44, 5000);
			pick(h, 0);
			reach(h, 43, 5000);
			Object board = h.get(h.engine, "topScoresBoard");
			assertEquals(4, h.get(board, "entryCount"));
			assertEquals("BEN", ((String[]) h.get(board, "entryNames"))[0]);
			assertEquals(1, h.get(board, "playerRank"));

			h.key(RSK);
			reach(h, 44, 5000);
			pick(h, 3);
			reach(h, 46, 5000);
			assertEquals("1/4", ((java.util.Vector<?>) h.get(h.cls("unnamed.Engine"), "rankingList")).elementAt(0));
			h.key(RSK);
			reach(h, 44, 5000);
			pick(h, 1);
			reach(h, 39, 5000);
			pick(h, 0);
			reach(h, 40, 5000);
		} finally {
			h.stop();
		}
	}

	/**
	 * Both helpers return -1 on failure, which matches no stack top or screen id.
	 */
	private static int top(Harness h) {
		try {
			return h.top();
		} catch (Exception e) {
			return -1;
		}
	}

	private static int screenOf(Harness h) {
		try {
			return screen(h);
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void eachRequestFailureReachesItsErrorScreen() throws Exception {
		Harness h = Harness.start("OPERATORCOMMUNITY: SPR");
		try {
			// the server out of service: the account look-up fails -> 37, offline, no community entry
			h.set(h.cls("community.StandInServer"), "outOfService", true);
			soundQuestion(h);
			reach(h, 37, 5000);
			h.key(FIRE);
			toMainMenu(h);
			assertTrue(!hasEntry(h, 44));

			// a fresh run (the stand-in starts anew): a name already taken -> 36, retry -> 38
			h.restart();
			soundQuestion(h);
			reach(h, 33, 5000);
			pick(h, 0);
			register(h, "554446", "1"); // KIM, taken
			reach(h, 36, 5000);
			h.key(FIRE); // retry
			reach(h, 34, 5000);
			h.key(LEFT);
			h.key(LEFT);
			h.key(LEFT);
			// Single taps on separate keys give A, D, A, M; the empty PIN is still accepted.
			register(h, "2326", "");
			reach(h, 38, 5000);
			h.key(FIRE);
			toMainMenu(h);

			// a ranking with no score yet -> 45; then the server out of service: 42, 41, 47
			pick(h, 44);
			reach(h, 44, 5000);
			pick(h, 3);
			reach(h, 45, 5000);
			h.key(RSK);
			reach(h, 44, 5000);
			// Set only after the ranking request, so each request after this one fails.
			h.set(h.cls("community.StandInServer"), "outOfService", true);
			pick(h, 0);
			reach(h, 42, 5000);
			h.key(FIRE);
			reach(h, 44, 5000);
			pick(h, 1);
			reach(h, 39, 5000);
			pick(h, 0);
			reach(h, 41, 5000);
			h.key(FIRE);
			reach(h, 44, 5000);
			pick(h, 3);
			reach(h, 47, 5000);
			h.key(RSK);
			reach(h, 44, 5000);
			h.key(RSK);
			reach(h, 5, 5000);

			// a won match's score can't go out -> 61
			winCupMatch(h);
			reach(h, 61, 20000);
		} finally {
			h.stop();
		}
	}

	@Test
	public void ipcSkipStaysOfflineAndNameOnlyRegisters() throws Exception {
		Harness h = Harness.start("OPERATORCOMMUNITY: IPC");
		try {
			soundQuestion(h);
			reach(h, 33, 5000);
			pick(h, 1); // skip
			toMainMenu(h);
			assertTrue(!hasEntry(h, 44));
			assertTrue((Boolean) h.get(h.engine, "communityOffline"));

			// next start: asked again; IPC registers a name without PIN
			h.restart();
			soundQuestion(h);
			reach(h, 33, 5000);
			pick(h, 0);
			register(h, "2326", null);
			reach(h, 38, 5000);
			h.key(FIRE);
			toMainMenu(h);
			assertTrue(hasEntry(h, 44));

			// next start: the server still knows the account (32), and the game is online
			h.restart();
			soundQuestion(h);
			// The account outlives the restart, so screen 32 shows in place of the register
			// question 33.
			reach(h, 32, 5000);
			h.key(FIRE);
			toMainMenu(h);
			pick(h, 44);
			reach(h, 44, 5000);
			pick(h, 0);
			reach(h, 43, 5000);
		} finally {
			h.stop();
		}
	}
}
