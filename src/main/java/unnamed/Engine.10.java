package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that builds menu screens, loads packed resources and keeps a stack of state values.
 * setOptionEnabled reads strings through the static instance rather than this, so instance must be
 * set before it is called with true.
 */
public final class Engine extends GameCanvas implements Runnable, GameCallback {

    public volatile int gameState;
    volatile boolean running;
    public int height;
    public int width;
    private static int frameCounter;
    private static boolean paused;
    private static int frameCounter2;
    private int[] bufferIndexes;
    private int currentScreenId;
    private boolean busy;
    private int counter;
    private int ballsLeft;
    private int menuIndex;
    private GameObject backgroundSprite;
    private Vector effectList;
    private Image backBuffer;
    private GameObject currentScreen2;
    private int bestScore;
    private Object cacheLock;
    private Object cmdSelect;
    private Object cmdPrev;
    private Object cmdAlt;
    private char[] centerLabel;
    private int frameTicks;
    private Random random;
    private String defaultText;
    private byte[] saveData;
    private int actionCode;
    private int mode;
    private byte[] compressedData;
    private int[] frameDelays;
    private boolean[] achievements;
    private int levelIndex;
    private GameObject[] layers;
    private boolean[] achievements2;
    private int[] history;
    private int animationIndex;
    private char[][] strings;
    private GameObject font;
    private GameObject largeFont;
    private GameObject bottomPanel;
    private GameObject bannerSprite;
    private GameObject nextScreen;
    private Image background;
    private Object audioHandle;
    private Object arrowImage;
    private boolean devMode;
    public char[] nameChars;
    public String[] labels;
    public Image cachedSplash;
    public Image logoImage;
    public char[] bodyText;
    public char[] charsB;
    public boolean hasImage;
    public GameObject activeScreen;
    public boolean initDone;
    public int bufferSize;
    public char[] descChars;
    public short[] animFrames;
    public int animIndex;
    Object cacheObject;
    int keyCode;
    char[] digits;
    public static int[] scoreTable;
    public static Engine instance;
    public static boolean vibrateOn;
    public static boolean fullScreen;
    public static boolean hasCustomAi;
    public static boolean needsRedraw;
    public static boolean debugMode;
    public static boolean finished = false;
    private long startTime;

    /**
     * Builds the screen for an id, or returns null for an id with no case. Each branch starts with
     * initScreen and ends with finishScreen. The screen being built lives in the single field
     * backgroundSprite, so two builds must never interleave.
     */
    protected final GameObject createScreen(int screenId, int mode) {
        switch (screenId) {
            // Ids 10 and 50 share one menu. Its six entries link to screens 11 to 16, in order.
            case 10:
            case 50:
                initScreen(screenId, -2, lookupText(50, strings, 0), -2, mode, cacheLock, arrowImage);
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
                char[][] c = new char[3][];
                String s = ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Name");
                c[0] = s != null ? s.toCharArray() : "??".toCharArray();
                s = ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Version");
                c[1] = s != null ? s.toCharArray() : "?.?.?".toCharArray();
                s = ((MIDlet) GameMidlet.instance).getAppProperty("MIDlet-Vendor");
                c[2] = s != null ? s.toCharArray() : "??".toCharArray();
                return createPanel(screenId, -10, strings, lookupText(22, strings, 0), 0, 36, c, mode);

            case 17:
                c = new char[2][];
                c[0] = (char[]) cmdPrev;
                return createPanel(screenId, -10, strings, lookupText(50, strings, 0), 0, 65, c, mode);

            case 51:
                initScreen(screenId, -3, lookupText(6, strings, 0), -1, mode, null, arrowImage);
                queueMessage(screenId, 0, new char[0], null, -1);
                return finishScreen();

            // The AI parameters are only formatted into text here. GameObject.aiParams is not
            // changed.
            case 58:
                initScreen(screenId, -2, "ADJUST AI".toCharArray(), -1, mode, null, arrowImage);
                queueMessage(screenId, 0, ("Angle mean: " + GameObject.aiParams[0]).toCharArray(), null, -1);
                queueMessage(screenId, 1, ("Angle deviation: " + GameObject.aiParams[1]).toCharArray(), null, -1);
                queueMessage(screenId, 2, ("Position mean: " + formatFixed(GameObject.aiParams[2])).toCharArray(), null, -1);
                queueMessage(screenId, 3, ("Position deviation: " + formatFixed(GameObject.aiParams[3])).toCharArray(), null, -1);
                // A power value under 219730 is shown as the rounded value of 384526 rather than
                // its own. Only the displayed text differs.
                queueMessage(screenId, 4, ("Power mean: " + formatFixed(GameObject.aiParams[4] < 219730 ? roundToPage(384526) : roundToPage(GameObject.aiParams[4]))).toCharArray(), null, -1);
                queueMessage(screenId, 5, ("Power deviation: " + formatFixed(GameObject.aiParams[5])).toCharArray(), null, -1);
                queueMessage(screenId, 6, ("Spin mean: " + formatFixed(GameObject.aiParams[6])).toCharArray(), null, -1);
                queueMessage(screenId, 7, ("Spin deviation: " + formatFixed(GameObject.aiParams[7])).toCharArray(), null, -1);
                queueMessage(screenId, 8, ("Shot copy: " + GameObject.shotCopy).toCharArray(), null, -1);
                return finishScreen();
        }
        return null;
    }

