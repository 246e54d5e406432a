package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Scratch: pinfall of throws (not kept). */
public class ZzTuneTest extends GameTest {
	int throwOnce(int x, int angle, int power, int spin, boolean fresh) throws Exception {
		Object g = game();
		Object lane = h.get(g, "lane");
		Object[] pins = (Object[]) h.get(lane, "balls");
		if (fresh)
			for (Object p : pins) {
				h.set(p, "nextState", 0);
				h.call(p, "reset");
			}
		h.call(lane, "resetAll");
		Object ball = h.get(g, "activeBall");
		h.call(ball, "saveProgress");
		((int[]) h.get(ball, "position"))[0] = x;
		h.set(g, "aimReleaseHeight", angle);
		h.set(g, "aimReleaseAngle", power);
		h.set(g, "aimReleaseSpinZ", spin);
		Object[] players = (Object[]) h.get(g, "players");
		h.set(players[0], "kind", 1);
		h.call(h.get(g, "sceneGraph"), "setSprites", h.get(g, "sceneSprites"));
		h.call(g, "processState", 10);
		h.set(ball, "nextState", 2);
		h.call(ball, "reset");
		int rollStep = 50 * 4 << 12 >> 12;
		rollStep = 50 << 12; rollStep = (int) ((long) rollStep * 4 >> 12);
		while ((Integer) h.get(ball, "state") != 3 && (Integer) h.get(ball, "state") != 4 && !(Boolean) h.get(ball, "bounced"))
			h.call(ball, "update", rollStep);
		int step = (int) ((long) (5 << 12) * 4 >> 12);
		int ms = 0;
		Object world = h.get(g, "sceneGraph");
		while (ms < 6000) {
			ms += 5;
			h.call(ball, "update", step);
			for (Object p : pins)
				h.call(p, "step", 5);
			h.call(world, "applyStep", step);
			int st = (Integer) h.get(ball, "state");
			int[] v = (int[]) h.get(ball, "velocity");
			boolean moving = false;
			for (Object p : pins) {
				int ps = (Integer) h.get(p, "state");
				if (ps == 5 || ps == 2 || ps == 1 && ((int[]) h.get(p, "velocity"))[1] != 0)
					moving = true;
			}
			if (st == 4 && ms > 1500 && !moving)
				break;
		}
		int down = 0;
		for (Object p : pins) {
			if (!fresh && (Integer) h.get(p, "state") == 4) continue;
			h.call(p, "updateAfterRelease", false);
			int ps = (Integer) h.get(p, "state");
			if (ps != 0 && ps != 5)
				down++;
		}
		return down;
	}

	@Test
	public void tune() throws Exception {
		h = Harness.start();
		toPlayMenu();
		pick(2);
		toLane();
		h.key(RSK);
		Thread.sleep(500);
		Class<?> go = h.cls("unnamed.GameObject");
		Object g = game();
		Object player = ((Object[]) h.get(g, "players"))[0];
		Object lane = h.get(g, "lane");
		int[] levels = { 0, 2, 4, 6, 1, 3, 5, 12, 7, 11, 9, 10 };
		for (int level : levels) {
			java.util.Vector v = (java.util.Vector) h.get(player, "itemList");
			v.removeAllElements();
			v.addElement(h.get(go, "level" + level + "ThrowA"));
			v.addElement(h.get(go, "level" + level + "ThrowB"));
			int sum = 0, strikes = 0, spares = 0, n = 30;
			for (int t = 0; t < n; t++) {
				Object[] pins = (Object[]) h.get(lane, "balls");
				for (Object p : pins) { h.set(p, "nextState", 0); h.call(p, "reset"); }
				h.call(lane, "resetAll");
				h.call(player, "aim", t * 7919 + level * 31, pins);
				int x = (Integer) h.get(player, "aimValue");
				int first = throwOnce(x, x * 256 / 21848 + (Integer) h.get(player, "state"), (Integer) h.get(player, "aimX"), (Integer) h.get(player, "aimY"), true);
				sum += first;
				if (first == 10) { strikes++; continue; }
				h.call(player, "aim", t * 104729 + level * 17, pins);
				x = (Integer) h.get(player, "aimValue");
				int second = throwOnce(x, x * 256 / 21848 + (Integer) h.get(player, "state"), (Integer) h.get(player, "aimX"), (Integer) h.get(player, "aimY"), false);
				sum += second;
				if (first + second == 10) spares++;
			}
			System.out.println("level " + level + " pins/frame " + (sum * 10 / n) / 10.0 + " strikes " + strikes + " spares " + spares + " /" + n);
		}
	}
}
