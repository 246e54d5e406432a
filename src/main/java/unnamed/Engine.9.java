package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that runs its own loop thread. Each frame applies a keypad code, snapshots keys,
 * runs queued load events and the current state's logic under updateLock, repaints, honours a
 * pause request, and then sleeps for the rest of the frame.
 */
public final class Engine extends GameCanvas implements Runnable, GameCallback {

    /**
     * Pause protocol: 0 running, 1 pause requested, 2 waiting, 3 resume requested. It is volatile
     * because other threads write it.
     */
    public volatile int gameState;

    /**
     * Volatile so that clearing it from another thread ends the loop at the next frame.
     */
    volatile boolean running;

    private Object updateLock;

    public int height;

    public int width;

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
                    menuItems[0] = menuItems[0] != null ? null : "N/A".toCharArray();
                    break;

                case 1:
                    {
                        // Both memory entries get the same array (or both null) so they always
                        // toggle together. The frame-end update later replaces them separately.
                        char[] memoryText = menuItems[2] == null ? "N/A".toCharArray() : null;
                        menuItems[1] = memoryText;
                        menuItems[2] = memoryText;
                    }
                    break;

                default:
                    String s = (String) codes.elementAt(codeIndex);
                    if (s.equals("#3000"))
                    {
                        inputBuffer = null;
                        saveOptions(-1);
                        if (active)
                        {
                            playSound(4, 0);
                        }
                    } else
                    if (s.equals("#3279"))
                    {
                        vibrateOn = !vibrateOn;
                        if (active)
                        {
                            playSound(4, 0);
                        }
                    } else
                    if (s.equals("#1298"))
                    {
                        soundEnabled = !soundEnabled;
                        setSoundEnabled(soundEnabled);
                        if (active)
                        {
                            playSound(4, 0);
                        }
                    } else
                    if (s.equals("#2222"))
                    {
                        fullScreen = !fullScreen;
                        if (active)
                        {
                            playSound(4, 0);
                        }
                    } else
                    if (s.equals("#3825"))
                    {
                        hasCustomAi = !hasCustomAi;
                        if (active)
                        {
                            playSound(4, 0);
                        }
                    }
                    // Game codes are only passed on while state 8 is on top of the stack, and
                    // gameData is used there without a null check.
                    if (instance.peekValue() == 8)
                        if (s.equals("#1337") || s.equals("#1338") || s.equals("#3667") || s.equals("#3933") || s.equals("#3833") || s.equals("#3033"))
                            gameData.handleCheat(s);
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
                System.arraycopy(keyStates, 0, latchedKeys, 0, 23);
                for (int i = 0; i < 23; i++)
                    if (keyStates[i] == 7 || keyStates[i] == 3)
                        keyStates[i] = 0;
                    else
                    if (keyStates[i] != 0)
                        keyStates[i] |= 4;

            }
            synchronized (updateLock)
            {
                // Every timer in this frame advances by this amount, however long the frame really
                // took.
                int timeStep = getRepeatDelay();
                // Run queued loading events, at most about 100 ms per frame
                if (pendingEvents > 0)
                {
                    long time = System.currentTimeMillis();
                    do
                    {
                        int event = eventIds[eventIndex];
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
                            bossSprite.loadSprite(12, "/lanewall.png");
                            bossSprite.loadSprite(0, "/ball_black.png");
                            bossSprite.loadSprite(1, "/pinsmall.png");
                            bossSprite.loadSprite(117, "/arrow_left.png");
                            bossSprite.loadSprite(118, "/arrow_left_on.png");
                            bossSprite.loadSprite(119, "/arrow_right.png");
                            bossSprite.loadSprite(120, "/arrow_right_on.png");

                            bossSprite.spriteMap.put(new Integer(116), GameObject.createAnimation("/power_meter.uspac", "/power_meter.png,/power_meter_01.png,/power_meter_02.png,/power_meter_03.png,/power_meter_04.png,/power_meter_05.png,/power_meter_06.png,/power_meter_07.png,/power_meter_08.png,/power_meter_09.png,/power_meter_10.png", null));
                            bossSprite.spriteMap.put(new Integer(17), GameObject.createAnimation("/spinmeter.uspac", "/spinmeter.png,/spinmeter_L1.png,/spinmeter_L2.png,/spinmeter_L3.png,/spinmeter_L4.png,/spinmeter_L5.png,/spinmeter_L6.png,/spinmeter_R1.png,/spinmeter_R2.png,/spinmeter_R3.png,/spinmeter_R4.png,/spinmeter_R5.png,/spinmeter_R6.png", null));

                            bossSprite.loadSprite(23, "/pinarray.png");
                            bossSprite.loadSprite(24, "/pinon.png");
                            bossSprite.loadSprite(25, "/pinoff.png");

                            bossSprite.loadSprite(27, "/menu_type_left_arrow.png");
                            bossSprite.loadSprite(28, "/menu_type_right_arrow.png");

                            bossSprite.loadImageSprite(26, "/trophy.png");

                            titleImage = loadImage("/title.png");
                            developerImage = loadImage("/developer.png");
                            splashImage = loadImage("/splash.png");

                            activeScreen = new GameObject(false, false, false, false, false, false, false, false);
                            animIndex = -1;
                            animFrames = new short[40];

                            centerLabel = new char[0];

                            setActive(false);

                            addLine("#3000");
                            addLine("#1337");
                            addLine("#1338");
                            addLine("#3279");
                            addLine("#3667");
                            addLine("#3833");
                            addLine("#3933");
                            addLine("#3033");
                            addLine("#1298");
                            addLine("#2222");
                            addLine("#3825");
                            if (isOperatorCommunity()) {
                                bestScore = -1;
                                lastFrame = -1;
                            }

                            setTextIndex(-1);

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

                            descriptionText = new char[0];
                            nameChars = new char[0];

                            // Caps digit entry at 10 characters.
                            maxNameLength = 10;
                            bufferSize = 15;
                            bufferSize = 8;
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
                                soundStates = new int[files.length / 2];
                                soundTypes = new String[files.length / 2];
                                currentSound = -1;
                                currentSoundLoop = 0;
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
                            handleKeyCode(event);
                            if (gameData == null)
                                gameData = new BowlingGame(this);
                            gameData.setupGame();
                            break;

                        case 6:
                            bossSprite.loadSprite(31, "/background.png");
                            bossSprite.loadSprite(128, "/avatar_arrow2_left.png");
                            bossSprite.loadSprite(129, "/avatar_arrow2_right.png");
                            bossSprite.loadSprite(34, "/avatar_arrow_left_highlight.png");
                            bossSprite.loadSprite(35, "/avatar_arrow_right_highlight.png");
                            bossSprite.loadSprite(183, "/avatar_arrow_left_small_highlight.png");
                            bossSprite.loadSprite(182, "/avatar_arrow_right_small_highlight.png");

                            bossSprite.loadSprite(36, "/menu_scroll_up.png");
                            bossSprite.loadSprite(37, "/menu_scroll_down.png");
                            bossSprite.loadSprite(38, "/menu_scroll_indicator.png");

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
                            if (bottomMenu == null)
                                bottomMenu = new GameObject(this);
                            else
                                bottomMenu.reload();
                            break;

                        case 10: {
                            byte controlBytes[];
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
                                    controlBytes = recordStore.getRecord(1);
                                }
                                finally
                                {
                                    recordStore.closeRecordStore();
                                }
                            }
                            catch (Exception exception)
                            {
                                controlBytes = null;
                            }
                            if (controlBytes != null)
                            {
                                ByteArrayInputStream bais = new ByteArrayInputStream(controlBytes);
                                DataInputStream rmsReader = new DataInputStream(bais);
                                try
                                {
                                    try
                                    {
                                        boolean flag = rmsReader.readBoolean();
                                        setActive(flag);
                                        int i = rmsReader.readInt();
                                        setTextIndex(i);
                                        String title = rmsReader.readUTF();
                                        setTitle(title);
                                        byte bytes[] = new byte[12];
                                        // Only 11 bytes are read from the record. Index 0 of
                                        // saveData stays 0.
                                        for (int i2 = 0; i2 < 12; i2++)
                                            if (i2 != 0)
                                                bytes[i2] = rmsReader.readByte();

                                        saveData = bytes;
                                        hintsOn = rmsReader.readBoolean();
                                        autoSave = rmsReader.readBoolean();
                                        frameDelays = new int[7];
                                        for (int k = 0; k < 7; k++)
                                            frameDelays[k] = rmsReader.readInt();

                                        achievements = new boolean[26];
                                        for (int l = 0; l < achievements.length; l++)
                                            achievements[l] = rmsReader.readBoolean();

                                        hardMode = rmsReader.readBoolean();
                                        centerLabel = rmsReader.readUTF().toCharArray();
                                        inputBuffer = rmsReader.readUTF().toCharArray();
                                        bestScore = rmsReader.readInt();
                                        BowlingGame.gamesWon = rmsReader.readInt();
                                        levelIndex = rmsReader.readInt();
                                        layers = new GameObject[2];
                                        for (int i1 = 0; i1 < layers.length; i1++)
                                            layers[i1] = new GameObject(rmsReader);

                                        achievements2 = new boolean[10];
                                        for (int j1 = 0; j1 < achievements2.length; j1++)
                                            achievements2[j1] = rmsReader.readBoolean();

                                        actionCode = rmsReader.readInt();
                                        boolConfig = rmsReader.readBoolean();
                                        mode = rmsReader.readInt();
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
                            cmdOk = lookupText(56, strings, 0);
                            cmdSkip = lookupText(59, strings, 0);
                            cmdConfirm = lookupText(56, strings, 0);
                            cmdSelect = lookupText(56, strings, 0);
                            cancelCommand = lookupText(57, strings, 0);
                            backCommand = lookupText(57, strings, 0);
                            cmdPrev = lookupText(60, strings, 0);
                            cmdAlt = lookupText(58, strings, 0);
                            cmdAccept = lookupText(56, strings, 0);
                            cmdExtra = lookupText(57, strings, 0);
                            charBufferA = lookupText(62, strings, 0);
                            charBufferB = lookupText(63, strings, 0);
                            if (!exitRequested)
                                loadImages();
                            break;

                        case 12:
                            // Language list: alternating names and file suffixes
                            try
                            {
                                // Format: a short entry count, then that many UTF strings
                                // alternating between display name and file suffix. For 4 entries
                                // "A","x","B","y", csvData gains "A,B," and langFiles gains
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
                                            csvData = (new StringBuffer()).append(csvData).append(token).append(',').toString();
                                            langCount++;
                                            expectingLang = true;
                                        }
                                    }
                                }
                                finally
                                {
                                    langReader.close();
                                }
                            } catch (Exception e) {
                                langCount = 1;
                            }
                            // Both font strips have to be registered before the font objects using
                            // ids 72 and 64 are created below.
                            GameObject.loadFonts(new int[] {
                                72
                            }, "/smallfontstrip_enfritdees");
                            GameObject.loadFonts(new int[] {
                                64
                            }, "/inGameFont");
                            textFont = new GameObject(72, false);
                            font = new GameObject(72, false);
                            menuFont = font;
                            inGameFont = new GameObject(64, false);
                            labelFont = font;
                            hudFont = inGameFont;
                            break;

                        case 13:
                            handleKeyCode(event);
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
                            if (isOperatorCommunity() && event == 8 && currentScreen == null)
                            {
                                currentScreen = new GameObject(false);
                            }
                            break;
                        }

                        // The index wraps with the array length, so eventIds is read as a ring.
                        // Example: index 5 of a 6-entry array moves to 0.
                        eventIndex = (eventIndex + 1) % eventIds.length;
                        if (--pendingEvents <= 0) {
                            pendingEvents = 0;
                            eventIds = null;
                            break;
                        }
                    } while (System.currentTimeMillis() - time < 100L);
                }
                else
                {
                    loadProgress = 0;
                }

                int command = peekValue();

                // Deliver commands queued by the listener screen
                if (command != 8 && isOperatorCommunity() && listener instanceof GameObject) {
                    Object[] args = null;
                    int method = -1;
                    GameObject sprite = (GameObject) listener;
                    while (true) {
                        switch (method) {
                        case 0:
                            showLabel(((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), (String) args[3]);
                            break;

                        case 1:
                            showPrompt(((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), (String) args[3]);
                            break;

                        case 2:
                            onKeyReleased(((Integer) args[1]).intValue());
                            break;

                        case 3:
                            addObject(((Integer) args[1]).intValue(), (GameObject) args[2], (String) args[3], ((Integer) args[4]).intValue());
                            break;

                        case 4:
                            onKeyPressed(((Integer) args[1]).intValue());
                            break;

                        case 5:
                            setText(((Integer) args[1]).intValue(), (String) args[2]);
                            break;

                        case 6:
                            setValue(((Integer) args[1]).intValue(), ((Integer) args[2]).intValue());
                            break;

                        case 7:
                            onStateChanged(((Integer) args[1]).intValue(), ((Integer) args[2]).intValue());
                            break;

                        case 8:
                            hideWidget(((Integer) args[1]).intValue());
                            break;

                        case 9:
                            setItems(((Integer) args[1]).intValue(), (Vector) args[2]);
                            break;

                        case 10:
                            showWidget(((Integer) args[1]).intValue());
                            break;

                        case 11:
                            showMessage(((Integer) args[1]).intValue(), (String) args[2], (String) args[3]);
                            break;

                        case 12:
                            setStringValue(((Integer) args[1]).intValue(), (String) args[2], ((Integer) args[3]).intValue());
                            break;

                        case 13:
                            {
                                String text = (String) args[1];
                                if (text != null && new String(getInputText()).equals(text)) break;
                                inputBuffer = text.toCharArray();
                                saveOptions(-1);
                            }
                            break;

                        default:
                            break;
                        }
                        synchronized (sprite.pendingCommands)
                        {
                            if (sprite.pendingCommands.size() > 0) {
                                args = (Object[]) sprite.pendingCommands.elementAt(0);
                                sprite.pendingCommands.removeElementAt(0);
                                method = ((Integer) args[0]).intValue();
                            } else {
                                method = -1;
                            }
                        }
                        if (method == -1) {
                            break;
                        }
                    }
                }

                switch (command)
                {
                case 0:
                    if (iplayImage == null)
                        iplayImage = loadImage("/iplay.png");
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
                        if (command == 3)
                            playSound(0, 0);
                        replaceTop(5);
                    }
                    break;

                case 2:
                    splashTime += timeStep;
                    splashShown = true;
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
                    // Slider entries: 8 shorts per entry in animFrames
                    if (activeScreen.getState() != -2 && animIndex != -1)
                    {
                        int i = animIndex << 3;
                        boolean variableRightBound = animFrames[i + 6] == 1;
                        short currentPos = animFrames[i];
                        short rightBound = animFrames[i + 2];
                        short leftBound = animFrames[i + 5];
                        short lastPos = animFrames[i + 4];
                        short step = animFrames[i + 1];
                        boolean linear = animFrames[i + 7] == 1;
                        if (!isKeyLatched(variableRightBound ? 18 : 16))
                            if (!isKeyLatched(variableRightBound ? 17 : 15))
                            {
                                // When linear, key 14 advances by the entry's step but stops at
                                // lastPos - 1. From 7 with step 3 and lastPos 9, the position
                                // becomes min(10, 8) = 8. Once currentPos is no longer below
                                // lastPos - step, only offset 5 is refreshed.
                                if (linear && isKeyLatched(14))
                                    if (currentPos < lastPos - step)
                                    {
                                        leftBound = currentPos;
                                        currentPos = (short) Math.min(currentPos + step, lastPos - 1);
                                    } else
                                    {
                                        leftBound = currentPos;
                                    }
                            } else
                            {
                                leftBound = currentPos;
                                currentPos = (short) Math.max(currentPos - 1, 0);
                            }
                        else
                        if (currentPos < rightBound)
                        {
                            leftBound = currentPos;
                            currentPos = (short) Math.min(currentPos + 1, rightBound);
                        } else
                        {
                            leftBound = currentPos;
                        }
                        animFrames[i + 5] = leftBound;
                        animFrames[i] = currentPos;
                    }
                    if (activeScreen.getState() == -4)
                    {
                        // Multi-tap letter entry
                        if (isKeyLatched(15) && !isKeyLatched(2))
                            handleArrowKey();
                        else if (isKeyLatched(16) && !isKeyLatched(8))
                            handleArrowKey();
                        else if (isKeyLatched(17) && !isKeyLatched(4))
                            deleteLetter();
                        else
                        {
                            for (int i = 0; i < keypadLetters.length; i++)
                            {
                                if (isKeyLatched(i))
                                {
                                    // Multi-tap entry. A new key appends its first letter if
                                    // descriptionText is below bufferSize. Pressing the same key
                                    // again cycles through that key's row and overwrites the last
                                    // letter. Three presses of key 2 give 'A', then 'B', then 'C'.
                                    if (lastKeyIndex != i)
                                    {
                                        if (descriptionText.length < bufferSize)
                                        {
                                            lastKeyIndex = i;
                                            charIndex = 0;
                                            multiTapActive = true;
                                            char c = keypadLetters[i][0];
                                            if (descriptionText.length < bufferSize)
                                            {
                                                char[] text = new char[descriptionText.length + 1];
                                                System.arraycopy(descriptionText, 0, text, 0, descriptionText.length);
                                                text[descriptionText.length] = c;
                                                descriptionText = text;
                                            }
                                            updateInputField();
                                        }
                                    } else
                                    {
                                        // The modulo wraps back to the first letter. Row "1" has a
                                        // single entry, so it never changes.
                                        charIndex = (charIndex + 1) % keypadLetters[lastKeyIndex].length;
                                        char c = keypadLetters[lastKeyIndex][charIndex];
                                        descriptionText[descriptionText.length - 1] = c;
                                        updateInputField();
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
                                updateInputField();
                            }
                        }
                    } else
                    if (activeScreen.getState() == -5)
                    {
                        // Digit entry
                        if (isKeyLatched(15))
                            handleArrowKey();
                        else if (isKeyLatched(16))
                            handleArrowKey();
                        else if (isKeyLatched(17))
                            deleteDigit();
                        else
                        {
                            // Digit entry. The key index is the digit, and input stops growing at
                            // maxNameLength. The field is still redrawn on an ignored press.
                            for (int i = 0; i < digits.length; i++)
                            {
                                if (isKeyLatched(i))
                                {
                                    char c = digits[i];
                                    if (nameChars.length < maxNameLength)
                                    {
                                        char[] text = new char[nameChars.length + 1];
                                        System.arraycopy(nameChars, 0, text, 0, nameChars.length);
                                        text[nameChars.length] = c;
                                        nameChars = text;
                                    }
                                    updateInputField();
                                }
                            }
                        }
                    } else
                    if (isKeyLatched(16))
                    {
                        GameObject sprite = activeScreen;
                        // Frame cycling on the active screen. Unless slots[0][1] is -3, index [2]
                        // wraps around the animation length and [7] is recomputed from it. With
                        // -3, only [7] moves, clamped to 0..frameCount-1 relative to [2]. [2] is
                        // not updated in that case, so repeated presses do not accumulate.
                        char animation[][][] = sprite.getFrameCells();
                        int animationData[] = (int[]) sprite.slots[0];
                        int frame = animationData[2];
                        if (animationData[1] != -3)
                        {
                            animationData[2] = frame + 1 >= animation.length ? 0 : frame + 1;
                            animationData[7] = sprite.computeFrame(animationData[2]);
                        } else
                        {
                            animationData[7] = Math.min(sprite.getFrameCount() - 1, frame + 1);
                        }
                    } else
                    if (isKeyLatched(15))
                    {
                        GameObject sprite = activeScreen;
                        char animation[][][] = sprite.getFrameCells();
                        int animationData[] = (int[]) sprite.slots[0];
                        int frame = animationData[2];
                        if (animationData[1] != -3)
                        {
                            animationData[2] = frame - 1 < 0 ? animation.length - 1 : frame - 1;
                            animationData[7] = sprite.computeFrame(animationData[2]);
                        } else
                        {
                            animationData[7] = Math.max(0, frame - 1);
                        }
                    }
                    // On screen 51, either key 17 or key 18 moves to the next player, wrapping at
                    // playerCount, and the screen is rebuilt for that player.
                    if (screenId == 51 && (isKeyLatched(17) || isKeyLatched(18)))
                    {
                        selectedIndex = (selectedIndex + 1) % BowlingGame.playerCount;
                        resetScreen();
                        setState(51);
                    }
                    switch (screenId)
                    {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        // Keeps requesting a redraw while this screen's content is still loading.
                        if (!isContentReady())
                        {
                            needsRedraw = true;
                            break;
                        }
                        needsRedraw = false;
                        break;

                    case 27:
                        // Screen types 29 and 30 are pushed in state -3 until the instance flags 0
                        // and 1 are set. Every other case uses cmdOk in state -2.
                        if (activeScreen.getType() == 29 && !instance.isFlagSet(0))
                        {
                            activeScreen.setState((Object) null, -3);
                            pushItem(activeScreen.slots[4]);
                            break;
                        }
                        if (activeScreen.getType() == 30 && !instance.isFlagSet(1))
                        {
                            activeScreen.setState((Object) null, -3);
                            pushItem(activeScreen.slots[4]);
                            break;
                        }
                        activeScreen.setState(instance.cmdOk, -2);
                        pushItem(activeScreen.slots[4]);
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
                            char value[][] = null;
                            if (isKeyLatched(4))
                                step = 10;
                            switch (activeScreen.getType())
                            {
                            default:
                                break;

                            case 0:
                                if (GameObject.stats[0] >= step - 256)
                                    GameObject.stats[0] -= step;
                                value = wrapText((new StringBuffer()).append("Angle mean: ").append(GameObject.stats[0]).toString().toCharArray(), null);
                                break;

                            case 1:
                                if (GameObject.stats[1] >= step)
                                    GameObject.stats[1] -= step;
                                else
                                    GameObject.stats[1] = 0;
                                value = wrapText((new StringBuffer()).append("Angle deviation: ").append(GameObject.stats[1]).toString().toCharArray(), null);
                                break;

                            case 2:
                                int step1 = step * 410;
                                if (GameObject.stats[2] >= step1 - 17377)
                                    GameObject.stats[2] -= step1;
                                value = wrapText((new StringBuffer()).append("Position mean: ").append(formatFixed(GameObject.stats[2])).toString().toCharArray(), null);
                                break;

                            case 3:
                                int step2 = step * 205;
                                if (GameObject.stats[3] >= step2)
                                    GameObject.stats[3] -= step2;
                                else
                                    GameObject.stats[3] = 0;
                                value = wrapText((new StringBuffer()).append("Position deviation: ").append(formatFixed(GameObject.stats[3])).toString().toCharArray(), null);
                                break;

                            case 4:
                                // Power mean clamps rather than refuses. Going down by 10 steps
                                // (204800) from 225000 fails the 424530 check, so the value snaps
                                // to the floor of 219730.
                                int step3 = step * 0x5000;
                                if (GameObject.stats[4] < step3 + 219730)
                                    GameObject.stats[4] = 219730;
                                else
                                    GameObject.stats[4] -= step3;
                                value = wrapText((new StringBuffer()).append("Power mean: ").append(formatFixed(GameObject.stats[4])).toString().toCharArray(), null);
                                break;

                            case 5:
                                int step4 = step << 12;
                                if (GameObject.stats[5] < step4)
                                    GameObject.stats[5] = 0;
                                else
                                    GameObject.stats[5] -= step4;
                                value = wrapText((new StringBuffer()).append("Power deviation: ").append(formatFixed(GameObject.stats[5])).toString().toCharArray(), null);
                                break;

                            case 6:
                                int step5 = step << 11;
                                if (GameObject.stats[6] >= step5 - 98304)
                                    GameObject.stats[6] -= step5;
                                value = wrapText((new StringBuffer()).append("Spin mean: ").append(formatFixed(GameObject.stats[6])).toString().toCharArray(), null);
                                break;

                            case 7:
                                int step6 = step << 10;
                                if (GameObject.stats[7] >= step6)
                                    GameObject.stats[7] -= step6;
                                else
                                    GameObject.stats[7] = 0;
                                value = wrapText((new StringBuffer()).append("Spin deviation: ").append(formatFixed(GameObject.stats[7])).toString().toCharArray(), null);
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
                                value = wrapText((new StringBuffer()).append("Shot copy: ").append(GameObject.shotCopy).toString().toCharArray(), null);
                                activeScreen.setText(activeScreen.indexOfSlot(3), wrapText((new StringBuffer()).append("Position deviation: ").append(formatFixed(GameObject.stats[3])).toString().toCharArray(), null), activeScreen.indexOfSlot(3));
                                activeScreen.setText(activeScreen.indexOfSlot(1), wrapText((new StringBuffer()).append("Angle deviation: ").append(GameObject.stats[1]).toString().toCharArray(), null), activeScreen.indexOfSlot(1));
                                activeScreen.setText(activeScreen.indexOfSlot(5), wrapText((new StringBuffer()).append("Power deviation: ").append(formatFixed(GameObject.stats[5])).toString().toCharArray(), null), activeScreen.indexOfSlot(5));
                                activeScreen.setText(activeScreen.indexOfSlot(7), wrapText((new StringBuffer()).append("Spin deviation: ").append(formatFixed(GameObject.stats[7])).toString().toCharArray(), null), activeScreen.indexOfSlot(7));
                                break;
                            }
                            // Refreshes only the selected row. For an unknown type, value stays
                            // null.
                            activeScreen.setText(activeScreen.getType(), value, activeScreen.getType());
                        } else
                        if (isKeyLatched(18) || isKeyLatched(6))
                        {
                            char value[][] = null;
                            if (isKeyLatched(6))
                                step = 10;
                            switch (activeScreen.getType())
                            {
                            default:
                                break;

                            case 0:
                                if (GameObject.stats[0] <= 256 - step)
                                    GameObject.stats[0] += step;
                                value = wrapText((new StringBuffer()).append("Angle mean: ").append(GameObject.stats[0]).toString().toCharArray(), null);
                                break;

                            case 1:
                                GameObject.stats[1] += step;
                                value = wrapText((new StringBuffer()).append("Angle deviation: ").append(GameObject.stats[1]).toString().toCharArray(), null);
                                break;

                            case 2:
                                int step7 = step * 410;
                                if (GameObject.stats[2] <= 17377 - step7)
                                    GameObject.stats[2] += step7;
                                value = wrapText((new StringBuffer()).append("Position mean: ").append(formatFixed(GameObject.stats[2])).toString().toCharArray(), null);
                                break;

                            case 3:
                                int step8 = step * 205;
                                GameObject.stats[3] += step8;
                                value = wrapText((new StringBuffer()).append("Position deviation: ").append(formatFixed(GameObject.stats[3])).toString().toCharArray(), null);
                                break;

                            case 4:
                                int step9 = step * 0x5000;
                                // Power mean is capped at 384526. A step that would pass the cap
                                // sets the value to the cap instead.
                                if (GameObject.stats[4] > 384526 - step9)
                                    GameObject.stats[4] = 384526;
                                else
                                    GameObject.stats[4] += step9;
                                value = wrapText((new StringBuffer()).append("Power mean: ").append(formatFixed(GameObject.stats[4])).toString().toCharArray(), null);
                                break;

                            case 5:
                                GameObject.stats[5] += step << 12;
                                value = wrapText((new StringBuffer()).append("Power deviation: ").append(formatFixed(GameObject.stats[5])).toString().toCharArray(), null);
                                break;

                            case 6:
                                int step10 = step << 11;
                                if (GameObject.stats[6] <= 98304 - step10)
                                    GameObject.stats[6] += step10;
                                value = wrapText((new StringBuffer()).append("Spin mean: ").append(formatFixed(GameObject.stats[6])).toString().toCharArray(), null);
                                break;

                            case 7:
                                GameObject.stats[7] += step << 10;
                                value = wrapText((new StringBuffer()).append("Spin deviation: ").append(formatFixed(GameObject.stats[7])).toString().toCharArray(), null);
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
                                value = wrapText((new StringBuffer()).append("Shot copy: ").append(GameObject.shotCopy).toString().toCharArray(), null);
                                activeScreen.setText(activeScreen.indexOfSlot(3), wrapText((new StringBuffer()).append("Position deviation: ").append(formatFixed(GameObject.stats[3])).toString().toCharArray(), null), activeScreen.indexOfSlot(3));
                                activeScreen.setText(activeScreen.indexOfSlot(1), wrapText((new StringBuffer()).append("Angle deviation: ").append(GameObject.stats[1]).toString().toCharArray(), null), activeScreen.indexOfSlot(1));
                                activeScreen.setText(activeScreen.indexOfSlot(5), wrapText((new StringBuffer()).append("Power deviation: ").append(formatFixed(GameObject.stats[5])).toString().toCharArray(), null), activeScreen.indexOfSlot(5));
                                activeScreen.setText(activeScreen.indexOfSlot(7), wrapText((new StringBuffer()).append("Spin deviation: ").append(formatFixed(GameObject.stats[7])).toString().toCharArray(), null), activeScreen.indexOfSlot(7));
                                break;
                            }
                            activeScreen.setText(activeScreen.getType(), value, activeScreen.getType());
                        }
                    }
                    // Both timers advance by the frame's timeStep. slots[0][5] is a one-shot
                    // timeout and slots[0][6] a repeat interval, and -1 disables either.
                    gameTicks += (long) timeStep;
                    deadline += (long) timeStep;
                    int timeout = ((int[]) activeScreen.slots[0])[5];
                    if (timeout != -1 && gameTicks >= timeout)
                    {
                        int value = screenId;
                        int value1 = peekValue();
                        if (value1 == 5 || value1 == 6)
                            switch (value)
                            {
                            case 3:
                                if (!instance.devMode)
                                {
                                    resetLoop(0, -1);
                                    playSound(0, 0);
                                    setState(5);
                                } else
                                {
                                    onFocusChanged(false);
                                }
                                break;

                            case 4:
                                replaceTop(2);
                                break;

                            default:
                                if (isOperatorCommunity() && value == 31)
                                {
                                    resetMenu();
                                    switch (currentScreenId)
                                    {
                                    case 3:
                                        showWidget(-1);
                                        break;

                                    case 32:
                                        setValue(-1, -1);
                                        break;

                                    case 34:
                                    case 35:
                                        setStringValue(-1, (String) null, -1);
                                        break;

                                    case 39:
                                        hideWidget(-1);
                                        break;

                                    case 43:
                                        onKeyPressed(-1);
                                        break;

                                    case 60:
                                        onKeyReleased(-1);
                                        break;

                                    default:
                                        break;
                                    }
                                }
                                break;
                            }
                        // Cleared once the timeout fires, even if no state matched, so it fires
                        // again only after another full timeout.
                        gameTicks = 0L;
                    }
                    int keyHoldDelay = ((int[]) activeScreen.slots[0])[6];
                    if (keyHoldDelay != -1 && deadline >= keyHoldDelay)
                    {
                        // Subtracting the interval instead of zeroing carries the leftover time
                        // into the next period, so repeats keep their average rate even though
                        // frames do not divide the interval evenly. With an interval of 300 ms and
                        // 70 ms frames, the fifth frame reaches 350, fires, and keeps 50.
                        deadline -= (long) keyHoldDelay;
                        int currentId = screenId;
                        int currentCommand = peekValue();
                        if (currentCommand == 5 || currentCommand == 6)
                        {
                            if (currentId == 4 || currentId == 3)
                            {
                                buildState(currentId);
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
                                            if (getInputText() != null && getInputText().length != 0)
                                            {
                                                setState(32);
                                            } else
                                            {
                                                openDialog(32, 37);
                                                currentScreen.addViewport(listener);
                                            }
                                        } else
                                        {
                                            setState(4);
                                        }
                                    } else
                                    {
                                        setState(24);
                                    }
                                } else
                                {
                                    buildState(currentId);
                                }
                            }
                        }
                    }
                    break;

                case 8:
                    // In gameplay, a frame where key 22, key 21 or key 0 is latched skips
                    // gameData.update for that frame.
                    switch (bufferIndex)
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
                            gameData.selectedIndex = -5;
                            keyPressed(gameData.selectedIndex);
                            break;
                        }
                        // Key 0 only requests an advance, and only in phases 7 and 8. The game
                        // acts on it in its own update.
                        if (isKeyLatched(0))
                        {
                            if (gameData.phase == 8 || gameData.phase == 7)
                                gameData.pendingAdvance = true;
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
                        if (BowlingGame.multiplayer)
                        {
                            // Keeps the current command labels so they can be put back after state
                            // 7 is pushed.
                            if (command != 7)
                            {
                                commandsSaved = true;
                                savedLeftCommand = cmdSkip;
                                savedRightCommand = cmdOk;
                                instance.pushValue(7);
                            }
                            instance.setState(52);
                        }
                        break;
                    }
                    if (getProgress() == -4096)
                        pushItem(cmdOk);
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
                    if (bottomMenu != null)
                        if (bottomMenu.owner.isKeyLatched(22))
                        {
                            bottomMenu.owner.replaceTop(3);
                        } else
                        {
                            if (bottomMenu.owner.isKeyLatched(18))
                            {
                                // Selection cycles over 19 entries. Adding 19 before subtracting
                                // keeps the result non-negative, so 0 steps back to 18.
                                bottomMenu.selection = (bottomMenu.selection + 1) % 19;
                                bottomMenu.refresh();
                            } else
                            if (bottomMenu.owner.isKeyLatched(17))
                            {
                                bottomMenu.selection = (19 + bottomMenu.selection - 1) % 19;
                                bottomMenu.refresh();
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
                        finishGame();
                        popValue();
                        // Chooses state 55 when gamesWon equals the slot count, otherwise state
                        // 54.
                        if (BowlingGame.gamesWon == getSlotCount())
                            setState(55);
                        else
                            setState(54);
                    }
                    break;

                default:
                    break;
                }
            }

            ((Canvas) this).repaint();
            frameCount++;
            ((Canvas) this).serviceRepaints();
            repaintCount++;

            boolean firstRun;
            // Pause handshake, run under the instance monitor that wait() requires. A gameState of
            // 1 moves to 2 and blocks this thread until another thread notifies on this object. A
            // gameState of 3 moves back to 0. Both paths mark keys held and reset input before
            // play continues.
            synchronized (this) {
                if (gameState == 1) {
                    markKeysHeld();
                    resetInput();
                    gameState = 2;
                    try {
                        wait();
                    } catch (Exception e) { }
                }
                else if (gameState == 3) {
                    markKeysHeld();
                    resetInput();
                    gameState = 0;
                }
                // Forces at least a 1 ms sleep on the first pass of every frame, so the loop
                // yields even when it is already behind schedule.
                firstRun = true;
            }

            // Wait for the rest of the frame, then update the frame rate and memory readouts
            while (true)
            {
                long l1 = System.currentTimeMillis();
                long elapsed = l1 - startTime;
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
                    startTime = l1;
                    char value[][] = menuItems;

                    // The frame counter is published about once a second, and only when
                    // menuItems[0] is non-null (the readout is enabled). It is reset either way.
                    if (l1 - lastTime > 1000L)
                    {
                        if (value[0] != null)
                            value[0] = Integer.toString(frameCount).toCharArray();
                        frameCount = 0;
                        lastTime = l1;
                    }

                    // The memory readouts refresh every frame while menuItems[2] is non-null.
                    // menuItems[1] gets free memory and menuItems[2] total memory.
                    if (value[2] != null)
                    {
                        value[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
                        value[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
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

    private static int sessionCounter;

    private static int langCount;

    private static boolean soundEnabled;

    public static int selectedIndex;

    public static Vector messageQueue;

    public static int soundStates[];

    public static Engine instance;

    public static boolean soundOn;

    public static boolean vibrateOn;

    public static boolean fullScreen;

    public static boolean hasCustomAi;

    public static boolean exitRequested;

    public static boolean needsRedraw;

    public static boolean debugMode;

    public static boolean hintsOn;

    public static boolean autoSave;

    public static boolean hardMode;

    public static boolean commandsSaved;

    public static Object savedLeftCommand;

    public static Object savedRightCommand;

    private long startTime;

    private char keypadLetters[][];

    private boolean aiSettingsSaved;

    private int bufferIndex;

    private int bufferIndexes[];

    private int currentScreenId;

    private char inputBuffer[];

    private int counter;

    private int ballsLeft;

    private boolean multiTapActive;

    /**
     * Readouts: 0 frame rate, 1 free memory, 2 total memory. Null hides an entry.
     */
    private char menuItems[][];

    private int menuIndex;

    private int defaultCommand;

    private long gameTicks;

    private int energy;

    private GameObject currentScreen;

    private String csvData;

    private long deadline;

    private GameCallback listener;

    private String langFiles;

    private Vector codes;

    private int bestScore;

    private int lastFrame;

    private int maxNameLength;

    /**
     * -1 means no code is waiting to be applied.
     */
    private int codeIndex;

    private int ballLocked;

    private int lastKeyIndex;

    private int multiTapTime;

    private int charIndex;

    private int repaintCount;

    private Object cmdConfirm;

    private Object cmdSelect;

    private Object cancelCommand;

    private Object backCommand;

    private Object cmdPrev;

    private Object cmdAlt;

    private Object cmdAccept;

    private Object cmdExtra;

    private char charBufferA[];

    private char charBufferB[];

    private char centerLabel[];

    private int splashTime;

    private Image splashImage;

    private Random random;

    private byte saveData[];

    private int actionCode;

    private int mode;

    private boolean boolConfig;

    private int frameDelays[];

    private boolean achievements[];

    private int levelIndex;

    private GameObject layers[];

    private boolean achievements2[];

    private int eventIds[];

    private int eventIndex;

    private int pendingEvents;

    private int loadProgress;

    private int animationIndex;

    private char strings[][];

    private GameObject font;

    private GameObject menuFont;

    private GameObject labelFont;

    private GameObject hudFont;

    private GameObject inGameFont;

    private Image iplayImage;

    private Image titleImage;

    private Image developerImage;

    private Object cmdOk;

    private Object cmdSkip;

    private boolean devMode;

    private GameObject bossSprite;

    private GameObject bowlerMenu;

    private GameObject bottomMenu;

    public char[] nameChars;

    /**
     * Indexed by sound id. An entry stays null when its file could not be read.
     */
    public byte[][] soundData;

    public String[] soundTypes;

    public Object soundLock;

    public boolean active;

    public int currentSound;

    public int currentSoundLoop;

    public Image overlayImage;

    public char[] hintText;

    public char[][] textTable;

    public boolean splashShown;

    public GameObject activeScreen;

    public boolean initDone;

    public int screenId;

    public BowlingGame gameData;

    public int bufferSize;

    public char[] descriptionText;

    /**
     * Five slider entries of 8 shorts each.
     */
    public short[] animFrames;

    public int animIndex;

    public GameObject textFont;

    int countdown;

    char[] digits;

    Object keyLock;

    /**
     * Written by key callbacks under keyLock, with 23 entries.
     */
    int[] keyStates;

    /**
     * This frame's copy of keyStates, the one read by isKeyLatched checks.
     */
    int[] latchedKeys;
}