    /**
     * Publishes the screen started by initScreen by moving it from backgroundSprite to
     * activeScreen and clearing the field. Each initScreen needs exactly one finishScreen before
     * the next build. When entries were queued, effectList holds two elements per entry: a
     * char[][] of texts at the even index and an int[] {value, link} at the odd one. For example,
     * 6 entries give a size of 12 and six slots. When effectList is null, attributes 1 to 3 keep
     * what initScreen left in them.
     */
    public final GameObject finishScreen() {
        if (effectList != null) {
            // Queued entries come in pairs: the text lines, then {value, link}
            GameObject screen = backgroundSprite;
            int i = effectList.size() / 2;
            char itemTexts[][][] = new char[i][0][0];
            screen.attributes[1] = (Object) itemTexts;
            int itemValues[] = new int[i];
            screen.attributes[2] = (Object) itemValues;
            int itemLinks[] = new int[i];
            for (int j = 0; j < i; j++) {
                itemLinks[j] = -1;
            }

            screen.attributes[3] = (Object) itemLinks;
            for (int k = 0; k < effectList.size(); k += 2) {
                int entry[] = (int[]) (int[]) effectList.elementAt(k + 1);
                backgroundSprite.setEntry(k / 2, (char[][]) effectList.elementAt(k), entry[0]);
                GameObject target = backgroundSprite;
                int l = entry[1];
                ((int[]) (int[]) target.attributes[3])[k / 2] = l;
            }

            // Dropping the list makes the next build start with no entries, and stops a second
            // call from applying these entries again.
            effectList = null;
        }
        activeScreen = backgroundSprite;
        backgroundSprite = null;
        return activeScreen;
    }

