package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Engine extends GameCanvas implements Runnable, GameCallback
{
    private static final int INPUT_TAG = 0x8000000;

    public static Engine instance;

    public static void drawWrappedText(Graphics graphics, GameObject font, char[] text, int x, int y, int width, boolean centered)
    {
        if (instance == null)
        {
            System.out.println("null canvas can't render wrapped text");
            return;
        }
        char[][] lines = wrapText(font, text, width, null);
        drawLines(graphics, font, lines, 3, y, width, 0, lines.length, true);
    }

    protected final void restoreState()
    {
        restoreMode = 1;
        // restoreMode was just set to 1, so case 1 always runs.
        switch (restoreMode)
        {
        case 1:
            // The audio handle is pushed only in debug mode. Otherwise the slot is cleared.
            pushItem(debugMode ? audioHandle : null);
            dialogMessage = cmdPrev;
            break;
        default:
            break;
        }
    }

    public final void pushItem(Object object)
    {
        // The previous object is cached only when it is non-null, so pushing onto an empty slot
        // keeps the older cache.
        if (currentObject != null)
        {
            cacheObject = currentObject;
        }
        currentObject = object;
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
        this.defaultText = title;
    }

    public final void setText(int index, String text)
    {
        // Text longer than 8 characters keeps all 8 and gains "...", giving 11 characters.
        if (text.length() > 8)
        {
            inputBuffer = new StringBuffer()
                .append(text.substring(0, 8))
                .append("...")
                .toString()
                .toCharArray();
        }
        else
        {
            inputBuffer = text.toCharArray();
        }
        refreshSelection(-1);
        setState(32);
    }

    private void resetLevel(int level)
    {
        Engine engine = this;
        // Games won are kept only when keepProgress is set.
        if (!engine.keepProgress)
        {
            BowlingGame.gamesWon = 0;
        }
        BowlingGame.playerCount = 2;
        engine.levelIndex = 0;
        engine.layers = null;
        engine.actionCode = -1;
        engine.mode = 0;
        replaceTop(hintsOn ? 11 : 9);
    }

    protected final void onFocusChanged(boolean focused)
    {
        if (!focused)
        {
            if (!instance.devMode)
            {
                clearPending();
                if (isOperatorCommunity() && !labelCaptured)
                {
                    centerLabel = getLabelText();
                    replaceTop(hintsOn ? 11 : 9);
                    return;
                }
                replaceTop(hintsOn ? 11 : 9);
                return;
            }
            resetLevel(2);
            BowlingGame.refreshPending = true;
            return;
        }
        // Without dev mode, regaining focus resets the player count and returns to hint screen 11
        // or screen 9.
        if (!instance.devMode)
        {
            BowlingGame.playerCount = 2;
            replaceTop(hintsOn ? 11 : 9);
            BowlingGame.refreshPending = true;
            return;
        }
        resetLevel(2);
        BowlingGame.refreshPending = true;
    }

    // Ring buffer of queued values that grows by 10 slots when full.
    private void enqueue(int value)
    {
        // An empty queue always gets a fresh 10-slot array, dropping any earlier contents and
        // resetting head.
        if (spawnCount == 0)
        {
            queue = new int[10];
            head = 0;
            count = 0;
        }
        int capacity = queue.length;
        // When full, the wrapped tail (head to end) is copied first and the front part after it,
        // so the oldest value lands at index 0 and head can reset. For example, capacity 10 and
        // head 7 moves slots 7..9 to 0..2 and slots 0..6 to 3..9, and the new value goes to slot
        // 10.
        if (spawnCount == capacity)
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
        int writePos = (head + spawnCount) % capacity;
        queue[writePos] = value;
        ++spawnCount;
        ++count;
    }

    public final void mapActionCode(int key)
    {
        // Keys with no entry for the current mode leave actionCode unchanged.
        switch (mode)
        {
        case 0:
            switch (key)
            {
            case 0:
                actionCode = 0;
                break;
            case 1:
                actionCode = 2;
                break;
            case 2:
                actionCode = 4;
                break;
            }
            break;
        case 1:
            switch (key)
            {
            case 0:
                actionCode = 6;
                break;
            case 1:
                actionCode = 1;
                break;
            case 2:
                actionCode = 3;
                break;
            case 3:
                actionCode = 5;
                break;
            }
            break;
        case 2:
            switch (key)
            {
            case 0:
                actionCode = 12;
                break;
            case 1:
                actionCode = 7;
                break;
            case 2:
                actionCode = 11;
                break;
            case 3:
                actionCode = 9;
                break;
            case 4:
                actionCode = 10;
                break;
            }
            break;
        }
    }

    public final int remapSoftKey(int key)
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
        gridWidth = true;
        GameObject otherTable = bossSprite;
        // The lane frame is added only if MENU_INDEX is not registered yet.
        if (otherTable.spriteTable.get(new Integer(MENU_INDEX)) == null)
        {
            otherTable.addFrame(MENU_INDEX, "/lane.png");
        }
        otherTable.addSprite(123, "/diamond_125.png");
        otherTable.addSprite(124, "/diamond_100.png");
        otherTable.addSprite(125, "/diamond_75.png");
        otherTable.addSprite(126, "/diamond_50.png");
        otherTable.addSprite(127, "/diamond_25.png");
        otherTable.addImage(100, "/ball_F1.png");
        otherTable.addImage(101, "/ball_F2.png");
        otherTable.addImage(102, "/ball_F3.png");
        otherTable.addImage(103, "/ball_F4.png");
        otherTable.addImage(104, "/ball_F5.png");
        otherTable.addImage(105, "/ball_F6.png");
        otherTable.addImage(106, "/ball_F7.png");
        otherTable.addImage(107, "/ball_F8.png");
        otherTable.addSprite(2, "/pintop.png");
        otherTable.addFrame(3, "/pinfall1.png");
        otherTable.addFrame(4, "/pinfall2.png");
        otherTable.addFrame(5, "/pinfall3.png");
        otherTable.addFrame(6, "/pinfall4.png");
        otherTable.addFrame(7, "/pinfall5.png");
        otherTable.addFrame(8, "/pinfall6.png");
        otherTable.addSprite(131, "/scorecard_arrow_right.png");
        otherTable.addSprite(130, "/scorecard_arrow.png");
        otherTable.addSprite(18, "/scrdark.png");
        otherTable.addSprite(20, "/scr10d.png");
        otherTable.addSprite(22, "/scrttl.png");
        otherTable.addSprite(19, "/scrlite.png");
        otherTable.addSprite(21, "/scr10l.png");
        otherTable.addImage(108, "/ball_ov_F1.png");
        otherTable.addImage(109, "/ball_ov_F2.png");
        otherTable.addImage(110, "/ball_ov_F3.png");
        otherTable.addImage(111, "/ball_ov_F4.png");
        otherTable.addImage(112, "/ball_ov_F5.png");
        otherTable.addSprite(31, "/background.png");
        otherTable.addImage(113, "/ball_ov_F6.png");
        otherTable.addImage(114, "/ball_ov_F7.png");
        otherTable.addImage(115, "/ball_ov_F8.png");
    }

    // Fixed-point polynomial approximation, folding the input into one quadrant first.
    public static int scrambleIndex(int value)
    {
        int sign = 1;
        int o = reduceMod(value, 25735);
        if (o > 6433 && o <= 12867)
        {
            o = 12867 - o;
        }
        else if (o > 12867 && o <= 19300)
        {
            o -= 12867;
            sign = -1;
        }
        else if (o > 19300)
        {
            o = 25734 - o;
            sign = -1;
        }

        int o2 = fixedMul(o, o);
        // The polynomial is odd in o with 4096 as its constant term, so a folded input of 0 gives
        // 0 and the sign carries over unchanged.
        return sign * fixedMul(fixedMul(fixedMul(31, o2) - 680, o2) + 4096, o);
    }

    protected final void loadHelpText()
    {
        setTitle(new String(lookupText(isOperatorCommunity() ? 310 : 311,
                                       textTable,
                                       1)));
    }

    public final void advanceAnimation()
    {
        // Each entry holds 8 shorts: [0] current, [1] speed, [4] target, [5] previous. The value
        // moves by speed but stops at target - 1. With speed 4 and target 20, 10 becomes 14, 15
        // becomes 19, and 17 does not move.
        int state = animIndex << 3;
        short current = animFrames[state];
        short target = animFrames[state + 4];
        short speed = animFrames[state + 1];
        if (current < target - speed)
        {
            current = (short)Math.min(current + speed, target - 1);
        }

        // The previous value is saved before the new current is written.
        animFrames[state + 5] = animFrames[state];
        animFrames[state + 0] = current;
    }

    public final char[] getToken(int tokenIndex)
    {
        int tokenStart = 0;
        int tokenCounter = 0;

        for (int index = 0; index < csvText.length(); index++)
        {
            // Tokens are counted from 0. null is returned when there are fewer tokens than
            // requested.
            if ((csvText.charAt(index) == ',') || (index == csvText.length() - 1))
            {
                if (tokenCounter == tokenIndex)
                {
                    String token = csvText.substring(tokenStart, index);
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
            // The caller gets the height of whatever occupies the top, falling back to bottomPanel
            // when there is no background image.
            return background.getHeight();
        }
        else
        {
            return bottomPanel.getHeight();
        }
    }

    private final void toggleSubscreen()
    {
        if (getOperatorCommunity().equals("CNG") ||
                getOperatorCommunity().equals("SPR") ||
                getOperatorCommunity().equals("NXT"))
        {
            // The swap happens only between screens 34 and 35. Any other screen is left as it is.
            if (screenId == 34)
            {
                setState(35);
            }
            else if (screenId == 35)
            {
                setState(34);
            }
        }
    }

    public final synchronized void signalThread()
    {
        // A pause that has been signalled once becomes IDLE_PAUSED without waking the thread. Only
        // a later signal, or one from any other state, sets RUNNING and notifies waiters.
        if (gameState != ENGINE_STATE_PAUSED)
        {
            if (gameState != ENGINE_STATE_IDLE_PAUSED)
            {
                gameState = ENGINE_STATE_RUNNING;
                notifyAll();
            }
        }
        else
        {
            gameState = ENGINE_STATE_IDLE_PAUSED;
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

    public final synchronized void pauseAndStopMusic()
    {
        try
        {
            musicPlayer.stop();
        }
        catch (Exception exc)
        {
        }

        // An exiting engine is never turned back into a paused one. Failures to stop the player,
        // including a null player, are swallowed so the state change still happens.
        if (running && gameState != ENGINE_STATE_EXITING)
        {
            gameState = ENGINE_STATE_PAUSED;
        }
    }

    public final void stopMusicIfPlaying()
    {
        if (commandLock != null)
        {
            synchronized (commandLock)
            {
                // -1 marks that no music has been started.
                if (currentMusic != -1)
                {
                    stopSound(currentMusic);
                }
            }
        }
    }

    public final char[][] loadTextLines(int charSet)
    {
        if (isPremium())
        {
            // langFiles packs fixed-length entries back to back. A counter of -1 selects entry 0.
            int language = counter != -1 ? counter : 0;
            return loadStrings(langFiles.substring(language * langEntryLength,
                                                   language * langEntryLength + langEntryLength),
                               charSet);
        }
        return loadStrings("/text_.utf8", charSet);
    }

    public final void keyReleased(int keyCode)
    {
        // While input is locked, only releasing key code 53 ('5') unlocks it and calls showNotify.
        // Every other release is dropped.
        if (inputLocked)
        {
            if (keyCode == 53)
            {
                inputLocked = false;
                showNotify();
            }
            return;
        }
        updateKeyState(keyCode, 2);
    }

    public final void drawSoftKeys(Graphics g, char[] leftText, char[] rightText)
    {
        GameObject font = softKeyFont;
        int y = height - font.getHeight();
        g.setColor(0xFFFFFF);
        if (leftText != null)
        {
            font.drawText(g, leftText, 0, leftText.length, 1, y, 20);
        }
        if (rightText != null)
        {
            // The right label is right-aligned with a 1-pixel margin to match the left label at x
            // = 1.
            font.drawText(g, rightText, 0, rightText.length,
                          width - font.measureText(rightText, 0, rightText.length) - 1, y, 20);
        }
    }

    public final void addPendingText(int slot, int x, char[] format, char[][] args, int y)
    {
        char[][] text = formatText(format, args);
        if (pendingTexts == null)
        {
            pendingTexts = new Vector(2);
        }
        // Each pending text takes two elements, its lines followed by an {x, y} pair, so readers
        // must step by 2.
        pendingTexts.addElement(text);
        pendingTexts.addElement(new int[] { x, y });
    }

    public final void markKeysHandled()
    {
        synchronized (keyLock)
        {
            for (int i = 0; i < 23; i++)
            {
                // Slots that are pressed or carry bit 4 are marked handled through bit 2.
                if ((widthTable[i] & 4) != 0 || (widthTable[i] & 1) != 0)
                {
                    widthTable[i] |= 2;
                }
            }
        }
    }

    public final void setSoundLooping(int sound, int flags)
    {
        synchronized (commandLock)
        {
            int index = 0;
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
                    widthTable[slot] = state;
                }
                else
                {
                    widthTable[slot] |= state;
                }
            }
        }
    }

    public final void stopSound(int sound)
    {
        synchronized (commandLock)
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
        synchronized (commandLock)
        {
            // A new sound interrupts a playing one only at equal or higher priority. An idle or
            // missing player always accepts.
            if (musicPlayer == null || musicPlayer.getState() != Player.STARTED || priority >= currentPriority)
            {
                if (soundOn && sound >= 0)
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
        if (!inputLocked)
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
                if (keySequence.length() < maxCodeLength && keyCode >= 48 && keyCode <= 57
                    || keyCode == 42 || keyCode == 35)
                {
                    keySequence.append((char)keyCode);
                    // The whole typed sequence must equal an entry of keyCodes. The match stores
                    // that entry's index and ends the sequence.
                    int index = keyCodes.indexOf(keySequence.toString());
                    if (index != -1)
                    {
                        keySequence = null;
                        matchedCode = index;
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

    public final void setTextIndex(int index)
    {
        counter = index;
        if (counter != -1)
        {
            // A missing or empty entry list falls back to the default language.
            if (langFiles == null || langFiles.length() <= 0)
            {
                GameObject.setDefaultLanguage(GameMidlet.instance);
                return;
            }
            // The language id is the two characters right after the "/text_" prefix of the
            // selected entry.
            String langId = langFiles.substring(counter * langEntryLength + "/text_".length(),
                                                counter * langEntryLength + "/text_".length() + 2);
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
            Object command = currentObject;
            if (command != null)
            {
                int newState = activeScreen.indexOfObject(command);
                // indexOfObject returns -2 to process input and -1 to pass the command to the
                // screen handler. Any other value is the state to switch to.
                if (newState == -2)
                {
                    processInput();
                }
                else if (newState == -1)
                {
                    handleCommand(activeScreen, screenId, command);
                }
                else
                {
                    setState(newState);
                }
            }
        }
        break;
        case 22:
        {
            Object command = dialogMessage;
            if (command != null)
            {
                int newState = activeScreen.indexOfObject(command);
                if (newState != -2)
                {
                    if (newState != -1)
                    {
                        setState(newState);
                    }
                    else
                    {
                        handleCommand(activeScreen, screenId, command);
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

    public final boolean isKeyDown(int key)
    {
        boolean result = (heightTable[key] & 0x2) != 0;

        if (!result)
        {
            int remapped = this.remapSoftKey(key);
            if (remapped != -1)
            {
                return isKeyDown(remapped);
            }
        }

        return result;
    }

    public final boolean isKeyLatched(int key)
    {
        // A key tagged with INPUT_TAG (bit 27) is looked up in widthTable instead of heightTable.
        // A tagged query also succeeds when the untagged key is latched.
        boolean secondUse = (key & INPUT_TAG) != 0;
        int slot = key & ~INPUT_TAG;
        int[] toUse = secondUse ? widthTable : heightTable;

        if (secondUse && isKeyLatched(slot))
        {
            return true;
        }

        // Latched means bit 1 is set and bit 4 is clear.
        boolean result = (toUse[slot] & 0x1) != 0 && (toUse[slot] & 0x4) == 0;

        // Remapped keys end up in digit slots, which never remap again, so the recursion stops
        // after one step. The tag is carried over to the remapped key.
        if (!result)
        {
            slot = this.remapSoftKey(slot);
            if (slot != -1)
            {
                result = isKeyLatched(slot | key & INPUT_TAG);
            }
        }

        // If remapping found nothing, slot is -1 here but result is false, so this write is
        // skipped. Otherwise bit 2 is set on the slot that actually matched.
        if (secondUse && result)
        {
            widthTable[slot] = widthTable[slot] | 0x2;
        }

        return result;
    }

    // Parses a decimal string into a fixed-point value with FP_SHIFT fraction bits; 0 on bad input.
    public static int parseFixed(String numberToParse)
    {
        boolean negative = false;
        long digitResult = 0L;
        int exponent = 1;
        long mantissa = 0L;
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
                    digitResult = digitResult * 10 + (numberToParse.charAt(digitIndex) - 48);
                }
                else
                {
                    exponent *= 10;
                    mantissa = mantissa * 10 + (numberToParse.charAt(digitIndex) - 48);
                }
                break;
            default:
                return 0;
            }
        }

        // The fractional digits are scaled to 12 bits. "1.5" gives 1<<12 | (5<<12)/10 = 4096 |
        // 2048 = 6144, and "-2.25" gives -(8192 | 1024) = -9216. The OR is used to combine the two
        // parts because mantissa < exponent keeps the fraction below 4096.
        int result = (int)(digitResult << FP_SHIFT | (mantissa << FP_SHIFT) / exponent);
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
            int baseX = ((centered) ? (left + (width - font.measureText(lines[line + startLine],
                            0, lines[line + startLine].length) >> 1)) : left);
            font.drawText(g, lines[line + startLine], 0,
                          lines[line + startLine].length, baseX, cursorY, 20);
            cursorY += font.getHeight() + 3;
        }
        return cursorY;
    }

    // --- UI FIELDS ---
    private static final int ENGINE_STATE_RUNNING = 0;
    private static final int ENGINE_STATE_PAUSED = 1;
    private static final int ENGINE_STATE_EXITING = 2;
    private static final int ENGINE_STATE_IDLE_PAUSED = 3;

    private static final int FP_SHIFT = 12;

    private static final int MENU_INDEX = 14;

    public volatile int gameState;
    volatile boolean running;
    public int height;
    public int width;
    private static int langEntryLength;
    private static int tickCount;
    public static int gameSpeed;
    public static Vector sharedList;
    public static int[] soundLoopCounts;
    public static boolean soundEnabled;
    public static boolean gridWidth;
    public static boolean vibraEnabled;
    public static boolean debugMode;
    public static boolean hintsOn;
    public static Object sharedLock;
    public static boolean inputLocked = false;
    private long lastKeyTime;
    private int restoreMode;
    private int[] valueTable;
    private int selectedIndex;
    private Player musicPlayer;
    private Thread gameThread;
    private char[] inputBuffer;
    private boolean labelCaptured;
    private int counter;
    private int frameIndex;
    private char[][] wrappedLines;
    private String csvText;
    private StringBuffer keySequence;
    private String langFiles;
    private Vector pendingTexts;
    private Vector keyCodes;
    private int matchedCode;
    private int maxCodeLength;
    private Object menuCommand;
    private Object selectCommand;
    private Object cmdPrev;
    private char[] savedLabel;
    private char[] centerLabel;
    private Random random;
    private String defaultText;
    private int actionCode;
    private int mode;
    private boolean keepProgress;
    private int levelIndex;
    private GameObject[] layers;
    private int[] queue;
    private int head;
    private int spawnCount;
    private int count;
    private char[][] strings;
    private GameObject softKeyFont;
    private GameObject bottomPanel;
    private GameObject titleFont;
    private GameObject menuFont;
    private Image background;
    private Object audioHandle;
    private boolean devMode;
    private GameObject bossSprite;
    public Object currentObject;
    public Object dialogMessage;
    public byte[][] soundData;
    public String[] soundTypes;
    public Object commandLock;
    public boolean soundOn;
    public int currentMusic;
    public int currentPriority;
    public char[] titleText;
    public char[] statusText;
    public char[][] textTable;
    public GameObject activeScreen;
    public int screenId;
    public short[] animFrames;
    public int animIndex;
    Object cacheObject;
    Object keyLock;
    int[] widthTable;
    int[] heightTable;
}
