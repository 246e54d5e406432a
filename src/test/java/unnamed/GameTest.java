package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** A game played through the keys (jobs J5, J6, J7, J9, J22) and the rules it rests on. */
public class GameTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
	Harness h;

	@After
	public void tearDown() {
		if (h != null)
			h.stop();
	}

	int screen() throws Exception {
		return (Integer) h.get(h.engine, "screenId");
	}

	boolean at(int top, int screen) throws Exception {
		return h.top() == top && screen() == screen;
	}

	boolean waitTrue(Check c, long ms) throws Exception {
		return h.waitFor(() -> {
			try {
				return c.ok();
			} catch (Exception e) {
				return false;
			}
		}, ms);
	}

	interface Check {
		boolean ok() throws Exception;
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

	void pick(int id) throws Exception {
		Object menu = h.get(h.engine, "activeScreen");
		for (int i = 0; i < 12 && (Integer) h.call(menu, "getSelectedId") != id; i++)
			h.key(DOWN);
		assertEquals(id, h.call(menu, "getSelectedId"));
		h.key(FIRE);
	}

	Object game() throws Exception {
		return h.get(h.engine, "gameData");
	}

	int state() throws Exception {
		return (Integer) h.get(game(), "state");
	}

	/** From the main menu into a single game, through the bowler editor or the get-ready screen. */
	void startSingleGame() throws Exception {
		toPlayMenu();
		pick(2);
		assertTrue(waitTrue(() -> {
			int top = h.top();
			if (top == 10 || top == 9)
				h.key(FIRE);
			return top == 8;
		}, 20000));
		assertTrue(waitTrue(() -> state() == 6, 20000));
	}

	@Test
	public void explore() throws Exception {
		h = Harness.start();
		startSingleGame();
		for (int i = 0; i < 400; i++) {
			int st = state();
			Object card = ((Object[]) h.get(game(), "frameScorecards"))[0];
			System.out.println("t=" + i + " top=" + h.top() + " state=" + st + " frame=" + h.get(card, "frameIndex") + " roll=" + h.get(card, "rollIndex") + " labels=[" + h.get(card, "frameLabels") + "] total=" + h.call(card, "getTotalScore"));
			if (st == 6 || st == 8 || st == 7 || st == 14)
				h.key(FIRE);
			else
				Thread.sleep(200);
			if (h.top() != 8 && h.top() != 7) break;
		}
	}
}
