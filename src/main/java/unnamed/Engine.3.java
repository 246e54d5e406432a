package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Main canvas class - handles both rendering and game loop
public final class Engine extends GameCanvas implements Runnable, GameCallback{

	public static Engine instance;

	public int height;
	private static int frameCounter2;
	public static int selectedIndex;

	// config / settings
	public static boolean fullScreen;
	public static boolean soundOn;
	public static boolean debugMode;
	public static boolean hasCustomAi;
	public static boolean needsRedraw;
	public static boolean vibrateOn;
	public static boolean autoSave;
	public static boolean hardMode;
	public static boolean isDirty2;

	// one-shot softkey overrides for menu 48
	public static Object currentScreen3;
	public static Object fallbackCommandB;

	private long startTime;
	private boolean aiSettingsSaved;
	private int counter;
	private int[] bufferIndexes;
	private int bufferIndex;
	private int ballsLeft;
	private int menuIndex;

	// timing
	private long gameTicks;
	private long deadline;

	private int ammo;

	// softkey commands
	private Object cacheLock;
	private Object arrowBackCS;
	private Object cancelCommand;
	private Object cachedState;

	private Image backgroundImage;
	private int mode;
	private char[][] strings;
	private GameObject font;
	private GameObject nextScreen;
	private Image background;
	private Object audioHandle;
	private Object arrowImage;

	public Object dialogMessage;
	public String[] labels;
	public boolean active;
	public char[] charsB;
	public char[] bodyText;
	public char[] detailLine;
	public char[][] textTable;

	// screen / state management
	public GameObject activeScreen;
	public int screenId;
	public BowlingGame gameData;

	// scroll state, 8 shorts per menu level
	public short[] animFrames;
	public int animIndex;

	char[][] creditLines;

