package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One class for every small object of the game. Each constructor gives the object a role (the
 * field role, one of the ROLE_ constants), and the members shared by several roles (reset(),
 * update(int), paint(Graphics), refresh(), setFrame(int), step(int), saveProgress(),
 * clearReferences(), setupGame()) hand the call to the method of that role. The members of each
 * role sit in that role's section below.
 */
public class GameObject implements GameCallback {

	// ---- Roles, constructors and the members shared by several roles ----
	/** State machine: the base of BowlingGame and PinBall. */
	public static final int ROLE_STATE = 0;
	/** Menu screen: new GameObject(bool x8). */
	public static final int ROLE_MENU = 1;
	/** Sprite/image store: new GameObject(bool x6). */
	public static final int ROLE_STORE = 2;
	/** Queuing GameCallback: new GameObject(bool x5). */
	public static final int ROLE_QUEUE = 3;
	/** Physics world: new GameObject(bool x3). */
	public static final int ROLE_WORLD = 4;
	/** Lane with the ten pins: new GameObject(bool x4). */
	public static final int ROLE_LANE = 5;
	/** Scorecard: new GameObject(bool x2) or new GameObject(DataInputStream). */
	public static final int ROLE_SCORECARD = 6;
	/** Community client: new GameObject(bool). */
	public static final int ROLE_CLIENT = 7;
	/** Font: new GameObject(fontId, bool). */
	public static final int ROLE_FONT = 8;
	/** Bowler editor (state 10): new GameObject(Engine, bool). */
	public static final int ROLE_EDITOR = 9;
	/** 19-entry viewer (state 12): new GameObject(Engine). */
	public static final int ROLE_VIEWER = 10;
	/** Player: new GameObject(Engine, kind, name, avatar). */
	public static final int ROLE_PLAYER = 11;
	/** Animation (shared frames), made by createAnimation. */
	public static final int ROLE_ANIM = 12;
	/** Animator over an animation: new GameObject(GameObject, frame, bool). */
	public static final int ROLE_ANIMATOR = 13;
	/** Image frame held in the store (addFrame). */
	public static final int ROLE_FRAME = 14;
	/** Leaderboard answer of the community client. */
	public static final int ROLE_BOARD = 15;

	public int role;
	public Engine engine;

	public GameObject() {
		role = ROLE_STATE;
	}

	public GameObject(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h) {
		role = ROLE_MENU;
		initMenu();
	}

	public GameObject(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f) {
		role = ROLE_STORE;
		initStore();
	}

	public GameObject(boolean a, boolean b, boolean c, boolean d, boolean e) {
		role = ROLE_QUEUE;
		initQueue();
	}

	public GameObject(boolean a, boolean b, boolean c, boolean d) {
		role = ROLE_LANE;
		initLane();
	}

	public GameObject(boolean a, boolean b, boolean c) {
		role = ROLE_WORLD;
		initWorld();
	}

	public GameObject(boolean a, boolean b) {
		role = ROLE_SCORECARD;
		initScorecard();
	}

	public GameObject(DataInputStream in) throws java.io.IOException {
		role = ROLE_SCORECARD;
		initScorecard();
		readScorecard(in);
	}

	public GameObject(boolean a) {
		role = ROLE_CLIENT;
		initClient();
	}

	public GameObject(int fontId, boolean b) {
		role = ROLE_FONT;
		initFont(fontId);
	}

	public GameObject(Engine engine, boolean b) {
		role = ROLE_EDITOR;
		this.engine = engine;
		initEditor(b);
	}

	public GameObject(Engine engine) {
		role = ROLE_VIEWER;
		this.engine = engine;
		initViewer();
	}

	public GameObject(Engine engine, int kind, String name, byte[] avatar) {
		role = ROLE_PLAYER;
		this.engine = engine;
		initPlayer(kind, name, avatar);
	}

	public GameObject(GameObject source, int frame, boolean flag) {
		role = ROLE_ANIMATOR;
		initAnimator(source, frame, flag);
	}

	/** Editor: back to its first page; state machine: applies the pending state. */
	public void reset() {
		if (role == ROLE_EDITOR)
			resetEditor();
		else
			applyNextState();
	}

	/** Per-frame tick (ms for the editor). */
	public void update(int delta) {
		if (role == ROLE_EDITOR)
			updateEditor(delta);
	}

	public void paint(Graphics g) {
		if (role == ROLE_EDITOR)
			paintEditor(g);
		else if (role == ROLE_VIEWER)
			paintViewer(g);
	}

	public void refresh() {
		if (role == ROLE_MENU)
			refreshMenu();
		else if (role == ROLE_VIEWER)
			refreshViewer();
	}

	/** Scorecard: the frame number; player and animator: the animation frame. */
	public void setFrame(int frame) {
		if (role == ROLE_SCORECARD)
			setCardFrame(frame);
		else if (role == ROLE_PLAYER)
			setPlayerFrame(frame);
		else if (role == ROLE_ANIMATOR || role == ROLE_ANIM)
			setAnimFrame(frame);
	}

	/** Player: starts an avatar reaction (0 idle, 1 happy, 2 sad). PinBall: steps a pin. */
	public void step(int value) {
		if (role == ROLE_PLAYER)
			startReaction(value);
	}

	/** Lane: restores the rack after a replay. BowlingGame and PinBall override it. */
	public void saveProgress() {
		if (role == ROLE_LANE)
			restoreStanding();
	}

	/** Lane: the rack as it was when the ball reached the pins. BowlingGame and PinBall override it. */
	public void clearReferences() {
		if (role == ROLE_LANE)
			restoreSettled();
	}

	/** Scorecard: empties the card. BowlingGame overrides it. */
	public void setupGame() {
		if (role == ROLE_SCORECARD)
			resetCard();
	}

	// ---- Sprite and image store ----
	/** Integer id -> Image, byte[] or GameObject. */
	public Hashtable table;
	/** Resource names: [4][ballType] = ball palette (.plte), [6][0] = the base ball PNG of the unlock badge. */
	public static String[][] resourcePaths = { {}, {}, {}, {},
			{ "/ball_0.plte", "/ball_1.plte", "/ball_2.plte", "/ball_3.plte", "/ball_4.plte" },
			{}, { "/ball_black.png" } };

	/**
	 * One table per store; keys are boxed ids, so an id reused by another add call replaces the
	 * earlier entry whatever its type.
	 */
	void initStore() {
		table = new Hashtable();
	}

	/** Stores the image of the PNG under id; a missing or bad file stores nothing. */
	public void addDecodedImage(int id, String path) {
		// Any exception from the platform decoder leaves the table untouched, so a later get of
		// this id finds nothing rather than a broken image.
		try {
			table.put(new Integer(id), Image.createImage(path));
		} catch (Exception e) {
		}
	}

	/** Stores the raw bytes of the PNG under id; a missing file stores nothing. */
	public void addImageBytes(int id, String path) {
		byte[] data = Engine.readResource(path);
		if (data != null)
			table.put(new Integer(id), data);
	}

	/** Stores an image frame (a GameObject with role ROLE_FRAME) under id; a missing file stores nothing. */
	public void addFrame(int id, String path) {
		GameObject frame = loadFrame(path);
		if (frame != null)
			table.put(new Integer(id), frame);
	}

	/** A frame object holding the image of the PNG, or null. */
	static GameObject loadFrame(String path) {
		// A frame is a plain GameObject whose role is changed after construction, so it carries
		// the state-machine defaults and only frameImage is meaningful.
		try {
			GameObject frame = new GameObject();
			frame.role = ROLE_FRAME;
			frame.frameImage = Image.createImage(path);
			return frame;
		} catch (Exception e) {
			return null;
		}
	}

	// ---- Font ----
	/** Font id -> the system font that stands for its glyph strip (there are no strip files). */
	static Hashtable fonts = new Hashtable();
	/** The system font this font object draws with. */
	public javax.microedition.lcdui.Font systemFont;

