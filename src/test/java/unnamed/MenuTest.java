/*
 * Tests of the menus. Each test starts a fresh MIDlet through Harness, drives it with key codes,
 * and reads engine fields by reflection. Helpers map a position to a state-stack top and screen
 * id, pick entries by their id, and join entry lines into text. Tests that check persistence call
 * restart. It first stops the MIDlet and waits, so the old thread has ended before the new
 * instance reads the saved options.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The menus (jobs J3, J4, J8, J10, J12, J13, J19, J21) and the screen rules they rest on. */
public class MenuTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
	Harness h;

	@After
	public void tearDown() throws Exception {
		if (h != null)
			stop();
	}

	/** The stopped game's thread ends a moment later and then notifies its destruction. */
	void stop() throws Exception {
		// The extra 1.5 s after Harness.stop gives that notification time to happen before a
		// restart or the next test.
		h.stop();
		Thread.sleep(1500);
	}

	void restart() throws Exception {
		stop();
		h.restart();
	}

	int screen() throws Exception {
		return (Integer) h.get(h.engine, "screenId");
	}

	Object menu() throws Exception {
		return h.get(h.engine, "activeScreen");
	}

	int selectedId() throws Exception {
		return (Integer) h.call(menu(), "getSelectedId");
	}

	boolean at(int top, int screen) throws Exception {
		return h.top() == top && screen() == screen;
	}

	void waitAt(int top, int screen) throws Exception {
		boolean reached = h.waitFor(() -> {
			try {
				return at(top, screen);
			} catch (Exception e) {
				return false;
			}
		}, 20000);
		assertTrue("want " + top + "/" + screen + ", at " + h.top() + "/" + screen(), reached);
	}

	/** Start-up to the main menu: language list, sound question (left soft key = on), splash, title. */
	void toMainMenu(boolean waitOutTitle) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!at(5, 5) && System.currentTimeMillis() < end) {
			int top = h.top();
			int s = screen();
			// Screen 3 is pressed through only when waitOutTitle is false. Otherwise the loop
			// sleeps until the title leaves on its own.
			if (top == 5 && (s == 0 || s == 1 || s == 3 && !waitOutTitle)) {
				// The title reads keys once a second: one press, then wait for it to act.
				h.key(s == 1 ? LSK : FIRE);
				h.waitFor(() -> {
					try {
						return !at(top, s);
					} catch (Exception e) {
						return false;
					}
				}, 3000);
			} else
				Thread.sleep(100);
		}
		waitAt(5, 5);
	}

	/** Moves down the list to the entry with this value and picks it with FIRE. */
	void pick(int id) throws Exception {
		// At most 12 DOWN presses; a missed id fails the assertEquals before FIRE is sent.
		for (int i = 0; i < 12 && selectedId() != id; i++)
			h.key(DOWN);
		assertEquals(id, selectedId());
		h.key(FIRE);
	}

	String text(int entry) throws Exception {
		char[][] lines = ((char[][][]) h.call(menu(), "getLines"))[entry];
		StringBuilder b = new StringBuilder();
		for (char[] line : lines)
			b.append(line).append(' ');
		return b.toString();
	}

	@Test
	public void optionsToggleAndKeepTheirValues() throws Exception {
		h = Harness.start();
		toMainMenu(false);
		// the code #3279 flips the vibration setting that the Options row shows
		boolean vibration = !(Boolean) h.get(h.engine, "vibrationOn");
		for (int key : new int[] { '#', '3', '2', '7', '9' })
			h.key(key);
		assertTrue(h.waitFor(() -> {
			try {
				return h.get(h.engine, "vibrationOn").equals(vibration);
			} catch (Exception e) {
				return false;
			}
		}, 3000));
		pick(5);
		waitAt(5, 7);
		// Text 55 of the strings table. Row id 2 must start with it exactly when vibration is off.
		String off = new String((char[]) h.call(h.engine, "lookupText", 55, h.get(h.engine, "strings"), 0));
		assertEquals(!vibration, text((Integer) h.call(menu(), "indexOfId", 2)).startsWith(off));
		boolean sound = (Boolean) h.get(h.engine, "audioOn");
		// Picking id 1 flips audioOn and stays on screen 7 with id 1 still selected. Picking id 2
		// then flips vibration back.
		pick(1);
		waitAt(5, 7);
		assertEquals(!sound, h.get(h.engine, "audioOn"));
		assertEquals(1, selectedId());
		pick(2);
		waitAt(5, 7);
		assertEquals(!vibration, h.get(h.engine, "vibrationOn"));
		assertEquals(vibration, text((Integer) h.call(menu(), "indexOfId", 2)).startsWith(off));
		h.key(RSK);
		waitAt(5, 5);
		restart();
		// After restart, start-up goes straight to screen 1, and both toggled values come back
		// from the store.
		waitAt(5, 1);
		assertEquals(!sound, h.get(h.engine, "audioOn"));
		assertEquals(!vibration, h.get(h.engine, "vibrationOn"));
	}

	@Test
	public void helpPagesAboutAndExit() throws Exception {
		h = Harness.start();
		toMainMenu(true);
		pick(8);
		waitAt(5, 10);
		pick(0);
		waitAt(5, 11);
		h.key(RSK);
		waitAt(5, 10);
		// UP must select id 5, which opens screen 16 with the about text.
		h.key(UP);
		assertEquals(5, selectedId());
		h.key(FIRE);
		waitAt(5, 16);
		String about = text(0);
		assertTrue(about, about.contains("Bowling") && about.contains("1.0.0") && about.contains("Ixtatec"));
		h.key(RSK);
		waitAt(5, 10);
		h.key(RSK);
		waitAt(5, 5);
		// RSK on the main menu opens screen 18, and RSK there returns.
		h.key(RSK);
		waitAt(5, 18);
		h.key(RSK);
		waitAt(5, 5);
		// On the main menu, UP selects id 10 and DOWN goes back to id 1.
		h.key(UP);
		assertEquals(10, selectedId());
		h.key(DOWN);
		assertEquals(1, selectedId());
		h.key(UP);
		h.key(LSK);
		waitAt(5, 18);
		// LSK on screen 18 must set running to false within 5 s.
		h.key(LSK);
		assertTrue(h.waitFor(() -> {
			try {
				return !(Boolean) h.get(h.engine, "running");
			} catch (Exception e) {
				return false;
			}
		}, 5000));
	}

	@Test
	public void bowlerEditorKeepsTheChangeAndViewerWraps() throws Exception {
		h = Harness.start();
		toMainMenu(false);
		pick(1);
		waitAt(5, 6);
		pick(12);
		assertTrue(h.waitFor(() -> {
			try {
				return h.top() == 12;
			} catch (Exception e) {
				return false;
			}
		}, 20000));
		Object viewer = h.get(h.engine, "trophyViewer");
		// The viewer selection wraps: LEFT from 0 gives 18, and RIGHT goes back to 0.
		assertEquals(0, h.get(viewer, "selection"));
		h.key(LEFT);
		assertEquals(18, h.get(viewer, "selection"));
		h.key(RIGHT);
		assertEquals(0, h.get(viewer, "selection"));
		h.key(RSK);
		waitAt(5, 6);
		pick(4);
		assertTrue(h.waitFor(() -> {
			try {
				return h.top() == 10;
			} catch (Exception e) {
				return false;
			}
		}, 20000));
		byte[] before = ((byte[]) h.call(h.engine, "getPlayerAvatar")).clone();
		// RIGHT changes avatar byte 1 and FIRE keeps the change. After restart the whole avatar
		// must match.
		h.key(RIGHT);
		h.key(FIRE);
		waitAt(5, 6);
		byte[] after = ((byte[]) h.call(h.engine, "getPlayerAvatar")).clone();
		assertFalse(before[1] == after[1]);
		restart();
		waitAt(5, 1);
		assertArrayEquals(after, (byte[]) h.call(h.engine, "getPlayerAvatar"));
	}
}
