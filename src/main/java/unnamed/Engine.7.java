package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Engine extends GameCanvas implements Runnable, GameCallback {
    volatile boolean running;
    private Object lock;
    public int height;
    public int width;
    private static int frameCounter;
    private static boolean paused;
    private static int frameCounter2;
    public static int selectedIndex;
    public static Vector messageQueue;
    public static int[] scoreTable;
    public static Engine instance;
    public static boolean stateFlag;
    public static boolean modeFlag;
    public static boolean exitRequested;
    public static boolean needsRedraw;
    public static boolean optionFlag;
    public static boolean hintsOn;
    public static boolean autoSave;
    public static boolean hardMode;
    public static boolean finished = false;
    private long timestamp;
    private char[][] textLines;
    private boolean textReady;
    private int textOffset;
    private int[] bufferIndexes;
    private char[] inputBuffer;
    private boolean busy;
    private int counter;
    private int scrollOffset;
    private boolean inputDone;
    private char[][] menuItems;
    private int menuCount;
    private char[] menuText;
    private char[] nameBuffer;
    private GameObject currentScreen;
    private char[] helpText;
    private GameCallback listener;
    private char[][] buttonLabels;
    private Vector effectList;
    private char[] labelText;
    private Image backBuffer;
    private Vector codes;
    private int coinCount;
    private int bestScore;
    private int lastFrame;
    private int codeIndex;
    private int ballLocked;
    private int bonus;
    private int charIndex;
    private Object pendingData;
    private Object cachedData;
    private Object extraData;
    private Object tempData;
    private Object storedData;
    private char[] captionChars;
    private char[] centerLabel;
    private int lastScreen;
    private Image cachedImage;
    private String defaultText;
    private byte[] saveData;
    private int actionCode;
    private int mode;
    private boolean boolConfig;
    private int[] frameDelays;
    private boolean[] achievements;
    private int levelIndex;
    private GameObject[] layers;
    private boolean[] achievements2;
    private int cameraY;
    private int gravity;
    private int[] history;
    private int animationIndex;
    private GameObject font;
    private GameObject spareObject;
    private GameObject extraObject;
    private boolean dirty;
    private int lastMode;
    private GameObject bossSprite;
    public char[] nameChars;
    public Object currentObject;
    public Object dialogMessage;
    public boolean active;
    public Image screenImage;
    public char[] promptText;
    public char[][] textTable;
    public GameObject activeScreen;
    public boolean initDone;
    public int screenId;
    public BowlingGame gameData;
    public int bufferSize;
    public char[] descChars;
    public short[] animFrames;
    public int animIndex;
    int keyCode;
    char[] typedChars;
    Object pendingResult;
    int[] offsetTable;
    int[] sizeTable;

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
        final Vector vector = new Vector<>(10);
        if (length != 0) {
            int breakPos = 0;
            int lineStart = 0;
            StringBuffer line = new StringBuffer();
            int lastSpace = 0;
            for (int j = 0; j < length; ++j) {
                boolean endLine = false;
                final char c2 = text[j];
                if (c2 != '\n' && c2 != '\u0082' && c2 != '\u0082' && c2 != '\u00ad') {
                    line.append(c2);
                }
                // A line is measured only at a space, at a newline, or at the last character.
                // Between these points the line simply grows.
                if (c2 == ' ' || j == length - 1 || c2 == '\n') {
                    int lineLength = line.length();
                    if (c2 == ' ') {
                        // The trailing space just appended is left out of the width test, so a
                        // word that fits exactly is not pushed to the next line.
                        --lineLength;
                    }
                    final char[] chars = new char[lineLength];
                    line.getChars(0, lineLength, chars, 0);
                    if (font.measure(chars, 0, lineLength) > maxWidth) {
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
                                    if (maxWidth - font.measure(hyphen, 0, hyphen.length) >= font.measure(chars, 0, line.length() - trailing)) {
                                        // Rewinds j so the next line starts right after the chosen
                                        // break point.
                                        j -= k;
                                        line.delete(line.length() - trailing, line.length());
                                        line.append('-');
                                        broken = true;
                                        break;
                                    }
                                } else if (font.measure(chars, 0, line.length() - trailing) <= maxWidth) {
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
                                    if (font.measure(chars, 0, l) > maxWidth) {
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
                    } else if (j != length - 1 && c2 != '\n') {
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
                    vector.addElement(lineChars);
                    breakPos = 0;
                    // The next line's characters start after the character that ended this one.
                    lineStart = j + 1;
                }
            }
        } else {
            vector.addElement(text);
        }
        final char[][] lines = new char[vector.size()][];
        for (int index = 0; index < vector.size(); ++index) {
            lines[index] = (char[])vector.elementAt(index);
        }
        return lines;
    }

    /**
     * The field order written here is the record layout, so any loader must read fields in exactly
     * this order. Returns true only when the record was stored. It returns false when init has not
     * finished or any step throws. When the operator-community build is busy, it returns true
     * without writing.
     */
    public final boolean saveOptions(final int code) {
        if (this.isOperatorCommunity() && this.busy) {
            return true;
        }
        boolean close = false;
        if (!(-1 <= 4) || !this.initDone) {
            return false;
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            System.out.println("--- SAVING OPTIONS ---");
            dataOutputStream.writeBoolean(this.active);
            dataOutputStream.writeInt(this.counter);
            // Missing parts are filled with defaults first, so every field is present and the
            // arrays keep their usual sizes.
            if (this.defaultText == null) {
                this.loadHelpText();
            }
            dataOutputStream.writeUTF(this.defaultText);
            if (this.saveData == null) {
                this.initDefaults();
            }
            // Index 0 is skipped, so eleven bytes (indexes 1 to 11) are written.
            for (byte b = 0; b < 12; ++b) {
                if (b != 0) {
                    dataOutputStream.writeByte(this.saveData[b]);
                }
            }
            dataOutputStream.writeBoolean(hintsOn);
            dataOutputStream.writeBoolean(autoSave);
            if (this.frameDelays == null) {
                this.frameDelays = new int[7];
            }
            final int[] delays = this.frameDelays;
            for (int i = 0; i < 7; ++i) {
                dataOutputStream.writeInt(delays[i]);
            }
            if (this.achievements == null) {
                this.achievements = new boolean[26];
            }
            final boolean[] flags = this.achievements;
            // The loop uses the array's own length, so an achievements array of another size
            // changes the record length.
            for (int j = 0; j < flags.length; ++j) {
                dataOutputStream.writeBoolean(flags[j]);
            }
            dataOutputStream.writeBoolean(hardMode);
            dataOutputStream.writeUTF(new String(this.centerLabel));
            dataOutputStream.writeUTF(new String(this.getInputText()));
            dataOutputStream.writeInt(bestScore);
            dataOutputStream.writeInt(BowlingGame.gamesWon);
            dataOutputStream.writeInt(this.levelIndex);
            if (this.layers == null) {
                this.layers = new GameObject[2];
                for (int k = 0; k < this.layers.length; ++k) {
                    this.layers[k] = new GameObject(false, false);
                }
            }
            for (int l = 0; l < this.layers.length; ++l) {
                final GameObject gameObject = this.layers[l];
                dataOutputStream.writeInt(gameObject.stateId);
                dataOutputStream.writeInt(gameObject.count);
                for (int a = 0; a < gameObject.valuesA.length; ++a) {
                    dataOutputStream.writeInt(gameObject.valuesA[a]);
                }
                for (int b = 0; b < gameObject.valuesB.length; ++b) {
                    dataOutputStream.writeInt(gameObject.valuesB[b]);
                }
            }
            if (this.achievements2 == null) {
                this.achievements2 = new boolean[10];
            }
            for (int m = 0; m < this.achievements2.length; ++m) {
                dataOutputStream.writeBoolean(this.achievements2[m]);
            }
            dataOutputStream.writeInt(this.actionCode);
            dataOutputStream.writeBoolean(this.boolConfig);
            dataOutputStream.writeInt(this.mode);
            dataOutputStream.flush();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            try {
                try {
                    // The store is deleted first so it is rebuilt from scratch. If the delete
                    // fails, record 1 is overwritten in place instead.
                    RecordStore.deleteRecordStore("b");
                } catch (Exception ex) {}
                final RecordStore open = RecordStore.openRecordStore("b", true);
                try {
                    if (open.getNumRecords() != 0) {
                        open.setRecord(1, byteArray, 0, byteArray.length);
                    } else {
                        open.addRecord(byteArray, 0, byteArray.length);
                    }
                } finally {
                    open.closeRecordStore();
                }
                close = true;
            } catch (Exception ex2) {}
        } catch (Exception ex) {
        } finally {
            try {
                dataOutputStream.close();
            } catch (Exception ex3) {}
        }
        return close;
    }

    /**
     * Draws the frame and returns the y coordinate where content starts, six pixels below the
     * background's top. The bottom strip is the font height plus four pixels.
     */
    public final int paintFrame(final Graphics graphics) {
        final int top = this.drawTiledBackground(graphics);
        final int i = top + 3 + 3;
        final int y = top;
        final int bottom = this.font.getHeight() + 4;
        graphics.setColor(5880818);
        graphics.fillRect(0, y, this.width, this.height);
        graphics.setColor(5544899);
        graphics.fillRect(0, i, this.width, this.height - i - bottom);
        graphics.setColor(4158610);
        graphics.fillRect(3, i + 3, this.width - 6, this.height - i - bottom - 6);
        graphics.fillRect(0, this.height - (bottom - 4), this.width, bottom);
        Object array;
        // The status texts are passed only while getProgress() reports -4096, its value when
        // gravity is 0.
        if (instance.getProgress() != -4096 || !needsRedraw) {
            array = null;
        } else {
            array = currentObject;
        }
        Object array2;
        if (instance.getProgress() != -4096) {
            array2 = null;
        } else {
            array2 = dialogMessage;
        }
        if (Engine.paused) {
            this.drawStatusLine(graphics, (char[]) array, (char[]) array2);
        }
        return i;
    }

    protected final boolean handleKeyCode(final int code) {
        switch (code) {
            case 5: {
                this.loadTextLines(2);
                if (!Engine.exitRequested) {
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
            throw rethrow$(undeclared);
        }
    }

    /**
     * Maps mode 0, 1 and 2 to 3, 4 and 5 slots, and any other mode to 0. This needs the static
     * instance to be set.
     */
    public static int getSlotCount() {
        switch (instance.mode) {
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
    public static int roundToPage(final int value) {
        if (value <= 0) {
            final int magnitude = -value;
            final int bits = magnitude;
            return -(((bits & 0x800) == 0x0) ? (bits >> 12 << 12) : (magnitude + 4096 >> 12 << 12));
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
        return (byte[])this.bossSprite.table.get(new Integer(id));
    }

    public final GameObject getSprite(final int id) {
        return (GameObject)this.bossSprite.table.get(new Integer(id));
    }

    public final GameObject findSprite(final int id) {
        return (GameObject)this.bossSprite.table.get(new Integer(id));
    }

    public final Image getImage(final int id) {
        return (Image)this.bossSprite.table.get(new Integer(id));
    }

    public final void removeCachedResources() {
        final GameObject bossSprite = this.bossSprite;
        bossSprite.table.remove(new Integer(31));
        bossSprite.table.remove(new Integer(128));
        bossSprite.table.remove(new Integer(129));
        bossSprite.table.remove(new Integer(34));
        bossSprite.table.remove(new Integer(34));
        bossSprite.table.remove(new Integer(36));
        bossSprite.table.remove(new Integer(37));
        bossSprite.table.remove(new Integer(38));
    }

    public final void hideNotify() {
        Engine.finished = true;
        this.pauseAndStopMusic();
    }

    public final void redrawScreen() {
        this.setState(this.screenId);
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final void saveOnExit() {
        this.saveOptions(-1);
    }

    final void clearImages() {
        this.menuText = null;
        this.nameBuffer = null;
        this.helpText = null;
        this.buttonLabels = null;
        this.backBuffer = null;
    }

    public final void resetState() {
        BowlingGame.gamesWon = 0;
        BowlingGame.playerCount = 2;
        BowlingGame.multiplayer = true;
        this.levelIndex = 0;
        this.layers = null;
        this.actionCode = -1;
    }

    public final void resetScreen() {
        this.effectList = null;
        this.screenId = 0;
        this.activeScreen.setIndex(-1);
        this.activeScreen.slots[6] = null;
        this.activeScreen.setItem((Object)null, -3);
        this.activeScreen.setItemAt(null, -3);
        this.activeScreen.setScroll(-1);
        this.activeScreen.setCount(-1);
        this.activeScreen.refresh();
    }

    public final void setStringValue(final int id, final String s, final int coinCount) {
        this.coinCount = coinCount;
        char[] labelText;
        if (s != null) {
            labelText = s.toCharArray();
        } else {
            labelText = "".toCharArray();
        }
        this.labelText = labelText;
        this.setState(36);
    }

    public final void showMessage(final int id, final String s, String message) {
        // The description becomes the input text before the title is set and options are saved, so
        // both use it. busy is cleared only after the save.
        this.inputBuffer = this.descChars;
        ((Engine) this).setTitle(new String(this.getInputText()));
        ((Engine) this).saveOptions(-1);
        this.labelText = message.toCharArray();
        this.setState(38);
        this.busy = false;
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
        final String string = Integer.toString((int)fraction);
        for (int padding = 5 - string.length(), i = 0; i < padding; ++i) {
            sb.append('0');
        }
        sb.append(string);
        value = sb.length() - 1;
        while (value != 0 && sb.charAt(value) == '0' && sb.charAt(value - 1) != '.') {
            sb.setLength(value);
            --value;
        }
        return sb.toString();
    }

    /**
     * bufferIndexes[group * 2] holds the first id of the group, so id minus that base indexes
     * table. A missing group, an id out of range, or an empty entry all return the "!MTF!" marker
     * instead of null.
     */
    public final char[] lookupText(final int id, final char[][] table, final int group) {
        char[] text = null;
        if (group << 1 < this.bufferIndexes.length) {
            final int index = id - this.bufferIndexes[group << 1];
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
    public final char[] getInputText() {
        if (this.inputBuffer == null) {
            this.inputBuffer = "".toCharArray();
        }
        return this.inputBuffer;
    }

    public final void openUrl(final String s) {
        try {
            ((MIDlet)GameMidlet.instance).platformRequest(s);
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
        this.ballLocked = 0;
        this.codes = new Vector<>();
        this.lock = new Object();
        this.menuItems = new char[3][];
        this.initBuffers();
        this.addLine("#2005");
        this.addLine("#2006");
        this.running = true;
    }

    /**
     * Publishes this object as Engine.instance. Static helpers such as getSlotCount depend on it
     * being set.
     */
    public Engine() {
        this(false, false, false, false, false, false, false, false, false);
        this.history = new int[10];
        this.animationIndex = 0;
        this.actionCode = -1;
        final int[] array = { 0, 0, 0 };
        this.lastMode = -1;
        this.bossSprite = new GameObject(false, false, false, false, false, false);
        this.achievements2 = new boolean[10];
        Engine.instance = this;
    }

    /**
     * Index 0 is never set here, and saveOptions never writes it.
     */
    public final void initDefaults() {
        (this.saveData = new byte[12])[1] = 0;
        this.saveData[2] = 2;
        this.saveData[3] = 0;
        this.saveData[4] = 1;
        this.saveData[5] = 0;
        this.saveData[6] = 0;
        this.saveData[7] = 0;
        this.saveData[8] = 0;
        this.saveData[9] = 1;
        this.saveData[10] = 0;
        this.saveData[11] = 1;
    }

    public final void decrementCounter() {
        this.animIndex = Math.max(this.animIndex - 1, 0);
    }

    public final void handleSoftKey() {
        final int peekValue = this.peekValue();
        if (peekValue == 8) {
            this.pushValue(7);
        } else if (peekValue == 2 || (peekValue == 5 && (this.screenId == 4 || this.screenId == 3 || this.screenId == 1))) {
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

    public static boolean isPremium() {
        return Engine.frameCounter2 > 1;
    }

    /**
     * Each deletion copies the array one shorter. An empty name returns false and does not redraw.
     */
    public final boolean deleteLastChar() {
        final int length = this.nameChars.length;
        if (length != 0) {
            final char[] array = new char[length - 1];
            System.arraycopy(this.nameChars, 0, array, 0, length - 1);
            this.nameChars = array;
            this.redrawScreen();
            return true;
        }
        return false;
    }

    public final boolean eraseInput() {
        final int length = this.descChars.length;
        if (length != 0) {
            final char[] array = new char[length - 1];
            System.arraycopy(this.descChars, 0, array, 0, length - 1);
            this.descChars = array;
            this.redrawScreen();
            // Besides shortening the input, this resets charIndex to 0 and bonus to -1.
            this.charIndex = 0;
            this.bonus = -1;
            return true;
        }
        return false;
    }

    /**
     * Returns (gravity - cameraY) / gravity in 20.12 form. For example, gravity 200 and cameraY 50
     * give 3072 (0.75). When gravity is 0 it returns -4096 (-1.0) as a marker.
     */
    public final int getProgress() {
        if (this.gravity != 0) {
            return fixedDivide(this.gravity - this.cameraY << 12, this.gravity << 12);
        }
        return -4096;
    }

    public final boolean isAtStart() {
        // animFrames holds eight shorts per entry; slot 0 is the current position. An animIndex of
        // -1 counts as both at the start and at the end.
        return this.animIndex == -1 || this.animFrames[this.animIndex << 3] == 0;
    }

    public final boolean isAtEnd() {
        // At the end once the position reaches slot 4 minus slot 1 of the entry.
        return this.animIndex == -1 || this.animFrames[this.animIndex << 3] >= this.animFrames[(this.animIndex << 3) + 4] - this.animFrames[(this.animIndex << 3) + 1];
    }

    public final boolean hasEnoughInput() {
        return this.inputDone || this.descChars.length >= this.bufferSize;
    }

    public final boolean isIpcMode() {
        final String operatorCommunity = getOperatorCommunity();
        // The premium check applies only when no community is set or it is "IPC". Every other
        // community gives false.
        return operatorCommunity == null || operatorCommunity.equals("IPC") ? isPremium() : false;
    }

    protected final void setKeyCode(final int keyCode) {
        if (this.isOperatorCommunity()) {
            this.keyCode = keyCode;
        }
    }

    public final void setActive(final boolean active) {
        this.active = active;
        if (!this.active) {
            this.stopMusicIfPlaying();
        }
    }

    /**
     * Once hideNotify has set finished, showNotify no longer signals the thread.
     */
    public final void showNotify() {
        if (!Engine.finished) {
            this.signalThread();
        }
    }

    private void dispatchPending() {
        if (bestScore != -1) {
            this.currentScreen.dispatch(bestScore, "", this.listener);
        }
    }

    /**
     * A bestScore of -1 means nothing is pending, so this request is dispatched at once. Otherwise
     * the pending one is dispatched again and the new value is queued in lastFrame. Only the
     * latest queued value is kept.
     */
    public final void requestAction(final int bestScore) {
        if (this.bestScore == -1) {
            this.bestScore = bestScore;
            this.currentScreen.dispatch(bestScore, "", null, this.listener);
            return;
        }
        this.lastFrame = bestScore;
        this.currentScreen.dispatch(this.bestScore, "", null, this.listener);
    }

    /**
     * A queued value in lastFrame is promoted and dispatched before any label is shown. Only when
     * nothing is queued is the pending state cleared and state 62 entered.
     */
    public final void showLabel(final int id, final int code, final String s) {
        if (this.lastFrame != -1) {
            this.bestScore = this.lastFrame;
            this.lastFrame = -1;
            this.currentScreen.dispatch(this.bestScore, "", null, this.listener);
            return;
        }
        this.bestScore = -1;
        if (s != null) {
            this.labelText = s.toCharArray();
        } else {
            this.labelText = null;
        }
        this.setState(62);
    }

    public final void keyRepeated(final int key) {
        // Repeats are turned into presses only for these key codes. All other repeats are ignored.
        if (key == -3 || key == -4 || key == -1 || key == -2 || key == 52 || key == 54 || key == 56 || key == 50) {
            this.keyPressed(key);
        }
    }

    public final void setItems(final int id, final Vector vector) {
        // A non-empty vector is stored as the shared static queue, not copied. An empty one leads
        // to state 45 instead.
        if (!vector.isEmpty()) {
            Engine.messageQueue = vector;
            this.setState(46);
            return;
        }
        this.setState(45);
    }

    public final void setValue(final int id, final int code) {
        if (code != -40) {
            this.setState(37);
            if (this.getInputText().length == 0) {
                ((Engine) this).loadHelpText();
            }
            this.busy = true;
            return;
        }
        this.setState(33);
    }

    public final void setMode(final int lastMode, final int param) {
        // A second request for mode 3 in a row is ignored, so its sound is not restarted. A
        // negative mode is recorded but plays nothing.
        if (lastMode == 3 && this.lastMode == 3) {
            return;
        }
        this.lastMode = lastMode;
        if (lastMode >= 0) {
            this.playSound(lastMode, param);
        }
    }

    public final void setAllFlags(final boolean b) {
        // The achievements array must already exist; it is created lazily only by saveOptions.
        for (int i = 0; i < this.achievements.length; ++i) {
            this.setOptionEnabled(i, b);
        }
    }
}
