/*
 * Checks resource loading on one MIDlet shared by all the tests; it is started once before the
 * class and stopped after it. Start-up counts as done when screen 0 under top 5 has entries. The
 * helpers turn reflective failures into RuntimeExceptions, which Harness.waitFor treats as not
 * ready yet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The resources as the game loads them at start-up: the store, the fonts, the packed texts. */
public class ResourceTest {
	static Harness h;

	@BeforeClass
	public static void start() throws Exception {
		h = Harness.start();
		// Start-up is done once the language list (screen 0) shows its entries.
		assertTrue(h.waitFor(() -> screen() == 0 && lines() != null, 20000));
	}

	@AfterClass
	public static void stop() {
		h.stop();
	}

	static int screen() {
		try {
			// Returns -1 outside top 5, so any condition on a screen id fails while another stack
			// state is on top.
			if (h.top() != 5)
				return -1;
			return (Integer) h.get(h.engine, "screenId");
		} catch (Exception e) {
			// Wrapped as unchecked so the helper fits in a BooleanSupplier lambda.
			throw new RuntimeException(e);
		}
	}

	static char[][][] lines() {
		try {
			return (char[][][]) h.call(h.get(h.engine, "activeScreen"), "getLines");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String text(char[] chars) {
		return new String(chars);
	}

	@Test
	public void storeGivesImageBytesAndFrameBack() throws Exception {
		Object lanewall = h.call(h.engine, "getImage", 12);
		assertTrue(h.cls("javax.microedition.lcdui.Image").isInstance(lanewall));
		assertEquals(56, h.call(lanewall, "getHeight"));
		byte[] trophy = (byte[]) h.call(h.engine, "getBytes", 26);
		// A PNG stream has the letters PNG at bytes 1 to 3.
		assertEquals("PNG", new String(trophy, 1, 3));
		Object lane = h.call(h.engine, "getSprite", 14);
		assertEquals(120, h.call(lane, "frameWidth"));
		Object meter = h.call(h.engine, "getSprite", 116);
		assertEquals(11, ((Object[]) h.call(meter, "frames")).length);
	}

	@Test
	public void wrapTextFillsArgumentsAndBreaksLines() throws Exception {
		Object font = h.get(h.engine, "font");
		// $0, $1 and $2 are replaced by the matching args, and the newline forces a break. Every
		// resulting line must fit in 120 pixels of the font.
		char[] body = "Match $0 of $1\nOpponent: $2, the one who never misses a spare".toCharArray();
		char[][] args = { "2".toCharArray(), "5".toCharArray(), "Ann".toCharArray() };
		char[][] lines = (char[][]) h.call(h.cls("unnamed.Engine"), "wrapText", font, body, 120, args);
		assertEquals("Match 2 of 5", text(lines[0]));
		assertTrue(text(lines[1]).startsWith("Opponent: Ann,"));
		assertTrue(lines.length > 3);
		for (char[] line : lines)
			assertTrue(text(line), (Integer) h.call(font, "charsWidth", line, 0, line.length) <= 120);
	}

	@Test
	public void packedTextsLoadThroughLoadStrings() throws Exception {
		char[][] group1 = (char[][]) h.call(h.engine, "loadStrings", "/text_fr.utf8", 1);
		assertEquals(172, group1.length);
		// 170 - 166 is the index of string 170 within group 1, which must read Options.
		assertEquals("Options", text(group1[170 - 166]));
		char[][] group0 = (char[][]) h.call(h.engine, "loadStrings", "/text_en.utf8", 0);
		assertEquals("lbs", text(group0[66]));
		assertEquals("MPH", text(group0[133]));
		// Entry 127 spans several lines; the label before the colon on its second line is checked.
		assertEquals("Opponent", text(group0[127]).split("\n")[1].split(":")[0]);
	}

	@Test
	public void frenchChosenAtFirstStartShowsFrenchMenus() throws Exception {
		char[][][] entries = lines();
		assertEquals("English", text(entries[0][0]));
		assertEquals("Français", text(entries[1][0]));
		// DOWN then FIRE chooses the second entry, French. The sound question must then show in
		// French with a number in brackets, and string 41 must become Retour.
		h.key(-2);
		h.key(-5);
		assertTrue(h.waitFor(() -> screen() == 1 && text(lines()[0][0]).matches("Activer le son \\? \\(\\d+\\)"), 5000));
		char[][] strings = (char[][]) h.get(h.engine, "strings");
		assertEquals("Retour", text(strings[41]));
	}
}
