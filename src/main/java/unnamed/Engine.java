package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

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
	private static int langEntryLength = (new String("/text_")).length() + 2 +
		(new String(".utf8")).length();
	/**
	 * Starts true, and nothing clears it, so the status line is always drawn.
	 */
	private static boolean statusLineShown = true;
	private static int languageCount = 0;
	private static boolean soundEnabled;
	public static int selectedIndex = 0;
	/**
	 * Starts null rather than as an empty Vector, so any read before assignment must handle null.
	 */
	public static Vector rankingList = null;
	public static int[] soundLoopCounts;
	/**
	 * Static and shared by every Engine, so the most recent assignment wins if more than one is
	 * built.
	 */
	public static Engine instance;
	public static boolean waitCancelled = false;
	public static boolean touchMode;
	public static boolean hasCustomAi;
	public static boolean imagesLoaded = false;
	public static boolean leftLabelShown = true;
	/**
	 * These four flags default to true, unlike the other static flags, which default to false.
	 */
	public static boolean gameLeftCommandOn = true;
	public static boolean bowlerEditorPending = true;
	public static boolean autoSave = true;
	public static boolean vibrationOn = true;
	public static boolean returnToCupMenu;
	public static boolean menuKeysOverridden;
	public static Object overrideRightCommand;
	public static Object overrideLeftCommand;
	public static boolean awaitingResumeKey = false;
	// Set by no code: the bowling game's aiming phases always run.
	public static boolean skipAiming;
	// Written by the bowling game while a ball is being thrown.
	public static boolean multiplayerFlag;
	private long startTime;
	private char[][] keypadLetters;
	private boolean remainingStashed;
	private int gameViewMode;
	private int[] textGroupRanges;
	private int requestScreenId;
	private Player musicPlayer;
	private Thread gameThread;
	private char[] accountName;
	private boolean communityOffline;
	private int languageIndex;
	private int secondPlayerRemaining;
	private boolean multiTapActive;
	private char[][] readoutRows;
	private int contentHeight;
	private GameObject pendingScreen;
	private char[] wonCupName;
	private char[] wonCupGreeting;
	private long timeoutElapsed;
	private int ratingSelection;
	private GameObject communityClient;
	private String languageNames;
	private char[] wonCupHeader;
	private long repeatElapsed;
	private StringBuffer keySequence;
	private GameCallback listener;
	private String langFiles;
	private char[][] wonCupLines;
	private Vector pendingEntries;
	private char[] labelText;
	private Image wonCupTrophy;
	private Vector codes;
	private int registrationResult;
	private int firstPlayerRemaining;
	private GameObject topScoresBoard;
	private int pendingScore;
	private int queuedScore;
	private int passwordLengthLimit;
	private int codeIndex;
	private int longestCodeLength;
	private int lastKeyIndex;
	private int multiTapTime;
	private int charIndex;
	private int repaintCount;
	private Object menuOkCommand;
	private Object cmdSelect;
	private Object cancelCommand;
	private Object backCommand;
	private Object pauseMenuCommand;
	private Object deleteCommand;
	private Object ratingOkCommand;
	private Object cancelWaitCommand;
	private char[] scrollUpMark;
	private char[] scrollDownMark;
	private char[] enteredPlayerName;
	private int frameTicks;
	private int lastScreen;
	private Image splashImage;
	private Random random;
	private String playerDisplayName;
	private byte[] playerAvatar;
	private int opponentId;
	private int cupLevel;
	private byte[] opponentAvatar;
	private boolean cupInProgress;
	private int[] statCounters;
	private boolean[] achievements;
	private int savedCurrentPlayer;
	private GameObject[] savedScorecards;
	private boolean[] savedPinsStanding;
	private int[] queue;
	private int head;
	private int queueSize;
	private int loadTotal;
	private int[] history;
	private int historyTop;
	private char[][] strings;
	private GameObject font;
	private GameObject smallFont;
	private GameObject headerFont;
	private GameObject bannerFont;
	private GameObject inGameFont;
	private Image logoImage;
	private Image background;
	private Image developerImage;
	private Object okCommand;
	private Object goBackCommand;
	private boolean demoMode;
	private int lastSoundId;
	private GameObject resourceStore;
	private GameObject bowlerMenu;
	private GameObject trophyViewer;
	public char[] typedPassword;
	public Object leftCommand;
	public Object rightCommand;
	public byte[][] soundData;
	public String[] soundTypes;
	public Object soundLock;
	public boolean audioOn;
	public int currentMusic;
	public int currentPriority;
	public Image awardTrophyImage;
	public Image awardOpponentImage;
	public Image badgeImage;
	public char[] bodyText;
	public char[] secondRewardLabel;
	public char[] detailLine;
	public char[][] textTable;
	public boolean continuePromptShown;
	public GameObject activeScreen;
	public boolean initDone;
	public int screenId;
	public boolean nextMatchPending;
	public BowlingGame gameData;
	public int nameLengthLimit;
	public char[] typedName;
	public short[] scrollStack;
	public int scrollLevel;
	public GameObject readoutFont;
	
	Object previousLeftCommand;
	int scoreToSubmit;
	int transitionTimer;
	int countdown;
	char[][] textLines;
	char[] digits;
	Object keyLock;
	int[] liveKeyStates;
	int[] frameKeyStates;
    public static boolean optionEnabled;
    private long timestamp;
    private int secondCounter;
    char[][] playerRankLines;

	public static boolean goBack;
	
	private int energyValue;

	private int retryCount;
    private static boolean suspended;
    public static boolean extraPlayer;
    public static boolean nameRequested;
    private int savedState;
    private int messageIndex;
    private static final int INPUT_TAG = 0x8000000;

    // --- UI FIELDS ---
    private static final int ENGINE_STATE_RUNNING = 0;
    private static final int ENGINE_STATE_PAUSED = 1;
    private static final int ENGINE_STATE_WAITING = 2;
    private static final int ENGINE_STATE_PAUSE_CANCELLED = 3;

    private static final int FP_SHIFT = 12;

    static final int LANE_FRAME_ID = 14;
    public static int gameSpeed;
    public static Vector sharedList;
    public static boolean vibraEnabled;
    public static Object sharedLock;
    private long lastKeyTime;
    private int[] valueTable;
    private int frameIndex;
    private char[][] wrappedLines;
    private char[] savedLabel;
    public char[] titleText;
    public char[] statusText;
    public static boolean stateFlag;
    public static boolean modeFlag;
    public static boolean optionFlag;
    private boolean textReady;
    private int scrollOffset;
    private int menuCount;
    private char[] captionChars;
    public char[] promptText;
    char[] typedChars;
    public static Vector eventQueue;
    public static boolean vibrationEnabled;
    public static boolean firstRun;
    private long lastTime;
    private int requestFailScreenId;
    private Object pendingData;
    private Object userData;
    private Object cacheEntry;
    private int timer;
    public char[] inputText;
    public int offsetX;
    char[] textBuffer;

    private int splashTime;

	/** The flags are ignored; delegates to the 21-flag constructor with all flags off. */
	public Engine(boolean flag1, boolean flag2, boolean flag3, boolean flag4,
		boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
		boolean flag10, boolean flag11, boolean flag12, boolean flag13) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false);
	}

    // Draws the screen of the current state; while awaitingResumeKey is set, only the "press 5" prompt is shown.
    public final void paint(Graphics graphics) {
        if (!awaitingResumeKey) {
            // Painting runs under lock, so code that changes screen state under the same lock
            // cannot interleave with a frame.
            synchronized (lock) {
                int state = peekValue();
                switch (state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 9:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                        // States 1 and 2 are splash screens: 1 is the white logo screen, and 2 is
                        // the developer screen, which leaves before the progress bar. The
                        // remaining states get the frame and header.
                        if (state != 2 && state != 1) {
                            int rowY = paintFrame(graphics);
                            char[] label = lookupText(0, strings, 0);
                            if (label != null) {
                                int headerHeight = headerFont.getHeight() + 6;
                                // The header text is centred in a strip six pixels taller than the
                                // panel font, so its top always lands at y 6.
                                headerFont.drawChars(graphics, label, 0, label.length, width / 2, 3 + (headerHeight - headerFont.getHeight() >> 1), 17);
                                rowY += 3;
                            }
                            if (state == 9) {
                                char[][] hintLines = wrapText(font, lookupText(65, strings, 0), width - 6, null);
                                drawLines(graphics, font, hintLines, 3, rowY, width, 0, hintLines.length, true);
                            }
                        } else if (state != 1) {
                            graphics.setColor(12700);
                            graphics.fillRect(0, 0, width, height);
                            graphics.drawImage(developerImage, 48, (height >> 1) - (developerImage.getHeight() >> 1), 20);
                            if (continuePromptShown) {
                                char[][] infoLines = wrapText(font, lookupText(167, textTable, 1), width, null);
                                // Info lines sit at the bottom of the screen with one empty line
                                // left below them.
                                int startY = height - font.getHeight() * (infoLines.length + 1);
                                drawLines(graphics, font, infoLines, 0, startY, width, getFirstVisibleLine(), getVisibleLineCount(), true);
                            }
                            break;
                        } else {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, width, height);
                            if (logoImage != null) {
                                graphics.drawImage(logoImage, width / 2 - logoImage.getWidth() / 2, height / 2 - logoImage.getHeight() / 2, 20);
                            }
                        }
                        int progress = getProgress();
                        // A progress of -4096 hides the bar, and state 9 then shows the ready
                        // prompt instead. The fill width is barWidth - 3 scaled by progress,
                        // shifted into and out of 12-bit fixed point around fixedMul.
                        if (progress != -4096) {
                            // The bar is laid out in percentages of the screen: left edge at 15%
                            // of width, 70% of width wide, 4% of height tall, one pixel above the
                            // bottom. For 240 x 320 this gives x 36, width 168, height 12 and top
                            // 307.
                            int barH = (height * 1000 / 100) << 2;
                            int barW = width * 1000 / 100;
                            int barX = 15 * barW / 1000;
                            int barWidth = 70 * barW / 1000;
                            int barY = barH / 1000;
                            int barTop = instance.height - barY - 1;
                            int barHeight = barY;
                            graphics.setColor(0);
                            graphics.drawRect(barX, barTop - 1, barWidth, barHeight);
                            graphics.setColor(11206665);
                            graphics.fillRect(barX + 2, barTop + 2 - 1, fixedMul(((barWidth - 3) << 12), progress) >> 12, barHeight - 3);
                        } else if (state == 9) {
                            char[] ready = lookupText(136, strings, 0);
                            font.drawChars(graphics, ready, 0, ready.length, width / 2 - font.charsWidth(ready, 0, ready.length) / 2, height - font.getHeight(), 20);
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 16:
                        switch (screenId) {
                            case 28:
                            case 29:
                            case 30: {
                                if (textTable == null) {
                                    textTable = loadTextLines(1);
                                }
                                int cupNameIndex = 0;
                                // paddingV is the canvas width passed through fixedMul in 12-bit
                                // fixed point with factor 205. The same gap separates the header
                                // strip from the body and the trophy from the info lines.
                                int paddingV = fixedMul((getWidth() << 12), 205) >> 12;
                                int matchCount = 0;
                                String trophyResource = "/trophy_bronze.plte";
                                // Modes 0, 1 and 2 pick bronze, silver and gold: the text
                                // substituted into body text 323, the palette file, and the number
                                // 3, 4 or 5 substituted into text 331. Any other cupLevel keeps the
                                // bronze palette with text index 0 and number 0.
                                switch (cupLevel) {
                                    case 0:
                                        cupNameIndex = 324;
                                        matchCount = 3;
                                        break;
                                    case 1:
                                        cupNameIndex = 325;
                                        trophyResource = "/trophy_silver.plte";
                                        matchCount = 4;
                                        break;
                                    case 2:
                                        cupNameIndex = 326;
                                        matchCount = 5;
                                        trophyResource = "/trophy_gold.plte";
                                        break;
                                }
                                char[][] infoLines = wrapText(font, lookupText(331, textTable, 1), getWidth(),
                                        new char[][] {
                                        new StringBuffer().append(matchCount).append("").toString().toCharArray()
                                } );
                                char[] cupName = lookupText(cupNameIndex, textTable, 1);
                                char[] headerText = lookupText(327, textTable, 1);
                                char[][] bodyLines = wrapText(font, lookupText(323, textTable, 1), getWidth(), new char[][] {
                                    cupName
                                } );
                                // The value drawTiledBackground returns is used as the header
                                // height for centring the footer text.
                                int headerHeight = drawTiledBackground(graphics);
                                paintFrame(graphics);
                                headerFont.drawChars(graphics, headerText, 0, headerText.length, getWidth() >> 1, 3 + (headerHeight - headerFont.getHeight() >> 1), 17);

                                // The trophy picture is assembled from byte block 26 and the
                                // palette resource chosen by cupLevel, then decoded again on every
                                // paint of these screens.
                                byte[] trophyBytes = PinBall.embedChunk(getBytes(26), readResource(trophyResource));
                                Image trophyImage = Image.createImage(trophyBytes, 0, trophyBytes.length);
                                int yPos = 0 + (background.getHeight() + paddingV);
                                for (int line = 0; line < bodyLines.length; line++) {
                                    font.drawChars(graphics, bodyLines[line], 0, bodyLines[line].length, getWidth() >> 1, yPos, 17);
                                    yPos += font.getHeight();
                                }
                                graphics.drawImage(trophyImage, width >> 1, height >> 1, 3);
                                // Info lines start paddingV below the trophy's bottom edge,
                                // because the trophy is centred on the screen. For height 320 and
                                // a trophy 100 high, this is (320 + 100) / 2 = 210 plus paddingV.
                                int infoY = (height + trophyImage.getHeight() >> 1) + paddingV;
                                for (int line = 0; line < infoLines.length; line++) {
                                    font.drawChars(graphics, infoLines[line], 0, infoLines[line].length, getWidth() >> 1, infoY, 17);
                                    infoY += font.getHeight();
                                }
                                break;
                            }
                            case 53: {
                                GameObject titleFont = headerFont;
                                int panelTop = drawTiledBackground(graphics);
                                paintFrame(graphics);
                                // Content starts 9 px below the header image only when detailLine
                                // is shown. Otherwise it starts at the value drawTiledBackground
                                // returned.
                                if (detailLine != null) {
                                    titleFont.drawChars(graphics, detailLine, 0, detailLine.length, getWidth() >> 1, 3 + (panelTop - titleFont.getHeight()) >> 1, 17);
                                    panelTop = background.getHeight() + 3 + 6;
                                }
                                GameObject msgFont = font;
                                if (secondRewardLabel != null) {
                                    msgFont.drawChars(graphics, secondRewardLabel, 0, secondRewardLabel.length, getWidth() >> 1, panelTop, 17);
                                    panelTop += msgFont.getHeight();
                                }
                                char[][] contentLines = wrapText(msgFont, (char[]) BowlingGame.dialogTexts.elementAt(BowlingGame.dialogIndex - 1), width - 6, null);
                                int shown = 0;
                                // At most two wrapped lines of the dialog text are shown, each
                                // centred in the width and offset by a 3 px margin.
                                for (int lineIndex = 0; lineIndex < contentLines.length && shown < 2; lineIndex++, shown++) {
                                    int lx = 3 + (width - msgFont.charsWidth(contentLines[lineIndex], 0, contentLines[lineIndex].length) >> 1);
                                    msgFont.drawChars(graphics, contentLines[lineIndex], 0, contentLines[lineIndex].length, lx, panelTop, 20);
                                    panelTop += msgFont.getHeight() + 3;
                                }
                                char[] rewardCaption = lookupText(115, strings, 0);
                                msgFont.drawChars(graphics, rewardCaption, 0, rewardCaption.length, getWidth() >> 1, panelTop, 17);
                                panelTop += msgFont.getHeight();
                                char[] rewardLabel = (char[]) BowlingGame.labelList.elementAt(BowlingGame.dialogIndex - 1);
                                msgFont.drawChars(graphics, rewardLabel, 0, rewardLabel.length, getWidth() >> 1, panelTop, 17);
                                panelTop += msgFont.getHeight();
                                if (bodyText != null) {
                                    msgFont.drawChars(graphics, bodyText, 0, bodyText.length, getWidth() >> 1, panelTop, 17);
                                    panelTop += msgFont.getHeight();
                                }
                                // dialogImages holds two entries per dialog, so entry (dialogIndex
                                // - 1) * 2 is read. A value of 19 or more selects the
                                // splash-and-badge layout, and anything lower draws awardTrophyImage.
                                // dialogIndex is one-based here, as for dialogTexts and labelList.
                                if (((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex - 1 << 1)).intValue() >= 19) {
                                    if (((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex - 1 << 1)).intValue() >= 19) {
                                        if (awardOpponentImage != null) {
                                            // With a badge, the splash is anchored TOP|RIGHT 5 px
                                            // left of centre and the badge VCENTER|LEFT 5 px right
                                            // of centre, at the splash's mid-height. Without a
                                            // badge, the splash is centred with HCENTER|TOP.
                                            graphics.drawImage(awardOpponentImage, (width >> 1) - (badgeImage != null ? 5 : 0), panelTop, badgeImage == null ? 17 : 24);
                                        }
                                        if (badgeImage != null) {
                                            if (awardOpponentImage != null) {
                                                graphics.drawImage(badgeImage, (width >> 1) + 5, panelTop + (awardOpponentImage.getHeight() >> 1), 6);
                                            } else {
                                                // Without a splash, the badge is centred
                                                // horizontally 10 px below the text.
                                                graphics.drawImage(badgeImage, width >> 1, panelTop + 10, 17);
                                            }
                                        }
                                    }
                                    break;
                                }
                                graphics.drawImage(awardTrophyImage, width >> 1, panelTop, 17);
                                break;
                            }
                            case 55: {
                                int cupNameIndex = 0;
                                // buttonH is the height of the button row: the font height plus 4
                                // px, plus a 3 px gap.
                                int buttonH = font.getHeight() + 4 + 3;
                                if (textTable == null) {
                                    textTable = loadTextLines(1);
                                }
                                String trophyResource = "/trophy_bronze.plte";
                                switch (cupLevel) {
                                    case 0:
                                        cupNameIndex = 324;
                                        break;
                                    case 1:
                                        trophyResource = "/trophy_silver.plte";
                                        cupNameIndex = 325;
                                        break;
                                    case 2:
                                        cupNameIndex = 326;
                                        trophyResource = "/trophy_gold.plte";
                                        break;
                                }
                                wonCupName = lookupText(cupNameIndex, textTable, 1);
                                wonCupGreeting = lookupText(333, textTable, 1);
                                wonCupHeader = lookupText(327, textTable, 1);
                                // The trophy image is built once and kept in wonCupTrophy, so a
                                // later change of cupLevel shows a different trophy only after
                                // wonCupTrophy is cleared. The trophy screens 28 to 30 rebuild their
                                // image on every paint instead.
                                if (wonCupTrophy == null) {
                                    byte[] trophyBytes = PinBall.embedChunk(getBytes(26), readResource(trophyResource));
                                    wonCupTrophy = Image.createImage(trophyBytes, 0, trophyBytes.length);
                                }
                                GameObject titleFont = headerFont;
                                int headerHeight = drawTiledBackground(graphics);
                                paintFrame(graphics);
                                titleFont.drawChars(graphics, wonCupHeader, 0, wonCupHeader.length, width >> 1, 3 + (headerHeight - titleFont.getHeight()) >> 1, 17);
                                int greetingY = background.getHeight() + 3 + 6;
                                font.drawChars(graphics, wonCupGreeting, 0, wonCupGreeting.length, width >> 1, greetingY, 17);
                                GameObject player = gameData.players[0];
                                player.drawAt(graphics, 7, height - buttonH - 212, true);
                                int trophyX = (width - 7 + player.spriteWidth) >> 1;
                                graphics.drawImage(wonCupTrophy, trophyX, greetingY + font.getHeight() + (wonCupTrophy.getHeight() >> 1), 3);
                                // The label block is bottom-anchored, and each line's bottom edge
                                // steps down from one line above the button row. Two lines
                                // therefore end exactly on top of that row.
                                int lineY = height - (font.getHeight() + buttonH);
                                // The wrap width is twice the distance from trophyX to the right
                                // edge, so lines centred on trophyX can reach that edge but not
                                // pass it. With width 240 and a sprite 80 wide, trophyX is 156 and
                                // lines wrap at 168 px, spanning 72 to 240.
                                wonCupLines = wrapText(font, lookupText(332, textTable, 1), (width - trophyX) << 1, new char[][] {
                                    wonCupName
                                });
                                for (int labelIndex = 0; labelIndex < wonCupLines.length; labelIndex++) {
                                    font.drawChars(graphics, wonCupLines[labelIndex], 0, wonCupLines[labelIndex].length, trophyX, lineY, 33);
                                    lineY += font.getHeight();
                                }
                                break;
                            }
                            case 59: {
                                if (textTable == null) {
                                    textTable = loadTextLines(1);
                                }
                                char[] headerText = BowlingGame.versusComputer ? lookupText(327, textTable, 1) : lookupText(4, strings, 0);
                                char[] message = lookupText(334, textTable, 1);
                                GameObject titleFont = headerFont;
                                int headerHeight = drawTiledBackground(graphics);
                                paintFrame(graphics);
                                titleFont.drawChars(graphics, headerText, 0, headerText.length, width >> 1, 3 + (headerHeight - titleFont.getHeight() >> 1), 17);
                                GameObject summaryPlayer = gameData.players[0];
                                summaryPlayer.animating = false;
                                int textX = 7 + summaryPlayer.spriteWidth;
                                int textWidth = width - 6 - textX;
                                char[][] summaryLines = wrapText(font, message, textWidth, null);
                                GameObject summaryFont = font;
                                int summaryY = background.getHeight() + font.getHeight();
                                int firstLine = getFirstVisibleLine();
                                int lineCount = getVisibleLineCount();
                                boolean summaryCenter = (textX == 0);
                                drawLines(graphics, summaryFont, summaryLines, textX, summaryY, textWidth, firstLine, lineCount,
                                summaryCenter);
                                int summaryPlayerY = height - (font.getHeight() + 4 + 6) - 212;
                                summaryPlayer.drawAt(graphics, 6 - summaryPlayer.spriteOffsetX, summaryPlayerY, true);
                                break;
                            }
                            default: {
                                GameObject screen = this.activeScreen;
                                int screenType = this.screenId;
                                // Start from the full screen, because the scorecard and list
                                // branches below narrow the clip during this pass.
                                graphics.setClip(0, 0, this.width, height);
                                switch (screen.getType()) {
                                    case -10:
                                    case -3: {
                                        int headerTop = paintFrame(graphics);
                                        if (screen.getTitle() != null) {
                                            // The title is centred vertically in a strip sized to
                                            // all title lines at font height plus 3 px each.
                                            int titleHeight = screen.getTitle().length * (headerFont.getHeight() + 3) + 3;
                                            graphics.setColor(16777215);
                                            for (int titleLine = 0; titleLine < screen.getTitle().length; titleLine++) {
                                                headerFont.drawChars(graphics, screen.getTitle()[titleLine], 0, screen.getTitle()[titleLine].length, width / 2, 3 + (titleHeight - headerFont.getHeight() >> 1), 17);
                                            }
                                            headerTop += 3;
                                        }
                                        // This is the height of the text block: up to
                                        // getVisibleLineCount() lines, each a font height plus a 3 px
                                        // gap, with no trailing gap. Five lines in a 14 px font
                                        // take 5 * 17 - 3 = 82 px.
                                        int linesHeight = screen.getLines()[0].length <= getVisibleLineCount() ? screen.getLines()[0].length * (font.getHeight() + 3) - 3 : getVisibleLineCount() * (font.getHeight() + 3) - 3;
                                        // Screens 51, 52, 56 and 57 start the text right under the
                                        // header. All others centre it vertically in the content
                                        // height held in contentHeight.
                                        int linesStart = ((screenType != 52) && ((screenType != 51) && (screenType != 56 && screenType != 57)))
                                                            ? ((contentHeight - linesHeight) / 2)
                                                            : headerTop;
                                        if (screenType != 52) {
                                            drawLines(graphics, font, screen.getLines()[0], 3, linesStart + background.getHeight(), width - 6, getFirstVisibleLine(), getVisibleLineCount(), true);
                                        } else {
                                            drawLines(graphics, font, screen.getLines()[0], 3, linesStart, width - 6, getFirstVisibleLine(), getVisibleLineCount(), true);
                                        }
                                        int indicatorX = width - font.charsWidth(scrollUpMark, 0, scrollUpMark.length);
                                        int indicatorY = background.getHeight() + 3;
                                        // The up arrow sits just under the header image, and the
                                        // down arrow ends at the bottom of the content area. Each
                                        // appears only while isAtStart or isAtEnd reports more
                                        // text in that direction.
                                        int bottomIndicatorY = headerTop + contentHeight - font.getHeight();
                                        if (!isAtStart()) {
                                            font.drawChars(graphics, scrollUpMark, 0, scrollUpMark.length, indicatorX, indicatorY, 20);
                                        }
                                        if (!isAtEnd()) {
                                            font.drawChars(graphics, scrollDownMark, 0, scrollDownMark.length, indicatorX, bottomIndicatorY, 36);
                                        }
                                        if (screenType == 54 || screenType == 55) {
                                            int gamesWon = BowlingGame.gamesWon;
                                            GameObject detailPlayer = gameData.players[0];
                                            int buttonH = font.getHeight() + 4 + 3;
                                            detailPlayer.drawAt(graphics, 7, height - buttonH - 212, true);
                                            int textX = 7 + detailPlayer.spriteWidth;
                                            // Text 130 is used when gamesWon is exactly 5, and
                                            // text 128 otherwise.
                                            int msgId = (gamesWon == 5) ? 130 : 128;
                                            int textWidth = width - 6 - textX;
                                            char[][] wonLines = wrapText(font, lookupText(msgId, strings, 0), textWidth, null);
                                            GameObject wonFont = font;
                                            int wonY = background.getHeight() + font.getHeight();
                                            int firstLine = getFirstVisibleLine();
                                            int lineCount = getVisibleLineCount();
                                            boolean wonCenter = (textX == 0);
                                            drawLines(graphics, wonFont, wonLines, textX, wonY, textWidth, firstLine, lineCount, wonCenter);
                                        }
                                        // Scorecard screens: 51 follows selectedIndex for the card
                                        // and playerIndex for the sprite, while 56 and 57 always
                                        // show the first and second scorecard and sprite.
                                        if (screenType == 51 || (screenType == 56 || screenType == 57)) {
                                            Image panelImg = loadImage("/scrdark.png");
                                            BowlingGame game = gameData;
                                            // Cells start at panelX + 55, where panelX is the
                                            // screen centre minus one and a half cell widths. With
                                            // width 240 and cells 50 wide, panelX is 45 and the
                                            // first cell sits at x 100.
                                            int panelX = (width >> 1) - ((panelImg.getWidth() >> 1) * 3);
                                            GameObject scoreGrid = game.frameScorecards[selectedIndex];
                                            int spriteIndex = game.players[selectedIndex].playerIndex;
                                            if (screenType == 56 || screenType == 57) {
                                                spriteIndex = screenType == 56 ? 0 : 1;
                                                scoreGrid = (screenType == 56)
                                                                    ? game.frameScorecards[0]
                                                                    : game.frameScorecards[1];
                                            }
                                            GameObject miniFont = smallFont;
                                            Image cellImg = loadImage("/scrdark.png");
                                            String marks = scoreGrid.frameLabels;
                                            // A null text gives no roll marks, but cells, frame
                                            // numbers and scores are still drawn.
                                            char[] rollMarks = marks != null ? marks.toCharArray() : null;
                                            int cellY = linesStart + 5;
                                            int markIndex = -1;
                                            int cellX = panelX + 55;
                                            // Ten frame cells, three per row; the tenth frame uses the wider cell with three roll marks
                                            for (int frameCol = 0; frameCol < 10; frameCol++) {
                                                // Roll marks are read from the frame text at four
                                                // characters per frame, skipping the first two.
                                                // Frame 1 uses indices 2 and 3, frame 9 uses 34 and
                                                // 35, and the tenth frame uses 37, 38 and 39, so a
                                                // full card needs at least 40 characters.
                                                markIndex += 2;
                                                if (frameCol == 9) {
                                                    graphics.drawImage(loadImage("/scr10d.png"), cellX, cellY, 20);
                                                    char[] lastNum = Integer.toString(frameCol + 1).toCharArray();
                                                    miniFont.drawChars(graphics, lastNum, 0, lastNum.length, cellX + 27, cellY + 15, 33);
                                                    if (rollMarks != null) {
                                                        int markY = cellY + 29;
                                                        miniFont.drawChars(graphics, rollMarks, markIndex, 1, cellX + 13, markY, 40);
                                                        markIndex++;
                                                        miniFont.drawChars(graphics, rollMarks, markIndex, 1, cellX + 30, markY, 40);
                                                        markIndex++;
                                                        miniFont.drawChars(graphics, rollMarks, markIndex, 1, cellX + 46, markY, 40);
                                                    }
                                                } else {
                                                    graphics.drawImage(cellImg, cellX, cellY, 20);
                                                    miniFont.drawChars(graphics, Integer.toString(frameCol + 1).toCharArray(), 0, 1, cellX + (cellImg.getWidth() >> 1), cellY + 15, 33);
                                                    if (rollMarks != null) {
                                                        markIndex++;
                                                        miniFont.drawChars(graphics, rollMarks, markIndex, 1, cellX + 13, cellY + 29, 40);
                                                        markIndex++;
                                                        miniFont.drawChars(graphics, rollMarks, markIndex, 1, cellX + 30, cellY + 29, 40);
                                                    }
                                                }
                                                int frameScore = scoreGrid.scores[frameCol];
                                                // A frame score of -1 leaves that cell's score
                                                // blank.
                                                if (frameScore != -1) {
                                                    char[] scoreChars = Integer.toString(frameScore).toCharArray();
                                                    int scoreOffset = frameCol == 9 ? 37 : 28;
                                                    miniFont.drawChars(graphics, scoreChars, 0, scoreChars.length, cellX + scoreOffset, cellY + 41, 40);
                                                }
                                                // A new row starts after frames 3, 6 and 9, so the
                                                // tenth frame sits alone on a fourth row, followed
                                                // by the total box.
                                                if ((frameCol + 1) % 3 == 0 && frameCol != 0) {
                                                    cellY += cellImg.getHeight() + 5;
                                                    cellX = panelX + 55;
                                                } else {
                                                    cellX += cellImg.getWidth() + 3;
                                                }
                                            }
                                            // The total box follows the tenth cell. cellX was
                                            // advanced by the narrow cell width plus 3, then 15
                                            // more is added here.
                                            int totalX = cellX + 15;
                                            int totalY = cellY + 5;
                                            graphics.drawImage(loadImage("/scrttl.png"), totalX, cellY, 20);
                                            char[] totalLabel = lookupText(8, strings, 0);
                                            miniFont.drawChars(graphics, totalLabel, 0, totalLabel.length, totalX + 26, totalY, 17);
                                            // A total that is not positive is shown as 0.
                                            char[] totalScore = scoreGrid.getTotalScore() > 0 ? Integer.toString(scoreGrid.getTotalScore()).toCharArray() : Integer.toString(0).toCharArray();
                                            miniFont.drawChars(graphics, totalScore, 0, totalScore.length, totalX + 26, totalY + miniFont.getHeight(), 17);
                                            graphics.setColor(5544899);
                                            graphics.fillRect(7, 210, 101, 60);
                                            String playerName = gameData.players[selectedIndex].name;
                                            // 101 px is the width of the name panel filled at x 7,
                                            // and 57 is its centre. Names wider than that in the
                                            // main font switch to the small font.
                                            GameObject nameFont = 101 < font.charsWidth(playerName.toCharArray(), 0, playerName.length()) ? smallFont : font;
                                            // For the player whose playerIndex is 1, the name is
                                            // split at the first space into two lines, and the
                                            // second line keeps its leading space. Other names
                                            // still too wide in the chosen font are cut to six
                                            // characters plus "...".
                                            if (gameData.players[selectedIndex].playerIndex == 1) {
                                                int space = playerName.indexOf(32);
                                                char[] firstPart = space != -1 ? playerName.substring(0, space).toCharArray() : playerName.toCharArray();
                                                char[] secondPart = space != -1 ? playerName.substring(space).toCharArray() : null;
                                                nameFont.drawChars(graphics, firstPart, 0, firstPart.length, 57, 210, 17);
                                                if (secondPart != null) {
                                                    nameFont.drawChars(graphics, secondPart, 0, secondPart.length, 57, 210 + font.getHeight(), 17);
                                                }
                                            } else {
                                                char[] nameChars = playerName.toCharArray();
                                                if (101 < nameFont.charsWidth(nameChars, 0, playerName.length())) {
                                                    nameChars = playerName.substring(0, 6).concat("...").toCharArray();
                                                }
                                                if (nameChars == null) {
                                                    nameChars = playerDisplayName.toCharArray();
                                                }
                                                nameFont.drawChars(graphics, nameChars, 0, nameChars.length, 57, 210, 17);
                                            }
                                            if (BowlingGame.playerCount > 1) {
                                                char[] switchHint = lookupText(7, strings, 0);
                                                int nameHeight = nameFont.getHeight();
                                                nameFont.drawChars(graphics, switchHint, 0, switchHint.length, 57, 210 + (60 - nameHeight), 17);
                                                // The arrows sit at the panel's bottom edge (210 +
                                                // 60 = 270), centred on the last text line, and
                                                // anchored to the panel's left edge (x 7) and right
                                                // edge (x 108).
                                                int arrowY = 270 - (nameHeight >> 1);
                                                graphics.drawImage(getImage(130), 7, arrowY, 6);
                                                graphics.drawImage(getImage(131), 108, arrowY, 10);
                                            }
                                            graphics.setColor(5544899);
                                            graphics.fillRect(6, 76, 102, 127);
                                            graphics.setColor(5880818);
                                            graphics.fillRect(5, 75, 104, 129);
                                            graphics.setColor(4158610);
                                            // This last fill leaves a 2 px border around a 100 x
                                            // 125 box, and the clip keeps the player sprite inside
                                            // it.
                                            graphics.fillRect(7, 77, 100, 125);
                                            graphics.setClip(7, 77, 100, 125);
                                            GameObject spritePlayer = gameData.players[spriteIndex];
                                            spritePlayer.animating = false;
                                            spritePlayer.drawAt(graphics, 7, 14, true);
                                        } else if (screenType == 52) {
                                            instance.clearImages();
                                            GameObject rightPlayer = gameData.players[1];
                                            rightPlayer.animating = false;
                                            int buttonH = font.getHeight() + 4 + 3;
                                            rightPlayer.drawAt(graphics, width - rightPlayer.spriteWidth >> 1, height - buttonH - 212, false);
                                        }
                                        // The status line shows leftCommand only while
                                        // leftLabelShown is set. In state 8 the same choice follows
                                        // gameLeftCommandOn instead.
                                        Object leftLabel = leftLabelShown ? leftCommand : null;
                                        drawStatusLine(graphics, (char[]) leftLabel, (char[]) rightCommand);
                                        break;
                                    }
                                    case -9:
                                    case -8:
                                    case -5:
                                    case -4:
                                    case -2: {
                                        int itemTop = paintFrame(graphics);
                                        Image titleImage = background;
                                        int headerHeight = titleImage != null ? 0 + titleImage.getHeight() : 0 + headerFont.getHeight();
                                        if (screen.getTitle() != null) {
                                            for (int lineIndex = 0; lineIndex < screen.getTitle().length; lineIndex++) {
                                                headerFont.drawChars(graphics, screen.getTitle()[lineIndex], 0, screen.getTitle()[lineIndex].length, width / 2, 3 + (headerHeight - headerFont.getHeight() >> 1), 273);
                                            }
                                        }
                                        int itemY = itemTop;
                                        if (screen.getLines() != null) {
                                            GameObject activeFont = font;
                                            int areaHeight = contentHeight;
                                            int itemWidth = width;
                                            // One font line is reserved above and below the list
                                            // for the scroll arrows. contentHeight serves here as the
                                            // height of the content area.
                                            int availableHeight = areaHeight - (2 * activeFont.getHeight());
                                            itemY += activeFont.getHeight();
                                            // Each row takes the font height plus a 3 px gap, and
                                            // visibleHeight drops the last gap. For example,
                                            // availableHeight 200 with font 14 gives 11 rows and
                                            // 11 * 17 - 3 = 184 px.
                                            int maxVisible = availableHeight / (activeFont.getHeight() + 3);
                                            int totalLines = screen.getLineCount();
                                            boolean showTop = false;
                                            boolean showBottom = false;
                                            int visibleHeight = maxVisible * (activeFont.getHeight() + 3) - 3;
                                            // The clip confines rows to the visible window. It is
                                            // set back to the full screen before the arrows and
                                            // credits are drawn.
                                            graphics.clipRect(0, itemY, itemWidth, visibleHeight);
                                            if ((screen.getType() == -8) || screen.getType() == -9) {
                                                // scrollStack holds eight values per entry. The
                                                // scroll offset for -8 and -9 screens is the product
                                                // of the entry's values 0 and 3.
                                                int entryOffset = scrollLevel << 3;
                                                itemY -= scrollStack[entryOffset] * scrollStack[entryOffset + 3];
                                                if (!isAtStart()) {
                                                    showTop = true;
                                                }
                                                if (!isAtEnd()) {
                                                    showBottom = true;
                                                }
                                            } else if (totalLines > maxVisible) {
                                                showBottom = true;
                                                showTop = true;
                                                // Scroll so that the selected entry stays near the middle, but not past the end of the list
                                                int selectedLine = ((int[]) screen.slots[0])[7];
                                                if ((activeFont.getHeight() + 3) * selectedLine > availableHeight / 2) {
                                                    int centerScroll = (screen.getLines()[screen.getSelectedIndex()].length - 1) * (activeFont.getHeight() + 3) / 2
                                                            + (activeFont.getHeight() + 3) * (selectedLine - maxVisible / 2);
                                                    int scrollLimit = (totalLines - maxVisible) * (activeFont.getHeight() + 3);
                                                    itemY = centerScroll >= scrollLimit ? itemY - scrollLimit : itemY - centerScroll;
                                                }
                                            }
                                            for (int menuRow = 0; menuRow < screen.getLines().length; menuRow++) {
                                                // Only type -2 lists highlight their selected entry;
                                                // on -8 and -9 screens no row is highlighted.
                                                boolean selected = (screen.getSelectedIndex() == menuRow && screen.getType() == -2);
                                                if (screen.getType() == -8 || screen.getType() == -9) {
                                                    selected = (menuRow == 0 - 1);
                                                }
                                                int rowWidth = 0;
                                                for (int colIndex = 0; colIndex < screen.getLines()[menuRow].length; colIndex++) {
                                                    rowWidth = Math.max(rowWidth, activeFont.charsWidth(screen.getLines()[menuRow][colIndex], 0, screen.getLines()[menuRow][colIndex].length));
                                                }
                                                if (selected) {
                                                    int highlightY = itemY;
                                                    int lineH = activeFont.getHeight();
                                                    graphics.setColor(0);
                                                    for (int hl = 0; hl < screen.getLines()[menuRow].length; hl++) {
                                                        graphics.fillRect(3, highlightY, width - 6, lineH);
                                                        highlightY += activeFont.getHeight();
                                                    }
                                                }
                                                int textColor = selected ? 0 : 16777215;
                                                int textY = itemY;
                                                graphics.setColor(textColor);
                                                for (int textLine = 0; textLine < screen.getLines()[menuRow].length; textLine++) {
                                                    activeFont.drawChars(graphics, screen.getLines()[menuRow][textLine], 0, screen.getLines()[menuRow][textLine].length, width / 2, textY, 17);
                                                    textY += activeFont.getHeight();
                                                }
                                                itemY += screen.getLines()[menuRow].length * (activeFont.getHeight() + 3);
                                            }
                                            graphics.setClip(0, 0, width, height);
                                            graphics.setColor(0);
                                            if (showTop) {
                                                int arrowX = itemWidth + 0 - activeFont.charsWidth(scrollUpMark, 0, scrollUpMark.length);
                                                int arrowY = itemTop;
                                                activeFont.drawChars(graphics, scrollUpMark, 0, scrollUpMark.length, arrowX, arrowY, 20);
                                            }
                                            if (showBottom) {
                                                int arrowX = itemWidth + 0 - activeFont.charsWidth(scrollDownMark, 0, scrollUpMark.length);
                                                int arrowY = itemTop + areaHeight - activeFont.getHeight();
                                                activeFont.drawChars(graphics, scrollDownMark, 0, scrollUpMark.length, arrowX, arrowY, 36);
                                            }
                                        }
                                        if (screen.getType() == -9) {
                                            // Credits start one content height below the last
                                            // item, so they move up into view along with itemY as
                                            // the scroll offset grows.
                                            int creditY = itemY + contentHeight;
                                            for (int creditIndex = 0; creditIndex < playerRankLines.length; creditIndex++) {
                                                font.drawChars(graphics, playerRankLines[creditIndex], 0, playerRankLines[creditIndex].length, width / 2, creditY, 273);
                                                creditY += font.getHeight() + 3;
                                            }
                                        }
                                        break;
                                    }
                                    case -7: {
                                        graphics.setColor(16777215);
                                        graphics.fillRect(0, 0, width, height);
                                        if (continuePromptShown) {
                                            char[][] paragraphLines = screen.getLines()[0];
                                            int paragraphY = height - font.getHeight() * paragraphLines.length;
                                            drawLines(graphics, font, paragraphLines, 0, paragraphY, width, getFirstVisibleLine(), getVisibleLineCount(), true);
                                        }
                                        Object leftLabel = leftLabelShown ? leftCommand : null;
                                        drawStatusLine(graphics, (char[]) leftLabel, (char[]) rightCommand);
                                        break;
                                    }
                                    case -6: {
                                        Image splash = splashImage;
                                        if (splash != null) {
                                            // A splash whose height differs from the screen gets a
                                            // black backdrop first, so nothing from the previous
                                            // frame shows around it.
                                            if (splash.getHeight() != height) {
                                                graphics.setColor(0);
                                                graphics.fillRect(0, 0, width, height);
                                            }
                                            graphics.drawImage(splash, width / 2 - splash.getWidth() / 2, height / 2 - splash.getHeight() / 2, 20);
                                        }
                                        if (continuePromptShown) {
                                            char[][] splashLines = screen.getLines()[0];
                                            int splashY = height - font.getHeight() * splashLines.length;
                                            drawLines(graphics, font, splashLines, 0, splashY, width, getFirstVisibleLine(), getVisibleLineCount(), true);
                                        }
                                        Object leftLabel = leftLabelShown ? leftCommand : null;
                                        drawStatusLine(graphics, (char[]) leftLabel, (char[]) rightCommand);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    case 8:
                        // In state 8, only buffer 1 paints the game.
                        switch (gameViewMode) {
                            case 1:
                                if (gameData != null) {
                                    gameData.paint(graphics);
                                }
                                Object leftLabel = gameLeftCommandOn ? leftCommand : null;
                                setLeftCommand(leftLabel);
                                if (leftLabel == null && gameLeftCommandOn) {
                                    setLeftCommand(instance.previousLeftCommand);
                                }
                                drawStatusLine(graphics, (char[]) leftLabel, (char[]) rightCommand);
                                break;
                        }
                        break;
                    case 10:
                        if (bowlerMenu != null) {
                            bowlerMenu.paint(graphics);
                        }
                        break;
                    case 12:
                        if (trophyViewer != null) {
                            trophyViewer.paint(graphics);
                        }
                        break;
                }
                // This overlays up to three text rows at the top left, each on a magenta bar as
                // wide as its text. A null slot still takes up its row, so the rows keep fixed
                // positions. readoutFont supplies both the font and the row height.
                if ((readoutRows[0] != null || readoutRows[1] != null || readoutRows[2] != null) && readoutFont != null) {
                    graphics.setClip(0, 0, width, height);
                    int rowHeight = readoutFont.getHeight() + 1;
                    int rowY = 0;
                    for (int slot = 0; slot < 3; slot++) {
                        char[] rowText = readoutRows[slot];
                        if (rowText != null) {
                            int rowWidth = readoutFont.charsWidth(rowText, 0, rowText.length);
                            graphics.setColor(0xFF00FF);
                            graphics.fillRect(0, rowY, rowWidth, rowHeight);
                            graphics.setColor(0);
                            readoutFont.drawChars(graphics, rowText, 0, rowText.length, 0, rowY, 20);
                        }
                        rowY += rowHeight;
                    }
                }
                return;
            }
        }
        // This screen is reached only while awaitingResumeKey is set. The font is the system face, plain
        // style, SIZE_SMALL (8), and the previous font is restored at the end.
        Font promptFont = Font.getFont(0, 0, 8);
        Font savedFont = graphics.getFont();
        graphics.setFont(promptFont);
        String[] lines = {
            "Press 5 to Continue",
            "Appuie sur 5 pour continuer",
            "Premi 5 per continuare",
            "Dr\u00fccke 5 zum Fortfahren",
            "Pulsa 5 para continuar"
        };
        int firstLine = 0;
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        int lineIndex = firstLine;
        graphics.setColor(16777215);
        // The first line's y is the height divided by the block height, plus two font heights. For
        // 320 px and a 16 px font this is 320 / 80 + 32 = 36.
        int lineY = getHeight() / (graphics.getFont().getHeight() * lines.length) + (graphics.getFont().getHeight() << 1);
        while (lineIndex < lines.length) {
            // Every line uses the same left edge, the one that centres the second line. Line
            // spacing uses the default font's height plus 5 px.
            int lineX = (getWidth() >> 1) - (graphics.getFont().stringWidth(lines[1]) >> 1);
            graphics.drawString(lines[lineIndex], lineX, lineY, 20);
            lineY += 5 + Font.getDefaultFont().getHeight();
            lineIndex++;
        }
        graphics.setFont(savedFont);
    }

	public final synchronized void showScreen(int newScreenId) {
		GameObject newScreen = null;
		int oldScreenId;
		oldScreenId = screenId;
		screenId = newScreenId;
		// Both timers restart on every screen change.
		timeoutElapsed = 0;
		repeatElapsed = 0;
		int topValue;
		topValue = peekValue();

		// Read before activeScreen is replaced at the end of this method.
		int savedScreenType = activeScreen.getType();
		if (oldScreenId == 10 || oldScreenId == 11 || oldScreenId == 12 ||
			oldScreenId == 13 || oldScreenId == 14 || oldScreenId == 15 || oldScreenId == 16) {
			leftLabelShown = true;
		}

		if (topValue == 1 || topValue == 3 || topValue == 4 || topValue == 5 || topValue == 6 || topValue == 12) {
			newScreen = buildScreen(newScreenId);

		} else if (topValue == 10) {
			newScreen = buildScreen(newScreenId);

		} else if (topValue == 7 || topValue == 8 || topValue == 9) {
			newScreen = null;
			char[] emptyChars = new char[0];
			boolean defaultKeys = true;
			// menuKeysOverridden is a one-shot request. It switches menu 48 to the override softkeys for
			// this build only and is cleared at once.
			if (menuKeysOverridden) {
				defaultKeys = false;
				menuKeysOverridden = false;
			}
			switch (newScreenId) {
			case 11: case 12: case 13: case 14: case 15: case 16: case 17: {
				newScreen = createScreen(newScreenId, 50);
				break;
			}

			case 48: {
				leftLabelShown = true;
				char[] title = lookupText(4, strings, 0);
				Object leftSK;
				if (defaultKeys) {
					leftSK = menuOkCommand;
				} else {
					leftSK = overrideLeftCommand;
				}
				Object rightSK;
				if (defaultKeys) {
					rightSK = goBackCommand;
				} else {
					rightSK = overrideRightCommand;
				}
				initScreen(48, -2, title, -2, -1, leftSK, rightSK);
				queueMessage(48, 0, lookupText(1, strings, 0), null, -1);
				char[] soundLabel;
				if (audioOn) {
					soundLabel = lookupText(52, strings, 0);
				} else {
					soundLabel = lookupText(53, strings, 0);
				}
				queueMessage(48, 2, soundLabel, null, -1);
				char[] vibrationLabel;
				if (vibrationOn) {
					vibrationLabel = lookupText(54, strings, 0);
				} else {
					vibrationLabel = lookupText(55, strings, 0);
				}
				queueMessage(48, 3, vibrationLabel, null, -1);
				queueMessage(48, 4, lookupText(5, strings, 0), null, 51);
				queueMessage(48, 5, lookupText(51, strings, 0), null, 50);
				queueMessage(48, 6, lookupText(3, strings, 0), null, 49);
				// AI adjust item is only offered when the flag is set
				if (hasCustomAi) {
					queueMessage(48, 7, "Adjust AI".toCharArray(), null, 58);
				}
				newScreen = finishScreen();
				// Undoes the stash made on screen 51. Player 1 is touched only when there is more
				// than one player, matching the save.
				if (remainingStashed) {
					gameData.players[0].setRemaining(firstPlayerRemaining);
					if (BowlingGame.playerCount > 1) {
						gameData.players[1].setRemaining(secondPlayerRemaining);
					}
					remainingStashed = false;
				}
				break;
			}

			case 49: {
				initScreen(49, -3, null, -1, 48, cmdSelect, cancelCommand);
				queueMessage(49, 0, lookupText(2, strings, 0), null, -4);
				newScreen = finishScreen();
				break;
			}

			case 50: case 58: {
				newScreen = createScreen(newScreenId, 48);
				break;
			}

			case 51: {
				// Stashes each player's remaining count and zeroes it only once. Without the flag,
				// re-entering this screen would overwrite the stash with the zeros.
				if (!remainingStashed) {
					firstPlayerRemaining = gameData.players[0].remaining;
					gameData.players[0].setRemaining(0);
					if (BowlingGame.playerCount > 1) {
						secondPlayerRemaining = gameData.players[1].remaining;
						gameData.players[1].setRemaining(0);
					}
					remainingStashed = true;
				}
				newScreen = createScreen(newScreenId, 48);
				break;
			}

			case 52: {
				GameObject player = gameData.players[1];
				char[][] matchArgs = new char[3][];
				// Shown as a 1-based count.
				matchArgs[0] = Integer.toString(BowlingGame.gamesWon + 1).toCharArray();
				int matchCount;
				// cupLevel 0 maps to 3 and 1 to 4; any other cupLevel maps to 5.
				switch (instance.cupLevel) {
					case 0: matchCount = 3; break;
					case 1: matchCount = 4; break;
					default: matchCount = 5; break;
				}
				matchArgs[1] = Integer.toString(matchCount).toCharArray();
				matchArgs[2] = player.name.toCharArray();
				player.startTimer(5000, true);
				initScreen(52, -3, lookupText(126, strings, 0), -1, -1, okCommand, goBackCommand);
				queueMessage(52, 0, lookupText(127, strings, 0), matchArgs, -1);
				newScreen = finishScreen();
				break;
			}


			case 53: {
				bodyText = null;
				secondRewardLabel = null;
				// dialogImages holds pairs: an Integer kind at even index 2*dialogIndex and its
				// char[] text at the next index.
				if (((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex << 1)).intValue() < 19) {
					initScreen(53, -3, lookupText(68, strings, 0), -1, -1, okCommand, null);
					bodyText = (char[]) BowlingGame.dialogImages.elementAt((BowlingGame.dialogIndex << 1) + 1);
					detailLine = lookupText(68, strings, 0);
				} else {
					initScreen(53, -3, lookupText(107, strings, 0), -1, -1, okCommand, null);
					detailLine = lookupText(107, strings, 0);
				}
				// Kinds 19 and 23 take the label at dialogIndex + 1 and remove it from labelList.
				// The index is restored before the normal advance below.
				if (((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex << 1)).intValue() == 19 || ((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex << 1)).intValue() == 23) {
					BowlingGame.dialogIndex++;
					secondRewardLabel = (char[]) BowlingGame.labelList.elementAt(BowlingGame.dialogIndex);
					BowlingGame.labelList.removeElementAt(BowlingGame.dialogIndex);
					BowlingGame.dialogIndex--;
				}
				BowlingGame.dialogIndex++;
				queueMessage(53, 0, emptyChars, null, -1);
				newScreen = finishScreen();
				break;
			}

			case 54: {
				instance.playEffect(1, 2);
				initScreen(54, -3, lookupText(132, strings, 0), -1, -1, okCommand, null);
				queueMessage(54, 0, emptyChars, null, -1);
				newScreen = finishScreen();
				break;
			}

			case 55: {
				instance.playEffect(1, 2);
				initScreen(55, -3, lookupText(131, strings, 0), -1, -1, okCommand, null);
				queueMessage(55, 0, emptyChars, null, -1);
				newScreen = finishScreen();
				break;
			}

			case 56: {
				selectedIndex = 0;
				initScreen(56, -10, lookupText(129, strings, 0), -1, -1, okCommand, null);
				queueMessage(56, 0, emptyChars, null, -4);
				newScreen = finishScreen();
				break;
			}

			case 57: {
				initScreen(57, -3, lookupText(129, strings, 0), -1, -1, okCommand, goBackCommand);
				queueMessage(57, 0, emptyChars, null, -4);
				newScreen = finishScreen();
				break;
			}

			case 59: {
				initScreen(59, -3, lookupText(4, strings, 0), -2, -1, cmdSelect, cancelCommand);
				queueMessage(59, 0, "".toCharArray(), null, -1);
				newScreen = finishScreen();
				break;
			}

			default: break;
			}
			// The one-shot softkey overrides are consumed by the menu build above.
			overrideLeftCommand = null;
			overrideRightCommand = null;
		} else if (topValue == 16) {
			initScreen(2, -3, lookupText(4, strings, 0), -3, -3,
				null, null);
			queueMessage(2, 0,
				lookupText(167, textTable, 1),
				null, -1);
			newScreen = finishScreen();
		}

		// Release the background image when leaving screen 3.
		if (oldScreenId == 3 && topValue != 16) {
			splashImage = null;
		}

		// Every branch above must leave newScreen set, because getType is called on it
		// unconditionally.
		int statusBarHeight = font.getHeight() + 4;
		switch (newScreen.getType()) {
		case -3:
		case -10:
			contentHeight = height - statusBarHeight - background.getHeight();
			break;
		case -8:
		case -9:
			int creditsHeight = 0;
			if (isOperatorCommunity() && newScreen.getType() == -9) {
				// Only the type -9 screen reserves room for the credit lines, one spacing each.
				creditsHeight = playerRankLines.length * (font.getHeight() + 3);
			}
			contentHeight = height - statusBarHeight - background.getHeight() - creditsHeight;
			break;
		case -2:
		case -4:
		case -5:
			contentHeight = height - background.getHeight() - statusBarHeight;
			break;
		}

		// Uses the same set of non-scrolling types as the check below, so the counter only drops
		// when the screen being left was a scrolling one.
		if (savedScreenType != -1 && savedScreenType != -2 && savedScreenType != -4 && savedScreenType != -5) {
			popScrollLevel();
		}

		if (newScreen.getType() == -1 || newScreen.getType() == -2 || newScreen.getType() == -4 || newScreen.getType() == -5) {
			// no scrolling needed
		} else {
			int arrowRoom = 2 * font.getHeight();
			int contentH = contentHeight - arrowRoom;
			int totalLines = newScreen.getLineCount();
			int lineSpacing = font.getHeight() + 3;
			// The scroll stack is capped at level 4, so scrollStack needs at least 40 shorts; once
			// at the cap, each new screen overwrites slot 32 instead of going deeper.
			int stackIndex = Math.min(scrollLevel + 1, 4);
			int slot = stackIndex << 3;
			scrollLevel = stackIndex;
			// Guards the division against a zero spacing.
			if (lineSpacing != 0) {
				// Visible rows are the whole lines that fit. For example, a content height of 100
				// with a spacing of 13 gives 7 rows, and 10 items leave 3 hidden. The hidden count
				// goes negative when everything fits.
				scrollStack[slot + 1] = (short) (contentH / lineSpacing);
				scrollStack[slot + 2] = (short) (totalLines - scrollStack[slot + 1]);
			} else {
				scrollStack[slot + 2] = 0;
				scrollStack[slot + 1] = 0;
			}
			scrollStack[slot + 3] = (short) lineSpacing;
			scrollStack[slot + 4] = (short) totalLines;
			scrollStack[slot] = 0;
			scrollStack[slot + 5] = 0;
			scrollStack[slot + 7] = 0;
			scrollStack[slot + 6] = 0;

		}

		// Entering screen 5 from another top value makes 5 the top entry.
		if (newScreenId == 5 && topValue != 5) {
			replaceTop(5);
		}
		activeScreen = newScreen;
		// Runs after activeScreen is assigned, so the pushed item and rightCommand come from the
		// new screen.
		setLeftCommand(activeScreen.slots[4]);
		rightCommand = activeScreen.slots[5];
	}
	
	/**
	 * Builds the menu screen for the given state id and returns it. States that build nothing
	 * return the current activeScreen unchanged: 0 and 19 when not premium, 8, the operator states
	 * 31 to 62 outside an operator community, and unknown ids. Every screen is made by initScreen,
	 * then queueMessage entries, then finishScreen; entries queued before initScreen or after
	 * finishScreen would land on the wrong screen.
	 */
	protected final GameObject buildScreen(int newScreenId) {
		GameObject currentScreen = activeScreen;
		switch(newScreenId)
		{
			case 0:
			{
				if(hasLanguageChoice())
				{
					initScreen(newScreenId, -2, lookupText(182,textTable,1),
							   -2, -3, (menuOkCommand), goBackCommand);
					
					for(int i=0; i<languageCount; i++)
						queueMessage(newScreenId, i,getToken(i),null,-1);
					
					currentScreen=finishScreen();
				}
				break;
			}

			case 1:
			{
				initScreen(newScreenId, -3,null, 
						   -2, -1, cmdSelect, cancelCommand);
				// The count is passed as a one-element argument array for the text to fill in;
				// which text is used depends on audioOn.
				char[][] countArg=new char[1][];
				countArg[0]=Integer.toString(countdown).toCharArray();
				if(audioOn)
					queueMessage(newScreenId, 0,lookupText(173,textTable,1) ,countArg,-1);
				else
					queueMessage(newScreenId, 0,lookupText(172,textTable,1) ,countArg,-1);
				
				currentScreen=finishScreen();
				currentScreen.setRepeatInterval(1000);
				break;
			}

			case 3:
				initScreen(newScreenId, -6,null,-3, -3, okCommand, goBackCommand);
				
				// Without an image an empty text still gets queued, so the screen always has entry
				// 0.
				if(!continuePromptShown)
					queueMessage(newScreenId, 0,"".toCharArray(),null,-1);
				else
					queueMessage(newScreenId, 0,lookupText(167,textTable,1),null,-1);

				currentScreen=finishScreen();
				currentScreen.setRepeatInterval(600);
				currentScreen.setTimeout(10000);
				break;
				
			case 4:
				initScreen(newScreenId, -7,null,
						   -3, -3, null, goBackCommand);
				if(continuePromptShown)				
					queueMessage(newScreenId, 0,lookupText(167,textTable,1),null,3);
				else
					queueMessage(newScreenId, 0,"".toCharArray(),null,3);

				currentScreen=finishScreen();
				currentScreen.setTimeout(2000);
				break;

			case 5:	//Main menu
			{
				initScreen(newScreenId, -2,lookupText(184,textTable,1),
						   -2,18, menuOkCommand, backCommand);
				
				queueMessage(newScreenId, 1,lookupText(186,textTable,1),null,6);
				
				// The operator entry is hidden once communityOffline is set; states 36 and 37 set it.
				if(isOperatorCommunity() && !communityOffline)
				{
					if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
						queueMessage(newScreenId, 44,lookupText(209,textTable,1),null,44);
					else
						if(getOperatorCommunity().equals("CNG"))
							queueMessage(newScreenId, 44,lookupText(208,textTable,1),null,44);
						else
							queueMessage(newScreenId, 44,lookupText(241,textTable,1),null,44);
				}
				
    			if(offersLanguageOption())
    				isOperatorCommunity();

				queueMessage(newScreenId, 5,lookupText(171,textTable,1),null,7);

				boolean hasCatalog;
    			// getAppProperty returns null when the property is absent, so this entry appears
    			// only when the application descriptor defines it.
    			hasCatalog=((MIDlet)GameMidlet.instance).getAppProperty("UNITYGAMECATALOGURL")!=null;
    			if(hasCatalog)
    				queueMessage(newScreenId, 6,lookupText(175,textTable,1),null,9);
				
				queueMessage(newScreenId, 8,lookupText(51,strings,0),null,10);

				queueMessage(newScreenId, 10,lookupText(42,strings,0),null,18);
				currentScreen=finishScreen();
				break;
			}

			case 6:
				initScreen(newScreenId, -2,lookupText(185,textTable,1),
						   -2,5, (menuOkCommand), goBackCommand);
			
				// In demoMode entry 2 uses text 166 and appears only while gameOverFlag is false;
				// outside demoMode it uses text 168 and entry 3 is added with text 166.
				if(instance.demoMode)
				{
					if(instance.demoMode && !BowlingGame.gameOverFlag)
						queueMessage(newScreenId, 2,lookupText(166,textTable,1),null,-1);
				}
				else
					queueMessage(newScreenId, 2,lookupText(168,textTable,1),null,-1);
				
				if(!instance.demoMode)
					queueMessage(newScreenId, 3,lookupText(166,textTable,1),null,27);
				
				queueMessage(7, 4,lookupText(312,textTable,1),null,-1);
				
				queueMessage(newScreenId, 11,lookupText(187,textTable,1),null,25);
				queueMessage(newScreenId, 12,lookupText(272,textTable,1),null,-1);
				
				queueMessage(newScreenId, 7,lookupText(41,strings,0),null,5);
				currentScreen=finishScreen();
				break;

			case 7:
			{
				offersLanguageOption();
				initScreen(newScreenId, -2,lookupText(170,textTable,1),
						   -2,5, (menuOkCommand), goBackCommand);
				
				if(offersLanguageOption())
					queueMessage(newScreenId, 0,lookupText(183,textTable,1),null,-1);				

				// Labels 52/53 and 54/55 show the current state of audioOn and vibrationOn.
				char label[];
				if(audioOn)
					label=lookupText(52,strings,0);
				else
					label=lookupText(53,strings,0);
				queueMessage(newScreenId, 1,label,null,-1);

				if(vibrationOn)
					label=lookupText(54,strings,0);
				else
					label=lookupText(55,strings,0);
				queueMessage(newScreenId, 2,label,null,-1);
				
				queueMessage(newScreenId, 5,lookupText(189,textTable,1),null,20);
				queueMessage(newScreenId, 3,lookupText(41,strings,0),null,5);
				currentScreen=finishScreen();
				break;
			}

			case 8:
				break;

			case 9:
	    		initScreen(newScreenId, -3,null,
	    				   -1,5, cmdSelect, cancelCommand);
	    		queueMessage(newScreenId, 0,lookupText(174,textTable,1),null,-1);
				currentScreen=finishScreen();
				break;

			// States 10 to 17 bypass the initScreen/finishScreen sequence and come straight from
			// createScreen.
			case 10:
				return createScreen(newScreenId, 5);
			
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				return createScreen(newScreenId, 10);
			
			case 18:
			{
				initScreen(newScreenId, -3, null,
						   -1, 5, cmdSelect, cancelCommand);
				queueMessage(newScreenId, 0, lookupText(197,textTable,1),null,-1);
				currentScreen=finishScreen();
				break;
			}
				
			case 19:
	    		if(hasLanguageChoice())
	    		{
		    		initScreen(newScreenId, -2,lookupText(182,textTable,1),
	    					   -2,7, (menuOkCommand), goBackCommand);

		    		// Token entries take ids 0 to languageCount-1; the closing entry uses
		    		// languageCount+1, so id languageCount is never used.
		    		for(int i=0; i<languageCount; i++)
						queueMessage(newScreenId, i,getToken(i),null,-1);
		    		
		    		queueMessage(newScreenId, languageCount+1,lookupText(41,strings,0),null,7);
					currentScreen=finishScreen();
	    		}
	    		break;

			case 20:
			{
				initScreen(newScreenId, -3,null,-1,-1, cmdSelect, cancelCommand);
				queueMessage(newScreenId, 0,lookupText(188,textTable,1),null,-1);
				
				currentScreen=finishScreen();
				break;
			}

			case 21:
				initScreen(newScreenId, -3, null,
						-1, -1, okCommand, null);
				queueMessage(newScreenId, 0,lookupText(337,textTable,1) ,null,-1);			
				currentScreen=finishScreen();
				break;

			case 22:
			case 23:
			{
				// The '_' is added to a copy only, so typedName stays unchanged. With 3 characters
				// and too little input, the shown text has 4 characters.
				char shownName[] = typedName;

				if(!hasEnoughInput())
				{
					char withCursor[] = new char[shownName.length+1];
					System.arraycopy(shownName, 0, withCursor, 0, shownName.length);
					withCursor[withCursor.length-1] = '_';
					shownName = withCursor;
				}

				// The softkeys depend on whether typedName is empty. State 23 with empty input
				// gets no second command, while state 22 gets goBackCommand.
				initScreen(newScreenId, -4,null,
						(typedName.length!=0)	?-1:-3, -1,
						(typedName.length!=0)?menuOkCommand:null, (typedName.length==0)?((newScreenId!=23)?(goBackCommand):null):deleteCommand);
				queueMessage(newScreenId, 0,lookupText(176,textTable,1),null,-1);
				queueMessage(newScreenId, 1, shownName,null,-1);
				currentScreen=finishScreen();
				break;
			}

			case 24:
			{
				initScreen(newScreenId, -3,null,
						   -2, -3, okCommand, goBackCommand);
				queueMessage(newScreenId, 0,lookupText(196,textTable,1),null,-1);
				currentScreen=finishScreen();
				break;
			}

			case 25:
			{
				initScreen(newScreenId, -8,lookupText(190,textTable,1),
						   -2,6, null, goBackCommand);
				
				int sparePercent;
				// Percentage of slot 4 over slot 3. With slot 4 = 3 and slot 3 = 12 this gives 25.
				// Math.max keeps the divisor at least 1, so a zero slot 3 gives slot 4 times 100
				// instead of a division error.
				sparePercent = getStatistic(4)*100/Math.max(1, getStatistic(3));
				queueMessage(newScreenId, 0,buildStatusText(191,getStatistic(0)),null,-1);
				int pins;
				pins=getStatistic(2);
				// Moves slot 2 to the 12-bit fixed-point scale used by fixedDivide. For example, 3
				// becomes 12288, and slot 1 is shifted the same way before fixedAtLeastOne.
				pins <<= 12;
				int average;
				average=fixedDivide(pins, fixedAtLeastOne((getStatistic(1))<<12));
				// Drops the 12 fraction bits again, truncating the quotient to a whole number.
				average>>=12;    
				queueMessage(newScreenId, 1,buildStatusText(192,average),null,-1);
				queueMessage(newScreenId, 2,buildStatusText(193,sparePercent),null,-1);
				queueMessage(newScreenId, 3,buildStatusText(194,getStatistic(6)),null,-1);
				currentScreen=finishScreen();
				break;
			}

			case 26:
			{
				initScreen(newScreenId, -3,lookupText(179,textTable,1),
						   -2,27, cmdSelect, cancelCommand);
				
				// The entry id is the selected cup (28..30) of the screen that was active before
				// this one, so activeScreen must be non-null here.
				queueMessage(newScreenId, currentScreen.getSelectedId(),lookupText(180,textTable,1),null,-1);
				currentScreen=finishScreen();
				break;
			}

			case 27:
			{
				initScreen(newScreenId, -2,lookupText(327,textTable,1),
						   -2,6, (menuOkCommand), goBackCommand);
				int continueTarget=-1;
				char[][] continueLines=null;
				char[] cupEntry;
				
				// The highlighted entry appears only when cupInProgress is set and demoMode is off.
				// State 37 clears cupInProgress, which removes it.
				if(cupInProgress && !Engine.instance.demoMode)
				{
					switch(Engine.instance.cupLevel)
					{
						case 0:
				    		cupEntry=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(324,textTable,1)})[0];
				    		continueTarget=28;
							continueLines = wrapText(font, lookupText(330,textTable,1), getWidth(), new char[][]{cupEntry});
							break;

						case 1:
				    		continueTarget=29;
				    		cupEntry=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(325,textTable,1)})[0];
							continueLines = wrapText(font, lookupText(330,textTable,1), getWidth(), new char[][]{cupEntry});
							break;
				
						case 2:
				    		cupEntry=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(326,textTable,1)})[0];
							continueLines = wrapText(font, lookupText(330,textTable,1), getWidth(), new char[][]{cupEntry});
				    		continueTarget=30;
							break;
					}
					// continueLines is set only for cupLevel 0, 1 or 2, so cupLevel must hold one of those here.
					// States 28 to 30 write exactly those values.
					queueMessage(newScreenId, 0,continueLines[0],null,continueTarget);
				}

				char bronzeEntry[]=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(324,textTable,1)})[0];
				char silverEntry[]=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(325,textTable,1)})[0];
				char goldEntry[]=wrapText(font, lookupText(328,textTable,1), getWidth(), new char[][]{lookupText(326,textTable,1)})[0];

				queueMessage(newScreenId, 28,bronzeEntry,null,-1);
				queueMessage(newScreenId, 29,silverEntry,null,-1);
				queueMessage(newScreenId, 30,goldEntry,null,-1);

				queueMessage(7, 3,lookupText(41,strings,0),null,6);
				currentScreen=finishScreen();
				break;
			}

			case 28:
			{
				char cupName[]=lookupText(324,textTable,1);
				// Returns to the main menu (5) when the previous screen had index 0 selected, and
				// to state 27 otherwise.
				int backTarget = ((currentScreen.getSelectedIndex()==0)?5:27);
				initScreen(newScreenId, -3,null,
						   -2,backTarget, menuOkCommand, goBackCommand);
				
				queueMessage(newScreenId, 28,cupName,null,-1);
				// This choice is read back by state 27 the next time it is built.
				Engine.instance.cupLevel=0;
				
				currentScreen=finishScreen();
				break;
			}

			case 29:
			{
				char cupName[]=lookupText(325,textTable,1);
				int backTarget = ((currentScreen.getSelectedIndex()==0)?5:27);
				initScreen(newScreenId, -3,null,
						   -2,backTarget, menuOkCommand, goBackCommand);
				
				queueMessage(newScreenId, 29,cupName,null,-1);
				Engine.instance.cupLevel=1;
				
				currentScreen=finishScreen();
				break;
			}

			case 30:
			{
				char cupName[]=lookupText(326,textTable,1);
				int backTarget = ((currentScreen.getSelectedIndex()==0)?5:27);
				initScreen(newScreenId, -3,null,
						   -2,backTarget, menuOkCommand, goBackCommand);
				
				queueMessage(newScreenId, 30,cupName,null,-1);
				Engine.instance.cupLevel=2;
				currentScreen=finishScreen();
				break;
			}

			default:
				//Operator specific screens
				if(isOperatorCommunity())
				{
					switch(newScreenId)
					{
						case 31:
						{
							int cancelTarget=-3;
							Object cancelCmd=null;
							// savedCurrentPlayer of -1 means no second command and no follow-up id.
							if(savedCurrentPlayer!=-1)
							{
								cancelTarget=-1;
								cancelCmd=cancelWaitCommand;
							}
							
							initScreen(newScreenId, -3,null, -3, cancelTarget, null, cancelCmd);
							
							queueMessage(newScreenId, 0, lookupText(200,textTable,1), null, -1);
							currentScreen=finishScreen();
							// The screen times out after 60 seconds.
							currentScreen.setTimeout(60000);
							break;
						}

						case 32:
							initScreen(newScreenId, -2,lookupText(226,textTable,1),
									   -1,-3, (menuOkCommand), goBackCommand);
							queueMessage(newScreenId, 0,new String(getAccountName()).toCharArray(),null,-1);
							currentScreen=finishScreen();
							break;

						case 33:
						{
							initScreen(newScreenId, -2,lookupText(225,textTable,1),
									   -1,-3, (menuOkCommand), goBackCommand);
							if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
								queueMessage(newScreenId, 0,lookupText(202,textTable,1),null,-1);
							else
								if(getOperatorCommunity().equals("CNG"))
									queueMessage(newScreenId, 0,lookupText(201,textTable,1),null,-1);
								else
									queueMessage(newScreenId, 0,lookupText(242,textTable,1),null,-1);
							
							queueMessage(newScreenId, 1,lookupText(227,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;
						}

						case 34:
						{
							// Same '_' marker as states 22/23, again on a copy of typedName.
							char shownName[]=typedName;
							
							// These three operators show two fields: description at entry 2 and
							// name at entry 4. Other operators show the description only and
							// select index 0.
							if(getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
							{
								if(!hasEnoughInput())
								{
									char withCursor[] = new char[shownName.length+1];
									System.arraycopy(shownName, 0, withCursor, 0, shownName.length);
									withCursor[withCursor.length-1] = '_';
									shownName = withCursor;
								}
								
								char password[]=typedPassword;
								initScreen(newScreenId, -4,lookupText(203,textTable,1),
									   -1, -1, (typedName.length==0)?null:(menuOkCommand), 
									   (typedName.length==0)?(goBackCommand):deleteCommand);
								queueMessage(newScreenId, 1,lookupText(204,textTable,1),null,-1);

								if(shownName.length==0)
									queueMessage(newScreenId, 2,new char[0],null,-1);
								else
									queueMessage(newScreenId, 2,shownName,null,-1);

								queueMessage(newScreenId, 3,lookupText(205,textTable,1),null,-1);

								if(password.length==0)
									queueMessage(newScreenId, 4,new char[0],null,-1);
								else
									queueMessage(newScreenId, 4,password,null,-1);
								
								currentScreen=finishScreen();
							}
							else
							{
								if(!hasEnoughInput())
								{
									char withCursor[] = new char[shownName.length+1];
									System.arraycopy(shownName, 0, withCursor, 0, shownName.length);
									withCursor[withCursor.length-1] = '_';
									shownName = withCursor;
								}
								
								initScreen(newScreenId, -4,lookupText(203,textTable,1),
										   -1, -1, (typedName.length==0)?null:(menuOkCommand), 
										   (typedName.length==0)?(goBackCommand):deleteCommand);
								
								queueMessage(newScreenId, 1,lookupText(204,textTable,1),null,-1);
								queueMessage(newScreenId, 2,shownName,null,-1);
								currentScreen=finishScreen();
								currentScreen.setSelectedIndex(0);
							}
							break;
						}

						case 35:
						{
							if(getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
							{
								char c[]=typedPassword;
								// The password always gets the '_' marker here, without a
								// hasEnoughInput check. An empty password therefore shows just "_",
								// and the shownPassword.length==0 branch below is never taken.
								char shownPassword[] = new char[c.length+1];
								System.arraycopy(c, 0, shownPassword, 0, c.length);
								shownPassword[shownPassword.length-1] = '_';				
								
								c=typedName;
								initScreen(newScreenId, -5,lookupText(203,textTable,1),
									   -1, -1, (typedPassword.length==0)?null:(menuOkCommand), 
									   (typedPassword.length==0)?(goBackCommand):deleteCommand);
									
								queueMessage(newScreenId, 1,lookupText(204,textTable,1),null,-1);

								if(c.length==0)
									queueMessage(newScreenId, 2,new char[0],null,-1);
								else
									queueMessage(newScreenId, 2,c,null,-1);

								queueMessage(newScreenId, 3,lookupText(205,textTable,1),null,-1);

								if(shownPassword.length==0)
									queueMessage(newScreenId, 4,new char[0],null,-1);
								else
									queueMessage(newScreenId, 4,shownPassword,null,-1);

								currentScreen=finishScreen();
								// Selects index 3, next to the password entry queued at id 4.
								currentScreen.setSelectedIndex(3);
							}
							break;
						}

						case 36:
						{
							if(isOperatorCommunity())
							{
								int target=34;
								char message[]=labelText;

								// The special operator text is used when registrationResult lies in -39..0
								// or waitCancelled is set. In that case the last queueMessage argument
								// drops from 34 to -1.
								if((registrationResult <= 0 && registrationResult > -40) || waitCancelled)
								{
									target=-1;
									if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
										message=lookupText(207,textTable,1);
									else
										if(getOperatorCommunity().equals("CNG"))
											message=lookupText(206,textTable,1);
										else
											message=lookupText(243,textTable,1);
								}

								initScreen(newScreenId, -3, null,
										-2, -3, okCommand, null);
								queueMessage(newScreenId, 0,message,null,target);
								currentScreen=finishScreen();
								// Setting communityOffline hides the operator entry on the main menu from now
								// on. waitCancelled is consumed so the next build falls back to
								// labelText.
								communityOffline=true;
								waitCancelled=false;
							}
							break;
						}

						case 37:
							initScreen(newScreenId, -3,null, -2, -3, okCommand,null);
							if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
								queueMessage(newScreenId, 0,lookupText(229,textTable,1),null,-1);
							else
								if(getOperatorCommunity().equals("CNG"))
									queueMessage(newScreenId, 0,lookupText(228,textTable,1),null,-1);
								else
									if(getOperatorCommunity().equals("IPC"))
										queueMessage(newScreenId, 0,lookupText(244,textTable,1),null,-1);
							currentScreen=finishScreen();
							// Clears cupInProgress so state 27 stops showing its highlighted entry,
							// resets retryCount, and sets communityOffline like state 36.
							cupInProgress=false;
							retryCount=0;
							communityOffline=true;
							break;

						case 38:
							initScreen(newScreenId, -3,null,-2, -3, okCommand,goBackCommand);
							queueMessage(newScreenId, 0,labelText,null,-1);
							currentScreen=finishScreen();
							break;

						case 39:
					    	// IPC queues only ids 5 to 9 (texts 245 to 249). SPR/NXT use texts 250
					    	// to 259 and other operators 230 to 239, each under ids 0 to 9.
					    	if(getOperatorCommunity().equals("IPC"))
					    	{
								initScreen(newScreenId, -2,lookupText(220,textTable,1),
										   -2,44, (menuOkCommand), goBackCommand);	
								queueMessage(newScreenId, 5,lookupText(245,textTable,1),null,-1);
								queueMessage(newScreenId, 6,lookupText(246,textTable,1),null,-1);
								queueMessage(newScreenId, 7,lookupText(247,textTable,1),null,-1);
					    		queueMessage(newScreenId, 8,lookupText(248,textTable,1),null,-1);
					    		queueMessage(newScreenId, 9,lookupText(249,textTable,1),null,-1);				
					    	}
					    	else
					    		if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
					    		{
									initScreen(newScreenId, -2,lookupText(214,textTable,1),
											   -2,44, (menuOkCommand), goBackCommand);	
					    			queueMessage(newScreenId, 0,lookupText(250,textTable,1),null,-1);
					    			queueMessage(newScreenId, 1,lookupText(251,textTable,1),null,-1);
					    			queueMessage(newScreenId, 2,lookupText(252,textTable,1),null,-1);
					    			queueMessage(newScreenId, 3,lookupText(253,textTable,1),null,-1);
					    			queueMessage(newScreenId, 4,lookupText(254,textTable,1),null,-1);
					    			queueMessage(newScreenId, 5,lookupText(255,textTable,1),null,-1);
					    			queueMessage(newScreenId, 6,lookupText(256,textTable,1),null,-1);
					    			queueMessage(newScreenId, 7,lookupText(257,textTable,1),null,-1);
					    			queueMessage(newScreenId, 8,lookupText(258,textTable,1),null,-1);
					    			queueMessage(newScreenId, 9,lookupText(259,textTable,1),null,-1);
					    		}
					    		else
					    		{
									initScreen(newScreenId, -2,lookupText(220,textTable,1),
											   -2,44, (menuOkCommand), goBackCommand);	
					    			queueMessage(newScreenId, 0,lookupText(230,textTable,1),null,-1);
					    			queueMessage(newScreenId, 1,lookupText(231,textTable,1),null,-1);
					    			queueMessage(newScreenId, 2,lookupText(232,textTable,1),null,-1);
					    			queueMessage(newScreenId, 3,lookupText(233,textTable,1),null,-1);
					    			queueMessage(newScreenId, 4,lookupText(234,textTable,1),null,-1);
					    			queueMessage(newScreenId, 5,lookupText(235,textTable,1),null,-1);
					    			queueMessage(newScreenId, 6,lookupText(236,textTable,1),null,-1);
					    			queueMessage(newScreenId, 7,lookupText(237,textTable,1),null,-1);
					    			queueMessage(newScreenId, 8,lookupText(238,textTable,1),null,-1);
					    			queueMessage(newScreenId, 9,lookupText(239,textTable,1),null,-1);
					    		}

							currentScreen=finishScreen();
							// Only CNG starts with index 5 selected.
							if(getOperatorCommunity().equals("CNG"))
								currentScreen.setSelectedIndex(5);
							
							break;

						case 40:
						{
							int ratingTextId;
							char[][] ratingArg=new char[1][];
							// Picks the text from the same ranges as state 39. With ratingSelection 5,
							// SPR/NXT get 255, IPC gets 245 (245+(5-5)) and others 235. For IPC,
							// ratingSelection 5 to 9 maps onto 245 to 249.
							ratingTextId=ratingSelection;
							if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
								ratingTextId+=250;
							else
								if(getOperatorCommunity().equals("IPC"))
									ratingTextId=245+(ratingTextId-5);
								else
									ratingTextId+=230;					
							ratingArg[0]=lookupText(ratingTextId,textTable,1);
							initScreen(newScreenId, -3,null,
									   -2, 39, ratingOkCommand, goBackCommand);
							queueMessage(newScreenId, 0,lookupText(222,textTable,1),ratingArg,-1);
							currentScreen=finishScreen();
							break;
						}
						
						case 41:
							initScreen(newScreenId, -3,null,
									   -2,-3, ratingOkCommand, goBackCommand);
							queueMessage(newScreenId, 0,lookupText(223,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;

						case 42:
							initScreen(newScreenId, -3,null, -2, -3, okCommand, goBackCommand);
							queueMessage(newScreenId, 0,lookupText(217,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;

						case 43:	//Top score screen
						{
							initScreen(newScreenId, -9,lookupText(216,textTable,1),
			    					   -2,44, null, goBackCommand);
			    			
							// Rows use ids 1 to entryCount, and the rank line uses entryCount+1.
							// With no entries, the placeholder takes id 0 and the rank line id 1.
							if(topScoresBoard.entryCount!=0)
							{
								int entries=topScoresBoard.entryCount;
								for(int i=0; i<entries; i++)
								{
									char[] name=topScoresBoard.entryNames[i].toCharArray();
									int score=topScoresBoard.entryScores[i];
									StringBuffer row=new StringBuffer();
									StringBuffer nameText = new StringBuffer();
									row.append(i+1);
									row.append(lookupText(199,textTable,1));
									row.append(" ");
									// Names longer than 6 characters are cut to 6 and followed by
									// text 37. An empty name adds nothing, leaving the two spaces
									// around it.
									if(name.length>6)
									{
										nameText.append(name,0,6);
										nameText.append(lookupText(37,strings,0));
									}
									else if(name.length>0)
										nameText.append(name,0,name.length);

									row.append(nameText.toString().toCharArray());
									row.append(" ");
									row.append(lookupText(198,textTable,1));
									row.append(" ");
									row.append(score);
									queueMessage(newScreenId, i+1, row.toString().toCharArray(), null, -1);
								}
							}
							else
								queueMessage(newScreenId, 0,lookupText(224,textTable,1),null,-1);
							
							// A playerRank of 0 means no rank. Both branches also refill
							// playerRankLines, wrapped to width.
							if(topScoresBoard.playerRank!=0)
							{
								char rankArg[][] = new char[1][];
								rankArg[0] = (""+topScoresBoard.playerRank).toCharArray();
								queueMessage(newScreenId, topScoresBoard.entryCount+1, lookupText(266,textTable,1), rankArg, -1);
								playerRankLines=wrapText(font, lookupText(260,textTable,1), width, rankArg);
							}
							else
							{
								queueMessage(newScreenId, topScoresBoard.entryCount+1, lookupText(267,textTable,1), null, -1);
								playerRankLines=wrapText(font, lookupText(261,textTable,1), width, null);
							}

							currentScreen=finishScreen();
							break;
						}

						case 44:
					    	if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
					    		initScreen(newScreenId, -2,lookupText(209,textTable,1),
									   -2,5, (menuOkCommand), goBackCommand);	
					    	else
					    		if(getOperatorCommunity().equals("CNG"))
					    			initScreen(newScreenId, -2,lookupText(208,textTable,1),
					    					   -2,5, (menuOkCommand), goBackCommand);	
					    		else
									initScreen(newScreenId, -2,lookupText(240,textTable,1),
											   -2,5, (menuOkCommand), goBackCommand);	
									
							queueMessage(newScreenId, 0,lookupText(210,textTable,1),null,-1);		
							queueMessage(newScreenId, 1,lookupText(214,textTable,1),null,-1);
							// SPR also gets entry 2, queued after entry 3. CNG gets entry 3 only,
							// and other operators neither.
							if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
							{
								queueMessage(newScreenId, 3,lookupText(212,textTable,1),null,-1);
								if(getOperatorCommunity().equals("SPR"))
									queueMessage(newScreenId, 2,lookupText(215,textTable,1),null,-1);				
							}
							else
								if(getOperatorCommunity().equals("CNG"))
									queueMessage(newScreenId, 3,lookupText(211,textTable,1),null,-1);

							queueMessage(newScreenId, 4,lookupText(41,strings,0),null,5);
							currentScreen=finishScreen();
							break;

						case 45:
					    	if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
					    	{
								initScreen(newScreenId, -3,null, -3, 44, null, goBackCommand);
					    		queueMessage(46, 0,lookupText(213,textTable,1),null,-1);
					    		currentScreen=finishScreen();
					    	}
					    	break;
							
					    case 46:
					    	if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
					    	{
					    		initScreen(newScreenId, -3,lookupText(212,textTable,1), -3, 44, null, goBackCommand);
					    		StringBuffer buffer=new StringBuffer();
					    		buffer.insert(0, lookupText(218,textTable,1));
					    		buffer.append("\n\n");
					    		// Every element of rankingList must be a String or the cast
					    		// fails. The first item is preceded by a space and later ones by a
					    		// comma. An empty queue leaves just the header and two newlines.
					    		for(int i=0; i < rankingList.size(); i++)
								{
									String entry=(String)rankingList.elementAt(i);
									if(i!=0)
										buffer.append(',');
									else
										buffer.append(' ');
									buffer.append(entry);
								}

					    		char rankingText[]=new char[buffer.length()];
					    		buffer.getChars(0, buffer.length(), rankingText, 0);
					    		
					    		queueMessage(46, 0,rankingText,null,-1);
								currentScreen=finishScreen();
					    	}
					    	break;
							
				    	case 47:
					    	if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
					    	{
					    		initScreen(newScreenId, -3,null, -3, 44, null, goBackCommand);
					    		queueMessage(newScreenId, 0,lookupText(219,textTable,1),null,-1);
								currentScreen=finishScreen();
					    	}
					    	break;

						case 60:
							initScreen(newScreenId, -3, null,
									   -1, -1, cmdSelect, cancelCommand);
							if(getOperatorCommunity().equals("CNG"))
								queueMessage(newScreenId, 0,lookupText(263,textTable,1),null,-1);
							else
								queueMessage(newScreenId, 0,lookupText(265,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;

						case 61:
							initScreen(newScreenId, -3,null,-2, -3, okCommand,null);
							queueMessage(newScreenId, 0,lookupText(262,textTable,1),null,-1);
							currentScreen=finishScreen();
							break;

						case 62:
							initScreen(newScreenId, -3,null,-2, -3, okCommand,null);
							// A null labelText falls back to text 264.
							if(labelText==null)
								queueMessage(newScreenId, 0,lookupText(264,textTable,1),null,-1);
							else
								queueMessage(newScreenId, 0,labelText,null,-1);
								
							currentScreen=finishScreen();
							break;

						default:
							break;
					}
				}
				break;
		}
			
		return currentScreen;
	}

    /**
     * Acts on the item chosen on activeScreen. Screen-specific handling applies only when the
     * item's script entry is -1.
     */
    private void processInput() {
        // Each item of the active screen maps to a target state; -1 is handled here, -4 is ignored.
        int script = ((int[]) activeScreen.slots[3])[activeScreen.getSelectedIndex()];
        if (script == -1) {
            GameObject screen = activeScreen;
            int id = screenId;
            // Values 5 and 6 share one table of screens, and 7 has its own. 16 only calls
            // popValue, and any other value does nothing.
            int state = peekValue();
            if (state == 5 || state == 6) {
                int selection = screen.getSelectedId();
                switch (id) {
                    case 0:
                        if (hasLanguageChoice()) {
                            selectLanguage(selection);
                            saveOptions(-1);
                            replaceTop(15);
                            return;
                        }
                        return;
                    case 1:
                        handleCommand(screen, id, cmdSelect);
                        return;
                    case 3:
                        if (!instance.demoMode) {
                            setSoundLooping(0, -1);
                            playSound(0, 0);
                            showScreen(5);
                            return;
                        }
                        startCup(false);
                        return;
                    case 5:
                    case 6:
                        // Selection 0 starts a two-player game, 2 a single game (two players when
                        // extraPlayer is set), and 3 a game after resetCupProgress. In demoMode, all
                        // three call startDemoCup(2) and set versusComputer instead.
                        if (selection != 0) {
                            if (selection == 3) {
                                if (!instance.demoMode) {
                                    resetCupProgress();
                                    // The input text is copied into enteredPlayerName only for the
                                    // operator community when communityOffline is false.
                                    if (isOperatorCommunity() && !communityOffline) {
                                        enteredPlayerName = getAccountName();
                                    }
                                    replaceTop(!bowlerEditorPending ? 9 : 11);
                                    return;
                                }
                                startDemoCup(2);
                                BowlingGame.versusComputer = true;
                                return;
                            }
                            if (selection == 2) {
                                if (!instance.demoMode) {
                                    BowlingGame.playerCount = 1 + (extraPlayer ? 1 : 0);
                                    replaceTop(bowlerEditorPending ? 11 : 9);
                                    BowlingGame.versusComputer = false;
                                    return;
                                }
                                startDemoCup(2);
                                BowlingGame.versusComputer = true;
                                return;
                            }
                            if (selection != 12) {
                                if (selection == 4) {
                                    GameObject.editFromMenu = true;
                                    replaceTop(11);
                                    return;
                                }
                                return;
                            }
                            replaceTop(13);
                            return;
                        }
                        if (!instance.demoMode) {
                            BowlingGame.playerCount = 2;
                            replaceTop(!bowlerEditorPending ? 9 : 11);
                            BowlingGame.versusComputer = true;
                            return;
                        }
                        startDemoCup(2);
                        BowlingGame.versusComputer = true;
                        return;
                    case 7:
                        if (hasLanguageChoice() && selection == 0) {
                            showScreen(19);
                            return;
                        }
                        if (selection == 1) {
                            setAudioOn(!audioOn);
                            saveOptions(-1);
                            if (audioOn) {
                                playSound(0, 0);
                            }
                            // The focused index is read before showScreen(7) and written back after
                            // it, so the cursor stays on the toggled item when the same menu is
                            // shown again.
                            int focus = activeScreen.getSelectedIndex();
                            showScreen(7);
                            activeScreen.setSelectedIndex(focus);
                            return;
                        }
                        if (selection == 2) {
                            vibrationOn = !vibrationOn;
                            saveOptions(-1);
                            int focus = activeScreen.getSelectedIndex();
                            showScreen(7);
                            activeScreen.setSelectedIndex(focus);
                            return;
                        }
                        return;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 25:
                        if (!isAtEnd()) {
                            scrollPageDown();
                        }
                        return;
                    case 19:
                        if (hasLanguageChoice()) {
                            // The trimmed name is compared with text entry 310 or 311, depending
                            // on the operator community. selectLanguage and the move to 14 happen
                            // whether or not it matches; only useDefaultPlayerName depends on the match.
                            String entered = playerDisplayName.trim();
                            String expected = new String(lookupText(isOperatorCommunity() ? 310 : 311, textTable, 1));
                            boolean matches = entered.equals(expected.trim());
                            selectLanguage(selection);
                            if (matches) {
                                useDefaultPlayerName();
                            }
                            replaceTop(14);
                            saveOptions(-1);
                            return;
                        }
                        return;
                    case 24:
                        if (!isOperatorCommunity()) {
                            showScreen(4);
                            return;
                        }
                        // getAccountName() is read twice. A null or empty result starts an account
                        // request, and a non-empty one goes straight to state 32.
                        if (getAccountName() != null && getAccountName().length != 0) {
                            showScreen(32);
                            return;
                        }
                        // showConnectingScreen(32, 37) is called before requestAccount, so it is already in
                        // place when the listener is called back.
                        showConnectingScreen(32, 37);
                        communityClient.requestAccount(listener);
                        return;
                    case 26:
                        resetCupProgress();
                        switch (screen.getSelectedId()) {
                            case 28:
                                cupLevel = 0;
                                showScreen(28);
                                return;
                            case 29:
                                cupLevel = 1;
                                showScreen(29);
                                return;
                            case 30:
                                cupLevel = 2;
                                showScreen(30);
                                return;
                            default:
                                return;
                        }
                    case 27:
                        // Because && binds tighter than ||, selection 29 needs flag 0 and
                        // selection 30 needs flag 1, while 28 always passes; any other selection
                        // does nothing. When cupInProgress is set, the cupLevel is left unchanged and
                        // state 26 is shown instead.
                        if (selection == 29 && instance.hasAward(0) || selection == 30 && instance.hasAward(1) || selection == 28) {
                            if (!cupInProgress) {
                                switch (selection) {
                                    case 28:
                                        instance.cupLevel = 0;
                                        break;
                                    case 29:
                                        instance.cupLevel = 1;
                                        break;
                                    case 30:
                                        instance.cupLevel = 2;
                                        break;
                                    default:
                                        break;
                                }
                                showScreen(selection);
                                return;
                            }
                            showScreen(26);
                            return;
                        }
                        return;
                    case 28:
                        instance.cupLevel = 0;
                        startCup(instance.cupInProgress);
                        return;
                    case 29:
                        instance.cupLevel = 1;
                        startCup(instance.cupInProgress);
                        return;
                    case 30:
                        instance.cupLevel = 2;
                        startCup(instance.cupInProgress);
                        return;
                    default:
                        if (isOperatorCommunity()) {
                            switch (id) {
                                case 32:
                                    if (selection == 0) {
                                        communityOffline = false;
                                        setTitle(new String(getAccountName()));
                                        showScreen(4);
                                    }
                                    return;
                                case 33:
                                    if (selection == 0) {
                                        showScreen(34);
                                        return;
                                    }
                                    showScreen(4);
                                    communityOffline = true;
                                    if (getAccountName().length == 0) {
                                        useDefaultPlayerName();
                                    }
                                    return;
                                case 34:
                                    // An empty typedName does nothing on this screen.
                                    if (typedName.length > 0) {
                                        // For the communities "CNG", "SPR" and "NXT", a second
                                        // field is collected in state 35 before registering. All
                                        // others register at once with a null second argument. An
                                        // empty typedName does nothing.
                                        if (!getOperatorCommunity().equals("CNG") && !getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                            communityClient.register(new String(typedName), null, listener);
                                            showConnectingScreen(34, 36);
                                            return;
                                        }
                                        showScreen(35);
                                    }
                                    return;
                                case 35:
                                    // An empty typedPassword does nothing, so registration always
                                    // carries both fields here.
                                    if (typedPassword.length > 0) {
                                        communityClient.register(new String(typedName), new String(typedPassword), listener);
                                        showConnectingScreen(35, 36);
                                    }
                                    return;
                                case 36:
                                case 37:
                                case 38:
                                    showScreen(4);
                                    return;
                                case 39:
                                    dispatchPending();
                                    ratingSelection = selection;
                                    // ratingSelection keeps the raw selection, while the rating sent is
                                    // inverted: selection 0 sends 10 and selection 3 sends 7.
                                    communityClient.submitRating(10 - selection, null, listener);
                                    showConnectingScreen(39, 41);
                                    return;
                                case 40:
                                case 41:
                                case 42:
                                case 45:
                                case 46:
                                case 47:
                                    showScreen(44);
                                    return;
                                case 43:
                                    if (isAtEnd()) {
                                        showScreen(screen.commandTarget(goBackCommand));
                                        return;
                                    }
                                    scrollPageDown();
                                    return;
                                case 44:
                                    if (selection == 1) {
                                        showScreen(39);
                                        return;
                                    }
                                    if (selection != 0) {
                                        // The ranking request on selection 3 exists only for
                                        // "SPR", "CNG" and "NXT", and the lobby link on selection
                                        // 2 only for "SPR" and "NXT". Other communities ignore
                                        // those selections.
                                        if ((getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("NXT")) && selection == 3) {
                                            dispatchPending();
                                            communityClient.requestRanking(listener);
                                            showConnectingScreen(3, 47);
                                            return;
                                        }
                                        if ((getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT")) && selection == 2) {
                                            // The lobby address is the lobby URI property followed
                                            // directly by the main property, with no separator
                                            // added. getAppProperty returns null for an absent
                                            // key, and StringBuffer.append writes the text "null"
                                            // for it.
                                            StringBuffer lobbyUrl = new StringBuffer();
                                            String lobbyUri = ((MIDlet) GameMidlet.instance).getAppProperty("PCS-Game-Lobby-URI");
                                            String gameMain = ((MIDlet) GameMidlet.instance).getAppProperty("PCS-Game-Main");
                                            lobbyUrl.append(lobbyUri);
                                            lobbyUrl.append(gameMain);
                                            openUrl(lobbyUrl.toString());
                                        }
                                        return;
                                    }
                                    dispatchPending();
                                    communityClient.requestScores("", 0, listener);
                                    showConnectingScreen(43, 42);
                                    return;
                                case 61:
                                case 62:
                                    if (isAtEnd()) {
                                        // nextMatchPending picks screen 9 over 5 and is cleared at once, so
                                        // it affects only one return.
                                        replaceTop(nextMatchPending ? 9 : 5);
                                        nextMatchPending = false;
                                        return;
                                    }
                                    scrollPageDown();
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                }
            }
            if (state == 7) {
                int selection = screen.getSelectedId();
                switch (id) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        if (!isAtEnd()) {
                            scrollPageDown();
                            return;
                        }
                        break;
                    case 48:
                        if (selection == 0) {
                            popValue();
                            return;
                        }
                        if (selection == 2) {
                            setAudioOn(!audioOn);
                            saveOptions(-1);
                            // This keeps the cursor on the toggled entry across the rebuild of
                            // screen 48, as in the options menu. The sound plays only when the
                            // toggle left audioOn true.
                            int focus = activeScreen.getSelectedIndex();
                            showScreen(48);
                            activeScreen.setSelectedIndex(focus);
                            if (audioOn) {
                                playSound(4, 0);
                                return;
                            }
                            break;
                        }
                        if (selection == 3) {
                            vibrationOn = !vibrationOn;
                            saveOptions(-1);
                            int focus = activeScreen.getSelectedIndex();
                            showScreen(48);
                            activeScreen.setSelectedIndex(focus);
                            return;
                        }
                        break;
                    case 52:
                        popValue();
                        cupInProgress = true;
                        // The second player's timer starts only after popValue and the setting of
                        // cupInProgress.
                        gameData.players[1].startTimer(5000, false);
                        break;
                    case 53:
                        // dialogImages is read in pairs: entry dialogIndex << 1 names the
                        // resource, and a full pair must exist. For example, dialogIndex 2 reads
                        // element 4 and needs a size of at least 6. Otherwise the index goes back
                        // to 0, the avatar is dropped and state 56 follows.
                        if (BowlingGame.dialogImages.size() > (BowlingGame.dialogIndex << 1) + 1) {
                            byte[] imageData = PinBall.embedChunk(getBytes(26),
                                    readResource(GameObject.resourceName(((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex << 1)).intValue())));
                            awardTrophyImage = Image.createImage(imageData, 0, imageData.length);
                            showScreen(53);
                            return;
                        }
                        BowlingGame.dialogIndex = 0;
                        awardTrophyImage = null;
                        showScreen(56);
                        return;
                    case 54:
                        gameData.players[0].setSprite((GameObject) null);
                        if (gameData.matchWon && BowlingGame.gamesWon != 5) {
                            gameData.disposed = true;
                            gameData.nextState = 13;
                            nextMatchPending = true;
                            if (isOperatorCommunity() && !communityOffline) {
                                // score in 12-bit fixed point
                                int score = fixedDivide(getStatistic(2) << 12, fixedAtLeastOne(getStatistic(1) << 12)) >> 12;
                                gameData.players[0].name.toCharArray();
                                setScoreToSubmit(score);
                            }
                            resetScreen();
                            popScrollLevel();
                            popValue();
                            // Screen 4 is shown only for the operator community when communityOffline is
                            // false; every other case goes to 9.
                            replaceTop(!communityOffline && isOperatorCommunity() ? 4 : 9);
                            return;
                        }
                        break;
                    case 55:
                        gameData.players[0].setSprite((GameObject) null);
                        resetScreen();
                        popScrollLevel();
                        popValue();
                        resetCupProgress();
                        if (isOperatorCommunity() && !communityOffline) {
                            // Both slots are raised to 12-bit fixed point (a slot value of 3
                            // becomes 12288), and the quotient is shifted down by 12, which drops
                            // the fraction. The result is submitted only for the operator
                            // community when communityOffline is false.
                            int score = fixedDivide(getStatistic(2) << 12, fixedAtLeastOne(getStatistic(1) << 12)) >> 12;
                            gameData.players[0].name.toCharArray();
                            setScoreToSubmit(score);
                        }
                        // Only the path to screen 3 sets returnToCupMenu.
                        if (!communityOffline && isOperatorCommunity()) {
                            replaceTop(4);
                        } else {
                            returnToCupMenu = true;
                            replaceTop(3);
                        }
                        cupInProgress = false;
                        return;
                    case 59:
                        instance.gameData.clearReferences();
                        resetScreen();
                        popScrollLevel();
                        popValue();
                        replaceTop(9);
                        return;
                    default:
                        break;
                }
            } else if (state == 16) {
                popValue();
                return;
            }
        } else if (script != -4) {
            showScreen(script);
            return;
        }
    }

    /**
     * Soft-key commands under values 5 and 6 go to handleCommand, and those under 7 are handled
     * here. Under any other value the command is ignored.
     */
    public final void dispatchCommand(GameObject screen, int id, Object command) {
        int state = peekValue();
        if (state != 5 && state != 6) {
            if (state == 7) {
                switch (id) {
                    case 48:
                        if (command == goBackCommand) {
                            popValue();
                            return;
                        }
                        break;
                    case 49:
                        if (command != cmdSelect) {
                            showScreen(48);
                            return;
                        }
                        if (BowlingGame.versusComputer) {
                            // A game against the computer that leaves mid-turn, after last state 14, 5 or
                            // 15, moves the current player's scorecard to the next frame with
                            // throwIndex 0 before saveProgress. The saved state then resumes at
                            // the first throw of that frame.
                            if (!gameData.turnContinues && (gameData.lastState == 14 || gameData.lastState == 5 || gameData.lastState == 15)) {
                                gameData.frameScorecards[gameData.currentPlayer].setFrame(gameData.frameScorecards[gameData.currentPlayer].frameIndex + 1);
                                gameData.frameScorecards[gameData.currentPlayer].rollIndex = 0;
                            }
                            gameData.saveProgress();
                        }
                        resetScreen();
                        popScrollLevel();
                        popValue();
                        replaceTop(3);
                        return;
                    case 52:
                        if (command == okCommand) {
                            popValue();
                            cupInProgress = true;
                            gameData.players[1].startTimer(5000, false);
                            return;
                        }
                        if (command == goBackCommand) {
                            popScrollLevel();
                            popValue();
                            cupInProgress = true;
                            replaceTop(3);
                            return;
                        }
                        break;
                    case 53:
                        if (command == okCommand) {
                            if (BowlingGame.dialogImages.size() <= (BowlingGame.dialogIndex << 1) + 1) {
                                BowlingGame.dialogIndex = 0;
                                awardTrophyImage = null;
                                showScreen(56);
                                return;
                            }
                            byte[] imageData = PinBall.embedChunk(getBytes(26),
                                    readResource(GameObject.resourceName(((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex << 1)).intValue())));
                            awardTrophyImage = Image.createImage(imageData, 0, imageData.length);
                            showScreen(53);
                            return;
                        }
                        break;
                    case 54:
                        gameData.players[0].setSprite((GameObject) null);
                        // The sprite is cleared for every command on screen 54, before any check.
                        // This exit ends with break rather than return and reaches the shared
                        // return at the end.
                        if (command == okCommand && gameData.matchWon && BowlingGame.gamesWon != 5) {
                            gameData.disposed = true;
                            gameData.nextState = 13;
                            nextMatchPending = true;
                            if (isOperatorCommunity() && !communityOffline) {
                                int score = fixedDivide(getStatistic(2) << 12, fixedAtLeastOne(getStatistic(1) << 12)) >> 12;
                                gameData.players[0].name.toCharArray();
                                setScoreToSubmit(score);
                            }
                            resetScreen();
                            popScrollLevel();
                            popValue();
                            replaceTop(!communityOffline && isOperatorCommunity() ? 4 : 9);
                            break;
                        }
                        // Any command other than back leaves by the same path when no frame was
                        // recorded. Back on this screen only clears the sprite.
                        if (command != goBackCommand && !gameData.matchWon) {
                            if (isOperatorCommunity() && !communityOffline) {
                                int score = fixedDivide(getStatistic(2) << 12, fixedAtLeastOne(getStatistic(1) << 12)) >> 12;
                                gameData.players[0].name.toCharArray();
                                setScoreToSubmit(score);
                            }
                            resetScreen();
                            popScrollLevel();
                            popValue();
                            replaceTop(!communityOffline && isOperatorCommunity() ? 4 : 9);
                            cupInProgress = false;
                            return;
                        }
                        break;
                    case 55:
                        if (command == okCommand) {
                            instance.clearImages();
                            gameData.players[0].setSprite((GameObject) null);
                            resetScreen();
                            popScrollLevel();
                            popValue();
                            resetCupProgress();
                            if (isOperatorCommunity() && !communityOffline) {
                                int score = fixedDivide(getStatistic(2) << 12, fixedAtLeastOne(getStatistic(1) << 12)) >> 12;
                                gameData.players[0].name.toCharArray();
                                setScoreToSubmit(score);
                            }
                            if (!communityOffline && isOperatorCommunity()) {
                                replaceTop(4);
                            } else {
                                returnToCupMenu = true;
                                replaceTop(3);
                            }
                            cupInProgress = false;
                            return;
                        }
                        break;
                    case 56:
                        if (command == okCommand) {
                            resetScreen();
                            popScrollLevel();
                            // This check guards the modulo below. With one player or none, it
                            // returns to state 3, so % never sees a zero player count on this
                            // path. With 2 players, selectedIndex goes 0, 1, 0.
                            if (BowlingGame.playerCount <= 1) {
                                replaceTop(3);
                                return;
                            }
                            selectedIndex = (selectedIndex + 1) % BowlingGame.playerCount;
                            showScreen(57);
                            return;
                        }
                        break;
                    case 57:
                        if (command != goBackCommand) {
                            // Without a recorded frame, play ends on screen 59 with the player
                            // index reset to 0. With a recorded frame, the happy avatar is built
                            // and 17 is pushed, leaving the current value beneath it.
                            if (command == okCommand && !gameData.matchWon) {
                                resetScreen();
                                selectedIndex = 0;
                                if (isOperatorCommunity() && !communityOffline) {
                                    int score = fixedDivide(getStatistic(2) << 12, fixedAtLeastOne(getStatistic(1) << 12)) >> 12;
                                    gameData.players[0].name.toCharArray();
                                    setScoreToSubmit(score);
                                }
                                showScreen(59);
                                return;
                            }
                            if (command == okCommand && gameData.matchWon) {
                                resetScreen();
                                selectedIndex = 0;
                                gameData.players[0].setFrame(0);
                                // The sprite is assembled from one pack file and a comma-separated
                                // list of seven image names, used in the order listed.
                                gameData.players[0].setSprite(GameObject.createAnimation("/avatarHappy.uspac",
                                        "/bodyPal_03.png,/face_1_heart.png,/eyes_03_bright.png,/lips_01_yeay.png,/hair_03_flip.png,/brows_03_high_happy.png,/avatar.png",
                                        (short[]) null));
                                pushValue(17);
                                return;
                            }
                            break;
                        }
                        // Back passes the turn to the next player and returns to screen 56.
                        resetScreen();
                        popScrollLevel();
                        selectedIndex = (selectedIndex + 1) % BowlingGame.playerCount;
                        showScreen(56);
                        return;
                    case 59:
                        // Select continues to screen 9 and cancel goes back to 3. Both clear the
                        // game references and call popValue first.
                        if (command == cmdSelect) {
                            instance.gameData.clearReferences();
                            resetScreen();
                            popScrollLevel();
                            popValue();
                            replaceTop(9);
                            return;
                        }
                        if (command == cancelCommand) {
                            instance.gameData.clearReferences();
                            resetScreen();
                            popScrollLevel();
                            popValue();
                            replaceTop(3);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        handleCommand(screen, id, command);
    }

    /**
     * Handles soft-key commands for screens shown under values 5 and 6. A command that matches no
     * branch leaves the screen unchanged.
     */
    public final void handleCommand(GameObject screen, int id, Object command) {
        switch (id) {
            case 1:
                if (command == cmdSelect) {
                    setAudioOn(true);
                } else if (command == cancelCommand) {
                    setAudioOn(false);
                }
                // The choice is applied before saving. A failed save (false) leads to state 24,
                // and the rest matches screen 24 in processInput.
                if (!saveOptions(-1)) {
                    showScreen(24);
                    return;
                }
                if (!isOperatorCommunity()) {
                    showScreen(4);
                    return;
                }
                if (getAccountName() != null && getAccountName().length != 0) {
                    showScreen(32);
                    return;
                }
                showConnectingScreen(32, 37);
                communityClient.requestAccount(listener);
                return;
            case 8:
                showScreen(7);
                return;
            case 9:
                if (command == cmdSelect) {
                    // The options are saved before the catalog address is opened, and state 5 is
                    // set afterwards.
                    saveOptions(-1);
                    openUrl(((MIDlet) GameMidlet.instance).getAppProperty("UNITYGAMECATALOGURL"));
                    showScreen(5);
                    return;
                }
                break;
            case 18:
                if (command == cmdSelect) {
                    // The options are saved before destroyApp(true), because nothing runs after
                    // it.
                    saveOptions(-1);
                    GameMidlet.instance.destroyApp(true);
                    return;
                }
                break;
            case 20:
                if (command == cmdSelect) {
                    // The reset clears values 0 to 6, every flag, gamesWon, savedScorecards and cupInProgress.
                    // saveOptions then keeps the cleared state, and screen 21 confirms it.
                    for (int i = 0; i < 7; i++) {
                        setStatistic(i, 0);
                    }
                    setAllAwards(false);
                    initDefaultAvatar();
                    BowlingGame.gamesWon = 0;
                    savedScorecards = null;
                    cupInProgress = false;
                    saveOptions(-1);
                    showScreen(21);
                    return;
                }
                if (command == cancelCommand) {
                    showScreen(7);
                    return;
                }
                break;
            case 21:
                if (command == okCommand) {
                    showScreen(7);
                    return;
                }
                break;
            case 22:
                if (command == menuOkCommand) {
                    // menuOkCommand confirms only when typedName holds at least one character. An
                    // empty entry stays on the screen.
                    if (typedName.length > 0) {
                        enteredPlayerName = typedName;
                        replaceTop(9);
                        return;
                    }
                    break;
                }
                if (command == deleteCommand) {
                    deleteLastChar();
                    return;
                }
                if (command == goBackCommand) {
                    showScreen(5);
                    return;
                }
                break;
            case 23:
                // On screen 23, a non-empty entry becomes both enteredPlayerName and the title, and it
                // clears nameRequested.
                if (command == menuOkCommand) {
                    if (typedName.length > 0) {
                        enteredPlayerName = typedName;
                        setTitle(new String(typedName));
                        nameRequested = false;
                        showScreen(4);
                        return;
                    }
                    break;
                }
                if (command == deleteCommand) {
                    deleteLastChar();
                    return;
                }
                break;
            default:
                if (isOperatorCommunity()) {
                    switch (id) {
                        case 31:
                            // Cancel: the request's failure screen (requestFailScreenId, from showConnectingScreen);
                            // waitCancelled stays set until screen 36 consumes it.
                            if (command == cancelWaitCommand) {
                                resetCommunityClient();
                                waitCancelled = true;
                                showScreen(requestFailScreenId);
                                return;
                            }
                            break;
                        case 32:
                            // Any command acts when the selected id is 0.
                            if (screen.getSelectedId() == 0) {
                                communityOffline = false;
                                setTitle(new String(getAccountName()));
                                showScreen(4);
                                return;
                            }
                            break;
                        case 33:
                            if (command == menuOkCommand) {
                                // A selection other than 0 sets communityOffline and skips registration.
                                // useDefaultPlayerName runs only when the input text is empty.
                                if (screen.getSelectedId() != 0) {
                                    communityOffline = true;
                                    if (getAccountName().length == 0) {
                                        useDefaultPlayerName();
                                    }
                                    showScreen(4);
                                    return;
                                }
                                showScreen(34);
                                return;
                            }
                            break;
                        case 34:
                            if (command == menuOkCommand) {
                                if (!getOperatorCommunity().equals("CNG") && !getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                    communityClient.register(new String(typedName), null, listener);
                                    showConnectingScreen(34, 36);
                                    return;
                                }
                                showScreen(35);
                                return;
                            }
                            if (command == deleteCommand) {
                                deleteLastChar();
                                return;
                            }
                            if (command == goBackCommand) {
                                showScreen(33);
                                return;
                            }
                            break;
                        case 35:
                            if (command == menuOkCommand) {
                                communityClient.register(new String(typedName), new String(typedPassword), listener);
                                showConnectingScreen(35, 36);
                                return;
                            }
                            if (command == deleteCommand) {
                                deleteLastPasswordChar();
                                return;
                            }
                            if (command == goBackCommand) {
                                showScreen(34);
                                return;
                            }
                            break;
                        case 39:
                            // Any command other than menuOkCommand leaves for state 44 without sending
                            // a rating.
                            if (command != menuOkCommand) {
                                showScreen(44);
                                return;
                            }
                            // The rating is inverted from the list position, as in processInput:
                            // the first item sends 10.
                            int rating = 10 - screen.getSelectedId();
                            dispatchPending();
                            communityClient.submitRating(rating, null, listener);
                            showConnectingScreen(39, 41);
                            break;
                        case 60:
                            // Only cmdSelect starts the request: showConnectingScreen(60, 61), then
                            // submitScoreOnline with the stored scoreToSubmit. Anything else leaves by the
                            // nextMatchPending choice and clears it.
                            if (command != cmdSelect) {
                                replaceTop(!nextMatchPending ? 5 : 9);
                                nextMatchPending = false;
                                return;
                            }
                            showConnectingScreen(60, 61);
                            submitScoreOnline(scoreToSubmit);
                            return;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    public static void drawWrappedText(Graphics graphics, GameObject font, char[] text, int x, int y, int width, boolean centered)
    {
        if (instance == null)
        {
            System.out.println("null canvas can't render wrapped text");
            return;
        }
        char[][] lines = wrapText(font, text, width, null);
        drawLines(graphics, font, lines, x, y, width, 0, lines.length, centered);
    }

    protected final void setGameSoftKeys()
    {
        gameViewMode = 1;
        // restoreMode was just set to 1, so case 1 always runs.
        switch (gameViewMode)
        {
        case 1:
            // The audio handle is pushed only in debug mode. Otherwise the slot is cleared.
            setLeftCommand(gameLeftCommandOn ? okCommand : null);
            rightCommand = pauseMenuCommand;
            break;
        default:
            break;
        }
    }

    public final void setLeftCommand(Object command)
    {
        // The previous object is cached only when it is non-null, so pushing onto an empty slot
        // keeps the older cache.
        if (leftCommand != null)
        {
            previousLeftCommand = leftCommand;
        }
        leftCommand = command;
    }

    public final void setTitle(String title)
    {
        // Titles longer than 8 characters keep 7 and gain "...", so "Strikeout!" becomes
        // "Strikeo...".
        if (title.length() > 8)
        {
            title = new StringBuffer()
                .append(title.substring(0, 7))
                .append("...")
                .toString();
        }
        this.playerDisplayName = title;
    }

    public final void onAccountFound(int status, String name)
    {
        // Text longer than 8 characters keeps all 8 and gains "...", giving 11 characters.
        if (name.length() > 8)
        {
            accountName = new StringBuffer()
                .append(name.substring(0, 8))
                .append("...")
                .toString()
                .toCharArray();
        }
        else
        {
            accountName = name.toCharArray();
        }
        saveOptions(-1);
        showScreen(32);
    }

    private void startDemoCup(int level)
    {
        // Games won are kept only when keepProgress is set.
        if (!cupInProgress)
        {
            BowlingGame.gamesWon = 0;
        }
        BowlingGame.playerCount = 2;
        savedCurrentPlayer = 0;
        savedScorecards = null;
        opponentId = -1;
        cupLevel = 0;
        replaceTop(bowlerEditorPending ? 11 : 9);
    }

    protected final void startCup(boolean continuing)
    {
        if (!continuing)
        {
            if (!instance.demoMode)
            {
                // A new cup (not a continued one): the same reset startDemoCup does in demo mode.
                resetCupProgress();
                if (isOperatorCommunity() && !communityOffline)
                {
                    enteredPlayerName = getAccountName();
                    replaceTop(bowlerEditorPending ? 11 : 9);
                    return;
                }
                replaceTop(bowlerEditorPending ? 11 : 9);
                return;
            }
            startDemoCup(2);
            BowlingGame.versusComputer = true;
            return;
        }
        // Without dev mode, continuing the saved cup sets the versus game again (the match restore
        // in processState(0) needs versusComputer) and returns to hint screen 11 or screen 9.
        if (!instance.demoMode)
        {
            BowlingGame.playerCount = 2;
            replaceTop(bowlerEditorPending ? 11 : 9);
            BowlingGame.versusComputer = true;
            return;
        }
        startDemoCup(2);
        BowlingGame.versusComputer = true;
    }

    // Ring buffer of queued values that grows by 10 slots when full.
    private void queueLoadEvent(int value)
    {
        // An empty queue always gets a fresh 10-slot array, dropping any earlier contents and
        // resetting head.
        if (queueSize == 0)
        {
            queue = new int[10];
            head = 0;
            loadTotal = 0;
        }
        int capacity = queue.length;
        // When full, the wrapped tail (head to end) is copied first and the front part after it,
        // so the oldest value lands at index 0 and head can reset. For example, capacity 10 and
        // head 7 moves slots 7..9 to 0..2 and slots 0..6 to 3..9, and the new value goes to slot
        // 10.
        if (queueSize == capacity)
        {
            int[] newQueue = new int[capacity + 10];
            int tailLen = capacity - head;
            // capacity must take the new length before writePos is computed, or the modulo would
            // wrap into the old size.
            capacity += 10;
            System.arraycopy(queue, head, newQueue, 0, tailLen);
            System.arraycopy(queue, 0, newQueue, tailLen, head);
            queue = newQueue;
            head = 0;
        }
        int writePos = (head + queueSize) % capacity;
        queue[writePos] = value;
        ++queueSize;
        ++loadTotal;
    }

    public final void chooseOpponent(int gamesWon)
    {
        // gamesWon values with no entry for the current cupLevel leave opponentId unchanged.
        switch (cupLevel)
        {
        case 0:
            switch (gamesWon)
            {
            case 0:
                opponentId = 0;
                break;
            case 1:
                opponentId = 2;
                break;
            case 2:
                opponentId = 4;
                break;
            }
            break;
        case 1:
            switch (gamesWon)
            {
            case 0:
                opponentId = 6;
                break;
            case 1:
                opponentId = 1;
                break;
            case 2:
                opponentId = 3;
                break;
            case 3:
                opponentId = 5;
                break;
            }
            break;
        case 2:
            switch (gamesWon)
            {
            case 0:
                opponentId = 12;
                break;
            case 1:
                opponentId = 7;
                break;
            case 2:
                opponentId = 11;
                break;
            case 3:
                opponentId = 9;
                break;
            case 4:
                opponentId = 10;
                break;
            }
            break;
        }
    }

    public final int mapNavigationKeyToDigit(int key)
    {
        int top = peekValue();
        // Keys are remapped unless the top value is 10, or it is 5 on screens 22, 34 or 35.
        if (top == 5 && screenId != 22 && screenId != 35 && screenId != 34
            || top != 5 && top != 10)
        {
            // Slots 14-18 are redirected to digit slots 5, 2, 8, 4 and 6. Digit keys themselves
            // map to -1.
            switch (key)
            {
            case 14:
                return 5;
            case 15:
                return 2;
            case 16:
                return 8;
            case 17:
                return 4;
            case 18:
                return 6;
            }
        }
        return -1;
    }

    public final void loadImages()
    {
        imagesLoaded = true;
        GameObject store = resourceStore;
        // The lane frame is added only if LANE_FRAME_ID is not registered yet.
        if (store.table.get(new Integer(LANE_FRAME_ID)) == null)
        {
            store.addFrame(LANE_FRAME_ID, "/lane.png");
        }
        store.addDecodedImage(123, "/diamond_125.png");
        store.addDecodedImage(124, "/diamond_100.png");
        store.addDecodedImage(125, "/diamond_75.png");
        store.addDecodedImage(126, "/diamond_50.png");
        store.addDecodedImage(127, "/diamond_25.png");
        store.addImageBytes(100, "/ball_F1.png");
        store.addImageBytes(101, "/ball_F2.png");
        store.addImageBytes(102, "/ball_F3.png");
        store.addImageBytes(103, "/ball_F4.png");
        store.addImageBytes(104, "/ball_F5.png");
        store.addImageBytes(105, "/ball_F6.png");
        store.addImageBytes(106, "/ball_F7.png");
        store.addImageBytes(107, "/ball_F8.png");
        store.addDecodedImage(2, "/pintop.png");
        store.addFrame(3, "/pinfall1.png");
        store.addFrame(4, "/pinfall2.png");
        store.addFrame(5, "/pinfall3.png");
        store.addFrame(6, "/pinfall4.png");
        store.addFrame(7, "/pinfall5.png");
        store.addFrame(8, "/pinfall6.png");
        store.addDecodedImage(131, "/scorecard_arrow_right.png");
        store.addDecodedImage(130, "/scorecard_arrow.png");
        store.addDecodedImage(18, "/scrdark.png");
        store.addDecodedImage(20, "/scr10d.png");
        store.addDecodedImage(22, "/scrttl.png");
        store.addDecodedImage(19, "/scrlite.png");
        store.addDecodedImage(21, "/scr10l.png");
        store.addImageBytes(108, "/ball_ov_F1.png");
        store.addImageBytes(109, "/ball_ov_F2.png");
        store.addImageBytes(110, "/ball_ov_F3.png");
        store.addImageBytes(111, "/ball_ov_F4.png");
        store.addImageBytes(112, "/ball_ov_F5.png");
        store.addDecodedImage(31, "/background.png");
        store.addImageBytes(113, "/ball_ov_F6.png");
        store.addImageBytes(114, "/ball_ov_F7.png");
        store.addImageBytes(115, "/ball_ov_F8.png");
    }

    // Fixed-point polynomial approximation, folding the input into one quadrant first.
    public static int fixedSin(int value)
    {
        int sign = 1;
        int reduced = wrapAngle(value, 25735);
        if (reduced > 6433 && reduced <= 12867)
        {
            reduced = 12867 - reduced;
        }
        else if (reduced > 12867 && reduced <= 19300)
        {
            reduced -= 12867;
            sign = -1;
        }
        else if (reduced > 19300)
        {
            reduced = 25734 - reduced;
            sign = -1;
        }

        int sq = fixedMul(reduced, reduced);
        // The polynomial is odd in reduced with 4096 as its constant term, so a folded input of 0 gives
        // 0 and the sign carries over unchanged.
        return sign * fixedMul(fixedMul(fixedMul(31, sq) - 680, sq) + 4096, reduced);
    }

    protected final void useDefaultPlayerName()
    {
        setTitle(new String(lookupText(isOperatorCommunity() ? 310 : 311,
                                       textTable,
                                       1)));
    }

    public final void scrollPageDown()
    {
        // Each entry holds 8 shorts: [0] current, [1] speed, [4] target, [5] previous. The value
        // moves by speed but stops at target - 1. With speed 4 and target 20, 10 becomes 14, 15
        // becomes 19, and 17 does not move.
        int base = scrollLevel << 3;
        short current = scrollStack[base];
        short target = scrollStack[base + 4];
        short speed = scrollStack[base + 1];
        if (current < target - speed)
        {
            current = (short)Math.min(current + speed, target - 1);
        }

        // The previous value is saved before the new current is written.
        scrollStack[base + 5] = scrollStack[base];
        scrollStack[base + 0] = current;
    }

    public final char[] getToken(int tokenIndex)
    {
        int tokenStart = 0;
        int tokenCounter = 0;

        for (int index = 0; index < languageNames.length(); index++)
        {
            // Tokens are counted from 0. null is returned when there are fewer tokens than
            // requested.
            if ((languageNames.charAt(index) == ',') || (index == languageNames.length() - 1))
            {
                if (tokenCounter == tokenIndex)
                {
                    String token = languageNames.substring(tokenStart, languageNames.charAt(index) == ',' ? index : index + 1);
                    return token.toCharArray();
                }
                tokenStart = index + 1;
                tokenCounter++;
            }
        }

        return null;
    }

    public final int drawTiledBackground(Graphics g)
    {
        if (background != null)
        {
            // The tiles start one tile left of a centring offset so the row is centred and both
            // edges are covered. Width 240 with a 100-wide tile gives offset 20 and draws at -80,
            // 20, 120, 220.
            int screenStart = width % background.getWidth() >> 1;
            int x = -background.getWidth() + screenStart;
            for (; x < width; x += background.getWidth())
            {
                g.drawImage(background, x, 0, 20);
            }
            // The caller gets the height of whatever occupies the top, falling back to headerFont
            // when there is no background image.
            return background.getHeight();
        }
        else
        {
            return headerFont.getHeight();
        }
    }

    private final void handleArrowKey()
    {
        if (isOperatorCommunity() && (getOperatorCommunity().equals("CNG") ||
                getOperatorCommunity().equals("SPR") ||
                getOperatorCommunity().equals("NXT")))
        {
            // The swap happens only between screens 34 and 35. Any other screen is left as it is.
            if (screenId == 34)
            {
                showScreen(35);
            }
            else if (screenId == 35)
            {
                showScreen(34);
            }
        }
    }

    public final synchronized void signalThread()
    {
        // A pause that is requested but not yet entered becomes PAUSE_CANCELLED without waking the
        // thread (run() then goes back to RUNNING). A signal in any other state but PAUSE_CANCELLED
        // sets RUNNING and notifies waiters.
        if (gameState != ENGINE_STATE_PAUSED)
        {
            if (gameState != ENGINE_STATE_PAUSE_CANCELLED)
            {
                gameState = ENGINE_STATE_RUNNING;
                notifyAll();
            }
        }
        else
        {
            gameState = ENGINE_STATE_PAUSE_CANCELLED;
        }
    }

    public final synchronized void startThread()
    {
        // A thread is created only on the first start while running. Every later call acts as a
        // resume.
        if (gameThread == null && running)
        {
            gameState = ENGINE_STATE_RUNNING;
            gameThread = new Thread(this);
            gameThread.start();
            return;
        }
        signalThread();
    }

    // The MIDlet is paused: the pause menu goes over the game (the paused page over a splash or
    // the sound question), then the music stops and the loop waits.
    public final void pauseGame()
    {
        synchronized (lock)
        {
            pushPauseState();
        }
        pauseAndStopMusic();
    }

    // Called after running is cleared: stops the music, wakes a paused loop and, unless the loop
    // itself is quitting (Exit, which has saved), waits for run() to end and saves (saveOnExit).
    public final void stopGame()
    {
        stopMusicIfPlaying();
        synchronized (this)
        {
            notifyAll();
        }
        Thread thread = gameThread;
        if (thread != null && thread != Thread.currentThread())
        {
            try
            {
                thread.join(2000);
            }
            catch (InterruptedException exc)
            {
            }
            saveOnExit();
        }
    }

    // Frees the player and the cached images and texts.
    public final void release()
    {
        try
        {
            musicPlayer.close();
        }
        catch (Exception exc)
        {
        }
        musicPlayer = null;
        clearImages();
        if (resourceStore != null)
            removeCachedResources();
    }

    public final synchronized void pauseAndStopMusic()
    {
        try
        {
            musicPlayer.stop();
        }
        catch (Exception exc)
        {
        }

        // A waiting loop is never turned back into a requested pause. Failures to stop the player,
        // including a null player, are swallowed so the state change still happens.
        if (running && gameState != ENGINE_STATE_WAITING)
        {
            gameState = ENGINE_STATE_PAUSED;
        }
    }

    public final void stopMusicIfPlaying()
    {
        if (soundLock != null)
        {
            synchronized (soundLock)
            {
                // -1 marks that no music has been started.
                if (currentMusic != -1)
                {
                    stopSound(currentMusic);
                }
            }
        }
    }

    public final char[][] loadTextLines(int group)
    {
        if (hasLanguageChoice())
        {
            // langFiles packs fixed-length entries back to back. A languageIndex of -1 selects entry 0.
            int language = languageIndex != -1 ? languageIndex : 0;
            return loadStrings(langFiles.substring(language * langEntryLength,
                                                   language * langEntryLength + langEntryLength),
                               group);
        }
        return loadStrings("/text_.utf8", group);
    }

    public final void keyReleased(int keyCode)
    {
        // While input is locked, only releasing key code 53 ('5') unlocks it and calls showNotify.
        // Every other release is dropped.
        if (awaitingResumeKey)
        {
            if (keyCode == 53)
            {
                awaitingResumeKey = false;
                showNotify();
            }
            return;
        }
        updateKeyState(keyCode, 2);
    }

    public final void drawStatusLine(Graphics g, char[] leftText, char[] rightText)
    {
        GameObject font = this.font;
        int y = height - font.getHeight();
        g.setColor(0xFFFFFF);
        if (leftText != null)
        {
            font.drawChars(g, leftText, 0, leftText.length, 1, y, 20);
        }
        if (rightText != null)
        {
            // The right label is right-aligned with a 1-pixel margin to match the left label at x
            // = 1.
            font.drawChars(g, rightText, 0, rightText.length,
                          width - font.charsWidth(rightText, 0, rightText.length) - 1, y, 20);
        }
    }

    public final void queueMessage(int screen, int value, char[] format, char[][] args, int link)
    {
        char[][] text = wrapText(format, args);
        if (pendingEntries == null)
        {
            pendingEntries = new Vector(2);
        }
        // Each pending text takes two elements, its lines followed by a {value, link} pair, so readers
        // must step by 2.
        pendingEntries.addElement(text);
        pendingEntries.addElement(new int[] { value, link });
    }

    public final void markKeysHandled()
    {
        synchronized (keyLock)
        {
            for (int i = 0; i < 23; i++)
            {
                // Slots that are pressed or carry bit 4 are marked handled through bit 2.
                if ((liveKeyStates[i] & 4) != 0 || (liveKeyStates[i] & 1) != 0)
                {
                    liveKeyStates[i] |= 2;
                }
            }
        }
    }

    // Drops the frame's latched keys and any half-typed keypad code.
    private void resetInput()
    {
        synchronized (keyLock)
        {
            for (int i = 0; i < 23; i++)
                frameKeyStates[i] = 0;
        }
        keySequence = null;
    }

    public final void setSoundLooping(int sound, int flags)
    {
        synchronized (soundLock)
        {
            int index = sound;
            if (index >= 0)
            {
                soundLoopCounts[index] = -1;
            }
        }
    }

    // Maps a device key code to an internal key slot and records its state.
    private void updateKeyState(int keyCode, int state)
    {
        // Digits 0-9 use slots 0-9, '*' uses 10 and '#' uses 11. The other slots go up to 22,
        // matching the 23 slots walked by markKeysHandled. Unknown codes are ignored.
        int slot;
        if (keyCode >= 48 && keyCode <= 57)
        {
            slot = keyCode - 48;
        }
        else
        {
            switch (keyCode)
            {
            case -11:
                slot = 20;
                break;
            case -8:
                slot = 19;
                break;
            case -7:
                slot = 22;
                break;
            case -6:
                slot = 21;
                break;
            case -5:
                slot = 14;
                break;
            case -4:
                slot = 18;
                break;
            case -3:
                slot = 17;
                break;
            case -2:
                slot = 16;
                break;
            case -1:
                slot = 15;
                break;
            case 35:
                slot = 11;
                break;
            case 42:
                slot = 10;
                break;
            default:
                slot = -1;
                break;
            }
        }
        synchronized (keyLock)
        {
            if (slot != -1)
            {
                // A press overwrites the slot and clears any earlier release or handled bits.
                // Other states are ORed in, so a release keeps the press bit.
                if (state == 1)
                {
                    liveKeyStates[slot] = state;
                }
                else
                {
                    liveKeyStates[slot] |= state;
                }
            }
        }
    }

    public final void stopSound(int sound)
    {
        synchronized (soundLock)
        {
            // Only the sound that is currently playing can be stopped. currentMusic keeps its
            // value afterwards.
            if (sound >= 0 && sound == currentMusic && musicPlayer != null)
            {
                try
                {
                    musicPlayer.stop();
                }
                catch (Exception exc)
                {
                }
            }
        }
    }

    public final void playSound(int sound, int priority)
    {
        synchronized (soundLock)
        {
            // A new sound interrupts a playing one only at equal or higher priority. An idle or
            // missing player always accepts.
            if (musicPlayer == null || musicPlayer.getState() != Player.STARTED || priority >= currentPriority)
            {
                if (audioOn && sound >= 0)
                {
                    try
                    {
                        // The player is rebuilt for every sound, so the old one is released before
                        // the new data is loaded.
                        if (musicPlayer != null)
                        {
                            musicPlayer.deallocate();
                            musicPlayer.close();
                            musicPlayer = null;
                        }
                        if (musicPlayer == null)
                        {
                            musicPlayer = Manager.createPlayer(new ByteArrayInputStream(soundData[sound]), soundTypes[sound]);
                            musicPlayer.realize();
                            ((VolumeControl)musicPlayer.getControl("VolumeControl")).setLevel(40);
                        }
                        // A loop count of 0 in the table means play once. -1 loops until stopped.
                        musicPlayer.setLoopCount(soundLoopCounts[sound] != 0 ? soundLoopCounts[sound] : 1);
                        musicPlayer.start();
                        // These are set only after start succeeds, so a failed start keeps the
                        // previous values. If creation fails after the old player is closed,
                        // musicPlayer stays null and the next call builds a new one.
                        currentMusic = sound;
                        currentPriority = priority;
                    }
                    catch (Exception exc)
                    {
                    }
                }
            }
        }
    }

    public final void keyPressed(int keyCode)
    {
        if (!awaitingResumeKey)
        {
            // '#' starts a new key sequence that is matched against the known codes
            if (keyCode == 35)
            {
                keySequence = new StringBuffer();
            }
            if (keySequence != null)
            {
                // Digits are appended only while the sequence is shorter than maxCodeLength, but
                // '*' and '#' are always appended. Any other key cancels the sequence.
                if (keySequence.length() < longestCodeLength && keyCode >= 48 && keyCode <= 57
                    || keyCode == 42 || keyCode == 35)
                {
                    keySequence.append((char)keyCode);
                    // The whole typed sequence must equal an entry of keyCodes. The match stores
                    // that entry's index and ends the sequence.
                    int index = codes.indexOf(keySequence.toString());
                    if (index != -1)
                    {
                        keySequence = null;
                        codeIndex = index;
                    }
                }
                else
                {
                    keySequence = null;
                }
            }
            System.currentTimeMillis();
            updateKeyState(keyCode, 1);
        }
    }

    public final void selectLanguage(int index)
    {
        languageIndex = index;
        if (languageIndex != -1)
        {
            // A missing or empty entry list falls back to the default language.
            if (langFiles == null || langFiles.length() <= 0)
            {
                GameObject.setDefaultLanguage(GameMidlet.instance);
                return;
            }
            // The language id is the two characters right after the "/text_" prefix of the
            // selected entry.
            String langId = langFiles.substring(languageIndex * langEntryLength + "/text_".length(),
                                                languageIndex * langEntryLength + "/text_".length() + 2);
            GameObject.setLanguage(GameMidlet.instance, langId);
            if (instance != null)
            {
                // Only tables that were already loaded are reloaded in the new language.
                if (instance.textTable != null)
                {
                    instance.textTable = loadTextLines(1);
                }
                if (instance.strings != null)
                {
                    strings = loadTextLines(0);
                }
            }
        }
    }

    // 21 is the left soft key slot, 22 the right one.
    private void handleSoftKey(int key)
    {
        switch (key)
        {
        case 21:
        {
            Object command = leftCommand;
            if (command != null)
            {
                int newState = activeScreen.commandTarget(command);
                // commandTarget returns -2 to process input and -1 to pass the command to the
                // screen handler. Any other value is the state to switch to.
                if (newState == -2)
                {
                    processInput();
                }
                else if (newState == -1)
                {
                    dispatchCommand(activeScreen, screenId, command);
                }
                else
                {
                    showScreen(newState);
                }
            }
        }
        break;
        case 22:
        {
            Object command = rightCommand;
            if (command != null)
            {
                int newState = activeScreen.commandTarget(command);
                if (newState != -2)
                {
                    if (newState != -1)
                    {
                        showScreen(newState);
                    }
                    else
                    {
                        dispatchCommand(activeScreen, screenId, command);
                    }
                }
                else
                {
                    processInput();
                }
            }
        }
        break;
        }
    }

    public final boolean isKeyReleased(int key)
    {
        boolean result = (frameKeyStates[key] & 0x2) != 0;

        if (!result)
        {
            int remapped = this.mapNavigationKeyToDigit(key);
            if (remapped != -1)
            {
                return isKeyReleased(remapped);
            }
        }

        return result;
    }

    public final boolean isKeyLatched(int key)
    {
        // A key tagged with INPUT_TAG (bit 27) is looked up in liveKeyStates instead of frameKeyStates.
        // A tagged query also succeeds when the untagged key is latched.
        boolean tagged = (key & INPUT_TAG) != 0;
        int slot = key & ~INPUT_TAG;
        int[] states = tagged ? liveKeyStates : frameKeyStates;

        if (tagged && isKeyLatched(slot))
        {
            return true;
        }

        // Latched means bit 1 is set and bit 4 is clear.
        boolean result = (states[slot] & 0x1) != 0 && (states[slot] & 0x4) == 0;

        // Remapped keys end up in digit slots, which never remap again, so the recursion stops
        // after one step. The tag is carried over to the remapped key.
        if (!result)
        {
            slot = this.mapNavigationKeyToDigit(slot);
            if (slot != -1)
            {
                result = isKeyLatched(slot | key & INPUT_TAG);
            }
        }

        // If remapping found nothing, slot is -1 here but result is false, so this write is
        // skipped. Otherwise bit 2 is set on the slot that actually matched.
        if (tagged && result)
        {
            liveKeyStates[slot] = liveKeyStates[slot] | 0x2;
        }

        return result;
    }

    // Parses a decimal string into a fixed-point value with FP_SHIFT fraction bits; 0 on bad input.
    public static int parseFixed(String numberToParse)
    {
        boolean negative = false;
        long wholePart = 0L;
        int fractionScale = 1;
        long fractionDigits = 0L;
        boolean decimal = false;

        for (int digitIndex = 0; digitIndex < numberToParse.length(); ++digitIndex)
        {
            switch (numberToParse.charAt(digitIndex))
            {
            // One separator is allowed, either '.' or ','. A second one makes the result 0.
            case '.':
            case ',':
                if (!decimal)
                {
                    decimal = true;
                    break;
                }
                return 0;
            case '-':
                // A minus sign is accepted only as the first character. An empty string parses to
                // 0.
                if (digitIndex == 0)
                {
                    negative = true;
                    break;
                }
                return 0;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                if (!decimal)
                {
                    wholePart = wholePart * 10 + (numberToParse.charAt(digitIndex) - 48);
                }
                else
                {
                    fractionScale *= 10;
                    fractionDigits = fractionDigits * 10 + (numberToParse.charAt(digitIndex) - 48);
                }
                break;
            default:
                return 0;
            }
        }

        // The fractional digits are scaled to 12 bits. "1.5" gives 1<<12 | (5<<12)/10 = 4096 |
        // 2048 = 6144, and "-2.25" gives -(8192 | 1024) = -9216. The OR is used to combine the two
        // parts because fractionDigits < fractionScale keeps the fraction below 4096.
        int result = (int)(wholePart << FP_SHIFT | (fractionDigits << FP_SHIFT) / fractionScale);
        if (negative)
        {
            return -result;
        }

        return result;
    }

    protected static int drawLines(Graphics g, GameObject font, char[][] lines,
                                   int left, int top, int width, int startLine,
                                   int numLines, boolean centered)
    {
        int cursorY = top;
        for (int line = 0; line < numLines && line + startLine < lines.length; ++line)
        {
            // The free width is halved after subtraction, since '-' binds tighter than '>>'. Lines
            // are spaced by font height plus 3, and the y below the last drawn line is returned.
            int baseX = ((centered) ? (left + (width - font.charsWidth(lines[line + startLine],
                            0, lines[line + startLine].length) >> 1)) : left);
            font.drawChars(g, lines[line + startLine], 0,
                          lines[line + startLine].length, baseX, cursorY, 20);
            cursorY += font.getHeight() + 3;
        }
        return cursorY;
    }

    /**
     * Substitutes each "$d" whose digit d is below params.length with params[d], then wraps the
     * result into lines whose measured width fits maxWidth. For example, "Score $0" with params
     * {"12"} becomes "Score 12" before wrapping. An empty text gives one empty line, never an
     * empty array.
     */
    public static char[][] wrapText(GameObject font, char[] text, int maxWidth, char[][] params) {
        // Substitute $0..$9 placeholders with the given parameters
        if (params != null && params.length > 0) {
            int textLength = text.length;
            StringBuffer substituted = new StringBuffer();
            int copyStart = 0;
            boolean escaped = false;
            // The '$' flag is cleared only by a substitution. A digit with no matching parameter
            // is left in the text as written.
            for (int i = 0; i < textLength; ++i) {
                final char c = text[i];
                if (c == '$') {
                    escaped = true;
                } else if (escaped && c >= '0' && c <= '9') {
                    final int paramIndex = c - '0';
                    if (paramIndex < params.length) {
                        // Copies up to but not including the '$' at i - 1, so the marker and its
                        // digit are both dropped.
                        substituted.append(text, copyStart, i - 1 - copyStart);
                        char[] param = params[paramIndex];
                        substituted.append(param, 0, param.length);
                        copyStart = i + 1;
                        escaped = false;
                    }
                }
            }
            substituted.append(text, copyStart, textLength - copyStart);
            text = new char[substituted.length()];
            substituted.getChars(0, substituted.length(), text, 0);
        }
        // Break the text into lines no wider than maxWidth
        final int length = text.length;
        final Vector lineList = new Vector<>(10);
        if (length != 0) {
            int breakPos = 0;
            int lineStart = 0;
            StringBuffer line = new StringBuffer();
            int lastSpace = 0;
            for (int j = 0; j < length; ++j) {
                boolean endLine = false;
                final char c = text[j];
                if (c != '\n' && c != '\u0082' && c != '\u0082' && c != '\u00ad') {
                    line.append(c);
                }
                // A line is measured only at a space, at a newline, or at the last character.
                // Between these points the line simply grows.
                if (c == ' ' || j == length - 1 || c == '\n') {
                    int lineLength = line.length();
                    if (c == ' ') {
                        // The trailing space just appended is left out of the width test, so a
                        // word that fits exactly is not pushed to the next line.
                        --lineLength;
                    }
                    final char[] chars = new char[lineLength];
                    line.getChars(0, lineLength, chars, 0);
                    if (font.charsWidth(chars, 0, lineLength) > maxWidth) {
                        // A lastSpace of 0 means no break point has been recorded on this line
                        // yet. The current word must therefore be split inside itself.
                        if (lastSpace == 0) {
                            // No space on this line: try a soft hyphen or break point, else cut the word
                            int trailing = 0;
                            boolean broken = false;
                            for (int k = 0; k < j - lineStart - lastSpace; ++k) {
                                if (text[j - k] != '\u0082' && text[j - k] != '\u0082' && text[j - k] != '\u00ad') {
                                    ++trailing;
                                } else if (text[j - k] == '\u00ad') {
                                    final char[] hyphen = { '-' };
                                    if (maxWidth - font.charsWidth(hyphen, 0, hyphen.length) >= font.charsWidth(chars, 0, line.length() - trailing)) {
                                        // Rewinds j so the next line starts right after the chosen
                                        // break point.
                                        j -= k;
                                        line.delete(line.length() - trailing, line.length());
                                        line.append('-');
                                        broken = true;
                                        break;
                                    }
                                } else if (font.charsWidth(chars, 0, line.length() - trailing) <= maxWidth) {
                                    j -= k;
                                    broken = true;
                                    line.delete(line.length() - trailing, line.length());
                                    break;
                                }
                            }
                            if (!broken) {
                                // Last resort: the word is cut at the first character count whose
                                // width exceeds maxWidth, and j is rewound to match.
                                for (int l = lastSpace; l < line.length() - breakPos - 1; ++l) {
                                    if (font.charsWidth(chars, 0, l) > maxWidth) {
                                        line.delete(l - 1, j - lineStart + 1);
                                        j = lineStart + (l - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            // Keeps the text up to the last fitting space and restarts scanning
                            // after that space. The word that overflowed then begins the next
                            // line.
                            line.delete(breakPos, line.length());
                            j = lastSpace;
                        }
                        endLine = true;
                    } else if (j != length - 1 && c != '\n') {
                        // Records a break point only while the line still fits. lastSpace is an
                        // index into text, whereas breakPos is a length within the current line.
                        lastSpace = j;
                        breakPos = line.length() - 1;
                    } else {
                        endLine = true;
                    }
                }
                if (endLine) {
                    final int lineLength = line.length();
                    final char[] lineChars = new char[lineLength];
                    line.getChars(0, lineLength, lineChars, 0);
                    lastSpace = 0;
                    line = new StringBuffer();
                    lineList.addElement(lineChars);
                    breakPos = 0;
                    // The next line's characters start after the character that ended this one.
                    lineStart = j + 1;
                }
            }
        } else {
            lineList.addElement(text);
        }
        final char[][] lines = new char[lineList.size()][];
        for (int index = 0; index < lineList.size(); ++index) {
            lines[index] = (char[])lineList.elementAt(index);
        }
        return lines;
    }

    /**
     * The field order written here is the record layout, so any loader must read fields in exactly
     * this order. Returns true only when the record was stored. It returns false when init has not
     * finished or any step throws. When the operator-community build is offline, it returns true
     * without writing.
     */
    public final boolean saveOptions(final int code) {
        if (this.isOperatorCommunity() && this.communityOffline) {
            return true;
        }
        boolean saved = false;
        if (!(-1 <= 4) || !this.initDone) {
            return false;
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            System.out.println("--- SAVING OPTIONS ---");
            dataOutputStream.writeBoolean(this.audioOn);
            dataOutputStream.writeInt(this.languageIndex);
            // Missing parts are filled with defaults first, so every field is present and the
            // arrays keep their usual sizes.
            if (this.playerDisplayName == null) {
                this.useDefaultPlayerName();
            }
            dataOutputStream.writeUTF(this.playerDisplayName);
            if (this.playerAvatar == null) {
                this.initDefaultAvatar();
            }
            // Index 0 is skipped, so eleven bytes (indexes 1 to 11) are written.
            for (byte b = 0; b < 12; ++b) {
                if (b != 0) {
                    dataOutputStream.writeByte(this.playerAvatar[b]);
                }
            }
            dataOutputStream.writeBoolean(bowlerEditorPending);
            dataOutputStream.writeBoolean(autoSave);
            if (this.statCounters == null) {
                this.statCounters = new int[7];
            }
            final int[] counters = this.statCounters;
            for (int i = 0; i < 7; ++i) {
                dataOutputStream.writeInt(counters[i]);
            }
            if (this.achievements == null) {
                this.achievements = new boolean[26];
            }
            final boolean[] awards = this.achievements;
            // The loop uses the array's own length, so an achievements array of another size
            // changes the record length.
            for (int j = 0; j < awards.length; ++j) {
                dataOutputStream.writeBoolean(awards[j]);
            }
            dataOutputStream.writeBoolean(vibrationOn);
            dataOutputStream.writeUTF(new String(this.enteredPlayerName));
            dataOutputStream.writeUTF(new String(this.getAccountName()));
            dataOutputStream.writeInt(pendingScore);
            dataOutputStream.writeInt(BowlingGame.gamesWon);
            dataOutputStream.writeInt(this.savedCurrentPlayer);
            if (this.savedScorecards == null) {
                this.savedScorecards = new GameObject[2];
                for (int k = 0; k < this.savedScorecards.length; ++k) {
                    this.savedScorecards[k] = new GameObject(false, false);
                }
            }
            for (int l = 0; l < this.savedScorecards.length; ++l) {
                final GameObject scorecard = this.savedScorecards[l];
                dataOutputStream.writeInt(scorecard.frameIndex);
                dataOutputStream.writeInt(scorecard.rollIndex);
                for (int a = 0; a < scorecard.rolls.length; ++a) {
                    dataOutputStream.writeInt(scorecard.rolls[a]);
                }
                for (int b = 0; b < scorecard.scores.length; ++b) {
                    dataOutputStream.writeInt(scorecard.scores[b]);
                }
            }
            if (this.savedPinsStanding == null) {
                this.savedPinsStanding = new boolean[10];
            }
            for (int m = 0; m < this.savedPinsStanding.length; ++m) {
                dataOutputStream.writeBoolean(this.savedPinsStanding[m]);
            }
            dataOutputStream.writeInt(this.opponentId);
            dataOutputStream.writeBoolean(this.cupInProgress);
            dataOutputStream.writeInt(this.cupLevel);
            dataOutputStream.flush();
            final byte[] record = byteArrayOutputStream.toByteArray();
            try {
                try {
                    // The store is deleted first so it is rebuilt from scratch. If the delete
                    // fails, record 1 is overwritten in place instead.
                    RecordStore.deleteRecordStore("b");
                } catch (Exception ex) {}
                final RecordStore store = RecordStore.openRecordStore("b", true);
                try {
                    if (store.getNumRecords() != 0) {
                        store.setRecord(1, record, 0, record.length);
                    } else {
                        store.addRecord(record, 0, record.length);
                    }
                } finally {
                    store.closeRecordStore();
                }
                saved = true;
            } catch (Exception ex2) {}
        } catch (Exception ex) {
        } finally {
            try {
                dataOutputStream.close();
            } catch (Exception ex3) {}
        }
        return saved;
    }

    /**
     * Draws the frame and returns the y coordinate where content starts, six pixels below the
     * background's top. The bottom strip is the font height plus four pixels.
     */
    public final int paintFrame(final Graphics graphics) {
        final int top = this.drawTiledBackground(graphics);
        final int contentTop = top + 3 + 3;
        final int y = top;
        final int bottom = this.font.getHeight() + 4;
        graphics.setColor(5880818);
        graphics.fillRect(0, y, this.width, this.height);
        graphics.setColor(5544899);
        graphics.fillRect(0, contentTop, this.width, this.height - contentTop - bottom);
        graphics.setColor(4158610);
        graphics.fillRect(3, contentTop + 3, this.width - 6, this.height - contentTop - bottom - 6);
        graphics.fillRect(0, this.height - (bottom - 4), this.width, bottom);
        Object leftText;
        // The status texts are passed only while getProgress() reports -4096, its value when
        // loadTotal is 0.
        if (instance.getProgress() != -4096 || !leftLabelShown) {
            leftText = null;
        } else {
            leftText = leftCommand;
        }
        Object rightText;
        if (instance.getProgress() != -4096) {
            rightText = null;
        } else {
            rightText = rightCommand;
        }
        if (Engine.statusLineShown) {
            this.drawStatusLine(graphics, (char[]) leftText, (char[]) rightText);
        }
        return contentTop;
    }

    // The header text 0 over a frame drawn by paintFrame, as paint draws it on loading screens.
    public final void drawHeaderTitle(Graphics graphics) {
        char[] label = lookupText(0, strings, 0);
        if (label != null) {
            headerFont.drawChars(graphics, label, 0, label.length, width / 2, 3 + (headerFont.getHeight() + 6 - headerFont.getHeight() >> 1), 17);
        }
    }

    protected final boolean loadGameResources(final int code) {
        switch (code) {
            case 5: {
                this.loadTextLines(2);
                if (!Engine.imagesLoaded) {
                    instance.loadImages();
                }
                break;
            }
        }
        return true;
    }

    /**
     * type selects the encoding: 0 is an unsigned byte (0..255), 1 an unsigned short, 2 a signed
     * byte and 3 a signed short. Any other type reads nothing and returns 0. With type 1, values
     * above 32767 wrap negative in the short result.
     */
    public static final short readNumber(final DataInputStream dataInputStream, int type) {
        try {
            switch (type) {
                case 0: {
                    type = dataInputStream.readUnsignedByte();
                    return (short)type;
                }
                case 1: {
                    type = dataInputStream.readUnsignedShort();
                    return (short)type;
                }
                case 2: {
                    type = dataInputStream.readByte();
                    return (short)type;
                }
                case 3:
                    return dataInputStream.readShort();
                default:
                    return 0;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Maps cupLevel 0, 1 and 2 to 3, 4 and 5 slots, and any other cupLevel to 0. This needs the static
     * instance to be set.
     */
    public static int getCupMatchCount() {
        switch (instance.cupLevel) {
            default: {
                return 0;
            }
            case 0: {
                return 3;
            }
            case 1: {
                return 4;
            }
            case 2: {
                return 5;
            }
        }
    }

    // Rounds a 20.12 fixed-point value to the nearest whole number
    public static int fixedRound(final int value) {
        if (value <= 0) {
            final int magnitude = -value;
            return -(((magnitude & 0x800) == 0x0) ? (magnitude >> 12 << 12) : (magnitude + 4096 >> 12 << 12));
        }
        return (value & 0x800) == 0x0 ? (value >> 12 << 12) : (value + 4096 >> 12 << 12);
    }

    // Divides two 20.12 fixed-point values
    public static int fixedDivide(final int numerator, final int denominator) {
        // Shifting in a long keeps (n << 12) from overflowing, so the result equals (n << 12) / d.
        // For example, 6144 (1.5) divided by 8192 (2.0) gives 3072 (0.75). A zero denominator
        // throws ArithmeticException.
        return (int)(((long) numerator << 24) / denominator >> 12);
    }

    public final byte[] getBytes(final int id) {
        return (byte[])this.resourceStore.table.get(new Integer(id));
    }

    public final GameObject getSprite(final int id) {
        return (GameObject)this.resourceStore.table.get(new Integer(id));
    }

    public final GameObject findSprite(final int id) {
        return (GameObject)this.resourceStore.table.get(new Integer(id));
    }

    public final Image getImage(final int id) {
        return (Image)this.resourceStore.table.get(new Integer(id));
    }

    public final void removeCachedResources() {
        final GameObject store = this.resourceStore;
        store.table.remove(new Integer(31));
        store.table.remove(new Integer(128));
        store.table.remove(new Integer(129));
        store.table.remove(new Integer(34));
        store.table.remove(new Integer(34));
        store.table.remove(new Integer(36));
        store.table.remove(new Integer(37));
        store.table.remove(new Integer(38));
    }

    public final void hideNotify() {
        Engine.awaitingResumeKey = true;
        this.pauseAndStopMusic();
    }

    public final void redrawScreen() {
        this.showScreen(this.screenId);
    }

    public final void enableDemoMode() {
        this.demoMode = true;
    }

    public final void saveOnExit() {
        this.saveOptions(-1);
    }

    final void clearImages() {
        this.wonCupName = null;
        this.wonCupGreeting = null;
        this.wonCupHeader = null;
        this.wonCupLines = null;
        this.wonCupTrophy = null;
    }

    public final void resetCupProgress() {
        BowlingGame.gamesWon = 0;
        BowlingGame.playerCount = 2;
        BowlingGame.versusComputer = true;
        this.savedCurrentPlayer = 0;
        this.savedScorecards = null;
        this.opponentId = -1;
    }

    public final void resetScreen() {
        this.pendingEntries = null;
        this.screenId = 0;
        this.activeScreen.setType(-1);
        this.activeScreen.slots[6] = null;
        this.activeScreen.setPrimary(null, -3);
        this.activeScreen.setSecondary(null, -3);
        this.activeScreen.setSelectedIndex(-1);
        this.activeScreen.setScrollOffset(-1);
        this.activeScreen.refresh();
    }

    public final void onRegisterFailed(final int status, final String message, final int errorCode) {
        this.registrationResult = errorCode;
        char[] labelText;
        if (message != null) {
            labelText = message.toCharArray();
        } else {
            labelText = "".toCharArray();
        }
        this.labelText = labelText;
        this.showScreen(36);
    }

    public final void onRegistered(final int status, final String accountName, String message) {
        // The description becomes the input text before the title is set and options are saved, so
        // both use it. communityOffline is cleared only after the save.
        this.accountName = this.typedName;
        setTitle(new String(this.getAccountName()));
        saveOptions(-1);
        this.labelText = message.toCharArray();
        this.showScreen(38);
        this.communityOffline = false;
    }

    private char[] buildStatusText(final int textId, final int value) {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.lookupText(textId, this.textTable, 1));
        sb.append(" ");
        sb.append(this.lookupText(198, this.textTable, 1));
        sb.append(" ");
        sb.append(value);
        return sb.toString().toCharArray();
    }

    // Formats a 20.12 fixed-point value as a decimal string
    public static String formatFixed(int value) {
        // Gives five fraction digits, truncated, then strips trailing zeros but always keeps one
        // digit after the point. For example, 6144 gives "1.5" and 4096 gives "1.0".
        final StringBuffer sb = new StringBuffer();
        final long abs = Math.abs(value);
        final long fraction = (abs & 0xFFFL) * 100000L / 4096;
        if (value < 0) {
            sb.append('-');
        }
        value = (int)abs >> 12;
        sb.append(Integer.toString(value));
        sb.append('.');
        final String fractionText = Integer.toString((int)fraction);
        for (int padding = 5 - fractionText.length(), i = 0; i < padding; ++i) {
            sb.append('0');
        }
        sb.append(fractionText);
        value = sb.length() - 1;
        while (value != 0 && sb.charAt(value) == '0' && sb.charAt(value - 1) != '.') {
            sb.setLength(value);
            --value;
        }
        return sb.toString();
    }

    /**
     * textGroupRanges[group * 2] holds the first id of the group, so id minus that base indexes
     * table. A missing group, an id out of range, or an empty entry all return the "!MTF!" marker
     * instead of null.
     */
    public final char[] lookupText(final int id, final char[][] table, final int group) {
        char[] text = null;
        if (group << 1 < this.textGroupRanges.length) {
            final int index = id - this.textGroupRanges[group << 1];
            if (index >= 0 && index < table.length) {
                text = table[index];
                if (text != null && text.length == 0) {
                    text = null;
                }
            }
        }
        if (text == null || text.length == 0) {
            return "!MTF!".toCharArray();
        }
        return text;
    }

    /**
     * Replaces a null buffer with an empty one so callers can read length and build strings
     * without a null check.
     */
    public final char[] getAccountName() {
        if (this.accountName == null) {
            this.accountName = "".toCharArray();
        }
        return this.accountName;
    }

    public final void openUrl(final String url) {
        try {
            ((MIDlet)GameMidlet.instance).platformRequest(url);
        } catch (Exception ex) {}
    }

    public static Image loadImage(final String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            return null;
        }
    }

    public final void pointerDragged(final int x, final int y) {
        if (this.peekValue() == 8) {
            this.gameData.onTick(y, System.currentTimeMillis());
        }
    }

    public Engine(
            final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6,
            final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12,
            final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18,
            final boolean b19, final boolean b20, final boolean b21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.codeIndex = -1;
        this.longestCodeLength = 0;
        this.codes = new Vector<>();
        this.lock = new Object();
        this.readoutRows = new char[3][];
        this.initBuffers();
        this.addKeypadCode("#2005");
        this.addKeypadCode("#2006");
        this.running = true;
    }

    /**
     * Publishes this object as Engine.instance. Static helpers such as getCupMatchCount depend on it
     * being set.
     */
    public Engine() {
        this(false, false, false, false, false, false, false, false, false);
        this.history = new int[10];
        this.historyTop = 0;
        this.opponentId = -1;
        final int[] array = { 0, 0, 0 };
        this.lastSoundId = -1;
        this.resourceStore = new GameObject(false, false, false, false, false, false);
        this.savedPinsStanding = new boolean[10];
        Engine.instance = this;
    }

    /**
     * Index 0 is never set here, and saveOptions never writes it.
     */
    public final void initDefaultAvatar() {
        (this.playerAvatar = new byte[12])[1] = 0;
        this.playerAvatar[2] = 2;
        this.playerAvatar[3] = 0;
        this.playerAvatar[4] = 1;
        this.playerAvatar[5] = 0;
        this.playerAvatar[6] = 0;
        this.playerAvatar[7] = 0;
        this.playerAvatar[8] = 0;
        this.playerAvatar[9] = 1;
        this.playerAvatar[10] = 0;
        this.playerAvatar[11] = 1;
    }

    public final void popScrollLevel() {
        this.scrollLevel = Math.max(this.scrollLevel - 1, 0);
    }

    public final void pushPauseState() {
        final int top = this.peekValue();
        if (top == 8) {
            this.pushValue(7);
        } else if (top == 2 || (top == 5 && (this.screenId == 4 || this.screenId == 3 || this.screenId == 1))) {
            this.lastScreen = this.screenId;
            this.pushValue(16);
        }
    }

    public final int getRepeatDelay() {
        if (this.peekValue() != 10 && (this.peekValue() == 2 || this.screenId == 3)) {
            return 1000;
        }
        return 50;
    }

    /**
     * True only when the OPERATORCOMMUNITY property is present and UNITYDEMOMODE is absent.
     */
    public final boolean isOperatorCommunity() {
        return ((MIDlet)GameMidlet.instance).getAppProperty("OPERATORCOMMUNITY") != null && ((MIDlet)GameMidlet.instance).getAppProperty("UNITYDEMOMODE") == null;
    }

    public static boolean hasLanguageChoice() {
        return Engine.languageCount > 1;
    }

    /**
     * Each deletion copies the array one shorter. An empty name returns false and does not redraw.
     */
    public final boolean deleteLastPasswordChar() {
        final int length = this.typedPassword.length;
        if (length != 0) {
            final char[] shortened = new char[length - 1];
            System.arraycopy(this.typedPassword, 0, shortened, 0, length - 1);
            this.typedPassword = shortened;
            this.redrawScreen();
            return true;
        }
        return false;
    }

    public final boolean deleteLastChar() {
        final int length = this.typedName.length;
        if (length != 0) {
            final char[] shortened = new char[length - 1];
            System.arraycopy(this.typedName, 0, shortened, 0, length - 1);
            this.typedName = shortened;
            this.redrawScreen();
            // Besides shortening the input, this resets charIndex to 0 and bonus to -1.
            this.charIndex = 0;
            this.lastKeyIndex = -1;
            return true;
        }
        return false;
    }

    /**
     * Returns (loadTotal - queueSize) / loadTotal in 20.12 form. For example, loadTotal 200 and queueSize 50
     * give 3072 (0.75). When loadTotal is 0 it returns -4096 (-1.0) as a marker.
     */
    public final int getProgress() {
        if (this.loadTotal != 0) {
            return fixedDivide(this.loadTotal - this.queueSize << 12, this.loadTotal << 12);
        }
        return -4096;
    }

    public final boolean isAtStart() {
        // scrollStack holds eight shorts per entry; slot 0 is the current position. A scrollLevel of
        // -1 counts as both at the start and at the end.
        return this.scrollLevel == -1 || this.scrollStack[this.scrollLevel << 3] == 0;
    }

    public final boolean isAtEnd() {
        // At the end once the position reaches slot 4 minus slot 1 of the entry.
        return this.scrollLevel == -1 || this.scrollStack[this.scrollLevel << 3] >= this.scrollStack[(this.scrollLevel << 3) + 4] - this.scrollStack[(this.scrollLevel << 3) + 1];
    }

    public final boolean hasEnoughInput() {
        return this.multiTapActive || this.typedName.length >= this.nameLengthLimit;
    }

    public final boolean offersLanguageOption() {
        final String operatorCommunity = getOperatorCommunity();
        // The premium check applies only when no community is set or it is "IPC". Every other
        // community gives false.
        return operatorCommunity == null || operatorCommunity.equals("IPC") ? hasLanguageChoice() : false;
    }

    protected final void setScoreToSubmit(final int score) {
        if (this.isOperatorCommunity()) {
            this.scoreToSubmit = score;
        }
    }

    public final void setAudioOn(final boolean active) {
        this.audioOn = active;
        if (!this.audioOn) {
            this.stopMusicIfPlaying();
        }
    }

    /**
     * Once hideNotify has set awaitingResumeKey, showNotify no longer signals the thread.
     */
    public final void showNotify() {
        if (!Engine.awaitingResumeKey) {
            this.signalThread();
        }
    }

    private void dispatchPending() {
        if (pendingScore != -1) {
            this.communityClient.sendScore(pendingScore, "", null, this.listener);
        }
    }

    /**
     * A pendingScore of -1 means nothing is pending, so this request is dispatched at once. Otherwise
     * the pending one is dispatched again and the new value is queued in queuedScore. Only the
     * latest queued value is kept.
     */
    public final void submitScoreOnline(final int score) {
        if (this.pendingScore == -1) {
            this.pendingScore = score;
            this.communityClient.sendScore(score, "", null, this.listener);
            return;
        }
        this.queuedScore = score;
        this.communityClient.sendScore(this.pendingScore, "", null, this.listener);
    }

    /**
     * A queued value in queuedScore is promoted and dispatched before any label is shown. Only when
     * nothing is queued is the pending state cleared and state 62 entered.
     */
    public final void onScoreSubmitted(final int status, final int rank, final String message) {
        if (this.queuedScore != -1) {
            this.pendingScore = this.queuedScore;
            this.queuedScore = -1;
            this.communityClient.sendScore(this.pendingScore, "", null, this.listener);
            return;
        }
        this.pendingScore = -1;
        if (message != null) {
            this.labelText = message.toCharArray();
        } else {
            this.labelText = null;
        }
        this.showScreen(62);
    }

    public final void keyRepeated(final int key) {
        // Repeats are turned into presses only for these key codes. All other repeats are ignored.
        if (key == -3 || key == -4 || key == -1 || key == -2 || key == 52 || key == 54 || key == 56 || key == 50) {
            this.keyPressed(key);
        }
    }

    public final void onRanking(final int status, final Vector lines) {
        // A non-empty list is stored as the shared rankingList, not copied. An empty one leads
        // to state 45 instead.
        if (!lines.isEmpty()) {
            Engine.rankingList = lines;
            this.showScreen(46);
            return;
        }
        this.showScreen(45);
    }

    public final void onAccountMissing(final int status, final int errorCode) {
        if (errorCode != -40) {
            this.showScreen(37);
            if (this.getAccountName().length == 0) {
                useDefaultPlayerName();
            }
            this.communityOffline = true;
            return;
        }
        this.showScreen(33);
    }

    public final void playEffect(final int sound, final int priority) {
        // A second request for sound 3 in a row is ignored, so its sound is not restarted. A
        // negative sound is recorded but plays nothing.
        if (sound == 3 && this.lastSoundId == 3) {
            return;
        }
        this.lastSoundId = sound;
        if (sound >= 0) {
            this.playSound(sound, priority);
        }
    }

    public final void setAllAwards(final boolean value) {
        // The achievements array must already exist; it is created lazily only by saveOptions.
        for (int i = 0; i < this.achievements.length; ++i) {
            this.setAward(i, value);
        }
    }

    // Fixed-point (12 fractional bits) square root by Newton iteration.
    public static int fixedSqrt(int value)
    {
        // The first guess is (value + 1.0) / 2; each pass averages the guess with value divided by
        // it, and eight passes are a fixed cost with no convergence test.
        int root = value + 4096 >> 1;
        for (int step = 0; step < 8; step++)
        {
            root = root + fixedDivide(value, root) >> 1;
        }
        return root;
    }

    // Fixed-point (12 fractional bits) base-2 logarithm.
    public static int fixedLog2(int value)
    {
        int exponent = 0;
        // Normalises value into [1.0, 2.0), counting each shift as 1.0 of exponent. Value must be
        // positive: zero or a negative value never leaves this loop.
        while (value < 4096)
        {
            value <<= 1;
            exponent -= 4096;
        }
        while (value >= 8192)
        {
            value >>= 1;
            exponent += 4096;
        }
        // Squaring doubles the logarithm, so each time the square reaches 2.0 the next lower
        // fraction bit is set, from 0.5 (2048) down to 2. Example: 8192 (2.0) shifts once to 4096
        // and returns 4096 (1.0).
        int sq = fixedMul(value, value);
        int bit = 2048;
        int fraction = 0;
        while (bit > 1)
        {
            if (sq >= 8192)
            {
                sq >>= 1;
                fraction += bit;
            }
            bit >>= 1;
            sq = fixedMul(sq, sq);
        }
        return exponent + fraction;
    }

    // Fixed-point cosine; 25735 is 2*pi in 12-bit fixed point.
    public static int fixedCos(int angle)
    {
        int sign = 1;
        int reduced = wrapAngle(angle, 25735);
        // 6433, 12867 and 19300 are a quarter, half and three quarters of 25735, i.e. pi/2, pi and
        // 3pi/2. Each branch folds the angle into [0, pi/2] using the cosine symmetries and
        // records the sign.
        if (reduced > 6433 && reduced <= 12867)
        {
            reduced = 12867 - reduced;
            sign = -1;
        }
        else if (reduced > 6433 && reduced <= 19300)
        {
            sign = -1;
            reduced -= 12867;
        }
        else if (reduced > 19300)
        {
            reduced = 25734 - reduced;
        }
        int sq = fixedMul(reduced, reduced);
        // 1 - 2034/4096 x² + 145/4096 x⁴, a short even polynomial near 1 - x²/2 + x⁴/24. Angle 0
        // gives 4096 (1.0).
        return (fixedMul(fixedMul(145, sq) - 2034, sq) + 4096) * sign;
    }

    // Fixed-point multiplication (12 fractional bits).
    public static int fixedMul(int first, int second)
    {
        // The long product keeps 32-bit overflow out before the shift. Example: 2.0 * 3.0 = 8192 *
        // 12288 >> 12 = 24576 (6.0).
        return (int) ((long) first * second >> 12);
    }

    // Divisor guard for 20.12 averages: never below 1.0, so no games played divides by one.
    private static int fixedAtLeastOne(int value)
    {
        return Math.max(value, 4096);
    }

    // Reduces an angle modulo 2*pi; the period argument is not used.
    private static int wrapAngle(int angle, int period)
    {
        // The shifts clear the fractional bits of the turn count, leaving whole turns of 2*pi to
        // subtract.
        return angle - fixedMul(fixedDivide(angle, 25735) >> 12 << 12, 25735);
    }

    public final void addKeypadCode(String code)
    {
        codes.addElement(code);
        // Tracks the longest added code in characters. A null code throws at length().
        longestCodeLength = Math.max(code.length(), longestCodeLength);
    }

    public Engine(boolean flag1, boolean flag2, boolean flag3,
                  boolean flag4, boolean flag5, boolean flag6,
                  boolean flag7, boolean flag8)
    {
        // Every flag argument is ignored; the chain always passes false.
        this(false, false, false, false, false, false, false);
        languageNames = "";
        langFiles = "";
    }

    public Engine(boolean flag1, boolean flag2, boolean flag3,
                  boolean flag4, boolean flag5, boolean flag6,
                  boolean flag7)
    {
        this(false, false, false, false);
        listener = new GameObject(false, false, false, false, false);
    }

    protected final void resetCommunityClient()
    {
        // The old menu object is disposed before it is replaced, so menuObject must be non-null
        // here.
        communityClient.dispose();
        communityClient = new GameObject(false);
    }


    public final void initBuffers()
    {
        // Parallel tables: a key and its value share an index, 23 entries each. Made once, so a
        // key callback holding the lock keeps the same lock and tables.
        if (liveKeyStates != null)
            return;
        liveKeyStates = new int[23];
        frameKeyStates = new int[23];
        keyLock = new Object();
    }

    public static final DataInputStream openResource(String file) {
        // file.getClass() is String.class, so a name without a leading "/" is resolved relative to
        // String's package.
        InputStream is = file.getClass().getResourceAsStream(file);
        return new DataInputStream(is);
    }

    public final char[][] wrapText(char rawText[], char args[][]) {
        // Wraps to ten units less than the canvas width.
        return wrapText(font, rawText, width - 10, args);
    }

    protected final void showConnectingScreen(int requestScreen, int failScreen) {
        requestScreenId = requestScreen;
        requestFailScreenId = failScreen;
        showScreen(31);
    }

    public final void onRatingSubmitted(int status, int rating)
    {
        showScreen(40);
    }

    public final void onRankingFailed(int status)
    {
        showScreen(47);
    }

    public final void onRatingFailed(int status)
    {
        showScreen(41);
    }

    public final void onScoreSubmitFailed(int status)
    {
        showScreen(61);
    }

    public final void onTopScoresFailed(int status)
    {
        showScreen(42);
    }

    public final int getStatistic(int idx)
    {
        return statCounters[idx];
    }

    public final boolean hasAward(int index)  {
        return achievements[index];
    }

    public final boolean isSavedPinStanding(int idx) {
        return savedPinsStanding[idx];
    }

    public final void setSavedCurrentPlayer(int value) {
        savedCurrentPlayer = value;
    }

    public final void setOpponentId(int id)
    {
        this.opponentId = id;
    }

    public final void setCupInProgress(boolean inProgress)
    {
        cupInProgress = inProgress;
    }

    private void handleStateChange(int oldState, int newState)
    {
// newState is the new top of the state stack, oldState the old one. A newState with no case does nothing.
label0:
        switch (newState)
        {
        case 1:
            if(isOperatorCommunity())
                queueLoadEvent(8);
            queueLoadEvent(12);
            queueLoadEvent(1);
            queueLoadEvent(2);
            queueLoadEvent(10);
            queueLoadEvent(0);
            queueLoadEvent(11);
            queueLoadEvent(3);
            queueLoadEvent(14);
            queueLoadEvent(4);
            setLeftCommand(null);
            rightCommand = null;
            return;

        case 2:
            setLeftCommand(null);
            rightCommand = null;
            return;

        case 3:
        case 4:
            if(oldState == 7 || oldState == 8 || oldState == 9)
            {
                // Captured before initMenu so that a session closed from state 52 resumes in state
                // 6.
                int prevScreenId = screenId;
                instance.gameData.clearReferences();
                resetScreen();
                if(prevScreenId == 52)
                    screenId = 6;
            }
            setLeftCommand(null);
            rightCommand = null;
            queueLoadEvent(4);
            queueLoadEvent(14);
            return;

        case 5:
            switch(oldState)
            {
            default:
                // An unlisted oldState leaves the outer switch here; every other inner case
                // returns, so case 5 never falls into case 6.
                break label0;

            case 14: // '\016'
                showScreen(7);
                return;

            case 15: // '\017'
                showScreen(1);
                return;

            case 16: // '\020'
                showScreen(lastScreen);
                return;

            case 2: // '\002'
                developerImage = null;
                showScreen(3);
                return;

            case 3: // '\003'
                if(screenId != 6)
                {
                    if(returnToCupMenu)
                    {
                        // One-shot: cleared so only the first pass goes to state 27, later ones to
                        // state 5.
                        returnToCupMenu = false;
                        showScreen(27);
                        return;
                    }
                    showScreen(5);
                } else
                {
                    showScreen(6);
                }
                return;

            case 6: // '\006'
                int nextScreenId = 27;
                if(BowlingGame.playerCount <= 1)
                    nextScreenId = 6;
                showScreen(nextScreenId);
                return;

            case 1: // '\001'
                if(hasLanguageChoice() && languageIndex == -1)
                {
                    showScreen(0);
                    return;
                }
                showScreen(1);
                return;
            }

        case 6:
            if(isOperatorCommunity() && !communityOffline)
            {
                // These operator codes take the two-step screen and queue strIdx1; other operators
                // go straight to state 60.
                if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
                {
                    showConnectingScreen(60, 61);
                    submitScoreOnline(scoreToSubmit);
                    return;
                } else
                {
                    showScreen(60);
                    return;
                }
            }
            // A savedId of 0 means nothing is saved. An id matching currentId() falls through and
            // does nothing.
            if(BowlingGame.gamesWon == 0)
            {
                showScreen(27);
                return;
            }
            if(BowlingGame.gamesWon != getCupMatchCount())
            {
                startCup(true);
                return;
            }
            break;

        case 7:
            if(oldState != 8 && oldState != 9)
                break;
            if(oldState == 8)
                stopMusicIfPlaying();
            // State 48 is entered only when the session status is not 1 and the phase is not 9.
            if(gameData.state == 9)
                break;
            showScreen(48);
            return;

        case 8:
            if(oldState == 9)
            {
                setGameSoftKeys();
                return;
            }
            if(oldState == 7)
            {
                if(screenId != 0)
                {
                    setGameSoftKeys();
                    return;
                }
            }
            break;

        case 9:
            // Any oldState but 7 resets the menu and level; every path then refreshes.
            if(oldState != 7)
            {
                resetScreen();
                removeCachedResources();
                switch(oldState)
                {
                default:
                    break;

                case 5: // '\005'
                    textLines = null;
                    break;
                }
                queueLoadEvent(14);
                queueLoadEvent(5);
                queueLoadEvent(14);
            }
            setLeftCommand(null);
            rightCommand = null;
            return;

        case 13: // '\r'
            queueLoadEvent(7);
            setLeftCommand(null);
            rightCommand = null;
            return;

        case 11: // '\013'
            queueLoadEvent(6);
            setLeftCommand(null);
            rightCommand = null;
            return;

        case 14: // '\016'
        case 15: // '\017'
            queueLoadEvent(0);
            queueLoadEvent(4);
            queueLoadEvent(14);
            queueLoadEvent(11);
            setLeftCommand(null);
            rightCommand = null;
            return;

        case 16: // '\020'
            showScreen(2);
            return;

        case 17: // '\021'
            queueLoadEvent(14);
            queueLoadEvent(13);
            setLeftCommand(null);
            rightCommand = null;
            return;
        }
        return;
    }

    /**
     * Loops until running is cleared. Load work, state logic and timers all advance by
     * getRepeatDelay() milliseconds per frame.
     */
    public final void run()
    {
        initBuffers();
        startTime = System.currentTimeMillis();
        long lastTime = System.currentTimeMillis();
        int frameCount = 0;
        while (running)
        {
            // Apply a code entered on the keypad
            if (codeIndex != -1)
            {
                // Codes 0 and 1 switch the readouts on and off. A non-null entry means shown, and
                // "N/A" is displayed until the end of the frame overwrites it with a number.
                switch (codeIndex)
                {
                case 0:
                    readoutRows[0] = readoutRows[0] != null ? null : "N/A".toCharArray();
                    break;

                case 1:
                    {
                        // Both memory entries get the same array (or both null) so they always
                        // toggle together. The frame-end update later replaces them separately.
                        char[] memoryText = readoutRows[2] == null ? "N/A".toCharArray() : null;
                        readoutRows[1] = memoryText;
                        readoutRows[2] = memoryText;
                    }
                    break;

                default:
                    String code = (String) codes.elementAt(codeIndex);
                    if (code.equals("#3000"))
                    {
                        accountName = null;
                        saveOptions(-1);
                        if (audioOn)
                        {
                            playSound(4, 0);
                        }
                    } else
                    if (code.equals("#3279"))
                    {
                        vibrationOn = !vibrationOn;
                        if (audioOn)
                        {
                            playSound(4, 0);
                        }
                    } else
                    if (code.equals("#1298"))
                    {
                        soundEnabled = !soundEnabled;
                        setAudioOn(soundEnabled);
                        if (audioOn)
                        {
                            playSound(4, 0);
                        }
                    } else
                    if (code.equals("#2222"))
                    {
                        touchMode = !touchMode;
                        if (audioOn)
                        {
                            playSound(4, 0);
                        }
                    } else
                    if (code.equals("#3825"))
                    {
                        hasCustomAi = !hasCustomAi;
                        if (audioOn)
                        {
                            playSound(4, 0);
                        }
                    }
                    // Game codes are only passed on while state 8 is on top of the stack, and
                    // gameData is used there without a null check.
                    if (instance.peekValue() == 8)
                        if (code.equals("#1337") || code.equals("#1338") || code.equals("#3667") || code.equals("#3933") || code.equals("#3833") || code.equals("#3033"))
                            gameData.handleCheat(code);
                    break;
                }
                codeIndex = -1;
            }
            // Snapshot key states for this frame; released keys are cleared, held keys marked
            synchronized (keyLock)
            {
                // Takes this frame's key view under keyLock, because key callbacks write keyStates
                // from another thread. Keys in state 7 or 3 are cleared after being copied, so
                // they are seen for exactly one frame. Any other nonzero key gets bit 4, so the
                // next frame can tell it has been held.
                System.arraycopy(liveKeyStates, 0, frameKeyStates, 0, 23);
                for (int i = 0; i < 23; i++)
                    if (liveKeyStates[i] == 7 || liveKeyStates[i] == 3)
                        liveKeyStates[i] = 0;
                    else
                    if (liveKeyStates[i] != 0)
                        liveKeyStates[i] |= 4;

            }
            synchronized (lock)
            {
                // Every timer in this frame advances by this amount, however long the frame really
                // took.
                int timeStep = getRepeatDelay();
                // Run queued loading events, at most about 100 ms per frame
                if (queueSize > 0)
                {
                    long loadStart = System.currentTimeMillis();
                    do
                    {
                        int event = queue[head];
                        switch (event)
                        {
                        case 0:
                            // The old table is released before the reload, so it does not stay
                            // referenced while the new one is being built.
                            strings = null;
                            strings = loadTextLines(0);
                            break;

                        case 1:
                            random = new Random(System.currentTimeMillis());
                            resourceStore.addDecodedImage(12, "/lanewall.png");
                            resourceStore.addDecodedImage(0, "/ball_black.png");
                            resourceStore.addDecodedImage(1, "/pinsmall.png");
                            resourceStore.addDecodedImage(117, "/arrow_left.png");
                            resourceStore.addDecodedImage(118, "/arrow_left_on.png");
                            resourceStore.addDecodedImage(119, "/arrow_right.png");
                            resourceStore.addDecodedImage(120, "/arrow_right_on.png");

                            resourceStore.table.put(new Integer(116), GameObject.createAnimation("/power_meter.uspac", "/power_meter.png,/power_meter_01.png,/power_meter_02.png,/power_meter_03.png,/power_meter_04.png,/power_meter_05.png,/power_meter_06.png,/power_meter_07.png,/power_meter_08.png,/power_meter_09.png,/power_meter_10.png", null));
                            resourceStore.table.put(new Integer(17), GameObject.createAnimation("/spinmeter.uspac", "/spinmeter.png,/spinmeter_L1.png,/spinmeter_L2.png,/spinmeter_L3.png,/spinmeter_L4.png,/spinmeter_L5.png,/spinmeter_L6.png,/spinmeter_R1.png,/spinmeter_R2.png,/spinmeter_R3.png,/spinmeter_R4.png,/spinmeter_R5.png,/spinmeter_R6.png", null));

                            resourceStore.addDecodedImage(23, "/pinarray.png");
                            resourceStore.addDecodedImage(24, "/pinon.png");
                            resourceStore.addDecodedImage(25, "/pinoff.png");

                            resourceStore.addDecodedImage(27, "/menu_type_left_arrow.png");
                            resourceStore.addDecodedImage(28, "/menu_type_right_arrow.png");

                            resourceStore.addImageBytes(26, "/trophy.png");

                            background = loadImage("/title.png");
                            developerImage = loadImage("/developer.png");
                            splashImage = loadImage("/splash.png");

                            activeScreen = new GameObject(false, false, false, false, false, false, false, false);
                            scrollLevel = -1;
                            scrollStack = new short[40];

                            enteredPlayerName = new char[0];

                            setAudioOn(false);

                            addKeypadCode("#3000");
                            addKeypadCode("#1337");
                            addKeypadCode("#1338");
                            addKeypadCode("#3279");
                            addKeypadCode("#3667");
                            addKeypadCode("#3833");
                            addKeypadCode("#3933");
                            addKeypadCode("#3033");
                            addKeypadCode("#1298");
                            addKeypadCode("#2222");
                            addKeypadCode("#3825");
                            if (isOperatorCommunity()) {
                                pendingScore = -1;
                                queuedScore = -1;
                            }

                            selectLanguage(-1);

                            digits = "0123456789".toCharArray();

                            // Row index equals the digit key. Each row lists the letters that
                            // repeated presses cycle through.
                            keypadLetters = new char[][] {
                                    "0_".toCharArray(),
                                    "1".toCharArray(),
                                    "ABC2abc2".toCharArray(),
                                    "DEF3def3".toCharArray(), "GHI4ghi4".toCharArray(),
                                    "JKL5jkl5".toCharArray(), "MNO6mno6".toCharArray(),
                                    "PQRS7pqrs7".toCharArray(), "TUV8tuv8".toCharArray(),
                                    "WXYZ9wxyz9".toCharArray() };

                            typedName = new char[0];
                            typedPassword = new char[0];

                            // Caps digit entry at 10 characters.
                            passwordLengthLimit = 10;
                            nameLengthLimit = 15;
                            nameLengthLimit = 8;
                            break;

                        // Events 2 and 4 share a case. Event 2 restarts the 10-tick countdown used
                        // by screen 1, and event 4 loads text table 1.
                        case 2:
                        case 4:
                            if (event == 2)
                            {
                                countdown = 10;
                            } else
                            {
                                textTable = null;
                                textTable = loadTextLines(1);
                            }
                            break;

                        case 3:
                            {
                                // Entries alternate between resource path and MIME type, and a
                                // sound's id is its path index divided by 2. "/awww.wav" at index
                                // 10 becomes sound 5.
                                String files[] = {
                                        "/menu.mid", "audio/midi",
                                        "/applause.wav", "audio/x-wav",
                                        "/hit_and_roll.wav", "audio/x-wav",
                                        "/some_pins.wav", "audio/x-wav",
                                        "/one_pin.wav", "audio/x-wav",
                                        "/awww.wav", "audio/x-wav" };
                                soundData = new byte[files.length / 2][];
                                soundLoopCounts = new int[files.length / 2];
                                soundTypes = new String[files.length / 2];
                                currentMusic = -1;
                                currentPriority = 0;
                                soundLock = new Object();
                                for (int i = 0; i < files.length; i += 2)
                                {
                                    if (files[i] != "")
                                    {
                                        boolean loaded;
                                        // A slot that already holds data is kept. A read that
                                        // throws leaves the slot null and loading moves on to the
                                        // next file.
                                        if (soundData[i / 2] != null)
                                            loaded = true;
                                        else
                                            loaded = false;
                                        if (!loaded)
                                        {
                                            String file = files[i];
                                            String type = files[i + 1];
                                            int id = i / 2;
                                            try
                                            {
                                                byte data[] = readResource(file);
                                                if (id >= 0)
                                                    loaded = true;
                                                else
                                                    loaded = false;
                                                if (loaded && data != null && soundData[id] == null)
                                                {
                                                    soundData[id] = data;
                                                    soundTypes[id] = type;
                                                }
                                            }
                                            catch (Exception exception1) { }
                                        }
                                    }
                                }
                            }
                            break;

                        case 5:
                            loadGameResources(event);
                            if (gameData == null)
                                gameData = new BowlingGame(this);
                            gameData.setupGame();
                            break;

                        case 6:
                            resourceStore.addDecodedImage(31, "/background.png");
                            resourceStore.addDecodedImage(128, "/avatar_arrow2_left.png");
                            resourceStore.addDecodedImage(129, "/avatar_arrow2_right.png");
                            resourceStore.addDecodedImage(34, "/avatar_arrow_left_highlight.png");
                            resourceStore.addDecodedImage(35, "/avatar_arrow_right_highlight.png");
                            resourceStore.addDecodedImage(183, "/avatar_arrow_left_small_highlight.png");
                            resourceStore.addDecodedImage(182, "/avatar_arrow_right_small_highlight.png");

                            resourceStore.addDecodedImage(36, "/menu_scroll_up.png");
                            resourceStore.addDecodedImage(37, "/menu_scroll_down.png");
                            resourceStore.addDecodedImage(38, "/menu_scroll_indicator.png");

                            if (bowlerMenu == null)
                                bowlerMenu = new GameObject(this, false);
                            else
                            {
                                bowlerMenu.reset();
                                bowlerMenu.clear();
                            }
                            bowlerMenu.update(0);
                            break;

                        case 7:
                            if (trophyViewer == null)
                                trophyViewer = new GameObject(this);
                            else
                                trophyViewer.reload();
                            break;

                        case 10: {
                            byte optionsRecord[];
                            try
                            {
                                // Options are read from record 1 of store "b", in a fixed field
                                // order that must match the order the record was written in. A
                                // missing store leaves every default in place. A read that fails
                                // part way keeps the fields already applied and leaves the rest
                                // unchanged.
                                RecordStore recordStore = RecordStore.openRecordStore("b", false);
                                try
                                {
                                    optionsRecord = recordStore.getRecord(1);
                                }
                                finally
                                {
                                    recordStore.closeRecordStore();
                                }
                            }
                            catch (Exception exception)
                            {
                                optionsRecord = null;
                            }
                            if (optionsRecord != null)
                            {
                                ByteArrayInputStream bais = new ByteArrayInputStream(optionsRecord);
                                DataInputStream rmsReader = new DataInputStream(bais);
                                try
                                {
                                    try
                                    {
                                        boolean savedAudioOn = rmsReader.readBoolean();
                                        setAudioOn(savedAudioOn);
                                        int savedLanguage = rmsReader.readInt();
                                        selectLanguage(savedLanguage);
                                        String title = rmsReader.readUTF();
                                        setTitle(title);
                                        byte avatar[] = new byte[12];
                                        // Only 11 bytes are read from the record. Index 0 of
                                        // playerAvatar stays 0.
                                        for (int i2 = 0; i2 < 12; i2++)
                                            if (i2 != 0)
                                                avatar[i2] = rmsReader.readByte();

                                        playerAvatar = avatar;
                                        bowlerEditorPending = rmsReader.readBoolean();
                                        autoSave = rmsReader.readBoolean();
                                        statCounters = new int[7];
                                        for (int k = 0; k < 7; k++)
                                            statCounters[k] = rmsReader.readInt();

                                        achievements = new boolean[26];
                                        for (int l = 0; l < achievements.length; l++)
                                            achievements[l] = rmsReader.readBoolean();

                                        vibrationOn = rmsReader.readBoolean();
                                        enteredPlayerName = rmsReader.readUTF().toCharArray();
                                        accountName = rmsReader.readUTF().toCharArray();
                                        pendingScore = rmsReader.readInt();
                                        BowlingGame.gamesWon = rmsReader.readInt();
                                        savedCurrentPlayer = rmsReader.readInt();
                                        savedScorecards = new GameObject[2];
                                        for (int i1 = 0; i1 < savedScorecards.length; i1++)
                                            savedScorecards[i1] = new GameObject(rmsReader);

                                        savedPinsStanding = new boolean[10];
                                        for (int j1 = 0; j1 < savedPinsStanding.length; j1++)
                                            savedPinsStanding[j1] = rmsReader.readBoolean();

                                        opponentId = rmsReader.readInt();
                                        cupInProgress = rmsReader.readBoolean();
                                        cupLevel = rmsReader.readInt();
                                    }
                                    finally
                                    {
                                        rmsReader.close();
                                    }
                                }
                                catch (Exception exception) { }
                            }
                            // Set even when there was no record or it failed to parse, so startup
                            // never waits on saved data.
                            initDone = true;
                        } break;

                        case 11:
                            // Several commands share the same text entry. This event reads the
                            // strings table loaded by event 0, so event 0 must already have run.
                            okCommand = lookupText(56, strings, 0);
                            goBackCommand = lookupText(59, strings, 0);
                            menuOkCommand = lookupText(56, strings, 0);
                            cmdSelect = lookupText(56, strings, 0);
                            cancelCommand = lookupText(57, strings, 0);
                            backCommand = lookupText(57, strings, 0);
                            pauseMenuCommand = lookupText(60, strings, 0);
                            deleteCommand = lookupText(58, strings, 0);
                            ratingOkCommand = lookupText(56, strings, 0);
                            cancelWaitCommand = lookupText(57, strings, 0);
                            scrollUpMark = lookupText(62, strings, 0);
                            scrollDownMark = lookupText(63, strings, 0);
                            if (!imagesLoaded)
                                loadImages();
                            break;

                        case 12:
                            // Language list: alternating names and file suffixes
                            try
                            {
                                // Format: a short entry count, then that many UTF strings
                                // alternating between display name and file suffix. For 4 entries
                                // "A","x","B","y", languageNames gains "A,B," and langFiles gains
                                // "/text_x.utf8/text_y.utf8", and langCount rises by 2. Any
                                // failure sets langCount to 1, even after a partial read.
                                DataInputStream langReader = openResource("/langs.utf8");
                                try
                                {
                                    short entryCount = langReader.readShort();
                                    boolean expectingLang = false;
                                    for (int j = 0; j < entryCount; j++)
                                    {
                                        String token = langReader.readUTF();
                                        if (expectingLang)
                                        {
                                            expectingLang = false;
                                            langFiles = (new StringBuffer()).append(langFiles).append("/text_").append(token).append(".utf8").toString();
                                        } else
                                        {
                                            languageNames = (new StringBuffer()).append(languageNames).append(token).append(',').toString();
                                            languageCount++;
                                            expectingLang = true;
                                        }
                                    }
                                }
                                finally
                                {
                                    langReader.close();
                                }
                            } catch (Exception e) {
                                languageCount = 1;
                            }
                            // Both font strips have to be registered before the font objects using
                            // ids 72 and 64 are created below.
                            GameObject.loadFonts(new int[] {
                                72
                            }, "/smallfontstrip_enfritdees");
                            GameObject.loadFonts(new int[] {
                                64
                            }, "/inGameFont");
                            readoutFont = new GameObject(72, false);
                            font = new GameObject(72, false);
                            smallFont = font;
                            inGameFont = new GameObject(64, false);
                            headerFont = font;
                            bannerFont = inGameFont;
                            break;

                        case 13:
                            loadGameResources(event);
                            break;

                        case 14:
                            try
                            {
                                // Stalls the whole loop for a second while updateLock is held. The
                                // 100 ms budget is checked only after the event returns.
                                Thread.sleep(1000L);
                            }
                            catch (InterruptedException interruptedexception) { }
                            break;

                        default:
                            // Creates the operator screen once. Later event 8 entries leave the
                            // existing one in place.
                            if (isOperatorCommunity() && event == 8 && communityClient == null)
                            {
                                communityClient = new GameObject(false);
                            }
                            break;
                        }

                        // The index wraps with the array length, so eventIds is read as a ring.
                        // Example: index 5 of a 6-entry array moves to 0.
                        head = (head + 1) % queue.length;
                        if (--queueSize <= 0) {
                            queueSize = 0;
                            queue = null;
                            break;
                        }
                    } while (System.currentTimeMillis() - loadStart < 100L);
                }
                else
                {
                    loadTotal = 0;
                }

                int topState = peekValue();

                // Deliver commands queued by the listener screen
                if (topState != 8 && isOperatorCommunity() && listener instanceof GameObject) {
                    Object[] args = null;
                    int callbackId = -1;
                    GameObject listenerScreen = (GameObject) listener;
                    while (true) {
                        switch (callbackId) {
                        case 0:
                            onScoreSubmitted(((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), (String) args[3]);
                            break;

                        case 1:
                            setLabel(((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), (String) args[3]);
                            break;

                        case 2:
                            onScoreSubmitFailed(((Integer) args[1]).intValue());
                            break;

                        case 3:
                            onTopScores(((Integer) args[1]).intValue(), (GameObject) args[2], (String) args[3], ((Integer) args[4]).intValue());
                            break;

                        case 4:
                            onTopScoresFailed(((Integer) args[1]).intValue());
                            break;

                        case 5:
                            onAccountFound(((Integer) args[1]).intValue(), (String) args[2]);
                            break;

                        case 6:
                            onAccountMissing(((Integer) args[1]).intValue(), ((Integer) args[2]).intValue());
                            break;

                        case 7:
                            onRatingSubmitted(((Integer) args[1]).intValue(), ((Integer) args[2]).intValue());
                            break;

                        case 8:
                            onRatingFailed(((Integer) args[1]).intValue());
                            break;

                        case 9:
                            onRanking(((Integer) args[1]).intValue(), (Vector) args[2]);
                            break;

                        case 10:
                            onRankingFailed(((Integer) args[1]).intValue());
                            break;

                        case 11:
                            onRegistered(((Integer) args[1]).intValue(), (String) args[2], (String) args[3]);
                            break;

                        case 12:
                            onRegisterFailed(((Integer) args[1]).intValue(), (String) args[2], ((Integer) args[3]).intValue());
                            break;

                        case 13:
                            {
                                String text = (String) args[1];
                                if (text != null && new String(getAccountName()).equals(text)) break;
                                accountName = text.toCharArray();
                                saveOptions(-1);
                            }
                            break;

                        default:
                            break;
                        }
                        synchronized (listenerScreen.pendingCommands)
                        {
                            if (listenerScreen.pendingCommands.size() > 0) {
                                args = (Object[]) listenerScreen.pendingCommands.elementAt(0);
                                listenerScreen.pendingCommands.removeElementAt(0);
                                callbackId = ((Integer) args[0]).intValue();
                            } else {
                                callbackId = -1;
                            }
                        }
                        if (callbackId == -1) {
                            break;
                        }
                    }
                }

                switch (topState)
                {
                case 0:
                    if (logoImage == null)
                        logoImage = loadImage("/iplay.png");
                    // Screens only advance once getProgress() returns -4096. The same check gates
                    // every replaceTop in this switch.
                    if (getProgress() == -4096)
                        replaceTop(1);
                    break;

                case 1:
                case 3:
                case 14:
                    if (getProgress() == -4096)
                    {
                        if (topState == 3)
                            playSound(0, 0);
                        replaceTop(5);
                    }
                    break;

                case 2:
                    splashTime += timeStep;
                    continuePromptShown = true;
                    // The splash stays up until 2000 ms of frame time have accumulated, unless key
                    // 14 skips it. The developer image is dropped when leaving.
                    if (getProgress() == -4096 && (splashTime > 2000 || isKeyLatched(14)))
                    {
                        developerImage = null;
                        replaceTop(5);
                    }
                    break;

                case 4:
                    if (getProgress() == -4096)
                        replaceTop(6);
                    break;

                case 5:
                case 6:
                case 7:
                case 16:
                    // Screen 4 is replaced at once, so nothing else runs for it in this frame.
                    if (screenId == 4)
                    {
                        replaceTop(2);
                        break;
                    }
                    // Slider entries: 8 shorts per entry in scrollStack
                    if (activeScreen.getType() != -2 && scrollLevel != -1)
                    {
                        int entryStart = scrollLevel << 3;
                        boolean horizontal = scrollStack[entryStart + 6] == 1;
                        short currentPos = scrollStack[entryStart];
                        short rightBound = scrollStack[entryStart + 2];
                        short previousPos = scrollStack[entryStart + 5];
                        short lastPos = scrollStack[entryStart + 4];
                        short step = scrollStack[entryStart + 1];
                        boolean linear = scrollStack[entryStart + 7] == 1;
                        if (!isKeyLatched(horizontal ? 18 : 16))
                            if (!isKeyLatched(horizontal ? 17 : 15))
                            {
                                // When linear, key 14 advances by the entry's step but stops at
                                // lastPos - 1. From 7 with step 3 and lastPos 9, the position
                                // becomes min(10, 8) = 8. Once currentPos is no longer below
                                // lastPos - 1, only offset 5 is refreshed.
                                if (linear && isKeyLatched(14))
                                    if (currentPos < lastPos - 1)
                                    {
                                        previousPos = currentPos;
                                        currentPos = (short) Math.min(currentPos + step, lastPos - 1);
                                    } else
                                    {
                                        previousPos = currentPos;
                                    }
                            } else
                            {
                                previousPos = currentPos;
                                currentPos = (short) Math.max(currentPos - 1, 0);
                            }
                        else
                        if (currentPos < rightBound)
                        {
                            previousPos = currentPos;
                            currentPos = (short) Math.min(currentPos + 1, rightBound);
                        } else
                        {
                            previousPos = currentPos;
                        }
                        scrollStack[entryStart + 5] = previousPos;
                        scrollStack[entryStart] = currentPos;
                    }
                    if (activeScreen.getType() == -4)
                    {
                        // Multi-tap letter entry
                        if (isKeyLatched(15) && !isKeyLatched(2))
                            handleArrowKey();
                        else if (isKeyLatched(16) && !isKeyLatched(8))
                            handleArrowKey();
                        else if (isKeyLatched(17) && !isKeyLatched(4))
                            deleteLastChar();
                        else
                        {
                            for (int i = 0; i < keypadLetters.length; i++)
                            {
                                if (isKeyLatched(i))
                                {
                                    // Multi-tap entry. A new key appends its first letter if
                                    // typedName is below nameLengthLimit. Pressing the same key
                                    // again cycles through that key's row and overwrites the last
                                    // letter. Three presses of key 2 give 'A', then 'B', then 'C'.
                                    if (lastKeyIndex != i)
                                    {
                                        if (typedName.length < nameLengthLimit)
                                        {
                                            lastKeyIndex = i;
                                            charIndex = 0;
                                            multiTapActive = true;
                                            char c = keypadLetters[i][0];
                                            if (typedName.length < nameLengthLimit)
                                            {
                                                char[] text = new char[typedName.length + 1];
                                                System.arraycopy(typedName, 0, text, 0, typedName.length);
                                                text[typedName.length] = c;
                                                typedName = text;
                                            }
                                            redrawScreen();
                                        }
                                    } else
                                    {
                                        // The modulo wraps back to the first letter. Row "1" has a
                                        // single entry, so it never changes.
                                        charIndex = (charIndex + 1) % keypadLetters[lastKeyIndex].length;
                                        char c = keypadLetters[lastKeyIndex][charIndex];
                                        typedName[typedName.length - 1] = c;
                                        redrawScreen();
                                    }
                                    // Any press restarts the idle timer, so a letter is only
                                    // committed after a full second without presses.
                                    multiTapTime = 0;
                                }
                            }
                            multiTapTime += timeStep;
                            // After 1000 ms of accumulated timeStep with no press, the letter is
                            // committed. The next press, even of the same key, then appends a new
                            // letter.
                            if (multiTapTime > 1000)
                            {
                                multiTapTime = 0;
                                lastKeyIndex = -1;
                                charIndex = 0;
                                multiTapActive = false;
                                redrawScreen();
                            }
                        }
                    } else
                    if (activeScreen.getType() == -5)
                    {
                        // Digit entry
                        if (isKeyLatched(15))
                            handleArrowKey();
                        else if (isKeyLatched(16))
                            handleArrowKey();
                        else if (isKeyLatched(17))
                            deleteLastPasswordChar();
                        else
                        {
                            // Digit entry. The key index is the digit, and input stops growing at
                            // passwordLengthLimit. The field is still redrawn on an ignored press.
                            for (int i = 0; i < digits.length; i++)
                            {
                                if (isKeyLatched(i))
                                {
                                    char c = digits[i];
                                    if (typedPassword.length < passwordLengthLimit)
                                    {
                                        char[] text = new char[typedPassword.length + 1];
                                        System.arraycopy(typedPassword, 0, text, 0, typedPassword.length);
                                        text[typedPassword.length] = c;
                                        typedPassword = text;
                                    }
                                    redrawScreen();
                                }
                            }
                        }
                    } else
                    if (isKeyLatched(16))
                    {
                        GameObject screen = activeScreen;
                        // Entry stepping on the active screen. Unless slots[0][1] is -3, index [2]
                        // wraps around the entryLines length and [7] is recomputed from it. With
                        // -3, only [7] moves, clamped to 0..getLineCount()-1 relative to [2]. [2] is
                        // not updated in that case, so repeated presses do not accumulate.
                        char entryLines[][][] = screen.getLines();
                        int screenAttrs[] = (int[]) screen.slots[0];
                        int selected = screenAttrs[2];
                        if (screenAttrs[1] != -3)
                        {
                            screenAttrs[2] = selected + 1 >= entryLines.length ? 0 : selected + 1;
                            screenAttrs[7] = screen.firstLineOf(screenAttrs[2]);
                        } else
                        {
                            screenAttrs[7] = Math.min(screen.getLineCount() - 1, selected + 1);
                        }
                    } else
                    if (isKeyLatched(15))
                    {
                        GameObject screen = activeScreen;
                        char entryLines[][][] = screen.getLines();
                        int screenAttrs[] = (int[]) screen.slots[0];
                        int selected = screenAttrs[2];
                        if (screenAttrs[1] != -3)
                        {
                            screenAttrs[2] = selected - 1 < 0 ? entryLines.length - 1 : selected - 1;
                            screenAttrs[7] = screen.firstLineOf(screenAttrs[2]);
                        } else
                        {
                            screenAttrs[7] = Math.max(0, selected - 1);
                        }
                    }
                    // On screen 51, either key 17 or key 18 moves to the next player, wrapping at
                    // playerCount, and the screen is rebuilt for that player.
                    if (screenId == 51 && (isKeyLatched(17) || isKeyLatched(18)))
                    {
                        selectedIndex = (selectedIndex + 1) % BowlingGame.playerCount;
                        resetScreen();
                        showScreen(51);
                    }
                    switch (screenId)
                    {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        // The left key (shown while leftLabelShown) stays until the page is scrolled to its end.
                        if (!isAtEnd())
                        {
                            leftLabelShown = true;
                            break;
                        }
                        leftLabelShown = false;
                        break;

                    case 27:
                        // Screen types 29 and 30 are pushed in state -3 until the instance flags 0
                        // and 1 are set. Every other case uses cmdOk in state -2.
                        if (activeScreen.getSelectedId() == 29 && !instance.hasAward(0))
                        {
                            activeScreen.setPrimary(null, -3);
                            setLeftCommand(activeScreen.slots[4]);
                            break;
                        }
                        if (activeScreen.getSelectedId() == 30 && !instance.hasAward(1))
                        {
                            activeScreen.setPrimary(null, -3);
                            setLeftCommand(activeScreen.slots[4]);
                            break;
                        }
                        activeScreen.setPrimary(instance.okCommand, -2);
                        setLeftCommand(activeScreen.slots[4]);
                        break;

                    case 54:
                    case 55:
                    case 59:
                        gameData.players[0].advance(timeStep, true);
                        break;

                    default:
                        break;
                    }
                    // Only the first matching key action runs in a frame, so the order of these
                    // checks sets the priority. On screens 56 and 57, key 5 or 14 acts like key
                    // 21.
                    if ((screenId == 56 || screenId == 57) && (isKeyLatched(5) || isKeyLatched(14)))
                        handleSoftKey(21);
                    else if (isKeyLatched(14))
                        processInput();
                    else if (isKeyLatched(21))
                        handleSoftKey(21);
                    else if (isKeyLatched(22))
                        handleSoftKey(22);
                    else if (screenId == 56 && BowlingGame.playerCount > 1 && (isKeyLatched(17) || isKeyLatched(18)))
                        handleSoftKey(21);
                    else if (screenId == 57 && (isKeyLatched(17) || isKeyLatched(18)))
                        handleSoftKey(22);
                    else if (screenId == 58)
                    {
                        // Shot tuning screen: left lowers, right raises the selected value
                        int step = 1;
                        if (isKeyLatched(17) || isKeyLatched(4))
                        {
                            char rowText[][] = null;
                            if (isKeyLatched(4))
                                step = 10;
                            switch (activeScreen.getSelectedId())
                            {
                            default:
                                break;

                            case 0:
                                if (GameObject.stats[0] >= step - 256)
                                    GameObject.stats[0] -= step;
                                rowText = wrapText((new StringBuffer()).append("Angle mean: ").append(GameObject.stats[0]).toString().toCharArray(), null);
                                break;

                            case 1:
                                if (GameObject.stats[1] >= step)
                                    GameObject.stats[1] -= step;
                                else
                                    GameObject.stats[1] = 0;
                                rowText = wrapText((new StringBuffer()).append("Angle deviation: ").append(GameObject.stats[1]).toString().toCharArray(), null);
                                break;

                            case 2:
                                int positionStep = step * 410;
                                if (GameObject.stats[2] >= positionStep - 17377)
                                    GameObject.stats[2] -= positionStep;
                                rowText = wrapText((new StringBuffer()).append("Position mean: ").append(formatFixed(GameObject.stats[2])).toString().toCharArray(), null);
                                break;

                            case 3:
                                int positionDevStep = step * 205;
                                if (GameObject.stats[3] >= positionDevStep)
                                    GameObject.stats[3] -= positionDevStep;
                                else
                                    GameObject.stats[3] = 0;
                                rowText = wrapText((new StringBuffer()).append("Position deviation: ").append(formatFixed(GameObject.stats[3])).toString().toCharArray(), null);
                                break;

                            case 4:
                                // Power mean clamps rather than refuses. Going down by 10 steps
                                // (204800) from 225000 fails the 424530 check, so the value snaps
                                // to the floor of 219730.
                                int powerStep = step * 0x5000;
                                if (GameObject.stats[4] < powerStep + 219730)
                                    GameObject.stats[4] = 219730;
                                else
                                    GameObject.stats[4] -= powerStep;
                                rowText = wrapText((new StringBuffer()).append("Power mean: ").append(formatFixed(GameObject.stats[4])).toString().toCharArray(), null);
                                break;

                            case 5:
                                int powerDevStep = step << 12;
                                if (GameObject.stats[5] < powerDevStep)
                                    GameObject.stats[5] = 0;
                                else
                                    GameObject.stats[5] -= powerDevStep;
                                rowText = wrapText((new StringBuffer()).append("Power deviation: ").append(formatFixed(GameObject.stats[5])).toString().toCharArray(), null);
                                break;

                            case 6:
                                int spinStep = step << 11;
                                if (GameObject.stats[6] >= spinStep - 98304)
                                    GameObject.stats[6] -= spinStep;
                                rowText = wrapText((new StringBuffer()).append("Spin mean: ").append(formatFixed(GameObject.stats[6])).toString().toCharArray(), null);
                                break;

                            case 7:
                                int spinDevStep = step << 10;
                                if (GameObject.stats[7] >= spinDevStep)
                                    GameObject.stats[7] -= spinDevStep;
                                else
                                    GameObject.stats[7] = 0;
                                rowText = wrapText((new StringBuffer()).append("Spin deviation: ").append(formatFixed(GameObject.stats[7])).toString().toCharArray(), null);
                                break;

                            case 8:
                                // Turning shot copy on zeroes all four deviations. Their rows are
                                // redrawn here because they are not the selected row that the
                                // final setText refreshes.
                                GameObject.shotCopy = !GameObject.shotCopy;
                                if (GameObject.shotCopy)
                                {
                                    GameObject.stats[3] = 0;
                                    GameObject.stats[1] = 0;
                                    GameObject.stats[5] = 0;
                                    GameObject.stats[7] = 0;
                                }
                                rowText = wrapText((new StringBuffer()).append("Shot copy: ").append(GameObject.shotCopy).toString().toCharArray(), null);
                                activeScreen.setText(activeScreen.indexOfId(3), wrapText((new StringBuffer()).append("Position deviation: ").append(formatFixed(GameObject.stats[3])).toString().toCharArray(), null), activeScreen.indexOfId(3));
                                activeScreen.setText(activeScreen.indexOfId(1), wrapText((new StringBuffer()).append("Angle deviation: ").append(GameObject.stats[1]).toString().toCharArray(), null), activeScreen.indexOfId(1));
                                activeScreen.setText(activeScreen.indexOfId(5), wrapText((new StringBuffer()).append("Power deviation: ").append(formatFixed(GameObject.stats[5])).toString().toCharArray(), null), activeScreen.indexOfId(5));
                                activeScreen.setText(activeScreen.indexOfId(7), wrapText((new StringBuffer()).append("Spin deviation: ").append(formatFixed(GameObject.stats[7])).toString().toCharArray(), null), activeScreen.indexOfId(7));
                                break;
                            }
                            // Refreshes only the selected row. For an unknown type, rowText stays
                            // null.
                            activeScreen.setText(activeScreen.getSelectedId(), rowText, activeScreen.getSelectedId());
                        } else
                        if (isKeyLatched(18) || isKeyLatched(6))
                        {
                            char rowText[][] = null;
                            if (isKeyLatched(6))
                                step = 10;
                            switch (activeScreen.getSelectedId())
                            {
                            default:
                                break;

                            case 0:
                                if (GameObject.stats[0] <= 256 - step)
                                    GameObject.stats[0] += step;
                                rowText = wrapText((new StringBuffer()).append("Angle mean: ").append(GameObject.stats[0]).toString().toCharArray(), null);
                                break;

                            case 1:
                                GameObject.stats[1] += step;
                                rowText = wrapText((new StringBuffer()).append("Angle deviation: ").append(GameObject.stats[1]).toString().toCharArray(), null);
                                break;

                            case 2:
                                int positionStep = step * 410;
                                if (GameObject.stats[2] <= 17377 - positionStep)
                                    GameObject.stats[2] += positionStep;
                                rowText = wrapText((new StringBuffer()).append("Position mean: ").append(formatFixed(GameObject.stats[2])).toString().toCharArray(), null);
                                break;

                            case 3:
                                int positionDevStep = step * 205;
                                GameObject.stats[3] += positionDevStep;
                                rowText = wrapText((new StringBuffer()).append("Position deviation: ").append(formatFixed(GameObject.stats[3])).toString().toCharArray(), null);
                                break;

                            case 4:
                                int powerStep = step * 0x5000;
                                // Power mean is capped at 384526. A step that would pass the cap
                                // sets the value to the cap instead.
                                if (GameObject.stats[4] > 384526 - powerStep)
                                    GameObject.stats[4] = 384526;
                                else
                                    GameObject.stats[4] += powerStep;
                                rowText = wrapText((new StringBuffer()).append("Power mean: ").append(formatFixed(GameObject.stats[4])).toString().toCharArray(), null);
                                break;

                            case 5:
                                GameObject.stats[5] += step << 12;
                                rowText = wrapText((new StringBuffer()).append("Power deviation: ").append(formatFixed(GameObject.stats[5])).toString().toCharArray(), null);
                                break;

                            case 6:
                                int spinStep = step << 11;
                                if (GameObject.stats[6] <= 98304 - spinStep)
                                    GameObject.stats[6] += spinStep;
                                rowText = wrapText((new StringBuffer()).append("Spin mean: ").append(formatFixed(GameObject.stats[6])).toString().toCharArray(), null);
                                break;

                            case 7:
                                GameObject.stats[7] += step << 10;
                                rowText = wrapText((new StringBuffer()).append("Spin deviation: ").append(formatFixed(GameObject.stats[7])).toString().toCharArray(), null);
                                break;

                            case 8:
                                GameObject.shotCopy = !GameObject.shotCopy;
                                if (GameObject.shotCopy)
                                {
                                    GameObject.stats[3] = 0;
                                    GameObject.stats[1] = 0;
                                    GameObject.stats[5] = 0;
                                    GameObject.stats[7] = 0;
                                }
                                rowText = wrapText((new StringBuffer()).append("Shot copy: ").append(GameObject.shotCopy).toString().toCharArray(), null);
                                activeScreen.setText(activeScreen.indexOfId(3), wrapText((new StringBuffer()).append("Position deviation: ").append(formatFixed(GameObject.stats[3])).toString().toCharArray(), null), activeScreen.indexOfId(3));
                                activeScreen.setText(activeScreen.indexOfId(1), wrapText((new StringBuffer()).append("Angle deviation: ").append(GameObject.stats[1]).toString().toCharArray(), null), activeScreen.indexOfId(1));
                                activeScreen.setText(activeScreen.indexOfId(5), wrapText((new StringBuffer()).append("Power deviation: ").append(formatFixed(GameObject.stats[5])).toString().toCharArray(), null), activeScreen.indexOfId(5));
                                activeScreen.setText(activeScreen.indexOfId(7), wrapText((new StringBuffer()).append("Spin deviation: ").append(formatFixed(GameObject.stats[7])).toString().toCharArray(), null), activeScreen.indexOfId(7));
                                break;
                            }
                            activeScreen.setText(activeScreen.getSelectedId(), rowText, activeScreen.getSelectedId());
                        }
                    }
                    // Both timers advance by the frame's timeStep. slots[0][5] is a one-shot
                    // timeout and slots[0][6] a repeat interval, and -1 disables either.
                    timeoutElapsed += (long) timeStep;
                    repeatElapsed += (long) timeStep;
                    int timeout = ((int[]) activeScreen.slots[0])[5];
                    if (timeout != -1 && timeoutElapsed >= timeout)
                    {
                        int currentId = screenId;
                        int currentState = peekValue();
                        if (currentState == 5 || currentState == 6)
                            switch (currentId)
                            {
                            case 3:
                                if (!instance.demoMode)
                                {
                                    setSoundLooping(0, -1);
                                    playSound(0, 0);
                                    showScreen(5);
                                } else
                                {
                                    startCup(false);
                                }
                                break;

                            case 4:
                                replaceTop(2);
                                break;

                            default:
                                if (isOperatorCommunity() && currentId == 31)
                                {
                                    resetCommunityClient();
                                    switch (requestScreenId)
                                    {
                                    case 3:
                                        onRankingFailed(-1);
                                        break;

                                    case 32:
                                        onAccountMissing(-1, -1);
                                        break;

                                    case 34:
                                    case 35:
                                        onRegisterFailed(-1, (String) null, -1);
                                        break;

                                    case 39:
                                        onRatingFailed(-1);
                                        break;

                                    case 43:
                                        onTopScoresFailed(-1);
                                        break;

                                    case 60:
                                        onScoreSubmitFailed(-1);
                                        break;

                                    default:
                                        break;
                                    }
                                }
                                break;
                            }
                        // Cleared once the timeout fires, even if no state matched, so it fires
                        // again only after another full timeout.
                        timeoutElapsed = 0L;
                    }
                    int repeatInterval = ((int[]) activeScreen.slots[0])[6];
                    if (repeatInterval != -1 && repeatElapsed >= repeatInterval)
                    {
                        // Subtracting the interval instead of zeroing carries the leftover time
                        // into the next period, so repeats keep their average rate even though
                        // frames do not divide the interval evenly. With an interval of 300 ms and
                        // 70 ms frames, the fifth frame reaches 350, fires, and keeps 50.
                        repeatElapsed -= (long) repeatInterval;
                        int currentId = screenId;
                        int currentState = peekValue();
                        if (currentState == 5 || currentState == 6)
                        {
                            if (currentId == 4 || currentId == 3)
                            {
                                buildScreen(currentId);
                            } else
                            if (currentId == 1)
                            {
                                // Counts down from the 10 set by event 2, one tick per repeat
                                // interval. Reaching -1 (the 11th tick) decides the next state
                                // from whether saveOptions succeeds.
                                countdown--;
                                if (countdown <= -1)
                                {
                                    if (saveOptions(-1))
                                    {
                                        if (isOperatorCommunity())
                                        {
                                            if (getAccountName() != null && getAccountName().length != 0)
                                            {
                                                showScreen(32);
                                            } else
                                            {
                                                showConnectingScreen(32, 37);
                                                communityClient.requestAccount(listener);
                                            }
                                        } else
                                        {
                                            showScreen(4);
                                        }
                                    } else
                                    {
                                        showScreen(24);
                                    }
                                } else
                                {
                                    buildScreen(currentId);
                                }
                            }
                        }
                    }
                    break;

                case 8:
                    // In gameplay, a frame where key 22, key 21 or key 0 is latched skips
                    // gameData.update for that frame.
                    switch (gameViewMode)
                    {
                    default:
                        break;

                    case 1:
                        if (isKeyLatched(22))
                        {
                            pushValue(7);
                            break;
                        }
                        if (isKeyLatched(21))
                        {
                            gameData.simulatedKeyCode = -5;
                            keyPressed(gameData.simulatedKeyCode);
                            break;
                        }
                        // Key 0 only requests an advance, and only in phases 7 and 8. The game
                        // acts on it in its own update.
                        if (isKeyLatched(0))
                        {
                            if (gameData.state == 8 || gameData.state == 7)
                                gameData.backRequested = true;
                            break;
                        }
                        if (gameData != null)
                            gameData.update(timeStep);
                        break;
                    }
                    break;

                case 9:
                    if (getProgress() == -4096 && (instance.isKeyLatched(21) || instance.isKeyLatched(14)))
                    {
                        replaceTop(8);
                        if (BowlingGame.versusComputer)
                        {
                            // Keeps the current command labels so they can be put back after state
                            // 7 is pushed.
                            if (topState != 7)
                            {
                                menuKeysOverridden = true;
                                overrideRightCommand = goBackCommand;
                                overrideLeftCommand = okCommand;
                                instance.pushValue(7);
                            }
                            instance.showScreen(52);
                        }
                        break;
                    }
                    if (getProgress() == -4096)
                        setLeftCommand(okCommand);
                    break;

                case 10:
                    if (bowlerMenu != null)
                        bowlerMenu.update(timeStep);
                    break;

                case 11:
                    if (getProgress() == -4096)
                        replaceTop(10);
                    break;

                case 12:
                    if (trophyViewer != null)
                        if (trophyViewer.engine.isKeyLatched(22))
                        {
                            trophyViewer.engine.replaceTop(3);
                        } else
                        {
                            if (trophyViewer.engine.isKeyLatched(18))
                            {
                                // Selection cycles over 19 entries. Adding 19 before subtracting
                                // keeps the result non-negative, so 0 steps back to 18.
                                trophyViewer.selection = (trophyViewer.selection + 1) % 19;
                                trophyViewer.refresh();
                            } else
                            if (trophyViewer.engine.isKeyLatched(17))
                            {
                                trophyViewer.selection = (19 + trophyViewer.selection - 1) % 19;
                                trophyViewer.refresh();
                            }
                        }
                    break;

                case 13:
                    if (getProgress() == -4096)
                        replaceTop(12);
                    break;

                case 15:
                    if (getProgress() == -4096)
                        replaceTop(5);
                    break;

                case 17:
                    if (getProgress() == -4096)
                    {
                        resetScreen();
                        saveOptions(-1);
                        popValue();
                        // Chooses state 55 when gamesWon equals the slot count, otherwise state
                        // 54.
                        if (BowlingGame.gamesWon == getCupMatchCount())
                            showScreen(55);
                        else
                            showScreen(54);
                    }
                    break;

                default:
                    break;
                }
            }

            repaint();
            frameCount++;
            serviceRepaints();
            repaintCount++;

            boolean firstRun;
            // Pause handshake, run under the instance monitor that wait() requires. A gameState of
            // 1 moves to 2 and blocks this thread until another thread notifies on this object. A
            // gameState of 3 moves back to 0. Both paths mark keys held and reset input before
            // play continues.
            synchronized (this) {
                if (gameState == ENGINE_STATE_PAUSED) {
                    markKeysHandled();
                    resetInput();
                    gameState = ENGINE_STATE_WAITING;
                    try {
                        wait();
                    } catch (Exception e) { }
                }
                else if (gameState == ENGINE_STATE_PAUSE_CANCELLED) {
                    markKeysHandled();
                    resetInput();
                    gameState = ENGINE_STATE_RUNNING;
                }
                // Forces at least a 1 ms sleep on the first pass of every frame, so the loop
                // yields even when it is already behind schedule.
                firstRun = true;
            }

            // Wait for the rest of the frame, then update the frame rate and memory readouts
            while (true)
            {
                long now = System.currentTimeMillis();
                long elapsed = now - startTime;
                // The frame budget is getRepeatDelay() minus the time since startTime, and
                // startTime is only reset once the budget is used up. With a 50 ms budget and 32
                // ms already spent, the thread sleeps 18 ms and then checks again.
                int sleepTime = (int) (getRepeatDelay() - elapsed);

                if (firstRun) {
                    sleepTime = Math.max(1, sleepTime);
                    firstRun = false;
                }

                if (sleepTime <= 0)
                {
                    startTime = now;
                    char readouts[][] = readoutRows;

                    // The frame counter is published about once a second, and only when
                    // readoutRows[0] is non-null (the readout is enabled). It is reset either way.
                    if (now - lastTime > 1000L)
                    {
                        if (readouts[0] != null)
                            readouts[0] = Integer.toString(frameCount).toCharArray();
                        frameCount = 0;
                        lastTime = now;
                    }

                    // The memory readouts refresh every frame while readoutRows[2] is non-null.
                    // readoutRows[1] gets free memory and readoutRows[2] total memory.
                    if (readouts[2] != null)
                    {
                        readouts[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
                        readouts[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                    }
                    break;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception exception1) { }
            }
        }
        // Runs once running is false and the loop ends, closing the application.
        if (GameMidlet.instance != null)
            GameMidlet.instance.notifyDestroyed();
    }

    /**
     * Builds the screen for an id, or returns null for an id with no case. Each branch starts with
     * initScreen and ends with finishScreen. The screen being built lives in the single field
     * pendingScreen, so two builds must never interleave.
     */
    protected final GameObject createScreen(int screenId, int mode) {
        switch (screenId) {
            // Ids 10 and 50 share one menu. Its six entries link to screens 11 to 16, in order.
            case 10:
            case 50:
                initScreen(screenId, -2, lookupText(50, strings, 0), -2, mode, menuOkCommand, goBackCommand);
                queueMessage(screenId, 0, lookupText(24, strings, 0), null, 11);
                queueMessage(screenId, 1, lookupText(25, strings, 0), null, 12);
                queueMessage(screenId, 2, lookupText(26, strings, 0), null, 13);
                queueMessage(screenId, 3, lookupText(27, strings, 0), null, 14);
                queueMessage(screenId, 4, lookupText(28, strings, 0), null, 15);
                queueMessage(screenId, 5, lookupText(29, strings, 0), null, 16);
                return finishScreen();

            case 11:
                return createPanel(screenId, -10, strings, lookupText(17, strings, 0), 0, 31, null, mode);

            case 12:
                return createPanel(screenId, -10, strings, lookupText(18, strings, 0), 0, 32, null, mode);

            case 13:
                return createPanel(screenId, -10, strings, lookupText(19, strings, 0), 0, 33, null, mode);

            case 14:
                return createPanel(screenId, -10, strings, lookupText(20, strings, 0), 0, 34, null, mode);

            case 15:
                return createPanel(screenId, -10, strings, lookupText(21, strings, 0), 0, 35, null, mode);

            case 16:
                // The about panel takes its three arguments from the application descriptor.
                // getAppProperty returns null for a missing attribute, so a placeholder is shown
                // instead.
                char[][] messageArgs = new char[3][];
                String property = ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Name");
                messageArgs[0] = property != null ? property.toCharArray() : "??".toCharArray();
                property = ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Version");
                messageArgs[1] = property != null ? property.toCharArray() : "?.?.?".toCharArray();
                property = ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Vendor");
                messageArgs[2] = property != null ? property.toCharArray() : "??".toCharArray();
                return createPanel(screenId, -10, strings, lookupText(22, strings, 0), 0, 36, messageArgs, mode);

            case 17:
                messageArgs = new char[2][];
                messageArgs[0] = (char[]) pauseMenuCommand;
                return createPanel(screenId, -10, strings, lookupText(50, strings, 0), 0, 65, messageArgs, mode);

            case 51:
                initScreen(screenId, -3, lookupText(6, strings, 0), -1, mode, null, goBackCommand);
                queueMessage(screenId, 0, new char[0], null, -1);
                return finishScreen();

            // The AI parameters are only formatted into text here. GameObject.aiParams is not
            // changed.
            case 58:
                initScreen(screenId, -2, "ADJUST AI".toCharArray(), -1, mode, null, goBackCommand);
                queueMessage(screenId, 0, ("Angle mean: " + GameObject.stats[0]).toCharArray(), null, -1);
                queueMessage(screenId, 1, ("Angle deviation: " + GameObject.stats[1]).toCharArray(), null, -1);
                queueMessage(screenId, 2, ("Position mean: " + formatFixed(GameObject.stats[2])).toCharArray(), null, -1);
                queueMessage(screenId, 3, ("Position deviation: " + formatFixed(GameObject.stats[3])).toCharArray(), null, -1);
                // A power value under 219730 is shown as the rounded value of 384526 rather than
                // its own. Only the displayed text differs.
                queueMessage(screenId, 4, ("Power mean: " + formatFixed(GameObject.stats[4] < 219730 ? fixedRound(384526) : fixedRound(GameObject.stats[4]))).toCharArray(), null, -1);
                queueMessage(screenId, 5, ("Power deviation: " + formatFixed(GameObject.stats[5])).toCharArray(), null, -1);
                queueMessage(screenId, 6, ("Spin mean: " + formatFixed(GameObject.stats[6])).toCharArray(), null, -1);
                queueMessage(screenId, 7, ("Spin deviation: " + formatFixed(GameObject.stats[7])).toCharArray(), null, -1);
                queueMessage(screenId, 8, ("Shot copy: " + GameObject.shotCopy).toCharArray(), null, -1);
                return finishScreen();
        }
        return null;
    }

    /**
     * Publishes the screen started by initScreen by moving it from pendingScreen to
     * activeScreen and clearing the field. Each initScreen needs exactly one finishScreen before
     * the next build. When entries were queued, pendingEntries holds two elements per entry: a
     * char[][] of texts at the even index and an int[] {value, link} at the odd one. For example,
     * 6 entries give a size of 12 and six slots. When pendingEntries is null, attributes 1 to 3 keep
     * what initScreen left in them.
     */
    public final GameObject finishScreen() {
        if (pendingEntries != null) {
            // Queued entries come in pairs: the text lines, then {value, link}
            GameObject screen = pendingScreen;
            int entryCount = pendingEntries.size() / 2;
            char itemTexts[][][] = new char[entryCount][0][0];
            screen.slots[1] = itemTexts;
            int itemValues[] = new int[entryCount];
            screen.slots[2] = itemValues;
            int itemLinks[] = new int[entryCount];
            for (int j = 0; j < entryCount; j++) {
                itemLinks[j] = -1;
            }

            screen.slots[3] = itemLinks;
            for (int k = 0; k < pendingEntries.size(); k += 2) {
                int entry[] = (int[]) pendingEntries.elementAt(k + 1);
                pendingScreen.setText(k / 2, (char[][]) pendingEntries.elementAt(k), entry[0]);
                GameObject target = pendingScreen;
                int link = entry[1];
                ((int[]) target.slots[3])[k / 2] = link;
            }

            // Dropping the list makes the next build start with no entries, and stops a second
            // call from applying these entries again.
            pendingEntries = null;
        }
        activeScreen = pendingScreen;
        pendingScreen = null;
        return activeScreen;
    }

    /**
     * Reads a whole resource into one array of exactly its length. Any exception, including
     * failure to open, is swallowed and null is returned. An empty resource gives a zero-length
     * array.
     */
    public static byte[] readResource(String path) {
        byte[] dataArray = null;
        try {
            InputStream resStream = openResource(path);
            try {
                Vector chunks = new Vector();

                int bytes = 0;
                int count = 0;

                byte[] buffer = new byte[1024];

                // Read the whole resource in 1024-byte chunks
                while (true) {
                    // bytes is the fill level of the current buffer. The previous read's count is
                    // added at the top of the loop, so the full-buffer check below sees the
                    // updated level before the next read.
                    bytes += count;

                    // A full buffer is parked in chunks and a fresh one is started. Each read asks
                    // only for the space left, so bytes never goes past 1024.
                    if (bytes == 1024) {
                        bytes = 0;
                        chunks.addElement(buffer);
                        buffer = new byte[1024];
                    }

                    count = resStream.read(buffer, bytes, 1024 - bytes);

                    // Both -1 (end of stream) and 0 end the loop.
                    if (count <= 0)
                        break;

                }

                int chunkCount = chunks.size();
                // The size is whole chunks times 1024 plus the partial fill. For example, 2500
                // bytes end with 2 chunks and bytes = 452, giving 2048 + 452. A length that is an
                // exact multiple of 1024 ends with bytes = 0, because the last full buffer was
                // already parked, so nothing is copied from buffer.
                dataArray = new byte[(chunkCount << 10) + bytes];
                for (int j = 0; j < chunkCount; j++)
                    System.arraycopy((byte[]) chunks.elementAt(j), 0,
                            dataArray, j << 10, 1024);
                if (bytes > 0)
                    System.arraycopy(buffer, 0, dataArray,
                            chunkCount << 10, bytes);
            } finally {
                // close runs in finally, so the stream is released even when a read throws. An
                // exception from close is swallowed by the outer catch as well.
                resStream.close();
            }
        } catch (Exception e) {
        }
        return dataArray;
    }

    /**
     * Returns one group of strings from an indexed string resource. The layout is a short N, then
     * N pairs of ints (start, end) that number strings, then every string as a readUTF record. For
     * example, index 3 reads table entries 6 and 7. If these are 40 and 52, strings 40 to 51 come
     * back as 12 elements.
     */
    public final char[][] loadStrings(String resource, int index) {
        char[][] group = null;
        try {
            DataInputStream inputStream = openResource(resource);
            try {
                // The pair table is kept in textGroupRanges and replaced on every call.
                textGroupRanges = new int[inputStream.readShort() << 1];
                for (int pos = 0; pos < textGroupRanges.length; pos++) {
                    textGroupRanges[pos] = inputStream.readInt();
                }
                int startIndex = textGroupRanges[index << 1];
                // end is exclusive. An index outside the table, or an end below start, throws
                // before group is assigned, and the method returns null.
                int groupSize = textGroupRanges[(index << 1) + 1] - startIndex;
                group = new char[groupSize][];
                int stringIndex = 0;
                String utf;
                // Reads until the end of the stream ends the loop with an exception
                while ((utf = inputStream.readUTF()) != null) {
                    if (stringIndex >= startIndex && stringIndex < startIndex + groupSize) {
                        group[stringIndex - startIndex] = utf.toCharArray();
                    }
                    stringIndex++;
                }
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
        }
        return group;
    }

    /**
     * A panel with one body entry. messageKey picks the body text from texts, and messageArgs is
     * passed on unchanged.
     */
    private GameObject createPanel(int screenId, int style, char[][] texts, char[] title, int offset, int messageKey, char[][] messageArgs, int mode) {
        initScreen(screenId, -10, title, -2, mode, okCommand, goBackCommand);
        queueMessage(screenId, 0, lookupText(messageKey, texts, 0), messageArgs, -1);
        return finishScreen();
    }

    /**
     * Stores the flag. Disabling only clears it and queues nothing. Every call with true queues a
     * notice again, because the previous value is not checked. Dialog notices push two elements
     * into dialogImages, an Integer id and then an image text or null. They also push one label
     * into labelList (two for 19 and 23) and one body text into dialogTexts. Popup notices push an
     * Integer id and then a text into popupQueue. Indices above 25 only set the flag.
     */
    public final void setAward(int index, boolean value) {
        achievements[index] = value;
        if (!value) {
            return;
        }
        // break and return have the same effect here, because nothing follows the switch. Both
        // queues hold two elements per notice, so each case adds exactly two to dialogImages or
        // popupQueue.
        switch (index) {
            case 0:
                BowlingGame.dialogImages.addElement(new Integer(0));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(91, instance.strings, 0));
                return;

            case 1:
                BowlingGame.dialogImages.addElement(new Integer(1));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(92, instance.strings, 0));
                return;

            case 2:
                BowlingGame.dialogImages.addElement(new Integer(2));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(93, instance.strings, 0));
                return;

            case 3:
                BowlingGame.popupQueue.addElement(new Integer(3));
                BowlingGame.popupQueue.addElement(instance.lookupText(154, instance.strings, 0));
                break;
            case 4:
                BowlingGame.popupQueue.addElement(new Integer(4));
                BowlingGame.popupQueue.addElement(instance.lookupText(155, instance.strings, 0));
                break;
            case 5:
                BowlingGame.popupQueue.addElement(new Integer(5));
                BowlingGame.popupQueue.addElement(instance.lookupText(156, instance.strings, 0));
                break;
            case 6:
                BowlingGame.dialogImages.addElement(new Integer(6));
                BowlingGame.dialogImages.addElement(instance.lookupText(75, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(94, instance.strings, 0));
                break;
            case 7:
                BowlingGame.dialogImages.addElement(new Integer(7));
                BowlingGame.dialogImages.addElement(instance.lookupText(76, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(95, instance.strings, 0));
                return;

            case 8:
                BowlingGame.dialogImages.addElement(new Integer(8));
                BowlingGame.dialogImages.addElement(instance.lookupText(77, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(96, instance.strings, 0));
                break;
            case 9:
                BowlingGame.dialogImages.addElement(new Integer(9));
                BowlingGame.dialogImages.addElement(instance.lookupText(78, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(97, instance.strings, 0));
                return;

            case 10:
                BowlingGame.popupQueue.addElement(new Integer(10));
                BowlingGame.popupQueue.addElement(instance.lookupText(157, instance.strings, 0));
                break;
            case 11:
                BowlingGame.popupQueue.addElement(new Integer(11));
                BowlingGame.popupQueue.addElement(instance.lookupText(158, instance.strings, 0));
                return;

            case 12:
                BowlingGame.dialogImages.addElement(new Integer(12));
                BowlingGame.dialogImages.addElement(instance.lookupText(81, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(100, instance.strings, 0));
                break;
            case 13:
                BowlingGame.popupQueue.addElement(new Integer(13));
                BowlingGame.popupQueue.addElement(instance.lookupText(161, instance.strings, 0));
                return;

            case 14:
                BowlingGame.dialogImages.addElement(new Integer(14));
                BowlingGame.dialogImages.addElement(instance.lookupText(83, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(102, instance.strings, 0));
                break;
            case 15:
                BowlingGame.dialogImages.addElement(new Integer(15));
                BowlingGame.dialogImages.addElement(instance.lookupText(84, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(103, instance.strings, 0));
                return;

            case 16:
                BowlingGame.dialogImages.addElement(new Integer(16));
                BowlingGame.dialogImages.addElement(instance.lookupText(85, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(104, instance.strings, 0));
                break;
            case 17:
                BowlingGame.popupQueue.addElement(new Integer(17));
                BowlingGame.popupQueue.addElement(instance.lookupText(159, instance.strings, 0));
                break;
            case 18:
                BowlingGame.popupQueue.addElement(new Integer(18));
                BowlingGame.popupQueue.addElement(instance.lookupText(160, instance.strings, 0));
                return;

            case 20:
                BowlingGame.dialogImages.addElement(new Integer(20));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(118, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(109, instance.strings, 0));
                return;

            case 21:
                BowlingGame.dialogImages.addElement(new Integer(21));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(119, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(110, instance.strings, 0));
                return;

            case 22:
                BowlingGame.dialogImages.addElement(new Integer(22));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(120, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(111, instance.strings, 0));
                return;

            case 23:
                BowlingGame.dialogImages.addElement(new Integer(23));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(121, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(122, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(112, instance.strings, 0));
                return;

            case 24:
                BowlingGame.dialogImages.addElement(new Integer(24));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(123, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(113, instance.strings, 0));
                return;

            case 25:
                BowlingGame.dialogImages.addElement(new Integer(25));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(124, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(114, instance.strings, 0));
                return;

            case 19:
                BowlingGame.dialogImages.addElement(new Integer(19));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(116, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(117, instance.strings, 0));
                BowlingGame.dialogTexts.addElement(instance.lookupText(108, instance.strings, 0));
                return;
        }
    }

    /**
     * Starts a new pending screen and replaces any screen that was started but not finished. A
     * mode of -3 empties that slot: the object is dropped and -2 is stored as its mode. A null
     * title leaves attribute 6 null; any other title is wrapped.
     */
    public final void initScreen(int screenId, int style, char[] title, int primaryMode, int secondaryMode, Object primary, Object secondary) {
        pendingScreen = new GameObject(false, false, false, false, false, false, false, false);
        pendingScreen.setType(style);
        pendingScreen.slots[6] = title == null ? null : wrapText(title, null);
        if (primaryMode != -3) {
            pendingScreen.setPrimary(primary, primaryMode);
        } else {
            pendingScreen.setPrimary(null, -2);
        }
        if (secondaryMode != -3) {
            pendingScreen.setSecondary(secondary, secondaryMode);
        } else {
            pendingScreen.setSecondary(null, -2);
        }
        pendingScreen.setSelectedIndex(-1);
        pendingScreen.setScrollOffset(-1);
        pendingScreen.refresh();
        // Attribute 7 is cleared after refresh, so nothing refresh puts there survives.
        pendingScreen.slots[7] = null;
    }

    public final void setSavedScorecards(GameObject[] scorecards) {
        savedScorecards = scorecards;
    }

    public final void setOpponentAvatar(byte[] data) {
        opponentAvatar = data;
    }

    public final void setLabel(int status, int value, String text) {
        pendingScore = -1;
    }

    public final void onTopScores(int status, GameObject board, String filter, int start) {
        topScoresBoard = board;
        showScreen(requestScreenId);
    }

    /**
     * scrollStack holds eight shorts per level, with the first visible line at offset 0 and the
     * visible line count at offset 1. For example, scrollLevel 2 reads entries 16 and 17.
     */
    public final int getVisibleLineCount() {
        return scrollStack[(scrollLevel << 3) + 1];
    }

    public final int getFirstVisibleLine() {
        return scrollStack[scrollLevel << 3];
    }

    /**
     * history is a stack whose top is at historyTop, with entry 0 at the bottom.
     */
    public final int peekValue() {
        return history[historyTop];
    }

    /**
     * Arguments are evaluated left to right, so the old top is read before the decrement.
     * handleStateChange then gets the old and new tops. This must not be called at the bottom,
     * where the index would become -1 and throw.
     */
    public final int popValue() {
        handleStateChange(history[historyTop], history[--historyTop]);
        return history[historyTop];
    }

    /**
     * The caller must keep the depth within the length of history.
     */
    public final void pushValue(int value) {
        int old = history[historyTop];
        history[++historyTop] = value;
        handleStateChange(old, value);
    }

    /**
     * Notifies like pushValue, but the depth stays the same.
     */
    public final void replaceTop(int value) {
        int old = history[historyTop];
        history[historyTop] = value;
        handleStateChange(old, value);
    }

    public final void setSavedPinStanding(int index, boolean standing) {
        savedPinsStanding[index] = standing;
    }

    public final void setStatistic(int index, int value) {
        statCounters[index] = value;
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it, because the cast to T is
     * erased. It never returns. The RuntimeException return type lets a caller write throw
     * rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable throwable) throws T {
        throw (T) throwable;
    }

    public Engine(boolean flag) {
        this(false, false, false);
    }

    public Engine(boolean flag, boolean flag1) {
        this(false);
        continuePromptShown = true;
    }

    protected Engine(boolean flag, boolean flag1, boolean flag2,
           boolean flag3, boolean flag4, boolean flag5, boolean flag6,
           boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        // false for suppressKeyEvents keeps key events going to the key methods. Full-screen mode
        // is set here, before any subclass or constructor reads the size.
        super(false);
        setFullScreenMode(true);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2,
           boolean flag3, boolean flag4, boolean flag5, boolean flag6,
           boolean flag7, boolean flag8, boolean flag9, boolean flag10,
           boolean flag11, boolean flag12, boolean flag13, boolean flag14,
           boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
        this(false, false, false, false, false, false, false,
                false, false, false, false);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2) {
        this(false, false, false, false, false, false);
        wonCupTrophy = null;
    }

    public Engine(boolean flag, boolean flag1, boolean flag2, boolean flag3) {
        this(false, false, false, false, false);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5) {
        this(false, false, false, false, false, false, false, false);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11, boolean flag12, boolean flag13, boolean flag14) {
        this(false, false, false, false, false, false, false,
                false, false, false);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4) {
        this(false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9) {
        this(false, false, false, false, false, false, false,
                false, false, false, false, false, false);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17, boolean flag18,
            boolean flag19) {
        this(false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false,
                false, false, false);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16) {
        this(false, false, false, false, false, false, false,
                false, false, false, false, false, false, false);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8) {
        this(false, false);
    }

    public Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11, boolean flag12, boolean flag13) {
        this(false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false,
                false, false, false, false);
        // Read after the chained constructors have switched to full-screen mode, so these hold the
        // full-screen size.
        width =getWidth();
        height =getHeight();
    }

    protected Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15) {
        this(false, false, false, false, false, false, false,
                false, false, false, false, false);
        gameState = ENGINE_STATE_RUNNING;
    }

    protected Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11) {
        this(false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false,
                false, false);
    }

    protected Engine(boolean flag, boolean flag1, boolean flag2,
            boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10,
            boolean flag11, boolean flag12, boolean flag13, boolean flag14,
            boolean flag15, boolean flag16, boolean flag17) {
        this(false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false,
                false);
    }

    public final void pointerPressed(int x, int y) {}

    public final void pointerReleased(int x, int y) {}

    public final void sizeChanged(int w, int h) {}

    public final boolean isStarted() {
        return communityOffline;
    }

    public final int getCanvasHeight() {
        return height;
    }

    public final int getCanvasWidth() {
        return width;
    }

    public final int getLanguageIndex() {
        return languageIndex;
    }

    public final int getSavedCurrentPlayer() {
        return savedCurrentPlayer;
    }

    public final int getOpponentId() {
        return opponentId;
    }

    public final int getCupLevel() {
        return cupLevel;
    }

    public final boolean isDemoMode() {
        return demoMode;
    }

    public final char[][] getStrings() {
        return strings;
    }

    public final Image getHeaderImage() {
        return background;
    }

    public final GameObject[] getSavedScorecards() {
        return savedScorecards;
    }

    public final Random getRandom() {
        return random;
    }

    public final GameObject getTextFont() {
        return font;
    }

    public final GameObject getInGameFont() {
        return inGameFont;
    }

    public final GameObject getBannerFont() {
        return bannerFont;
    }

    public final GameObject getSmallFont() {
        return smallFont;
    }

    public final GameObject getHeaderFont() {
        return headerFont;
    }

    public final Object getOkCommand() {
        return okCommand;
    }

    public final Object getGoBackCommand() {
        return goBackCommand;
    }

    public final Object getDeleteCommand() {
        return deleteCommand;
    }

    public final byte[] getOpponentAvatar() {
        return opponentAvatar;
    }

    public final byte[] getPlayerAvatar() {
        return playerAvatar;
    }

    public final String getPlayerDisplayName() {
        return playerDisplayName;
    }

    /**
     * Null when the descriptor has no such attribute.
     */
    public static String getOperatorCommunity() {
        return ((MIDlet) GameMidlet.instance).getAppProperty("OPERATORCOMMUNITY");
    }
}