	public final synchronized void setState(int newScreenId) {
		GameObject newScreen = null;
		int oldScreenId;
		oldScreenId = screenId;
		screenId = newScreenId;
		// Both timers restart on every screen change.
		gameTicks = 0;
		deadline = 0;
		int topValue;
		topValue = peekValue();

		// Read before activeScreen is replaced at the end of this method.
		int savedScreenType = activeScreen.getType();
		if (oldScreenId == 10 || oldScreenId == 11 || oldScreenId == 12 ||
			oldScreenId == 13 || oldScreenId == 14 || oldScreenId == 15 || oldScreenId == 16) {
			needsRedraw = true;
		}

		if (topValue == 1 || topValue == 3 || topValue == 4 || topValue == 5 || topValue == 6 || topValue == 12) {
			newScreen = buildState(newScreenId);

		} else if (topValue == 10) {
			newScreen = buildState(newScreenId);

		} else if (topValue == 7 || topValue == 8 || topValue == 9) {
			newScreen = null;
			char[] emptyChars = new char[0];
			boolean isCustomCan1 = true;
			// isDirty2 is a one-shot request. It switches menu 48 to the override softkeys for
			// this build only and is cleared at once.
			if (isDirty2) {
				isCustomCan1 = false;
				isDirty2 = false;
			}
			switch (newScreenId) {
			case 11: case 12: case 13: case 14: case 15: case 16: case 17: {
				newScreen = createScreen(newScreenId, 50);
				break;
			}

			case 48: {
				needsRedraw = true;
				char[] cc = lookupText(4, strings, 0);
				Object leftSK;
				if (isCustomCan1) {
					leftSK = cacheLock;
				} else {
					leftSK = fallbackCommandB;
				}
				Object rightSK;
				if (isCustomCan1) {
					rightSK = arrowImage;
				} else {
					rightSK = currentScreen3;
				}
				initScreen(48, -2, cc, -2, -1, leftSK, rightSK);
				queueMessage(48, 0, lookupText(1, strings, 0), null, -1);
				char[] og;
				if (active) {
					og = lookupText(52, strings, 0);
				} else {
					og = lookupText(53, strings, 0);
				}
				queueMessage(48, 2, og, null, -1);
				char[] pk22;
				if (hardMode) {
					pk22 = lookupText(54, strings, 0);
				} else {
					pk22 = lookupText(55, strings, 0);
				}
				queueMessage(48, 3, pk22, null, -1);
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
				if (aiSettingsSaved) {
					Engine self0 = this;
					self0.gameData.players[0].setRemaining(ammo);
					if (BowlingGame.playerCount > 1) {
						self0.gameData.players[1].setRemaining(ballsLeft);
					}
					aiSettingsSaved = false;
				}
				break;
			}

			case 49: {
				initScreen(49, -3, null, -1, 48, arrowBackCS, cancelCommand);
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
				if (!aiSettingsSaved) {
					Engine self1 = this;
					ammo = self1.gameData.players[0].remaining;
					self1.gameData.players[0].setRemaining(0);
					if (BowlingGame.playerCount > 1) {
						ballsLeft = self1.gameData.players[1].remaining;
						self1.gameData.players[1].setRemaining(0);
					}
					aiSettingsSaved = true;
				}
				newScreen = createScreen(newScreenId, 48);
				break;
			}

			case 52: {
				GameObject player = gameData.players[1];
				char[][] statusLines = new char[3][];
				// Shown as a 1-based count.
				statusLines[0] = Integer.toString(BowlingGame.gamesWon + 1).toCharArray();
				int pkLabel23;
				// Mode 0 maps to 3 and mode 1 to 4; any other mode maps to 5.
				switch (instance.mode) {
					case 0: pkLabel23 = 3; break;
					case 1: pkLabel23 = 4; break;
					default: pkLabel23 = 5; break;
				}
				statusLines[1] = Integer.toString(pkLabel23).toCharArray();
				statusLines[2] = player.caption.toCharArray();
				player.startTimer(5000, true);
				initScreen(52, -3, lookupText(126, strings, 0), -1, -1, audioHandle, arrowImage);
				queueMessage(52, 0, lookupText(127, strings, 0), statusLines, -1);
				newScreen = finishScreen();
				break;
			}


			case 53: {
				bodyText = null;
				charsB = null;
				// dialogImages holds pairs: an Integer kind at even index 2*dialogIndex and its
				// char[] text at the next index.
				if (((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex << 1)).intValue() < 19) {
					initScreen(53, -3, lookupText(68, strings, 0), -1, -1, audioHandle, null);
					bodyText = (char[]) BowlingGame.dialogImages.elementAt((BowlingGame.dialogIndex << 1) + 1);
					detailLine = lookupText(68, strings, 0);
				} else {
					initScreen(53, -3, lookupText(107, strings, 0), -1, -1, audioHandle, null);
					detailLine = lookupText(107, strings, 0);
				}
				// Kinds 19 and 23 take the label at dialogIndex + 1 and remove it from labelList.
				// The index is restored before the normal advance below.
				if (((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex << 1)).intValue() == 19 || ((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex << 1)).intValue() == 23) {
					BowlingGame.dialogIndex++;
					charsB = (char[]) BowlingGame.labelList.elementAt(BowlingGame.dialogIndex);
					BowlingGame.labelList.removeElementAt(BowlingGame.dialogIndex);
					BowlingGame.dialogIndex--;
				}
				BowlingGame.dialogIndex++;
				queueMessage(53, 0, emptyChars, null, -1);
				newScreen = finishScreen();
				break;
			}

			case 54: {
				instance.setMode(1, 2);
				initScreen(54, -3, lookupText(132, strings, 0), -1, -1, audioHandle, null);
				queueMessage(54, 0, emptyChars, null, -1);
				newScreen = finishScreen();
				break;
			}

			case 55: {
				instance.setMode(1, 2);
				initScreen(55, -3, lookupText(131, strings, 0), -1, -1, audioHandle, null);
				queueMessage(55, 0, emptyChars, null, -1);
				newScreen = finishScreen();
				break;
			}

			case 56: {
				selectedIndex = 0;
				initScreen(56, -10, lookupText(129, strings, 0), -1, -1, audioHandle, null);
				queueMessage(56, 0, emptyChars, null, -4);
				newScreen = finishScreen();
				break;
			}

			case 57: {
				initScreen(57, -3, lookupText(129, strings, 0), -1, -1, audioHandle, arrowImage);
				queueMessage(57, 0, emptyChars, null, -4);
				newScreen = finishScreen();
				break;
			}

			case 59: {
				initScreen(59, -3, lookupText(4, strings, 0), -2, -1, arrowBackCS, cancelCommand);
				queueMessage(59, 0, "".toCharArray(), null, -1);
				newScreen = finishScreen();
				break;
			}

			default: break;
			}
			// The one-shot softkey overrides are consumed by the menu build above.
			fallbackCommandB = null;
			currentScreen3 = null;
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
			backgroundImage = null;
		}

		// Every branch above must leave newScreen set, because getType is called on it
		// unconditionally.
		int xx = font.getLineHeight() + 4;
		switch (newScreen.getType()) {
		case -3:
		case -10:
			menuIndex = height - xx - background.getHeight();
			break;
		case -8:
		case -9:
			int extraY = 0;
			if (isOperatorCommunity() && newScreen.getType() == -9) {
				// Only the type -9 screen reserves room for the credit lines, one spacing each.
				extraY = creditLines.length * (font.getLineHeight() + 3);
			}
			menuIndex = height - xx - background.getHeight() - extraY;
			break;
		case -2:
		case -4:
		case -5:
			menuIndex = height - background.getHeight() - xx;
			break;
		}

		// Uses the same set of non-scrolling types as the check below, so the counter only drops
		// when the screen being left was a scrolling one.
		if (savedScreenType != -1 && savedScreenType != -2 && savedScreenType != -4 && savedScreenType != -5) {
			decrementCounter();
		}

		if (newScreen.getType() == -1 || newScreen.getType() == -2 || newScreen.getType() == -4 || newScreen.getType() == -5) {
			// no scrolling needed
		} else {
			int yy = 2 * font.getLineHeight();
			int contentH = menuIndex - yy;
			int totalH = newScreen.getItemCount();
			int lineSpacing = font.getLineHeight() + 3;
			// The scroll stack is capped at level 4, so animFrames needs at least 40 shorts; once
			// at the cap, each new screen overwrites slot 32 instead of going deeper.
			int stackIndex = Math.min(animIndex + 1, 4);
			int slot = stackIndex << 3;
			animIndex = stackIndex;
			// Guards the division against a zero spacing.
			if (lineSpacing != 0) {
				// Visible rows are the whole lines that fit. For example, a content height of 100
				// with a spacing of 13 gives 7 rows, and 10 items leave 3 hidden. The hidden count
				// goes negative when everything fits.
				animFrames[slot + 1] = (short) (contentH / lineSpacing);
				animFrames[slot + 2] = (short) (totalH - animFrames[slot + 1]);
			} else {
				animFrames[slot + 2] = 0;
				animFrames[slot + 1] = 0;
			}
			animFrames[slot + 3] = (short) lineSpacing;
			animFrames[slot + 4] = (short) totalH;
			animFrames[slot] = 0;
			animFrames[slot + 5] = 0;
			animFrames[slot + 7] = 0;
			animFrames[slot + 6] = 0;

		}

		// Entering screen 5 from another top value makes 5 the top entry.
		if (newScreenId == 5 && topValue != 5) {
			replaceTop(5);
		}
		activeScreen = newScreen;
		// Runs after activeScreen is assigned, so the pushed item and dialogMessage come from the
		// new screen.
		pushItem(activeScreen.slots[4]);
		dialogMessage = activeScreen.slots[5];
	}

}
