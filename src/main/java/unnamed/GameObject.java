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
 * role sit in that role's region below.
 */
public class GameObject implements GameCallback {

	// ==== REGION CORE ====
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
	// ==== END CORE ====

	// ==== REGION STORE ====
	/** Integer id -> Image, byte[] or GameObject. */
	public Hashtable table;
	/** Resource names: [4][ballType] = ball palette (.plte), [6][0] = the base ball PNG of the unlock badge. */
	public static String[][] tableData;

	void initStore() {
		table = new Hashtable();
	}

	/** Stores the image of the PNG under id. */
	public void loadSprite(int id, String path) {
	}

	/** Stores the raw bytes of the PNG under id. */
	public void addImage(int id, String path) {
	}

	/** Stores an image frame (a GameObject with role ROLE_FRAME) under id. */
	public void addFrame(int id, String path) {
	}
	// ==== END STORE ====

	// ==== REGION FONT ====
	public static void loadFonts(int[] ids, String basePath) {
	}

	void initFont(int fontId) {
	}

	public int getHeight() {
		return 0;
	}

	public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
	}

	public int charsWidth(char[] chars, int offset, int length) {
		return 0;
	}
	// ==== END FONT ====

	// ==== REGION ANIM ====
	/** Frame objects of an animation or image of a frame. */
	public Image backgroundImage;

	/** An animation from a .uspac pack and a comma-separated list of PNGs. */
	public static GameObject createAnimation(String pack, String pngList, short[] data) {
		return null;
	}

	/** Offset of sequence 0's header in the pack data: [start] = offset of its frame list, [start+1] = frame count. */
	public static int findIndex(short[] data) {
		return 0;
	}

	void initAnimator(GameObject source, int frame, boolean flag) {
	}

	void setAnimFrame(int frame) {
	}

	/** Starts sequence seq (played count times) from frame. */
	public void setArrow(int seq, int count, int frame, boolean restart) {
	}

	public void advance(int ms) {
	}

	public void drawAt(Graphics g, int x, int y) {
	}

	public GameObject[] frames() {
		return null;
	}

	public int frameWidth() {
		return 0;
	}

	public int frameHeight() {
		return 0;
	}

	public void drawSprite(Graphics g, int sx, int sy, int w, int h, int transform, int dx, int dy) {
	}

	public short[] readShorts() {
		return null;
	}
	// ==== END ANIM ====

	// ==== REGION TEXT ====
	public static void setLanguage(GameMidlet midlet, String langId) {
	}

	public static void setDefaultLanguage(GameMidlet midlet) {
	}

	/** Name of the .plte palette of award/notice id. */
	public static String resourceName(int id) {
		return null;
	}
	// ==== END TEXT ====

	// ==== REGION MENU ====
	/** [0] int[] state, [1] char[][][] entry lines, [2] int[] values, [3] int[] links, [4]/[5] soft-key commands, [6] char[][] title, [7] scratch. */
	public Object[] slots;

	void initMenu() {
		slots = new Object[8];
	}

	void refreshMenu() {
	}

	public int getType() {
		return -1;
	}

	public char[][] getTitle() {
		return null;
	}

	public char[][][] getLines() {
		return null;
	}

	public int getLineCount() {
		return 0;
	}

	public int computeFrame(int entry) {
		return 0;
	}

	public int getSelectedIndex() {
		return 0;
	}

	public void setSelectedIndex(int index) {
	}

	public int getSelectedId() {
		return 0;
	}

	public int indexOfSlot(int value) {
		return 0;
	}

	public void setText(int index, char[][] lines, int value) {
	}

	public void setStyle(int style) {
	}

	public void setPrimary(Object command, int target) {
	}

	public void setSecondary(Object command, int target) {
	}

	public int indexOfObject(Object command) {
		return -1;
	}

	public void setScrollOffset(int value) {
	}

	public void setDelay(int ms) {
	}

	public void setTimeout(int ms) {
	}
	// ==== END MENU ====

	// ==== REGION EDITOR ====
	public static boolean pendingReset;

	void initEditor(boolean flag) {
	}

	void resetEditor() {
	}

	public void clear() {
	}

	void updateEditor(int ms) {
	}

	void paintEditor(Graphics g) {
	}
	// ==== END EDITOR ====

	// ==== REGION VIEWER ====
	public int selection;

	void initViewer() {
	}

	void refreshViewer() {
	}

	public void reload() {
	}

	void paintViewer(Graphics g) {
	}
	// ==== END VIEWER ====

	// ==== REGION PLAYER ====
	/** 0 = human, 1 = computer (on a scorecard: strikes counted this game). */
	public int kind;
	public String name;
	public int playerIndex;
	public PinBall hand;
	public Image[] images;
	public int variant;
	public Vector itemList;
	public boolean locked;
	public int aimValue;
	public int aimX;
	public int aimY;
	public boolean canThrow;
	public int remaining;
	public int spriteWidth;
	public int spriteOffsetX;
	public boolean animating;

	void initPlayer(int kind, String name, byte[] avatar) {
		this.kind = kind;
		this.name = name;
		itemList = new Vector();
	}

	/** Avatar record (12 bytes, like Engine's saved avatar) of character 0..12. */
	public static byte[] loadRecord(int character) {
		return new byte[12];
	}

	public void aim(int random, PinBall[] pins) {
	}

	public boolean isReady() {
		return true;
	}

	public boolean isActive() {
		return false;
	}

	void startReaction(int reaction) {
	}

	void setPlayerFrame(int frame) {
	}

	public void advance(int ms, boolean flag) {
	}

	public void setSprite(GameObject sprite) {
	}

	public void drawAt(Graphics g, int x, int y, boolean flag) {
	}

	public void setRemaining(int value) {
		remaining = value;
	}

	public void startTimer(int ms, boolean flag) {
	}
	// ==== END PLAYER ====

	// ==== REGION SCORECARD ====
	public int frameIndex;
	public int rollIndex;
	/** Slot 2f+r; the tenth frame uses 18, 19, 20; -1 = not thrown. */
	public int[] rolls;
	/** Running total per frame; -1 = not known yet. */
	public int[] scores;
	/** Roll marks, 4 chars per frame (frames 1-9 at 4f+2, 4f+3; the tenth at 37, 38, 39). */
	public String frameLabels;
	public int lastFrameIndex;
	public boolean perfectStreak;

	void initScorecard() {
		rolls = new int[21];
		scores = new int[10];
		resetCard();
	}

	void readScorecard(DataInputStream in) throws java.io.IOException {
	}

	void resetCard() {
	}

	void setCardFrame(int frame) {
	}

	public boolean rollBall(int pins) {
		return false;
	}

	public int getRoll(int frame, int roll) {
		return rolls[2 * frame + roll];
	}

	public int getTotalScore() {
		return -1;
	}

	public boolean isFrameOver() {
		return false;
	}

	public void clearFrame() {
	}
	// ==== END SCORECARD ====

	// ==== REGION PHYSICS ====
	public static int[] defaultsA;
	public static int[] defaultsB;
	public static int[] defaultsC;
	public static int[] defaultsX;
	/** Lane: the ten pins. World: the bodies. */
	public PinBall[] balls;
	/** Lane: pins standing when the ball reached the pins. */
	public boolean[] settled;
	/** Lane: pins standing after the roll. */
	public boolean[] pinsStanding;
	private Random random;

	void initLane() {
		balls = new PinBall[10];
		settled = new boolean[10];
		pinsStanding = new boolean[10];
		random = new Random();
		for (int i = 0; i < balls.length; i++)
			balls[i] = new PinBall();
	}

	void initWorld() {
	}

	public int nextRandom() {
		return random.nextInt();
	}

	public void resetAll() {
	}

	void restoreSettled() {
	}

	void restoreStanding() {
	}

	public void setSprites(PinBall[] bodies) {
		balls = bodies;
	}

	public void applyStep(int dt) {
	}

	public static int[] loadTable(int radius) {
		return new int[] { 1, 0, 0, 0, radius, 1, 0, 0, 0, radius };
	}

	public static int[] extendTable(int[] v, int radius) {
		return new int[] { v[0], v[1], v[2], radius };
	}

	public static int[] projectTable(int[] point, int[] normal) {
		return new int[] { 2, point[0], point[1], point[2], normal[0], normal[1], normal[2] };
	}

	public static int dotProduct(int[] a, int[] b) {
		return Engine.fixedMul(a[0], b[0]) + Engine.fixedMul(a[1], b[1]) + Engine.fixedMul(a[2], b[2]);
	}

	/** Squared length, 20.12. */
	public static int magnitude(int[] v) {
		long sum = (long) v[0] * v[0] + (long) v[1] * v[1] + (long) v[2] * v[2];
		return (int) (sum >> 12);
	}

	public static void normalize(int[] in, int[] out) {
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

	public static void planarDirection(int[] v, int[] out) {
	}
	// ==== END PHYSICS ====

	// ==== REGION AI ====
	/** The opponent's first throw table, adjusted on the "Adjust AI" screen: {angle mean, angle dev, x mean, x dev, power mean, power dev, spin mean, spin dev}. */
	public static int[] stats;
	/** "Shot copy": the human's throw is written into stats, deviations are zero. */
	public static boolean shotCopy;
	public static boolean refreshPending;
	public static int[][] pathPoints;
	public static int pathLast;
	public static int[] level0ThrowA = new int[8], level0ThrowB = new int[8];
	public static int[] level1ThrowA = new int[8], level1ThrowB = new int[8];
	public static int[] level2ThrowA = new int[8], level2ThrowB = new int[8];
	public static int[] level3ThrowA = new int[8], level3ThrowB = new int[8];
	public static int[] level4ThrowA = new int[8], level4ThrowB = new int[8];
	public static int[] level5ThrowA = new int[8], level5ThrowB = new int[8];
	public static int[] level6ThrowA = new int[8], level6ThrowB = new int[8];
	public static int[] level7ThrowA = new int[8], level7ThrowB = new int[8];
	public static int[] level9ThrowA = new int[8], level9ThrowB = new int[8];
	public static int[] level10ThrowA = new int[8], level10ThrowB = new int[8];
	public static int[] level11ThrowA = new int[8], level11ThrowB = new int[8];
	public static int[] level12ThrowA = new int[8], level12ThrowB = new int[8];
	// ==== END AI ====

	// ==== REGION STATE ====
	public int state;
	/** -1 = no change pending. */
	public int nextState = -1;
	public int lastState;
	public int phase;

	/** Applies the pending state, and the states that its entry sets in turn. */
	void applyNextState() {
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
	// ==== END STATE ====

	// ==== REGION CLIENT ====
	/** Leaderboard answer. */
	public int entryCount;
	public int playerRank;
	public String[] entryNames;
	public int[] entryScores;

	void initClient() {
	}

	public void register(String nick, String second, GameCallback callback) {
	}

	public void requestAccount(GameCallback callback) {
	}

	public void requestRanking(GameCallback callback) {
	}

	public void requestScores(String filter, int start, GameCallback callback) {
	}

	public void submitRating(int rating, String text, GameCallback callback) {
	}

	public void dispatch(int score, String text, Object extra, GameCallback callback) {
	}

	public void dispose() {
	}
	// ==== END CLIENT ====

	// ==== REGION QUEUE ====
	/** Object[]{Integer code, args...} per call. */
	public Vector pendingCommands;

	void initQueue() {
		pendingCommands = new Vector();
	}

	public void setStringValue(int object, String value, int preValue) {
	}

	public void setState(int object, int state) {
	}

	public void setItems(int object, Vector items) {
	}

	public void setLabel(int object, int id, String label) {
	}

	public void showWidget(int object) {
	}

	public void hideWidget(int object) {
	}

	public void setValue(int object, int value) {
	}

	public void showMessage(int type, String msg, String title) {
	}

	public void setText(int obj, String text) {
	}

	public void showLabel(int object, int type, String label) {
	}

	public void onKeyPressed(int key) {
	}

	public void onKeyReleased(int key) {
	}

	public void addObject(int z, GameObject obj, String label, int index) {
	}
	// ==== END QUEUE ====
}
