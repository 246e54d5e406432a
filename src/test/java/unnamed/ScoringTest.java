/*
 * Plain unit tests of GameObject's ten-pin scoring, plus one test that saves scorecards through a
 * running MIDlet. play feeds pins to rollBall and moves to the next frame whenever rollBall
 * returns false. Results are read from scores, the running total per frame, which is -1 while a
 * bonus is still open. They are also read from frameLabels, four characters per frame.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ten-pin scoring of the scorecard (rollBall) and its save record. */
public class ScoringTest {
	/** Rolls the balls the way BowlingGame does: next frame when rollBall says the turn is over. */
	static GameObject play(int... balls) {
		GameObject card = new GameObject(false, false);
		for (int pins : balls) {
			if (!card.rollBall(pins)) {
				// The caller, not rollBall, moves to the next frame and resets rollIndex.
				card.setFrame(card.frameIndex + 1);
				card.rollIndex = 0;
			}
		}
		return card;
	}

	@Test
	public void strikeAndSpareTakeTheirBonusBalls() {
		GameObject card = play(10, 7, 3, 4, 2);
		// Strike: 10 + 7 + 3 = 20. Spare: 20 + 10 + 4 = 34. Open frame: 34 + 4 + 2 = 40. Later
		// frames stay -1.
		assertArrayEquals(new int[] { 20, 34, 40, -1, -1, -1, -1, -1, -1, -1 }, card.scores);
		assertEquals(40, card.getTotalScore());
		assertEquals("  X   7/  42", card.frameLabels.substring(0, 12));
		assertEquals(3, card.frameIndex);
	}

	@Test
	public void totalStaysPendingWhileABonusIsOpen() {
		// Two strikes leave frame 1 waiting for one more ball, so both it and the total are -1.
		GameObject card = play(10, 10);
		assertEquals(-1, card.scores[0]);
		assertEquals(-1, card.getTotalScore());
		card = play(6, 4);
		assertEquals(-1, card.scores[0]);
		// After 6 and 4, a 5 scores the spare as 10 + 5 = 15. rollBall returns true because frame
		// 2 is still open after its first ball.
		assertTrue(card.rollBall(5));
		assertEquals(15, card.scores[0]);
		assertEquals(-1, card.scores[1]);
	}

	@Test
	public void tenthFrameGivesBonusBallsOnlyAfterStrikeOrSpare() {
		// Eighteen zero balls finish frames 1 to 9. In the tenth frame, a strike then 7 and 3 give
		// three balls for a total of 20, while an open 3 then 4 ends after two balls with 7.
		GameObject card = play(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertEquals(9, card.frameIndex);
		assertTrue(card.rollBall(10));
		assertTrue(card.rollBall(7));
		assertFalse(card.allFramesPlayed());
		assertFalse(card.rollBall(3));
		assertTrue(card.allFramesPlayed());
		assertEquals(20, card.getTotalScore());
		assertEquals("X7/", card.frameLabels.substring(37));
		card = play(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3);
		assertFalse(card.rollBall(4));
		assertTrue(card.allFramesPlayed());
		assertEquals(7, card.getTotalScore());
	}

	@Test
	public void perfectGameIs300AndAllGuttersAre0() {
		// Twelve strikes: nine frames plus three balls in the tenth, 30 per frame, 300 in all.
		GameObject card = play(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
		assertTrue(card.allFramesPlayed());
		assertEquals(9, card.frameIndex);
		assertEquals(300, card.scores[9]);
		assertEquals("  X   X   X   X   X   X   X   X   X  XXX", card.frameLabels);
		// Twenty zero balls; each one shows as '-'.
		card = play(new int[20]);
		assertTrue(card.allFramesPlayed());
		assertEquals(0, card.getTotalScore());
		assertEquals("  --  --  --  --  --  --  --  --  -- -- ", card.frameLabels);
	}

	@Test
	public void scorecardsComeBackFromTheSaveRecord() throws Exception {
		Harness h = Harness.start();
		try {
			Class<?> type = h.cls("unnamed.GameObject");
			// The array uses the MIDlet's GameObject class. The statically named GameObject of
			// this file is loaded by the test's class loader and is a different class.
			Object cards = java.lang.reflect.Array.newInstance(type, 2);
			for (int i = 0; i < 2; i++) {
				Object card = type.getConstructor(boolean.class, boolean.class).newInstance(false, false);
				for (int pins : new int[] { 10, 7, 3, 4 + i })
					if (!(Boolean) h.call(card, "rollBall", pins)) {
						h.call(card, "setFrame", (Integer) h.get(card, "frameIndex") + 1);
						h.set(card, "rollIndex", 0);
					}
				java.lang.reflect.Array.set(cards, i, card);
			}
			assertTrue(h.waitFor(() -> {
				try {
					return h.top() == 5;
				} catch (Exception e) {
					return false;
				}
			}, 20000));
			h.call(h.engine, "setSavedScorecards", cards);
			// saveOptions(0) must succeed. After the restart, polling waits until the engine has
			// read the cards back.
			assertTrue((Boolean) h.call(h.engine, "saveOptions", 0));
			h.restart();
			assertTrue(h.waitFor(() -> {
				try {
					return h.call(h.engine, "getSavedScorecards") != null;
				} catch (Exception e) {
					return false;
				}
			}, 20000));
			Object[] back = (Object[]) h.call(h.engine, "getSavedScorecards");
			for (int i = 0; i < 2; i++) {
				assertEquals(2, h.get(back[i], "frameIndex"));
				assertEquals(1, h.get(back[i], "rollIndex"));
				assertEquals(34 + i, h.call(back[i], "getTotalScore"));
				assertEquals(4 + i, ((int[]) h.get(back[i], "rolls"))[4]);
				assertEquals("  X   7/  " + (4 + i), ((String) h.get(back[i], "frameLabels")).substring(0, 11));
			}
		} finally {
			h.stop();
		}
	}
}
