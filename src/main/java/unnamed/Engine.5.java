package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Routes menu selections and soft-key commands by screen id and by the value from peekValue().
 * Only the values 5, 6 and 7, plus 16 for selections, lead to any action.
 */
public final class Engine extends GameCanvas implements Runnable, GameCallback {
    public int canvasWidth;
    public int canvasHeight;
    private static int frameCounter;
    private static boolean suspended;
    private static int frameTotal;
    public static int selectedIndex;
    public static Vector messageQueue;
    public static int[] scoreTable;
    public static Engine instance;
    public static boolean extraConfirmed;
    public static boolean hintsOn;
    public static boolean extraPlayer;
    public static boolean fullScreen;
    public static boolean needsRedraw;
    public static boolean useAltMenu;
    public static boolean nameRequested;
    public static boolean paused;
    public static boolean isLocked;
    private long startTime;
    private int[] bufferIndexes;
    private int animationIndex;
    private boolean busy;
    private int counter;
    private int lastScreen;
    private char[][] menuItems;
    private int defaultCommand;
    private int energy;
    private GameObject currentScreen;
    private GameCallback listener;
    private Object cacheLock;
    private Object cmdSelect;
    private Object cancelCommand;
    private Object menuCommand;
    private Object cmdAlt;
    private Object skipCommand;
    private Object cmdExtra;
    private char[] digits;
    private char[] centerLabel;
    private int savedState;
    private String playerName;
    private int mode;
    private boolean boolConfig;
    private GameObject[] layers;
    private int messageIndex;
    private GameObject bannerSprite;
    private GameObject nextScreen;
    private Object audioHandle;
    private Object backCommand;
    private boolean devMode;
    public char[] nameChars;
    public boolean active;
    public Image avatarImage;
    public char[][] textTable;
    public GameObject activeScreen;
    public int screenId;
    public boolean isDirty;
    public BowlingGame gameData;
    public char[] descChars;
    int keyCode;
    char[] inputBuffer;
    Object syncLock;
    int[] widthTable;

