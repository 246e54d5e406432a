package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * Canvas that is also its own Runnable and GameCallback. Most state lives in plain fields, and
 * only gameState and running are volatile, so other fields get no cross-thread visibility
 * guarantee without locking.
 */
public final class Engine extends GameCanvas implements Runnable, GameCallback {
	/**
	 * Volatile so a state change written on one thread is seen by other threads without a lock.
	 */
	public volatile int gameState;
	/**
	 * Volatile for the same reason as gameState, so a cleared flag is seen by another thread's
	 * next read.
	 */
	volatile boolean running;
	private Object lock;
	public int height;
	public int width;
	/**
	 * Evaluates to 13 once at class load: 6 characters of "/text_", plus 2, plus 5 of ".utf8".
	 */
	private static int frameCounter = (new String("/text_")).length() + 2 +
		(new String(".utf8")).length();
	/**
	 * Starts true, so the game begins paused until something clears it.
	 */
	private static boolean paused = true;
	private static int frameCounter2 = 0;
	private static boolean soundEnabled;
	public static int selectedIndex2 = 0;
	/**
	 * Starts null rather than as an empty Vector, so any read before assignment must handle null.
	 */
	public static Vector messageQueue = null;
	public static int[] scoreTable;
	/**
	 * Static and shared by every Engine, so the most recent assignment wins if more than one is
	 * built.
	 */
	public static Engine instance;
	public static boolean soundOn = false;
	public static boolean vibrateOn;
	public static boolean fullScreen;
	public static boolean hasCustomAi;
	public static boolean exitRequested = false;
	public static boolean needsRedraw = true;
	/**
	 * These four flags default to true, unlike the other static flags, which default to false.
	 */
	public static boolean debugMode = true;
	public static boolean hintsOn = true;
	public static boolean autoSave = true;
	public static boolean hardMode = true;
	public static boolean isLocked;
	public static boolean isDirty2;
	public static Object currentScreen3;
	public static Object fallbackCommandB;
	public static boolean finished = false;
	private long startTime;
	private char[][] keypadLetters;
	private boolean aiSettingsSaved;
	private int bufferIndex;
	private int[] bufferIndexes;
	private int currentScreenId;
	private Player musicPlayer;
	private Thread gameThread;
	private char[] inputBuffer;
	private boolean busy;
	private int counter;
	private int ballsLeft;
	private boolean dirty;
	private char[][] menuItems;
	private int menuIndex;
	private GameObject backgroundSprite;
	private char[] hintText;
	private int defaultCommand;
	private char[] nameBuffer;
	private long gameTicks;
	private int energy;
	private GameObject currentScreen;
	private String csvData;
	private char[] helpText;
	private long deadline;
	private StringBuffer codeBuffer;
	private GameCallback listener;
	private String langFiles;
	private char[][] buttonLabels;
	private Vector effectList;
	private char[] labelText;
	private Image backBuffer;
	private Vector codes;
	private int coinCount;
	private int ammo;
	private GameObject currentScreen2;
	private int bestScore;
	private int lastFrame;
	private int maxNameLength;
	private int codeIndex;
	private int ballLocked;
	private int bonus;
	private int holdTicks;
	private int charIndex;
	private int repaintCount;
	private Object cacheLock;
	private Object cmdSelect;
	private Object cancelCommand;
	private Object backCommand;
	private Object cmdPrev;
	private Object cmdAlt;
	private Object cachedState;
	private Object cmdExtra;
	private char[] charBufferA;
	private char[] charBufferB;
	private char[] centerLabel;
	private int frameTicks;
	private int lastScreen;
	private Image backgroundImage;
	private Random random;
	private String defaultText;
	private byte[] saveData;
	private int actionCode;
	private int mode;
	private byte[] compressedData;
	private boolean boolConfig;
	private int[] frameDelays;
	private boolean[] achievements;
	private int levelIndex;
	private GameObject[] layers;
	private boolean[] achievements2;
	private int[] eventIds;
	private int cameraX;
	private int cameraY;
	private int gravity;
	private int[] history;
	private int animationIndex;
	private char[][] strings;
	private GameObject font;
	private GameObject largeFont;
	private GameObject bottomPanel;
	private GameObject bannerSprite;
	private GameObject nextScreen;
	private Image iplayImage;
	private Image background;
	private Image developerImage;
	private Object audioHandle;
	private Object arrowImage;
	private boolean devMode;
	private int lastMode;
	private GameObject bossSprite;
	private GameObject bowlerMenu;
	private GameObject bottomMenu;
	public char[] nameChars;
	public Object currentObject;
	public Object dialogMessage;
	public byte[][] soundData;
	public String[] labels;
	public Object soundLock;
	public boolean active;
	public int currentSound;
	public int currentSoundLoop;
	public Image avatarImage;
	public Image cachedSplash;
	public Image iconImage;
	public char[] bodyText;
	public char[] charsB;
	public char[] detailLine;
	public char[][] textTable;
	public boolean hasImage;
	public GameObject activeScreen;
	public boolean initDone;
	public int screenId;
	public boolean isDirty;
	public Trig gameData;
	public int bufferSize;
	public char[] descChars;
	public short[] animFrames;
	public int animIndex;
	public GameObject exitSprite;

	/** The flags are ignored; delegates to the 21-flag constructor with all flags off. */
	public Engine(boolean flag1, boolean flag2, boolean flag3, boolean flag4,
		boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
		boolean flag10, boolean flag11, boolean flag12, boolean flag13) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false);
	}
	
	Object cacheObject;
	int keyCode;
	int textOffset;
	char[][] textLines;
	char[] digits;
	Object syncLock;
	int[] widthTable;
	int[] heightTable;
}