	/** Registers the fonts of ids: the in-game strip in bold, the menu strip plain. */
	public static void loadFonts(int[] ids, String basePath) {
		// The style depends only on the path prefix. Every id in one call maps to the same Font
		// instance.
		int style = basePath.startsWith("/inGame") ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN;
		for (int i = 0; i < ids.length; i++)
			fonts.put(new Integer(ids[i]), javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, javax.microedition.lcdui.Font.SIZE_MEDIUM));
	}

	void initFont(int fontId) {
		systemFont = (javax.microedition.lcdui.Font) fonts.get(new Integer(fontId));
	}

	/** Line height in pixels. */
	public int getHeight() {
		return systemFont.getHeight();
	}

	/**
	 * Draws the characters like the glyph strips did, whatever the Graphics colour: white with a
	 * black shadow, so text shows on black, blue and white alike. Bit 0x100 of anchor is not a
	 * MIDP anchor bit and is dropped.
	 */
	public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
		// Bit 0x100 is cleared before the zero test, so an anchor of exactly 0x100 also ends up as
		// top left.
		anchor &= ~0x100;
		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		int color = g.getColor();
		javax.microedition.lcdui.Font old = g.getFont();
		g.setFont(systemFont);
		// The shadow is drawn first, one pixel down and right, so the white pass covers it and
		// only its lower-right edge shows.
		g.setColor(0);
		g.drawChars(chars, offset, length, x + 1, y + 1, anchor);
		g.setColor(0xFFFFFF);
		g.drawChars(chars, offset, length, x, y, anchor);
		// The caller's font and colour are put back, so drawing text never changes the Graphics
		// state seen by the next draw call.
		g.setFont(old);
		g.setColor(color);
	}

	public int charsWidth(char[] chars, int offset, int length) {
		return systemFont.charsWidth(chars, offset, length);
	}

	// ---- Animations ----
	/** Frame objects of an animation or image of a frame. */
	public Image frameImage;

	/**
	 * Animation and animator: the pack table (.uspac: a short n, then n shorts; plays the role of
	 * short[] data when that is null). t[0] = A, the number of sequences; sequence s has its
	 * header at t[1 + 3s]: offset in t of its frame list, frame count, ms per frame. Then
	 * t[1 + 3A] = the number of images (the PNGs of the list, in order) and t[2 + 3A + 2i],
	 * t[3 + 3A + 2i] = the offset (x, y) at which image i is drawn. A frame is a pair: first
	 * image, number of images drawn on top of each other from there.
	 */
	short[] packTable;
	/** Animation and animator: one frame object per PNG of the list (null where a file is missing). */
	GameObject[] packFrames;
	/** Animation and animator: the sequence played, its frame, ms spent on the frame, plays left (0 = endless). */
	int playSeq, playFrame, playTime, playsLeft;

	/** An animation from a .uspac pack (or data) and a comma-separated list of PNGs. */
	public static GameObject createAnimation(String pack, String pngList, short[] data) {
		GameObject anim = new GameObject();
		anim.role = ROLE_ANIM;
		if (data == null) {
			byte[] packBytes = Engine.readResource(pack);
			if (packBytes != null) {
				// The entry count is read as an unsigned 16-bit big-endian number. Each entry
				// takes the high byte signed, so entries of 0x8000 and above come out negative.
				// For example, bytes 00 03 give a table of 3 shorts read from bytes 2..7.
				data = new short[(packBytes[0] & 0xFF) << 8 | packBytes[1] & 0xFF];
				for (int i = 0; i < data.length; i++)
					data[i] = (short) (packBytes[2 + 2 * i] << 8 | packBytes[3 + 2 * i] & 0xFF);
			}
		}
		anim.packTable = data;
		Vector names = new Vector();
		// Using <= makes the text after the last comma count as a name. "a.png,b.png" gives two
		// names, and a trailing comma or an empty list gives one empty name.
		for (int start = 0; start <= pngList.length();) {
			int end = pngList.indexOf(',', start);
			if (end < 0)
				end = pngList.length();
			names.addElement(pngList.substring(start, end));
			start = end + 1;
		}
		anim.packFrames = new GameObject[names.size()];
		for (int i = 0; i < anim.packFrames.length; i++)
			anim.packFrames[i] = loadFrame((String) names.elementAt(i));
		return anim;
	}

	/** Offset of sequence 0's header in the pack data: [start] = offset of its frame list, [start+1] = frame count. */
	public static int findIndex(short[] data) {
		return 1;
	}

	/** An animator of its own over the frames of source, at frame of sequence 0. */
	void initAnimator(GameObject source, int frame, boolean flag) {
		// The table and frames are shared with the source, not copied. Only the play position
		// (sequence, frame, time, plays) belongs to this animator.
		packTable = source.packTable;
		packFrames = source.packFrames;
		playFrame = frame;
	}

	void setAnimFrame(int frame) {
		playFrame = frame;
		playTime = 0;
	}

	/** Starts sequence seq (played count times, 0 = endless) from frame; without restart a sequence already playing goes on. */
	public void playSequence(int seq, int count, int frame, boolean restart) {
		// Without restart, the same sequence keeps its frame and timer, but the play count is
		// always replaced.
		if (restart || seq != playSeq) {
			playSeq = seq;
			playFrame = frame;
			playTime = 0;
		}
		playsLeft = count;
	}

	/** Moves the animation on by ms; the last play stops on the sequence's last frame. */
	public void advance(int ms) {
		int header = 1 + 3 * playSeq;
		int frameMs = packTable[header + 2];
		playTime += ms;
		// The loop uses up several frames when ms spans more than one. A frame time of 0 stops the
		// loop, which would otherwise never end, and holds the frame.
		while (frameMs > 0 && playTime >= frameMs) {
			playTime -= frameMs;
			if (playFrame + 1 < packTable[header + 1]) {
				playFrame++;
			} else if (playsLeft != 1) {
				playFrame = 0;
				if (playsLeft > 1)
					playsLeft--;
			} else {
				playTime = 0;
			}
		}
	}

	/** Draws the current frame's images, each at (x, y) plus its offset. */
	public void drawAt(Graphics g, int x, int y) {
		// Image offsets start after the count of images. With A = 2 sequences, the count sits at
		// t[7] and image i's offset at t[8 + 2i], t[9 + 2i].
		int offsets = 2 + 3 * packTable[0];
		int entry = packTable[1 + 3 * playSeq] + 2 * playFrame;
		// The frame pair gives a first image index and a count. Images are drawn in index order,
		// so a later image covers an earlier one.
		for (int i = packTable[entry]; i < packTable[entry] + packTable[entry + 1]; i++) {
			if (packFrames[i] != null)
				g.drawImage(packFrames[i].frameImage, x + packTable[offsets + 2 * i], y + packTable[offsets + 2 * i + 1], Graphics.TOP | Graphics.LEFT);
		}
	}

	public GameObject[] frames() {
		return packFrames;
	}

	/** Frame: the width of its image. */
	public int frameWidth() {
		return frameImage.getWidth();
	}

	public int frameHeight() {
		return frameImage.getHeight();
	}

	/** Frame: draws a region of its image, transformed, with its top left at (dx, dy). */
	public void drawSprite(Graphics g, int sx, int sy, int w, int h, int transform, int dx, int dy) {
		g.drawRegion(frameImage, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
	}

	public short[] getPackTable() {
		return packTable;
	}

	// ---- Language and award palettes ----
	/**
	 * Called when the texts change language (langId = the 2 letters of /text_XX.utf8). The fonts
	 * are the system font, which draws the characters of every language, so there is no font
	 * strip to switch.
	 */
	public static void setLanguage(GameMidlet midlet, String langId) {
	}

	/** The same when there is no language list (the texts come from /text_.utf8). */
	public static void setDefaultLanguage(GameMidlet midlet) {
	}

	/** Name of the .plte palette of award/notice id: the three cup colours in turn. */
	public static String resourceName(int id) {
		// For example, id 4 gives silver (4 % 3 = 1). A negative id gives a negative remainder
		// other than 0 and falls through to gold.
		return id % 3 == 0 ? "/trophy_bronze.plte" : id % 3 == 1 ? "/trophy_silver.plte" : "/trophy_gold.plte";
	}

	// ---- Menu screen ----
	/**
	 * Menu screen. [0] int[8] state, [1] char[][][] entry lines, [2] int[] entry values, [3] int[]
	 * entry links, [4]/[5] left/right soft-key command, [6] char[][] title, [7] scratch. The state
	 * ints: [0] scroll offset, [1] type (-1 empty, -2 list, -3 text, -4 letter entry, -5 digit entry,
	 * -6 splash, -7 white page, -8 scrolling list, -9 score list, -10 titled text), [2] selected
	 * entry, [3]/[4] left/right soft-key target (-2 processInput, -1 handleCommand, -3 none, else a
	 * screen id), [5] timeout ms, [6] repeat interval ms, [7] first line of the selected entry. -1 is
	 * none or off.
	 */
	public Object[] slots;

	void initMenu() {
		slots = new Object[8];
		slots[0] = new int[] { -1, -1, -1, -3, -3, -1, -1, -1 };
	}

	void refreshMenu() {
		int[] state = (int[]) slots[0];
		// state[7] caches the first wrapped line of the selected entry. It has to be recomputed
		// whenever the lines of entries before it change.
		if (slots[1] != null && state[2] >= 0)
			state[7] = firstLineOf(state[2]);
	}

	public int getType() {
		return ((int[]) slots[0])[1];
	}

	public char[][] getTitle() {
		return (char[][]) slots[6];
	}

	public char[][][] getLines() {
		return (char[][][]) slots[1];
	}

	/** Wrapped lines of all entries. */
	public int getLineCount() {
		// All entries must already hold lines. firstLineOf reads every slot below the count, and a
		// null slot cannot be measured.
		return slots[1] == null ? 0 : firstLineOf(getLines().length);
	}

	/** First line of entry n: the lines of the entries before it. */
	public int firstLineOf(int entry) {
		// Entries 0..entry-1 must be set. Example: entries of 2, 1 and 3 lines give entry 2 its
		// first line at 3.
		char[][][] lines = getLines();
		int line = 0;
		for (int i = 0; i < entry; i++)
			line += lines[i].length;
		return line;
	}

	public int getSelectedIndex() {
		return ((int[]) slots[0])[2];
	}

	public void setSelectedIndex(int index) {
		int[] state = (int[]) slots[0];
		state[2] = index;
		// A negative index clears the selection and sets the line to -1, so firstLineOf is not
		// called with a negative count.
		state[7] = index < 0 ? -1 : firstLineOf(index);
	}

	public int getSelectedId() {
		return ((int[]) slots[2])[getSelectedIndex()];
	}

	/** Entry whose value is value, or -1. */
	public int indexOfId(int value) {
		int[] values = (int[]) slots[2];
		for (int i = 0; i < values.length; i++)
			if (values[i] == value)
				return i;
		return -1;
	}

	/** Sets the lines and value of entry index. A screen with no selection selects its first entry. */
	public void setText(int index, char[][] lines, int value) {
		((char[][][]) slots[1])[index] = lines;
		((int[]) slots[2])[index] = value;
		int[] state = (int[]) slots[0];
		// The first entry set on a screen with no selection selects entry 0.
		if (state[2] < 0)
			state[2] = 0;
		// The cached line changes only when this entry is at or before the selection. Entries
		// filled in increasing order keep firstLineOf from reading an unset slot.
		if (state[2] <= index)
			state[7] = firstLineOf(state[2]);
	}

	public void setType(int style) {
		((int[]) slots[0])[1] = style;
	}

	public void setPrimary(Object command, int target) {
		slots[4] = command;
		((int[]) slots[0])[3] = target;
	}

	public void setSecondary(Object command, int target) {
		slots[5] = command;
		((int[]) slots[0])[4] = target;
	}

	/** The target stored with the soft-key command: -2 processInput, -1 handleCommand, else a screen id. */
	public int commandTarget(Object command) {
		int[] state = (int[]) slots[0];
		if (command == slots[4])
			return state[3];
		if (command == slots[5])
			return state[4];
		// A command that matches neither soft key returns -1, the same value as a handleCommand
		// target.
		return -1;
	}

	public void setScrollOffset(int value) {
		((int[]) slots[0])[0] = value;
	}

	public void setRepeatInterval(int ms) {
		((int[]) slots[0])[6] = ms;
	}

	public void setTimeout(int ms) {
		((int[]) slots[0])[5] = ms;
	}

	// ---- Bowler editor (state 10) ----
	/** Set by the play menu's "Edit bowler": the editor then goes back to the menu, not on to a game. */
	public static boolean editFromMenu;
	/** Choices of each avatar byte, index 0 unused: byte i of the avatar is 0..avatarChoices[i]-1. */
	public static final byte[] avatarChoices = { 0, 4, 4, 4, 4, 4, 4, 4, 4, 2, 4, 5 };
	/** Avatar being edited, 12 bytes like Engine's saved avatar. */
	private byte[] look;
	/** Row of the editor, 0..9 = avatar byte 1..9 and 11 (labels 313..322); byte 10 has no label and stays. */
	private int row;
	/** The bowler as it looks now, rebuilt after each change. */
	private GameObject preview;

	void initEditor(boolean flag) {
		resetEditor();
	}

	/** Starts over from the saved avatar. */
	void resetEditor() {
		// The editor always starts from a saved avatar. A missing one is created first, so the
		// copy below has its 12 bytes.
		if (engine.getPlayerAvatar() == null)
			engine.initDefaultAvatar();
		look = new byte[12];
		System.arraycopy(engine.getPlayerAvatar(), 0, look, 0, 12);
		row = 0;
		preview = null;
	}

	/** Drops the bowler of the last visit. */
	public void clear() {
		preview = null;
	}

	/**
	 * UP/DOWN pick a feature, LEFT/RIGHT change it, FIRE or the left soft key keep the bowler
	 * (saved), the right soft key leaves it as it was. From the play menu the editor goes back to
	 * the menu; before the first game it goes on to the game.
	 */
	void updateEditor(int ms) {
		Engine e = engine;
		if (preview == null) {
			String name = e.getPlayerDisplayName();
			// The preview is rebuilt lazily on the next tick after any change. Setting it to null
			// is how a feature change or a new visit asks for a new bowler.
			preview = new GameObject(e, 0, name == null ? "" : name, look);
		}
		// The tick of the loading event (0 ms) only builds the bowler.
		if (ms == 0)
			return;
		if (e.isKeyLatched(15)) {
			// Adding 9 modulo 10 steps back one row without going negative: row 0 goes to row 9.
			row = (row + 9) % 10;
		} else if (e.isKeyLatched(16)) {
			row = (row + 1) % 10;
		} else if (e.isKeyLatched(17) || e.isKeyLatched(18)) {
			int byteIndex = row < 9 ? row + 1 : 11;
			// Stepping back adds choices-1 instead of subtracting 1, so the value stays
			// non-negative. With 4 choices, 0 goes to 3 and 3 goes to 2.
			look[byteIndex] = (byte) ((look[byteIndex] + (e.isKeyLatched(18) ? 1 : avatarChoices[byteIndex] - 1)) % avatarChoices[byteIndex]);
			preview = null;
		} else if (e.isKeyLatched(14) || e.isKeyLatched(21)) {
			// Only bytes 1..11 are copied back, so byte 0 of the saved avatar is kept whatever the
			// editor holds there.
			System.arraycopy(look, 1, e.getPlayerAvatar(), 1, 11);
			if (!editFromMenu)
				Engine.bowlerEditorPending = false;
			e.saveOptions(-1);
			// The next state is chosen while editFromMenu still holds the entry point; the flag is
			// cleared only afterwards.
			e.replaceTop(editFromMenu ? 3 : 9);
			editFromMenu = false;
		} else if (e.isKeyLatched(22)) {
			editFromMenu = false;
			e.replaceTop(3);
		}
	}

	/** The bowler on the left, the features with their arrows on the right. */
	void paintEditor(Graphics g) {
		Engine e = engine;
		GameObject font = e.getTextFont();
		GameObject header = e.getHeaderFont();
		int top = e.paintFrame(g);
		char[] title = e.lookupText(312, e.textTable, 1);
		// Anchor 17 is TOP|HCENTER, so the title is centred on the screen middle, halfway down the
		// band above top.
		header.drawChars(g, title, 0, title.length, e.width >> 1, 3 + (top - 6 - header.getHeight() >> 1), 17);
		int x = 7;
		if (preview != null) {
			preview.animating = false;
			preview.drawAt(g, 6 - preview.spriteOffsetX, e.height - (font.getHeight() + 4 + 3) - 212, true);
			x += preview.spriteWidth;
		}
		int y = top + 6;
		g.setColor(0xFFFFFF);
		for (int i = 0; i < 10; i++) {
			// The stored value is 0-based but shown 1-based, so a feature with 4 choices reads
			// 1..4.
			char[] label = (new String(e.lookupText(313 + i, e.textTable, 1)) + " " + (look[i < 9 ? i + 1 : 11] + 1)).toCharArray();
			int middle = y + (font.getHeight() >> 1);
			font.drawChars(g, label, 0, label.length, x + (e.width - 3 - x >> 1), y, 17);
			Image left = e.getImage(i == row ? 34 : 128);
			Image right = e.getImage(i == row ? 35 : 129);
			if (left != null)
				g.drawImage(left, x, middle, 6);
			if (right != null)
				g.drawImage(right, e.width - 3, middle, 10);
			y += font.getHeight() + 3;
		}
		e.drawStatusLine(g, (char[]) e.getOkCommand(), (char[]) e.getGoBackCommand());
	}

	// ---- Trophy viewer (state 12) ----
	/**
	 * Viewer (state 12, play-menu entry 272): the trophy cabinet, one page per award 0..18, the
	 * awards that earn a trophy (19..25 unlock opponents and balls instead). A page shows the
	 * award's name (text 69+k), its trophy (/trophy.png in the award's palette once won, plain
	 * before) and what earns it (texts 91-93 for the cups, 88-90 for awards 3-5, 88+k for the
	 * rest). Engine steps selection with LEFT/RIGHT and calls refresh(); the right soft key leaves.
	 */
	public int selection;
	/** Trophy picture of the page shown. */
	private Image trophy;

	void initViewer() {
		refreshViewer();
	}

	/** Builds the trophy picture of page selection. */
	void refreshViewer() {
		byte[] png = engine.getBytes(26);
		// The base PNG from store id 26 is drawn plain unless the award is won. A won award gets
		// the palette of its cup colour, selection % 3, embedded first.
		if (engine.hasAward(selection))
			png = PinBall.embedChunk(png, Engine.readResource(resourceName(selection)));
		trophy = Image.createImage(png, 0, png.length);
	}

	/** The viewer is entered again: first page, awards re-read. */
	public void reload() {
		selection = 0;
		refreshViewer();
	}

	void paintViewer(Graphics g) {
		Engine e = engine;
		GameObject font = e.getTextFont();
		GameObject header = e.getHeaderFont();
		char[][] strings = e.getStrings();
		int top = e.paintFrame(g);
		char[] title = e.lookupText(272, e.textTable, 1);
		header.drawChars(g, title, 0, title.length, e.width >> 1, 3 + (top - 6 - header.getHeight() >> 1), 17);
		int k = selection;
		g.setColor(0xFFFFFF);
		char[] page = ((k + 1) + " / 19").toCharArray();
		int y = top + 6;
		font.drawChars(g, page, 0, page.length, e.width >> 1, y, 17);
		y += font.getHeight() + 3;
		char[] name = e.lookupText(69 + k, strings, 0);
		font.drawChars(g, name, 0, name.length, e.width >> 1, y, 17);
		y += font.getHeight() + 6;
		g.drawImage(trophy, e.width >> 1, y, 17);
		Image left = e.getImage(27);
		Image right = e.getImage(28);
		int arrowY = y + (trophy.getHeight() >> 1);
		if (left != null)
			g.drawImage(left, 6, arrowY, 6);
		if (right != null)
			g.drawImage(right, e.width - 6, arrowY, 10);
		y += trophy.getHeight() + 6;
		// The text id has three ranges. k 0..2 gives 91..93, k 3..5 gives 88..90 (85 + k), and
		// later pages give 88 + k; for example, k = 10 gives 98.
		char[][] lines = Engine.wrapText(font, e.lookupText(k < 3 ? 91 + k : k < 6 ? 85 + k : 88 + k, strings, 0), e.width - 12, null);
		for (int i = 0; i < lines.length; i++) {
			font.drawChars(g, lines[i], 0, lines[i].length, e.width >> 1, y, 17);
			y += font.getHeight();
		}
		e.drawStatusLine(g, null, (char[]) e.getGoBackCommand());
	}

	// ---- Player ----
	/** 0 = human, 1 = computer (on a scorecard: strikes counted this game). */
	public int kind;
	public String name;
	/** Index of the player in BowlingGame.players. */
	public int playerIndex;
	public PinBall bowlingBall;
	/** [0] = the avatar picture. */
	public Image[] images;
	/** Ball type (avatar byte 11): the column of resourcePaths[4] and the ball weight. */
	public int ballChoice;
	/** Computer: its throw tables, pairs of {first ball, spare ball}. */
	public Vector throwTables;
	public boolean locked;
	/** Computer's throw: ball x (aimValue), power (throwPower), spin (throwSpin); the angle is in state. */
	public int aimValue;
	public int throwPower;
	public int throwSpin;
	public boolean canThrow;
	public int remaining;
	public int spriteWidth;
	public int spriteOffsetX;
	public boolean animating;
	/** Avatar records of the thirteen computer bowlers (bytes within avatarChoices; byte 11 = ball type). */
	static final byte[][] RECORDS = {
		{ 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0 }, { 0, 2, 1, 0, 1, 0, 1, 2, 1, 1, 0, 1 },
		{ 0, 0, 2, 2, 2, 2, 2, 0, 2, 0, 2, 2 }, { 0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0, 3 },
		{ 0, 2, 0, 2, 1, 1, 2, 2, 1, 0, 1, 4 }, { 0, 0, 1, 0, 2, 2, 0, 0, 2, 1, 2, 1 },
		{ 0, 1, 2, 1, 0, 1, 1, 1, 0, 0, 0, 2 }, { 0, 2, 2, 0, 1, 2, 2, 2, 1, 1, 1, 3 },
		{ 0, 0, 0, 2, 2, 0, 0, 0, 2, 0, 2, 4 }, { 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0 },
		{ 0, 2, 1, 2, 2, 2, 2, 2, 2, 0, 1, 2 }, { 0, 0, 2, 0, 0, 0, 0, 0, 0, 1, 2, 3 },
		{ 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 4 } };
	private static final int REACTION_MS = 1200;
	private GameObject sprite;
	private int reaction;
	private int reactionTimer;

	void initPlayer(int kind, String name, byte[] avatar) {
		this.kind = kind;
		this.name = name;
		throwTables = new Vector();
		animating = true;
		// The ball type comes from avatar byte 11. A missing, short or out-of-range value falls
		// back to 0, so resourcePaths[4] is always indexed within bounds.
		ballChoice = avatar != null && avatar.length > 11 ? avatar[11] : 0;
		if (ballChoice < 0 || resourcePaths == null || ballChoice >= resourcePaths[4].length)
			ballChoice = 0;
		bowlingBall = new PinBall(engine, ballChoice);
		images = new Image[1];
		try {
			images[0] = Image.createImage("/avatar.png");
		} catch (Exception e) {
			images[0] = null;
		}
		// 100 is the layout width used when /avatar.png cannot be loaded.
		spriteWidth = images[0] != null ? images[0].getWidth() : 100;
	}

	/** Avatar record (12 bytes, like Engine's saved avatar) of character 0..12. */
	public static byte[] loadRecord(int character) {
		byte[] record = new byte[12];
		// A fresh copy is returned each time, so callers may change the record without touching
		// RECORDS.
		System.arraycopy(RECORDS[character], 0, record, 0, record.length);
		return record;
	}

	/**
	 * The computer picks its throw: the first table of a pair on a full rack, the second (aimed
	 * at the middle of the standing pins) on a spare; each value is mean +- deviation. With shot
	 * copy on, it repeats the human's throw kept in stats.
	 */
	public void aim(int seed, PinBall[] pins) {
		// The throw depends only on seed, the throw tables and the standing pins, so the same seed
		// gives the same throw.
		Random random = new Random(seed);
		int standing = 0;
		int standingX = 0;
		for (int i = 0; i < pins.length; i++) {
			if (pins[i].state == 0) {
				standing++;
				standingX += RACK_X[i];
			}
		}
		int pairs = Math.max(1, throwTables.size() / 2);
		// Math.abs is applied after the remainder, so the pair index is 0..pairs-1. max(1, ...)
		// keeps the divisor non-zero with fewer than two tables.
		int pair = Math.abs(random.nextInt() % pairs);
		// A spare needs some pins down and some standing. A full rack and an empty one both use
		// the first-ball table.
		boolean spare = standing > 0 && standing < pins.length;
		// Math.min keeps the index inside a list with an odd count or fewer tables. An empty list
		// has no table to take, so at least one table must have been added.
		int[] table = shotCopy ? stats : (int[]) throwTables.elementAt(Math.min(throwTables.size() - 1, 2 * pair + (spare ? 1 : 0)));
		aimValue = table[2] + deviation(random, table[3]);
		if (spare && !shotCopy)
			aimValue += standingX / standing;
		aimValue = Math.max(-17377, Math.min(17377, aimValue));
		// The angle mean and deviation go into state, the field shared with the state machine.
		state = table[0] + deviation(random, table[1]);
		if (shotCopy)
			state -= Engine.fixedMul(Engine.fixedDivide(aimValue, 21848), 256 << 12) >> 12;
		state = Math.max(-256, Math.min(256, state));
		// Each value is clamped to the ranges the throw tables document, whatever the deviation
		// adds.
		throwPower = Math.max(219730, Math.min(384526, table[4] + deviation(random, table[5])));
		throwSpin = Math.max(-98304, Math.min(98304, table[6] + deviation(random, table[7])));
		locked = true;
	}

	private static int deviation(Random random, int range) {
		// The remainder of a signed random int gives -range..range. Example: range 14 gives a
		// value from -14 to 14. A range of 0 or less adds nothing.
		return range <= 0 ? 0 : random.nextInt() % (range + 1);
	}

	public boolean isReady() {
		return true;
	}

	/** A reaction (step 1 or 2) is still playing. */
	public boolean isActive() {
		return reactionTimer > 0;
	}

	void startReaction(int reaction) {
		this.reaction = reaction;
		// Reaction 0 clears the timer at once, so isActive is false straight away.
		reactionTimer = reaction == 0 ? 0 : REACTION_MS;
	}

	void setPlayerFrame(int frame) {
		if (sprite != null)
			sprite.setFrame(frame);
	}

	public void advance(int ms, boolean flag) {
		if (reactionTimer > 0)
			reactionTimer = Math.max(0, reactionTimer - ms);
		if (sprite != null && animating)
			sprite.advance(ms);
	}

	/** The avatar animation drawn instead of the picture (null = the picture). */
	public void setSprite(GameObject sprite) {
		this.sprite = sprite;
	}

	/** Draws the avatar with its top-left at x, y; unmirrored false mirrors it. A happy reaction lifts it. */
	public void drawAt(Graphics g, int x, int y, boolean unmirrored) {
		// Only the happy reaction, and only while its timer runs, draws the avatar 6 pixels
		// higher.
		if (reactionTimer > 0 && reaction == 1)
			y -= 6;
		if (sprite != null) {
			sprite.drawAt(g, x + spriteOffsetX, y);
		} else if (images[0] != null) {
			Image picture = images[0];
			// Transform 2 is Sprite.TRANS_MIRROR, and anchor 20 is TOP|LEFT.
			g.drawRegion(picture, 0, 0, picture.getWidth(), picture.getHeight(), unmirrored ? 0 : 2, x + spriteOffsetX, y, 20);
		}
	}

	public void setRemaining(int value) {
		remaining = value;
	}

	/** The opponent's greeting on the match screen: on = a happy pose for ms. */
	public void startTimer(int ms, boolean on) {
		reaction = on ? 1 : 0;
		reactionTimer = on ? ms : 0;
	}

	// ---- Scorecard ----
	public int frameIndex;
	public int rollIndex;
	/** Slot 2f+r; the tenth frame uses 18, 19, 20; -1 = not thrown. */
	public int[] rolls;
	/** Running total per frame; -1 = not known yet (a bonus ball is still open). */
	public int[] scores;
	/** Roll marks, 4 chars per frame (frames 1-9 at 4f+2, 4f+3; the tenth at 37, 38, 39). */
	public String frameLabels;
	public int lastStrikeFrame;
	public boolean perfectStreak;

	void initScorecard() {
		rolls = new int[21];
		scores = new int[10];
		resetCard();
	}

	/** The saved form, as Engine's saveOptions writes it: frameIndex, rollIndex, the 21 rolls, the 10 scores. */
	void readScorecard(DataInputStream in) throws java.io.IOException {
		frameIndex = in.readInt();
		// The read order must match the writer's: two ints, 21 rolls, then 10 scores.
		rollIndex = in.readInt();
		for (int i = 0; i < rolls.length; i++)
			rolls[i] = in.readInt();
		for (int i = 0; i < scores.length; i++)
			scores[i] = in.readInt();
		// The scores just read are replaced by ones computed from rolls, and the marks and
		// clean-game flag are rebuilt, since they are not stored.
		scoreCard();
	}

	void resetCard() {
		frameIndex = 0;
		rollIndex = 0;
		for (int i = 0; i < rolls.length; i++)
			rolls[i] = -1;
		// kind, aimValue and state are reused on a scorecard as per-game counters and flags, so a
		// new card clears them too.
		kind = 0;
		aimValue = 0;
		state = 0;
		lastStrikeFrame = 0;
		perfectStreak = false;
		canThrow = false;
		scoreCard();
	}

	/** Frame 10 (past the last) keeps frameIndex at 9: the card is then over (allFramesPlayed). */
	void setCardFrame(int frame) {
		frameIndex = Math.min(frame, 9);
	}

	/** Records a ball; returns true when the same player throws again in this frame. */
	public boolean rollBall(int pins) {
		// A roll is written without checking the slot. After a strike in frames 1-9, rollIndex
		// must move on to the next frame before another call.
		rolls[2 * frameIndex + rollIndex] = pins;
		rollIndex++;
		scoreCard();
		if (frameIndex < 9)
			return rollIndex == 1 && pins != 10;
		if (rollIndex == 1)
			return true;
		// The tenth frame allows a third ball only after a strike or a spare in its first two.
		return rollIndex == 2 && (rolls[18] == 10 || rolls[18] + rolls[19] == 10);
	}

	public int getRoll(int frame, int roll) {
		return rolls[2 * frame + roll];
	}

	/** The last known running total, -1 if none. */
	public int getTotalScore() {
		int total = -1;
		// The scan stops at the first unknown frame, so a total after a gap is never returned. A
		// fresh card gives -1.
		for (int f = 0; f < scores.length && scores[f] != -1; f++)
			total = scores[f];
		return total;
	}

	/** All ten frames are played. */
	public boolean allFramesPlayed() {
		if (rolls[18] == -1 || rolls[19] == -1)
			return false;
		// A tenth frame with 18 + 19 under 10 is open and ends after two balls. Otherwise it needs
		// the third ball.
		return rolls[20] != -1 || rolls[18] + rolls[19] < 10;
	}

	/** The last ball made a spare. */
	public void markSpare() {
		state = 1;
	}

	/** Running totals and marks from rolls. canThrow: a clean game (ten frames, no open frame). */
	private void scoreCard() {
		// The balls are flattened in throw order, skipping the empty second slot after a strike in
		// frames 1-9, so bonus balls are simply the next entries.
		int[] balls = new int[21];
		int[] start = new int[10];
		int n = 0;
		for (int f = 0; f < 10; f++) {
			start[f] = n;
			for (int r = 0; r < (f < 9 ? 2 : 3); r++) {
				int pins = rolls[2 * f + r];
				if (pins != -1)
					balls[n++] = pins;
				if (f < 9 && r == 0 && pins == 10)
					break;
			}
		}
		int total = 0;
		boolean known = true;
		boolean clean = true;
		for (int f = 0; f < 10; f++) {
			int s = start[f];
			int need = 2;
			int value = 0;
			// A strike or a spare needs three balls for its value; an open frame needs two and
			// makes the game not clean.
			if (s < n && balls[s] == 10 || s + 1 < n && balls[s] + balls[s + 1] == 10)
				need = 3;
			else
				clean = false;
			// Once one frame's value is unknown, every later frame is also -1, because the running
			// total cannot go on. Example: X then 7 with frame 2 unfinished leaves frame 1 at -1
			// until its second bonus ball.
			if (s + need > n || f == 9 && need == 2 && rolls[19] == -1)
				known = false;
			else
				for (int k = 0; k < need; k++)
					value += balls[s + k];
			// Frames from the first unknown one on still add their value into total. It is never
			// shown, since the frame's score is written as -1.
			total += value;
			scores[f] = known ? total : -1;
		}
		canThrow = clean && known;
		char[] marks = new char[40];
		for (int i = 0; i < marks.length; i++)
			marks[i] = ' ';
		for (int f = 0; f < 9; f++) {
			int first = rolls[2 * f];
			int second = rolls[2 * f + 1];
			marks[4 * f + 2] = mark(first, -1);
			// After a strike, the second mark of frames 1-9 stays blank.
			marks[4 * f + 3] = first == 10 ? ' ' : mark(second, first);
		}
		int r18 = rolls[18];
		int r19 = rolls[19];
		marks[37] = mark(r18, -1);
		// In the tenth frame, the second ball after a strike starts a fresh rack, so it can be an
		// X.
		marks[38] = mark(r19, r18 == 10 ? -1 : r18);
		// The third ball is judged against ball two only when that ball left pins standing: a
		// strike then a non-strike, or an open pair. Otherwise it is a fresh rack. Example: X 7 3
		// marks "X7/".
		marks[39] = mark(rolls[20], r18 == 10 && r19 != 10 || r18 != 10 && r18 + r19 != 10 ? r19 : -1);
		frameLabels = new String(marks);
	}

	/** The mark of a ball: X, /, - or the digit; before = the pins of the ball before on the same rack, -1 on a fresh rack. */
	private static char mark(int pins, int before) {
		if (pins == -1)
			return ' ';
		if (before == -1 && pins == 10)
			return 'X';
		// A spare needs a ball before it; 10 pins on a fresh rack is always an X, never '/'.
		if (before != -1 && before + pins == 10)
			return '/';
		return pins == 0 ? '-' : (char) ('0' + pins);
	}

	// ---- Physics world, lane and pins ----
	public static int[] pinBodyCentre;
	public static int[] baseCircleCentre;
	public static int[] topCircleCentre;
	public static int[] lyingTopCircleCentre;
	/** Rack spots of the pins: head pin 0, then each row left to right (row pitch 10812, spacing 12484). */
	static final int[] RACK_X = { 0, -6242, 6242, -12484, 0, 12484, -18726, -6242, 6242, 18726 };
	static final int[] RACK_Y = { 656589, 667401, 667401, 678213, 678213, 678213, 689025, 689025, 689025, 689025 };
	/** Lane: the ten pins. World: the bodies. */
	public PinBall[] physicsBodies;
	/** Lane: pins standing when the ball reached the pins. */
	public boolean[] settled;
	/** Lane: pins standing after the roll. */
	public boolean[] pinsStanding;
	private Random random;

	void initLane() {
		physicsBodies = new PinBall[10];
		settled = new boolean[10];
		pinsStanding = new boolean[10];
		random = new Random();
		for (int i = 0; i < physicsBodies.length; i++) {
			physicsBodies[i] = new PinBall();
			// Each pin is put on its spot right away, so a new lane starts with a full rack.
			standPin(i);
		}
	}

	void initWorld() {
	}

	public int nextRandom() {
		return random.nextInt();
	}

	/** Puts pin i up on its rack spot, at rest and with the standing body. */
	private void standPin(int i) {
		PinBall pin = physicsBodies[i];
		pin.position[0] = RACK_X[i];
		pin.position[1] = RACK_Y[i];
		pin.position[2] = 0;
		pin.velocity[0] = 0;
		pin.velocity[1] = 0;
		pin.spin = 0;
		pin.angle = 0;
		pin.peak = 0;
		pin.elapsed = 0;
		int[][] bodies = { pin.bodyA, pin.bodyB };
		for (int k = 0; k < bodies.length; k++) {
			bodies[k][1] = 0;
			bodies[k][4] = 2662;
			bodies[k][10] = 0;
			bodies[k][11] = 0;
			bodies[k][12] = 0;
		}
		// The pin goes through its own state machine, so state-0 entry code runs as on any other
		// stand.
		pin.nextState = 0;
		pin.applyNextState();
	}

	private void downPin(int i) {
		physicsBodies[i].nextState = 4;
		physicsBodies[i].applyNextState();
	}

	/** Before a throw: standing pins back on their spots, every other pin off the deck. */
	public void resetAll() {
		for (int i = 0; i < physicsBodies.length; i++) {
			// Only pins in state 0 go back up. Any other state counts as down and leaves the deck.
			if (physicsBodies[i].state == 0)
				standPin(i);
			else
				downPin(i);
		}
	}

	/** Replay start: the rack as it stood when the ball reached the pins. */
	void restoreSettled() {
		for (int i = 0; i < physicsBodies.length; i++) {
			if (settled[i])
				standPin(i);
			else
				downPin(i);
		}
	}

	/** Replay end: the rack as it stood after the roll. */
	void restoreStanding() {
		for (int i = 0; i < physicsBodies.length; i++) {
			if (pinsStanding[i])
				standPin(i);
			else
				downPin(i);
		}
	}

	/** World: the bodies (pins, ball, walls, gutters). */
	public void setBodies(PinBall[] bodies) {
		physicsBodies = bodies;
	}

	/**
	 * World: one step of dt (20.12 seconds). Moves the pins and the ball among the pins, then
	 * resolves the contacts of the bodies in play (PinBall.isInPlay()) in the lane plane. Round
	 * bodies (kind 1) are sets of circles; planes (kind 2, planeBody) are walls, or gutters
	 * (coefficient 0), which keep a body that has crossed into them from coming back.
	 */
	public void applyStep(int dt) {
		if (physicsBodies == null)
			return;
		for (int i = 0; i < physicsBodies.length; i++) {
			PinBall body = physicsBodies[i];
			// All moving bodies are advanced before any contact is solved, so the result does not
			// depend on who moved first. A resting pin (bodyType 0) moves only in state 3.
			if (body != null && body.bodyB[0] == 1 && body.inverseMass != 0 && body.isInPlay() && (body.bodyType != 0 || body.state == 3)) {
				body.position[0] += Engine.fixedMul(body.effectiveVelocity(0), dt);
				body.position[1] += Engine.fixedMul(body.effectiveVelocity(1), dt);
			}
		}
		// Each pair is tested once (j > i). Null slots in the body array are skipped.
		for (int i = 0; i < physicsBodies.length; i++)
			for (int j = i + 1; j < physicsBodies.length; j++)
				if (physicsBodies[i] != null && physicsBodies[j] != null)
					collide(physicsBodies[i], physicsBodies[j]);
	}

	private static boolean moving(PinBall body) {
		return body.bodyB[0] == 1 && body.inverseMass != 0 && body.isInPlay() && (body.bodyType != 0 || body.state == 3 && !body.inGutter);
	}

	private static void collide(PinBall a, PinBall b) {
		// Nothing is done for two resting bodies, a body out of play, or two bodies both on layer
		// 0.
		if (!moving(a) && !moving(b) || !a.isInPlay() || !b.isInPlay() || a.layer == 0 && b.layer == 0)
			return;
		// The plane is swapped into b, so a is always the round body tested below.
		if (a.bodyB[0] == 2) {
			PinBall swap = a;
			a = b;
			b = swap;
		}
		if (a.bodyB[0] != 1 || !moving(a))
			return;
		if (b.bodyB[0] == 2) {
			collidePlane(a, b);
			return;
		}
		if (a.bodyType == 0 && a.inGutter || b.bodyType == 0 && b.inGutter)
			return;
		// This is a cheap box test before the circle test: the sum of the bounding radii plus each
		// body's offset from its centre.
		int reach = a.bodyB[4] + b.bodyB[4] + Math.abs(a.bodyB[1]) + Math.abs(b.bodyB[1]);
		if (Math.abs(a.position[0] - b.position[0]) > reach || Math.abs(a.position[1] - b.position[1]) > reach)
			return;
		int[] circlesA = circles(a);
		int[] circlesB = circles(b);
		boolean hit = false;
		for (int p = 0; p < circlesA.length; p += 3)
			for (int q = 0; q < circlesB.length; q += 3)
				hit |= contact(a, b, circlesA[p], circlesA[p + 1], circlesA[p + 2], circlesB[q], circlesB[q + 1], circlesB[q + 2]);
		if (hit) {
			a.onCollision();
			b.onCollision();
		}
	}

	/** The circles (x, y, r) of a round body in lane coordinates; a lying pin is turned by its angle. */
	private static int[] circles(PinBall body) {
		int[] shape = body.bodyB;
		int n = shape[5];
		int[] out = new int[3 * n];
		boolean turned = body.bodyType == 1 && (body.state == 1 || body.state == 2);
		// Only lying pins (bodyType 1 in state 1 or 2) have their circles turned. Every other body
		// uses its offsets as given.
		int cos = turned ? Engine.fixedCos(body.angle) : 4096;
		int sin = turned ? Engine.fixedCos(body.angle - 6433) : 0;
		for (int k = 0; k < n; k++) {
			int sx = shape[6 + 4 * k];
			int sy = shape[7 + 4 * k];
			out[3 * k] = body.position[0] + Engine.fixedMul(cos, sx) - Engine.fixedMul(sin, sy);
			out[3 * k + 1] = body.position[1] + Engine.fixedMul(sin, sx) + Engine.fixedMul(cos, sy);
			out[3 * k + 2] = shape[9 + 4 * k];
		}
		return out;
	}

	/** An impulse between two circles that overlap and approach; returns whether they touch. */
	private static boolean contact(PinBall a, PinBall b, int ax, int ay, int ar, int bx, int by, int br) {
		// Long arithmetic keeps the squared 20.12 distances from overflowing int.
		long dx = bx - ax;
		long dy = by - ay;
		long reach = ar + br;
		long distSq = dx * dx + dy * dy;
		// Coincident centres give no normal to push along, so they are treated as no contact.
		if (distSq >= reach * reach || distSq == 0)
			return false;
		int dist = (int) Math.sqrt(distSq);
		int nx = (int) (dx * 4096 / dist);
		int ny = (int) (dy * 4096 / dist);
		int inverseA = a.inverseMass;
		// A body that is not moving takes no push and no velocity change, so it acts as infinitely
		// heavy.
		int inverseB = moving(b) ? b.inverseMass : 0;
		int inverseSum = inverseA + inverseB;
		if (inverseSum == 0)
			return false;
		int depth = (int) reach - dist;
		// Separation is split by inverse mass. With equal masses, each circle is moved half the
		// depth apart.
		a.position[0] -= (int) ((long) Engine.fixedMul(nx, depth) * inverseA / inverseSum);
		a.position[1] -= (int) ((long) Engine.fixedMul(ny, depth) * inverseA / inverseSum);
		b.position[0] += (int) ((long) Engine.fixedMul(nx, depth) * inverseB / inverseSum);
		b.position[1] += (int) ((long) Engine.fixedMul(ny, depth) * inverseB / inverseSum);
		int approach = Engine.fixedMul(b.velocity[0] - a.velocity[0], nx) + Engine.fixedMul(b.velocity[1] - a.velocity[1], ny);
		// Bodies already moving apart are only separated. They count as touching, but keep their
		// velocities.
		if (approach >= 0)
			return true;
		int restitution = Engine.fixedMul(a.elasticity, b.elasticity);
		// impulse = -(1 + e) * approach / (1/ma + 1/mb), applied along the normal
		long impulse = -((long) (4096 + restitution) * approach >> 12) * 4096 / inverseSum;
		int changeA = (int) (impulse * inverseA >> 12);
		int changeB = (int) (impulse * inverseB >> 12);
		a.velocity[0] -= Engine.fixedMul(changeA, nx);
		a.velocity[1] -= Engine.fixedMul(changeA, ny);
		b.velocity[0] += Engine.fixedMul(changeB, nx);
		b.velocity[1] += Engine.fixedMul(changeB, ny);
		return true;
	}

	/** A round body against a wall (bounces off) or a gutter (keeps what crossed into it). */
	private static void collidePlane(PinBall body, PinBall plane) {
		int[] p = plane.bodyB;
		int[] c = circles(body);
		boolean hit = false;
		for (int k = 0; k < c.length; k += 3) {
			int side = Engine.fixedMul(c[k] - p[1], p[4]) + Engine.fixedMul(c[k + 1] - p[2], p[5]);
			int approach = Engine.fixedMul(body.velocity[0], p[4]) + Engine.fixedMul(body.velocity[1], p[5]);
			if (plane.elasticity == 0) {
				// A gutter removes only the part of the velocity that heads back out. A body past
				// the line can slide along it but never return.
				if (side > 0 && approach < 0) {
					body.velocity[0] -= Engine.fixedMul(approach, p[4]);
					body.velocity[1] -= Engine.fixedMul(approach, p[5]);
					hit = true;
				}
			} else if (side < c[k + 2]) {
				// A wall pushes the circle back to touching distance (radius minus side), then
				// reflects the approach scaled by 1 + the product of the elasticities.
				body.position[0] += Engine.fixedMul(c[k + 2] - side, p[4]);
				body.position[1] += Engine.fixedMul(c[k + 2] - side, p[5]);
				if (approach < 0) {
					int bounce = Engine.fixedMul(4096 + Engine.fixedMul(plane.elasticity, body.elasticity), approach);
					body.velocity[0] -= Engine.fixedMul(bounce, p[4]);
					body.velocity[1] -= Engine.fixedMul(bounce, p[5]);
					hit = true;
				}
			}
		}
		if (hit)
			body.onCollision();
	}

	/** A body of one sphere of radius r: {kind 1, centre x,y,z, bounding radius, count 1, x,y,z,r}. */
	public static int[] sphereBody(int radius) {
		return new int[] { 1, 0, 0, 0, radius, 1, 0, 0, 0, radius };
	}

	public static int[] sphereEntry(int[] v, int radius) {
		return new int[] { v[0], v[1], v[2], radius };
	}

	/** A plane body: {kind 2, point x,y,z, normal x,y,z}. */
	public static int[] planeBody(int[] point, int[] normal) {
		return new int[] { 2, point[0], point[1], point[2], normal[0], normal[1], normal[2] };
	}

	public static int dotProduct(int[] a, int[] b) {
		return Engine.fixedMul(a[0], b[0]) + Engine.fixedMul(a[1], b[1]) + Engine.fixedMul(a[2], b[2]);
	}

	/** Squared length, 20.12. */
	public static int lengthSquared(int[] v) {
		long sum = (long) v[0] * v[0] + (long) v[1] * v[1] + (long) v[2] * v[2];
		// The sum is taken in long and shifted once, which keeps the 20.12 scale without
		// overflowing midway.
		return (int) (sum >> 12);
	}

	/** out = in / |in|; in and out may be the same array. */
	public static void normalize(int[] in, int[] out) {
		long sum = (long) in[0] * in[0] + (long) in[1] * in[1] + (long) in[2] * in[2];
		int length = (int) Math.sqrt(sum);
		// A zero vector leaves out unchanged, so out may keep stale values when it is a different
		// array.
		if (length == 0)
			return;
		out[0] = (int) ((long) in[0] * 4096 / length);
		out[1] = (int) ((long) in[1] * 4096 / length);
		out[2] = (int) ((long) in[2] * 4096 / length);
	}

	public static void subtract(int[] a, int[] b, int[] out) {
		out[0] = a[0] - b[0];
		out[1] = a[1] - b[1];
		out[2] = a[2] - b[2];
	}

	public static void scale(int[] v, int s, int[] out) {
		out[0] = Engine.fixedMul(v[0], s);
		out[1] = Engine.fixedMul(v[1], s);
		out[2] = Engine.fixedMul(v[2], s);
	}

	public static int[] cloneVector(int[] v) {
		int[] copy = new int[v.length];
		System.arraycopy(v, 0, copy, 0, v.length);
		return copy;
	}

	/** The unit direction (x, y) of v in the lane plane. */
	public static void planarDirection(int[] v, int[] out) {
		long sum = (long) v[0] * v[0] + (long) v[1] * v[1];
		int length = (int) Math.sqrt(sum);
		out[0] = length == 0 ? 0 : (int) ((long) v[0] * 4096 / length);
		// A zero planar length gives (0, 0), not a division by zero.
		out[1] = length == 0 ? 0 : (int) ((long) v[1] * 4096 / length);
	}

	// ---- Computer bowler ----
	/**
	 * The computer's throw tables, one pair per opponent level: A for the first ball, B for a
	 * spare (its x is added to the middle of the standing pins). Each is {angle mean (-256..256,
	 * relative to a straight ball), angle deviation, x mean (+-17377), x deviation, power mean
	 * (219730..384526), power deviation, spin mean (+-98304), spin deviation}. Deviations shrink
	 * and power grows from the weakest (level 0) to the strongest (level 10) opponent, in the
	 * order of level 8's mix: 0, 2, 4, 6, 1, 3, 5, 12, 7, 11, 9, 10.
	 */
	public static int[] level0ThrowA = { 0, 14, 2000, 9000, 240000, 20000, 0, 0 };
	public static int[] level0ThrowB = { 0, 14, 0, 9000, 240000, 20000, 0, 0 };
	public static int[] level1ThrowA = { 0, 9, 2000, 6200, 268000, 14400, 0, 0 };
	public static int[] level1ThrowB = { 0, 9, 0, 5880, 268000, 14400, 0, 0 };
	public static int[] level2ThrowA = { 0, 13, 2000, 8300, 247000, 18600, 0, 0 };
	public static int[] level2ThrowB = { 0, 13, 0, 8220, 247000, 18600, 0, 0 };
	public static int[] level3ThrowA = { 0, 8, 2000, 5500, 275000, 13000, 0, 0 };
	public static int[] level3ThrowB = { 0, 8, 0, 5100, 275000, 13000, 0, 0 };
	public static int[] level4ThrowA = { 0, 12, 2000, 7600, 254000, 17200, 0, 0 };
	public static int[] level4ThrowB = { 0, 12, 0, 7440, 254000, 17200, 0, 0 };
	public static int[] level5ThrowA = { 0, 7, 2000, 4800, 282000, 11600, 0, 0 };
	public static int[] level5ThrowB = { 0, 7, 0, 4320, 282000, 11600, 0, 0 };
	public static int[] level6ThrowA = { 0, 10, 2000, 6900, 261000, 15800, 0, 0 };
	public static int[] level6ThrowB = { 0, 10, 0, 6660, 261000, 15800, 0, 0 };
	public static int[] level7ThrowA = { 0, 4, 2000, 3400, 296000, 8800, 0, 0 };
	public static int[] level7ThrowB = { 0, 4, 0, 2760, 296000, 8800, 0, 0 };
	public static int[] level9ThrowA = { 0, 2, 2000, 2000, 310000, 6000, 0, 0 };
	public static int[] level9ThrowB = { 0, 2, 0, 1200, 310000, 6000, 0, 0 };
	public static int[] level10ThrowA = { 0, 1, 2000, 1300, 317000, 4600, 0, 0 };
	public static int[] level10ThrowB = { 0, 1, 0, 500, 317000, 4600, 0, 0 };
	public static int[] level11ThrowA = { 0, 3, 2000, 2700, 303000, 7400, 0, 0 };
	public static int[] level11ThrowB = { 0, 3, 0, 1980, 303000, 7400, 0, 0 };
	public static int[] level12ThrowA = { 0, 6, 2000, 4100, 289000, 10200, 0, 0 };
	public static int[] level12ThrowB = { 0, 6, 0, 3540, 289000, 10200, 0, 0 };
	/** The opponent's first throw table, adjusted on the "Adjust AI" screen (same layout). */
	public static int[] stats = level0ThrowA;
	/** "Shot copy": the human's throw is written into stats, and the computer repeats it. */
	public static boolean shotCopy;
	public static int[][] pathPoints;
	public static int pathLast;

	// ---- State machine (BowlingGame, PinBall) ----
	public int state;
	/** -1 = no change pending. */
	public int nextState = -1;
	public int lastState;

	/** Applies the pending state, and the states that its entry sets in turn. */
	void applyNextState() {
		// processState may set nextState again. The loop follows the chain until no change is
		// pending, updating lastState at each step, so a state whose entry always sets itself
		// never returns.
		while (nextState != -1) {
			lastState = state;
			state = nextState;
			nextState = -1;
			processState(state);
		}
	}

	/** State-entry hook. */
	public void processState(int newState) {
	}

	public void onTick(int delta, long time) {
	}

	public void onIdle(int delta) {
	}

	// ---- Community client ----
	/** Leaderboard answer (role ROLE_BOARD, handed to onTopScores): the top scores, best first, and the player's rank (0 = none). */
	public int entryCount;
	public int playerRank;
	public String[] entryNames;
	public int[] entryScores;

	/*
	 * The client hands every request to the in-process stand-in of the operator's community server
	 * (stubs/community/StandInServer) and answers through the callback given, which is the queuing
	 * GameObject: Engine's run() delivers the answers from its pendingCommands.
	 */
	void initClient() {
	}

	/** Registers nick (with pin, or null where the operator asks none): onRegistered → 38; name taken or failure: onRegisterFailed → 36. */
	public void register(String nick, String pin, GameCallback callback) {
		int answer = community.StandInServer.register(nick, pin);
		// The trimmed nick appears only in the messages. The account is registered and reported
		// under nick as given.
		if (answer == community.StandInServer.OK)
			callback.onRegistered(0, nick, "Welcome to the community, " + nick.trim() + "!");
		else if (answer == community.StandInServer.NAME_TAKEN)
			callback.onRegisterFailed(0, "The name " + nick.trim() + " is already taken.", answer);
		else
			callback.onRegisterFailed(-1, null, -1);
	}

	/** The phone's account: onAccountFound(name) → 32; none: onAccountMissing(-40) → 33 (register); failure: onAccountMissing(-1, -1) → 37. */
	public void requestAccount(GameCallback callback) {
		String name = community.StandInServer.lookupAccount();
		if (name == null)
			callback.onAccountMissing(-1, -1);
		else if (name.length() == 0)
			callback.onAccountMissing(0, -40);
		else
			callback.onAccountFound(0, name);
	}

	/** The player's ranking: onRanking → 46 (45 when empty); failure: onRankingFailed(-1) → 47. */
	public void requestRanking(GameCallback callback) {
		Vector lines = community.StandInServer.ranking();
		if (lines == null)
			callback.onRankingFailed(-1);
		else
			callback.onRanking(0, lines);
	}

	/** The top scores: onTopScores(leaderboard) → 43; failure: onTopScoresFailed(-1) → 42. */
	public void requestScores(String filter, int start, GameCallback callback) {
		GameObject board = new GameObject();
		board.role = ROLE_BOARD;
		board.entryNames = new String[community.StandInServer.TOP];
		board.entryScores = new int[community.StandInServer.TOP];
		board.entryCount = community.StandInServer.topScores(board.entryNames, board.entryScores);
		board.playerRank = community.StandInServer.rank();
		// A failure in either the list or the player's rank fails the whole request.
		if (board.entryCount == community.StandInServer.FAILED || board.playerRank == community.StandInServer.FAILED)
			callback.onTopScoresFailed(-1);
		else
			callback.onTopScores(0, board, filter, start);
	}

	/** Rates the game 1..10: onRatingSubmitted(0, rating) → 40; failure: onRatingFailed(-1) → 41. */
	public void submitRating(int rating, String text, GameCallback callback) {
		if (community.StandInServer.rate(rating) == community.StandInServer.FAILED)
			callback.onRatingFailed(-1);
		else
			callback.onRatingSubmitted(0, rating);
	}

	/** Submits a score (also the re-sent pending one): onScoreSubmitted(rank) → 62, or the next pending score; failure: onScoreSubmitFailed(-1) → 61. */
	public void sendScore(int score, String text, Object extra, GameCallback callback) {
		int rank = community.StandInServer.submitScore(score);
		if (rank == community.StandInServer.FAILED)
			callback.onScoreSubmitFailed(-1);
		else
			callback.onScoreSubmitted(0, rank, null);
	}

	/** Nothing to close: the stand-in holds no connection. */
	public void dispose() {
	}

	// ---- Queuing GameCallback ----
	/** Object[]{Integer code, args...} per call, boxed ints; Engine's run() takes them out in order. */
	public Vector pendingCommands;

	void initQueue() {
		pendingCommands = new Vector();
	}

	private void post(Object[] command) {
		// Every add is made under the vector's own lock, and the answers are taken out by run() in
		// the order they were posted.
		synchronized (pendingCommands) {
			pendingCommands.addElement(command);
		}
	}

	public void onRegisterFailed(int status, String message, int errorCode) {
		post(new Object[] { new Integer(12), new Integer(status), message, new Integer(errorCode) });
	}

	public void onRatingSubmitted(int status, int rating) {
		post(new Object[] { new Integer(7), new Integer(status), new Integer(rating) });
	}

	public void onRanking(int status, Vector lines) {
		post(new Object[] { new Integer(9), new Integer(status), lines });
	}

	public void setLabel(int status, int id, String label) {
		post(new Object[] { new Integer(1), new Integer(status), new Integer(id), label });
	}

	public void onRankingFailed(int status) {
		post(new Object[] { new Integer(10), new Integer(status) });
	}

	public void onRatingFailed(int status) {
		post(new Object[] { new Integer(8), new Integer(status) });
	}

	public void onAccountMissing(int status, int errorCode) {
		post(new Object[] { new Integer(6), new Integer(status), new Integer(errorCode) });
	}

	public void onRegistered(int status, String accountName, String message) {
		post(new Object[] { new Integer(11), new Integer(status), accountName, message });
	}

	public void onAccountFound(int status, String accountName) {
		post(new Object[] { new Integer(5), new Integer(status), accountName });
	}

	public void onScoreSubmitted(int status, int rank, String message) {
		post(new Object[] { new Integer(0), new Integer(status), new Integer(rank), message });
	}

	public void onTopScoresFailed(int status) {
		post(new Object[] { new Integer(4), new Integer(status) });
	}

	public void onScoreSubmitFailed(int status) {
		post(new Object[] { new Integer(2), new Integer(status) });
	}

	public void onTopScores(int status, GameObject board, String filter, int start) {
		post(new Object[] { new Integer(3), new Integer(status), board, filter, new Integer(start) });
	}
}