    /**
     * Reads a whole resource into one array of exactly its length. Any exception, including
     * failure to open, is swallowed and null is returned. An empty resource gives a zero-length
     * array.
     */
    public static byte[] readResource(String s) {
        byte[] dataArray = null;
        try {
            InputStream resStream = openResource(s);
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
                    System.arraycopy((byte[]) (byte[]) chunks.elementAt(j), 0,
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
        char[][] array = null;
        try {
            DataInputStream inputStream = openResource(resource);
            try {
                // The pair table is kept in bufferIndexes and replaced on every call.
                bufferIndexes = new int[inputStream.readShort() << 1];
                for (int pos = 0; pos < bufferIndexes.length; pos++) {
                    bufferIndexes[pos] = inputStream.readInt();
                }
                int startIndex = bufferIndexes[index << 1];
                // end is exclusive. An index outside the table, or an end below start, throws
                // before array is assigned, and the method returns null.
                int arraySize = bufferIndexes[(index << 1) + 1] - startIndex;
                array = new char[arraySize][];
                int strings = 0;
                String utf;
                // Reads until the end of the stream ends the loop with an exception
                while ((utf = inputStream.readUTF()) != null) {
                    if (strings >= startIndex && strings < startIndex + arraySize) {
                        array[strings - startIndex] = utf.toCharArray();
                    }
                    strings++;
                }
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
        }
        return array;
    }

    /**
     * A panel with one body entry. messageKey picks the body text from texts, and messageArgs is
     * passed on unchanged.
     */
    private GameObject createPanel(int screenId, int style, char[][] texts, char[] title, int offset, int messageKey, char[][] messageArgs, int mode) {
        initScreen(screenId, -10, title, -2, mode, audioHandle, arrowImage);
        queueMessage(screenId, 0, lookupText(messageKey, texts, 0), messageArgs, -1);
        return finishScreen();
    }

    /**
     * Stores the flag. Disabling only clears it and queues nothing. Every call with true queues a
     * notice again, because the previous value is not checked. Dialog notices push two elements
     * into dialogImages, an Integer id and then an image text or null. They also push one label
     * into labelList (two for 19 and 23) and one body text into textBuffer. Popup notices push an
     * Integer id and then a text into popupQueue. Indices above 25 only set the flag.
     */
    public final void setOptionEnabled(int index, boolean value) {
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
                BowlingGame.textBuffer.addElement(instance.lookupText(91, instance.strings, 0));
                return;

            case 1:
                BowlingGame.dialogImages.addElement(new Integer(1));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(92, instance.strings, 0));
                return;

            case 2:
                BowlingGame.dialogImages.addElement(new Integer(2));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(93, instance.strings, 0));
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
                BowlingGame.textBuffer.addElement(instance.lookupText(94, instance.strings, 0));
                break;
            case 7:
                BowlingGame.dialogImages.addElement(new Integer(7));
                BowlingGame.dialogImages.addElement(instance.lookupText(76, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(95, instance.strings, 0));
                return;

            case 8:
                BowlingGame.dialogImages.addElement(new Integer(8));
                BowlingGame.dialogImages.addElement(instance.lookupText(77, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(96, instance.strings, 0));
                break;
            case 9:
                BowlingGame.dialogImages.addElement(new Integer(9));
                BowlingGame.dialogImages.addElement(instance.lookupText(78, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(97, instance.strings, 0));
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
                BowlingGame.textBuffer.addElement(instance.lookupText(100, instance.strings, 0));
                break;
            case 13:
                BowlingGame.popupQueue.addElement(new Integer(13));
                BowlingGame.popupQueue.addElement(instance.lookupText(161, instance.strings, 0));
                return;

            case 14:
                BowlingGame.dialogImages.addElement(new Integer(14));
                BowlingGame.dialogImages.addElement(instance.lookupText(83, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(102, instance.strings, 0));
                break;
            case 15:
                BowlingGame.dialogImages.addElement(new Integer(15));
                BowlingGame.dialogImages.addElement(instance.lookupText(84, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(103, instance.strings, 0));
                return;

            case 16:
                BowlingGame.dialogImages.addElement(new Integer(16));
                BowlingGame.dialogImages.addElement(instance.lookupText(85, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(125, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(104, instance.strings, 0));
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
                BowlingGame.textBuffer.addElement(instance.lookupText(109, instance.strings, 0));
                return;

            case 21:
                BowlingGame.dialogImages.addElement(new Integer(21));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(119, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(110, instance.strings, 0));
                return;

            case 22:
                BowlingGame.dialogImages.addElement(new Integer(22));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(120, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(111, instance.strings, 0));
                return;

            case 23:
                BowlingGame.dialogImages.addElement(new Integer(23));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(121, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(122, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(112, instance.strings, 0));
                return;

            case 24:
                BowlingGame.dialogImages.addElement(new Integer(24));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(123, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(113, instance.strings, 0));
                return;

            case 25:
                BowlingGame.dialogImages.addElement(new Integer(25));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(124, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(114, instance.strings, 0));
                return;

            case 19:
                BowlingGame.dialogImages.addElement(new Integer(19));
                BowlingGame.dialogImages.addElement((char[]) null);
                BowlingGame.labelList.addElement(instance.lookupText(116, instance.strings, 0));
                BowlingGame.labelList.addElement(instance.lookupText(117, instance.strings, 0));
                BowlingGame.textBuffer.addElement(instance.lookupText(108, instance.strings, 0));
                return;
        }
    }

    /**
     * Starts a new pending screen and replaces any screen that was started but not finished. A
     * mode of -3 empties that slot: the object is dropped and -2 is stored as its mode. A null
     * title leaves attribute 6 null; any other title is wrapped.
     */
    public final void initScreen(int screenId, int style, char[] title, int primaryMode, int secondaryMode, Object primary, Object secondary) {
        backgroundSprite = new GameObject(false, false, false, false, false, false, false, false);
        backgroundSprite.setStyle(style);
        backgroundSprite.attributes[6] = title == null ? null : wrapText(title, null);
        if (primaryMode != -3) {
            backgroundSprite.setPrimary(primary, primaryMode);
        } else {
            backgroundSprite.setPrimary((Object) null, -2);
        }
        if (secondaryMode != -3) {
            backgroundSprite.setSecondary(secondary, secondaryMode);
        } else {
            backgroundSprite.setSecondary((Object) null, -2);
        }
        backgroundSprite.setSelectedIndex(-1);
        backgroundSprite.setScrollOffset(-1);
        backgroundSprite.refresh();
        // Attribute 7 is cleared after refresh, so nothing refresh puts there survives.
        backgroundSprite.attributes[7] = null;
    }

    public final void setSprites(GameObject[] sprites) {
        layers = sprites;
    }

    public final void setResourceData(byte[] data) {
        compressedData = data;
    }

    public final void setLabel(int id, int value, String text) {
        bestScore = -1;
    }

    public final void addObject(int id, GameObject object, String text, int value) {
        currentScreen2 = object;
        setState(currentScreenId);
    }

    /**
     * animFrames holds eight shorts per frame, with width at offset 0 and height at offset 1. For
     * example, animIndex 2 reads entries 16 and 17.
     */
    public final int getFrameHeight() {
        return animFrames[(animIndex << 3) + 1];
    }

    public final int getFrameWidth() {
        return animFrames[animIndex << 3];
    }

    /**
     * history is a stack whose top is at animationIndex, with entry 0 at the bottom.
     */
    public final int peekValue() {
        return history[animationIndex];
    }

    /**
     * Arguments are evaluated left to right, so the old top is read before the decrement.
     * handleStateChange then gets the old and new tops. This must not be called at the bottom,
     * where the index would become -1 and throw.
     */
    public final int popValue() {
        handleStateChange(history[animationIndex], history[--animationIndex]);
        return history[animationIndex];
    }

    /**
     * The caller must keep the depth within the length of history.
     */
    public final void pushValue(int value) {
        int old = history[animationIndex];
        history[++animationIndex] = value;
        handleStateChange(old, value);
    }

    /**
     * Notifies like pushValue, but the depth stays the same.
     */
    public final void replaceTop(int value) {
        int old = history[animationIndex];
        history[animationIndex] = value;
        handleStateChange(old, value);
    }

    public final void setEnabledAt(int index, boolean enabled) {
        achievements2[index] = enabled;
    }

    public final void setValueAt(int index, int value) {
        frameDelays[index] = value;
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
        hasImage = true;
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
        backBuffer = null;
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
        gameState = 0;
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
        return busy;
    }

    public final int getCanvasHeight() {
        return height;
    }

    public final int getCanvasWidth() {
        return width;
    }

    public final int getDepth() {
        return counter;
    }

    public final int getMaxValue() {
        return levelIndex;
    }

    public final int getScrollX() {
        return actionCode;
    }

    public final int getScrollY() {
        return mode;
    }

    public final boolean isWrapAround() {
        return devMode;
    }

    public final char[][] getStrings() {
        return strings;
    }

    public final Image getIcon() {
        return background;
    }

    public final GameObject[] getSprites() {
        return layers;
    }

    public final Random getRandom() {
        return random;
    }

    public final GameObject getLeftPanel() {
        return font;
    }

    public final GameObject getRightPanel() {
        return nextScreen;
    }

    public final GameObject getCenterPanel() {
        return bannerSprite;
    }

    public final GameObject getTopPanel() {
        return largeFont;
    }

    public final GameObject getBottomPanel() {
        return bottomPanel;
    }

    public final Object getEventTarget() {
        return audioHandle;
    }

    public final Object getHandler() {
        return arrowImage;
    }

    public final Object getExtraData() {
        return cmdAlt;
    }

    public final byte[] getResourceData() {
        return compressedData;
    }

    public final byte[] getSaveData() {
        return saveData;
    }

    public final String getSessionToken() {
        return defaultText;
    }

    /**
     * Null when the descriptor has no such attribute.
     */
    public static String getOperatorCommunity() {
        return ((MIDlet) GameMidlet.instance).getAppProperty("OPERATORCOMMUNITY");
    }

}