    /**
     * Acts on the item chosen on activeScreen. Screen-specific handling applies only when the
     * item's script entry is -1.
     */
    private void processInput() {
        // Each item of the active screen maps to a target state; -1 is handled here, -4 is ignored.
        int script = ((int[]) activeScreen.data[3])[activeScreen.getSelectedIndex()];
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
                        if (isPremium()) {
                            setTextIndex(selection);
                            saveOptions(-1);
                            replaceTop(15);
                            return;
                        }
                        return;
                    case 1:
                        handleCommand(screen, id, cmdSelect);
                        return;
                    case 3:
                        if (!instance.devMode) {
                            resetLoop(0, -1);
                            playSound(0, 0);
                            setState(5);
                            return;
                        }
                        onFocusChanged(false);
                        return;
                    case 5:
                    case 6:
                        // Selection 0 starts a two-player game, 2 a single game (two players when
                        // extraPlayer is set), and 3 a game after resetState. In devMode, all
                        // three call resetLevel(2) and set multiplayer instead.
                        if (selection != 0) {
                            if (selection == 3) {
                                if (!instance.devMode) {
                                    resetState();
                                    // The input text is copied into centerLabel only for the
                                    // operator community when busy is false.
                                    if (isOperatorCommunity() && !busy) {
                                        centerLabel = getInputText();
                                    }
                                    replaceTop(!useAltMenu ? 9 : 11);
                                    return;
                                }
                                resetLevel(2);
                                BowlingGame.multiplayer = true;
                                return;
                            }
                            if (selection == 2) {
                                if (!instance.devMode) {
                                    BowlingGame.playerCount = 1 + (extraPlayer ? 1 : 0);
                                    replaceTop(useAltMenu ? 11 : 9);
                                    BowlingGame.multiplayer = false;
                                    return;
                                }
                                resetLevel(2);
                                BowlingGame.multiplayer = true;
                                return;
                            }
                            if (selection != 12) {
                                if (selection == 4) {
                                    GameObject.pendingReset = true;
                                    replaceTop(11);
                                    return;
                                }
                                return;
                            }
                            replaceTop(13);
                            return;
                        }
                        if (!instance.devMode) {
                            BowlingGame.playerCount = 2;
                            replaceTop(!useAltMenu ? 9 : 11);
                            BowlingGame.multiplayer = true;
                            return;
                        }
                        resetLevel(2);
                        BowlingGame.multiplayer = true;
                        return;
                    case 7:
                        if (isPremium() && selection == 0) {
                            setState(19);
                            return;
                        }
                        if (selection == 1) {
                            setActive(!active);
                            saveOptions(-1);
                            if (active) {
                                playSound(0, 0);
                            }
                            // The focused index is read before setState(7) and written back after
                            // it, so the cursor stays on the toggled item when the same menu is
                            // shown again.
                            int focus = activeScreen.getSelectedIndex();
                            setState(7);
                            activeScreen.setSelectedIndex(focus);
                            return;
                        }
                        if (selection == 2) {
                            paused = !paused;
                            saveOptions(-1);
                            int focus = activeScreen.getSelectedIndex();
                            setState(7);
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
                            advanceAnimation();
                        }
                        return;
                    case 19:
                        if (isPremium()) {
                            // The trimmed name is compared with text entry 310 or 311, depending
                            // on the operator community. setTextIndex and the move to 14 happen
                            // whether or not it matches; only loadHelpText depends on the match.
                            String entered = playerName.trim();
                            String expected = new String(lookupText(isOperatorCommunity() ? 310 : 311, textTable, 1));
                            boolean matches = entered.equals(expected.trim());
                            setTextIndex(selection);
                            if (matches) {
                                loadHelpText();
                            }
                            replaceTop(14);
                            saveOptions(-1);
                            return;
                        }
                        return;
                    case 24:
                        if (!isOperatorCommunity()) {
                            setState(4);
                            return;
                        }
                        // getInputText() is read twice. A null or empty result starts an account
                        // request, and a non-empty one goes straight to state 32.
                        if (getInputText() != null && getInputText().length != 0) {
                            setState(32);
                            return;
                        }
                        // setPosition(32, 37) is called before requestAccount, so it is already in
                        // place when the listener is called back.
                        setPosition(32, 37);
                        currentScreen.requestAccount(listener);
                        return;
                    case 26:
                        resetState();
                        switch (screen.getSelectedId()) {
                            case 28:
                                mode = 0;
                                setState(28);
                                return;
                            case 29:
                                mode = 1;
                                setState(29);
                                return;
                            case 30:
                                mode = 2;
                                setState(30);
                                return;
                            default:
                                return;
                        }
                    case 27:
                        // Because && binds tighter than ||, selection 29 needs flag 0 and
                        // selection 30 needs flag 1, while 28 always passes; any other selection
                        // does nothing. When boolConfig is set, the mode is left unchanged and
                        // state 26 is shown instead.
                        if (selection == 29 && instance.isFlagSet(0) || selection == 30 && instance.isFlagSet(1) || selection == 28) {
                            if (!boolConfig) {
                                switch (selection) {
                                    case 28:
                                        instance.mode = 0;
                                        break;
                                    case 29:
                                        instance.mode = 1;
                                        break;
                                    case 30:
                                        instance.mode = 2;
                                        break;
                                    default:
                                        break;
                                }
                                setState(selection);
                                return;
                            }
                            setState(26);
                            return;
                        }
                        return;
                    case 28:
                        instance.mode = 0;
                        onFocusChanged(instance.boolConfig);
                        return;
                    case 29:
                        instance.mode = 1;
                        onFocusChanged(instance.boolConfig);
                        return;
                    case 30:
                        instance.mode = 2;
                        onFocusChanged(instance.boolConfig);
                        return;
                    default:
                        if (isOperatorCommunity()) {
                            switch (id) {
                                case 32:
                                    if (selection == 0) {
                                        busy = false;
                                        setTitle(new String(getInputText()));
                                        setState(4);
                                    }
                                    return;
                                case 33:
                                    if (selection == 0) {
                                        setState(34);
                                        return;
                                    }
                                    setState(4);
                                    busy = true;
                                    if (getInputText().length == 0) {
                                        loadHelpText();
                                    }
                                    return;
                                case 34:
                                    // An empty descChars does nothing on this screen.
                                    if (descChars.length > 0) {
                                        // For the communities "CNG", "SPR" and "NXT", a second
                                        // field is collected in state 35 before registering. All
                                        // others register at once with a null second argument. An
                                        // empty descChars does nothing.
                                        if (!getOperatorCommunity().equals("CNG") && !getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                            currentScreen.register(new String(descChars), null, listener);
                                            setPosition(34, 36);
                                            return;
                                        }
                                        setState(35);
                                    }
                                    return;
                                case 35:
                                    // An empty nameChars does nothing, so registration always
                                    // carries both fields here.
                                    if (nameChars.length > 0) {
                                        currentScreen.register(new String(descChars), new String(nameChars), listener);
                                        setPosition(35, 36);
                                    }
                                    return;
                                case 36:
                                case 37:
                                case 38:
                                    setState(4);
                                    return;
                                case 39:
                                    dispatchPending();
                                    energy = selection;
                                    // energy keeps the raw selection, while the rating sent is
                                    // inverted: selection 0 sends 10 and selection 3 sends 7.
                                    currentScreen.submitRating(10 - selection, null, listener);
                                    setPosition(39, 41);
                                    return;
                                case 40:
                                case 41:
                                case 42:
                                case 45:
                                case 46:
                                case 47:
                                    setState(44);
                                    return;
                                case 43:
                                    if (isAtEnd()) {
                                        setState(screen.getTargetState(backCommand));
                                        return;
                                    }
                                    advanceAnimation();
                                    return;
                                case 44:
                                    if (selection == 1) {
                                        setState(39);
                                        return;
                                    }
                                    if (selection != 0) {
                                        // The ranking request on selection 3 exists only for
                                        // "SPR", "CNG" and "NXT", and the lobby link on selection
                                        // 2 only for "SPR" and "NXT". Other communities ignore
                                        // those selections.
                                        if ((getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("NXT")) && selection == 3) {
                                            dispatchPending();
                                            currentScreen.requestRanking(listener);
                                            setPosition(3, 47);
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
                                    currentScreen.requestScores("", 0, listener);
                                    setPosition(43, 42);
                                    return;
                                case 61:
                                case 62:
                                    if (isAtEnd()) {
                                        // isDirty picks screen 9 over 5 and is cleared at once, so
                                        // it affects only one return.
                                        replaceTop(isDirty ? 9 : 5);
                                        isDirty = false;
                                        return;
                                    }
                                    advanceAnimation();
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
                            advanceAnimation();
                            return;
                        }
                        break;
                    case 48:
                        if (selection == 0) {
                            popValue();
                            return;
                        }
                        if (selection == 2) {
                            setActive(!active);
                            saveOptions(-1);
                            // This keeps the cursor on the toggled entry across the rebuild of
                            // screen 48, as in the options menu. The sound plays only when the
                            // toggle left active true.
                            int focus = activeScreen.getSelectedIndex();
                            setState(48);
                            activeScreen.setSelectedIndex(focus);
                            if (active) {
                                playSound(4, 0);
                                return;
                            }
                            break;
                        }
                        if (selection == 3) {
                            paused = !paused;
                            saveOptions(-1);
                            int focus = activeScreen.getSelectedIndex();
                            setState(48);
                            activeScreen.setSelectedIndex(focus);
                            return;
                        }
                        break;
                    case 52:
                        popValue();
                        boolConfig = true;
                        // The second player's timer starts only after popValue and the setting of
                        // boolConfig.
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
                            avatarImage = Image.createImage(imageData, 0, imageData.length);
                            setState(53);
                            return;
                        }
                        BowlingGame.dialogIndex = 0;
                        avatarImage = null;
                        setState(56);
                        return;
                    case 54:
                        gameData.players[0].setSprite((GameObject) null);
                        if (gameData.frameRecorded && BowlingGame.gamesWon != 5) {
                            gameData.disposed = true;
                            gameData.nextState = 13;
                            isDirty = true;
                            if (isOperatorCommunity()) {
                                // score in 12-bit fixed point
                                int score = fixedDivide(getSlot(2) << 12, fixedAtan(getSlot(1) << 12)) >> 12;
                                gameData.players[0].name.toCharArray();
                                submitScore(score);
                            }
                            resetScreen();
                            decrementCounter();
                            popValue();
                            // Screen 4 is shown only for the operator community when busy is
                            // false; every other case goes to 9.
                            replaceTop(!busy && isOperatorCommunity() ? 4 : 9);
                            return;
                        }
                        break;
                    case 55:
                        gameData.players[0].setSprite((GameObject) null);
                        resetScreen();
                        decrementCounter();
                        popValue();
                        resetState();
                        if (isOperatorCommunity() && !busy) {
                            // Both slots are raised to 12-bit fixed point (a slot value of 3
                            // becomes 12288), and the quotient is shifted down by 12, which drops
                            // the fraction. The result is submitted only for the operator
                            // community when busy is false.
                            int score = fixedDivide(getSlot(2) << 12, fixedAtan(getSlot(1) << 12)) >> 12;
                            gameData.players[0].name.toCharArray();
                            submitScore(score);
                        }
                        // Only the path to screen 3 sets isLocked.
                        if (!busy && isOperatorCommunity()) {
                            replaceTop(4);
                        } else {
                            isLocked = true;
                            replaceTop(3);
                        }
                        boolConfig = false;
                        return;
                    case 59:
                        instance.gameData.clearReferences();
                        resetScreen();
                        decrementCounter();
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
            setState(script);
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
                        if (command == backCommand) {
                            popValue();
                            return;
                        }
                        break;
                    case 49:
                        if (command != cmdSelect) {
                            setState(48);
                            return;
                        }
                        if (BowlingGame.multiplayer) {
                            // A multiplayer game that leaves mid-turn, after last state 14, 5 or
                            // 15, moves the current player's scorecard to the next frame with
                            // throwIndex 0 before saveProgress. The saved state then resumes at
                            // the first throw of that frame.
                            if (!gameData.turnEnded && (gameData.lastState == 14 || gameData.lastState == 5 || gameData.lastState == 15)) {
                                gameData.frameScorecards[gameData.currentPlayer].setFrameNumber(gameData.frameScorecards[gameData.currentPlayer].frame + 1);
                                gameData.frameScorecards[gameData.currentPlayer].throwIndex = 0;
                            }
                            gameData.saveProgress();
                        }
                        resetScreen();
                        decrementCounter();
                        popValue();
                        replaceTop(3);
                        return;
                    case 52:
                        if (command == audioHandle) {
                            popValue();
                            boolConfig = true;
                            gameData.players[1].startTimer(5000, false);
                            return;
                        }
                        if (command == backCommand) {
                            decrementCounter();
                            popValue();
                            boolConfig = true;
                            replaceTop(3);
                            return;
                        }
                        break;
                    case 53:
                        if (command == audioHandle) {
                            if (BowlingGame.dialogImages.size() <= (BowlingGame.dialogIndex << 1) + 1) {
                                BowlingGame.dialogIndex = 0;
                                avatarImage = null;
                                setState(56);
                                return;
                            }
                            byte[] imageData = PinBall.embedChunk(getBytes(26),
                                    readResource(GameObject.resourceName(((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex << 1)).intValue())));
                            avatarImage = Image.createImage(imageData, 0, imageData.length);
                            setState(53);
                            return;
                        }
                        break;
                    case 54:
                        gameData.players[0].setSprite((GameObject) null);
                        // The sprite is cleared for every command on screen 54, before any check.
                        // This exit ends with break rather than return and reaches the shared
                        // return at the end.
                        if (command == audioHandle && gameData.frameRecorded && BowlingGame.gamesWon != 5) {
                            gameData.disposed = true;
                            gameData.nextState = 13;
                            isDirty = true;
                            if (isOperatorCommunity() && !busy) {
                                int score = fixedDivide(getSlot(2) << 12, fixedAtan(getSlot(1) << 12)) >> 12;
                                gameData.players[0].name.toCharArray();
                                submitScore(score);
                            }
                            resetScreen();
                            decrementCounter();
                            popValue();
                            replaceTop(!busy && isOperatorCommunity() ? 4 : 9);
                            break;
                        }
                        // Any command other than back leaves by the same path when no frame was
                        // recorded. Back on this screen only clears the sprite.
                        if (command != backCommand && !gameData.frameRecorded) {
                            if (isOperatorCommunity() && !busy) {
                                int score = fixedDivide(getSlot(2) << 12, fixedAtan(getSlot(1) << 12)) >> 12;
                                gameData.players[0].name.toCharArray();
                                submitScore(score);
                            }
                            resetScreen();
                            decrementCounter();
                            popValue();
                            replaceTop(!busy && isOperatorCommunity() ? 4 : 9);
                            boolConfig = false;
                            return;
                        }
                        break;
                    case 55:
                        if (command == audioHandle) {
                            instance.releaseResources();
                            gameData.players[0].setSprite((GameObject) null);
                            resetScreen();
                            decrementCounter();
                            popValue();
                            resetState();
                            if (isOperatorCommunity() && !busy) {
                                int score = fixedDivide(getSlot(2) << 12, fixedAtan(getSlot(1) << 12)) >> 12;
                                gameData.players[0].name.toCharArray();
                                submitScore(score);
                            }
                            if (!busy && isOperatorCommunity()) {
                                replaceTop(4);
                            } else {
                                isLocked = true;
                                replaceTop(3);
                            }
                            boolConfig = false;
                            return;
                        }
                        break;
                    case 56:
                        if (command == audioHandle) {
                            resetScreen();
                            decrementCounter();
                            // This check guards the modulo below. With one player or none, it
                            // returns to state 3, so % never sees a zero player count on this
                            // path. With 2 players, selectedIndex goes 0, 1, 0.
                            if (BowlingGame.playerCount <= 1) {
                                replaceTop(3);
                                return;
                            }
                            selectedIndex = (selectedIndex + 1) % BowlingGame.playerCount;
                            setState(57);
                            return;
                        }
                        break;
                    case 57:
                        if (command != backCommand) {
                            // Without a recorded frame, play ends on screen 59 with the player
                            // index reset to 0. With a recorded frame, the happy avatar is built
                            // and 17 is pushed, leaving the current value beneath it.
                            if (command == audioHandle && !gameData.frameRecorded) {
                                resetScreen();
                                selectedIndex = 0;
                                if (isOperatorCommunity() && !busy) {
                                    int score = fixedDivide(getSlot(2) << 12, fixedAtan(getSlot(1) << 12)) >> 12;
                                    gameData.players[0].name.toCharArray();
                                    submitScore(score);
                                }
                                setState(59);
                                return;
                            }
                            if (command == audioHandle && gameData.frameRecorded) {
                                resetScreen();
                                selectedIndex = 0;
                                gameData.players[0].setFrame(0);
                                // The sprite is assembled from one pack file and a comma-separated
                                // list of seven image names, used in the order listed.
                                gameData.players[0].setSprite(GameObject.loadSprite("/avatarHappy.uspac",
                                        "/bodyPal_03.png,/face_1_heart.png,/eyes_03_bright.png,/lips_01_yeay.png,/hair_03_flip.png,/brows_03_high_happy.png,/avatar.png",
                                        (short[]) null));
                                pushValue(17);
                                return;
                            }
                            break;
                        }
                        // Back passes the turn to the next player and returns to screen 56.
                        resetScreen();
                        decrementCounter();
                        selectedIndex = (selectedIndex + 1) % BowlingGame.playerCount;
                        setState(56);
                        return;
                    case 59:
                        // Select continues to screen 9 and cancel goes back to 3. Both clear the
                        // game references and call popValue first.
                        if (command == cmdSelect) {
                            instance.gameData.clearReferences();
                            resetScreen();
                            decrementCounter();
                            popValue();
                            replaceTop(9);
                            return;
                        }
                        if (command == cancelCommand) {
                            instance.gameData.clearReferences();
                            resetScreen();
                            decrementCounter();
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
                    setActive(true);
                } else if (command == cancelCommand) {
                    setActive(false);
                }
                // The choice is applied before saving. A failed save (false) leads to state 24,
                // and the rest matches screen 24 in processInput.
                if (!saveOptions(-1)) {
                    setState(24);
                    return;
                }
                if (!isOperatorCommunity()) {
                    setState(4);
                    return;
                }
                if (getInputText() != null && getInputText().length != 0) {
                    setState(32);
                    return;
                }
                setPosition(32, 37);
                currentScreen.requestAccount(listener);
                return;
            case 8:
                setState(7);
                return;
            case 9:
                if (command == cmdSelect) {
                    // The options are saved before the catalog address is opened, and state 5 is
                    // set afterwards.
                    saveOptions(-1);
                    openUrl(((MIDlet) GameMidlet.instance).getAppProperty("UNITYGAMECATALOGURL"));
                    setState(5);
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
                    // The reset clears values 0 to 6, every flag, gamesWon, layers and boolConfig.
                    // saveOptions then keeps the cleared state, and screen 21 confirms it.
                    for (int i = 0; i < 7; i++) {
                        setValueAt(i, 0);
                    }
                    setAllFlags(false);
                    initDefaults();
                    BowlingGame.gamesWon = 0;
                    layers = null;
                    boolConfig = false;
                    saveOptions(-1);
                    setState(21);
                    return;
                }
                if (command == cancelCommand) {
                    setState(7);
                    return;
                }
                break;
            case 21:
                if (command == audioHandle) {
                    setState(7);
                    return;
                }
                break;
            case 22:
                if (command == cacheLock) {
                    // cacheLock confirms only when descChars holds at least one character. An
                    // empty entry stays on the screen.
                    if (descChars.length > 0) {
                        centerLabel = descChars;
                        replaceTop(9);
                        return;
                    }
                    break;
                }
                if (command == cmdAlt) {
                    deleteLastChar();
                    return;
                }
                if (command == backCommand) {
                    setState(5);
                    return;
                }
                break;
            case 23:
                // On screen 23, a non-empty entry becomes both centerLabel and the title, and it
                // clears nameRequested.
                if (command == cacheLock) {
                    if (descChars.length > 0) {
                        centerLabel = descChars;
                        setTitle(new String(descChars));
                        nameRequested = false;
                        setState(4);
                        return;
                    }
                    break;
                }
                if (command == cmdAlt) {
                    deleteLastChar();
                    return;
                }
                break;
            default:
                if (isOperatorCommunity()) {
                    switch (id) {
                        case 31:
                            // defaultCommand is used here as a state id, and extraConfirmed stays
                            // set after this point.
                            if (command == cmdExtra) {
                                resetMenu();
                                extraConfirmed = true;
                                setState(defaultCommand);
                                return;
                            }
                            break;
                        case 32:
                            // Any command acts when the selected id is 0.
                            if (screen.getSelectedId() == 0) {
                                busy = false;
                                setTitle(new String(getInputText()));
                                setState(4);
                                return;
                            }
                            break;
                        case 33:
                            if (command == cacheLock) {
                                // A selection other than 0 sets busy and skips registration.
                                // loadHelpText runs only when the input text is empty.
                                if (screen.getSelectedId() != 0) {
                                    busy = true;
                                    if (getInputText().length == 0) {
                                        loadHelpText();
                                    }
                                    setState(4);
                                    return;
                                }
                                setState(34);
                                return;
                            }
                            break;
                        case 34:
                            if (command == cacheLock) {
                                if (!getOperatorCommunity().equals("CNG") && !getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                    currentScreen.register(new String(descChars), null, listener);
                                    setPosition(34, 36);
                                    return;
                                }
                                setState(35);
                                return;
                            }
                            if (command == cmdAlt) {
                                deleteLastChar();
                                return;
                            }
                            if (command == backCommand) {
                                setState(33);
                                return;
                            }
                            break;
                        case 35:
                            if (command == cacheLock) {
                                currentScreen.register(new String(descChars), new String(nameChars), listener);
                                setPosition(35, 36);
                                return;
                            }
                            if (command == cmdAlt) {
                                deleteLastPasswordChar();
                                return;
                            }
                            if (command == backCommand) {
                                setState(34);
                                return;
                            }
                            break;
                        case 39:
                            // Any command other than cacheLock leaves for state 44 without sending
                            // a rating.
                            if (command != cacheLock) {
                                setState(44);
                                return;
                            }
                            // The rating is inverted from the list position, as in processInput:
                            // the first item sends 10.
                            int rating = 10 - screen.getSelectedId();
                            dispatchPending();
                            currentScreen.submitRating(rating, null, listener);
                            setPosition(39, 41);
                            break;
                        case 60:
                            // Only cmdSelect starts the request: setPosition(60, 61), then
                            // requestAction with the stored keyCode. Anything else leaves by the
                            // isDirty choice and clears it.
                            if (command != cmdSelect) {
                                replaceTop(!isDirty ? 5 : 9);
                                isDirty = false;
                                return;
                            }
                            setPosition(60, 61);
                            requestAction(keyCode);
                            return;
                        default:
                            break;
                    }
                }
                break;
        }
    }
}
