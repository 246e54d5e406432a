package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class Engine extends GameCanvas
        implements Runnable, GameCallback
{
    volatile boolean running;
    public int canvasWidth;
    private static int tickCount;
    private static int loadStep;
    public static Vector eventQueue;
    public static Engine instance;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean paused;
    public static boolean firstRun;
    public static boolean curX;
    private long lastTime;
    private int[] keyStates;
    private int cmdPrev;
    private Player player;
    private boolean decrement;
    private int curOff;
    private int frameIndex;
    private boolean dirty;
    private int cmdNext;
    private GameObject menuObject;
    private String csvData;
    private GameCallback callback;
    private String langFiles;
    private Vector lines;
    private int maxLineLength;
    private int scrollOffset;
    private Object lock;
    private Object pendingData;
    private Object userData;
    private Object cacheEntry;
    private int minCap;
    private Image backBuffer;
    private Random random;
    private int commandId;
    private boolean configFlag;
    private int[] col_pos;
    private boolean[] mBool;
    private int propValue;
    private boolean[] mBool2;
    private int timer;
    private GameObject mFont;
    private GameObject titleObject;
    private GameObject cursorObject;
    private Image splashImage;
    public char[] inputText;
    public Object animObject;
    public char[] statusText;
    public char[][] textLines;
    public int currentState;
    public GameSession session;
    public int offsetX;
    public char[] titleText;
    int strIdx1;
    char[] textBuffer;
    Object syncObj;
    int[] bindingKeys;
    int[] bindingValues;

    // Fixed-point (12 fractional bits) square root by Newton iteration.
    public static int fixedSqrt(int value)
    {
        // The first guess is (value + 1.0) / 2; each pass averages the guess with value divided by
        // it, and eight passes are a fixed cost with no convergence test.
        int root = value + 4096 >> 1;
        for (int step = 0; step < 8; step++)
        {
            root = root + fixedDiv(value, root) >> 1;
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

    // Reduces an angle modulo 2*pi; the period argument is not used.
    private static int wrapAngle(int angle, int period)
    {
        // The shifts clear the fractional bits of the turn count, leaving whole turns of 2*pi to
        // subtract.
        return angle - fixedMul(fixedDiv(angle, 25735) >> 12 << 12, 25735);
    }

    public final void addLine(String line)
    {
        lines.addElement(line);
        // Tracks the longest added line in characters. A null line throws at length().
        maxLineLength = Math.max(line.length(), maxLineLength);
    }

    public Engine(boolean flag1, boolean flag2, boolean flag3,
                  boolean flag4, boolean flag5, boolean flag6,
                  boolean flag7, boolean flag8)
    {
        // Every flag argument is ignored; the chain always passes false.
        this(false, false, false, false, false, false, false);
        csvData = "";
        langFiles = "";
    }

    public Engine(boolean flag1, boolean flag2, boolean flag3,
                  boolean flag4, boolean flag5, boolean flag6,
                  boolean flag7)
    {
        this(false, false, false, false);
        callback = new GameObject(false, false, false, false, false);
    }

    protected final void prepareMenu()
    {
        // The old menu object is disposed before it is replaced, so menuObject must be non-null
        // here.
        menuObject.dispose();
        menuObject = new GameObject(false);
    }

    public final void buildBinding()
    {
        // Parallel tables: a key and its value share an index, 23 entries each.
        bindingKeys = new int[23];
        bindingValues = new int[23];
        syncObj = new Object();
    }

    public static final DataInputStream openResource(String file) {
        // file.getClass() is String.class, so a name without a leading "/" is resolved relative to
        // String's package.
        InputStream is = file.getClass().getResourceAsStream(file);
        return new DataInputStream(is);
    }

    public final char[][] wrapText(char rawText[], char wrapped[][]) {
        // Wraps to ten units less than the canvas width.
        return wrapText(mFont, rawText, canvasWidth - 10, wrapped);
    }

    protected final void setScreen(int idx, int subId) {
        cmdPrev = idx;
        cmdNext = subId;
        setState(31);
    }

    public final void showNotice(int first, int second)
    {
        setState(40);
    }

    public final void showOptions(int gameId)
    {
        setState(47);
    }

    public final void hideWidget(int gameId)
    {
        setState(41);
    }

    public final void showConfirm(int gameId)
    {
        setState(61);
    }

    public final void onKeyPressed(int keyCode)
    {
        setState(42);
    }

    public final int getColPos(int idx)
    {
        return col_pos[idx];
    }

    public final boolean setBoolean(int index)  {
        return mBool[index];
    }

    public final boolean getBoolAndFlag(int idx) {
        return mBool2[idx];
    }

    public final void setProp(int value) {
        propValue = value;
    }

    public final void setCmd(int commandId)
    {
        this.commandId = commandId;
    }

    public final void setConfig(boolean flag)
    {
        configFlag = flag;
    }

    private void okEvent(int cmd, int index)
    {
// index selects the dialog, cmd the command chosen in it. An index with no case does nothing.
label0:
        switch (index)
        {
        case 1:
            if(isOperatorCommunity())
                pushMode(8);
            pushMode(12);
            pushMode(1);
            pushMode(2);
            pushMode(10);
            pushMode(0);
            pushMode(11);
            pushMode(3);
            pushMode(14);
            pushMode(4);
            pushAnim(null);
            animObject = null;
            return;

        case 2:
            pushAnim(null);
            animObject = null;
            return;

        case 3:
        case 4:
            if(cmd == 7 || cmd == 8 || cmd == 9)
            {
                // Captured before initMenu so that a session closed from state 52 resumes in state
                // 6.
                int prevState = currentState;
                instance.session.close();
                instance.session = null;
                initMenu();
                if(prevState == 52)
                    currentState = 6;
            }
            pushAnim(null);
            animObject = null;
            pushMode(4);
            pushMode(14);
            return;

        case 5:
            switch(cmd)
            {
            default:
                // An unlisted command leaves the outer switch here; every other inner case
                // returns, so case 5 never falls into case 6.
                break label0;

            case 14: // '\016'
                setState(7);
                return;

            case 15: // '\017'
                setState(1);
                return;

            case 16: // '\020'
                setState(minCap);
                return;

            case 2: // '\002'
                splashImage = null;
                setState(3);
                return;

            case 3: // '\003'
                if(currentState != 6)
                {
                    if(curX)
                    {
                        // One-shot: cleared so only the first pass goes to state 27, later ones to
                        // state 5.
                        curX = false;
                        setState(27);
                        return;
                    }
                    setState(5);
                } else
                {
                    setState(6);
                }
                return;

            case 6: // '\006'
                int nextState = 27;
                if(GameSession.mode <= 1)
                    nextState = 6;
                setState(nextState);
                return;

            case 1: // '\001'
                // Status is reset unless extended mode, curOff of -1 and confirmation all hold.
                if(isExtendedMode() && curOff == -1 && !isConfirmed() || !isExtendedMode())
                    setStatus(0);
                if(isExtendedMode() && curOff == -1)
                {
                    setState(0);
                    return;
                }
                setState(1);
                return;
            }

        case 6:
            if(isOperatorCommunity() && !decrement)
            {
                // These operator codes take the two-step screen and queue strIdx1; other operators
                // go straight to state 60.
                if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
                {
                    setScreen(60, 61);
                    pushEvent(strIdx1);
                    return;
                } else
                {
                    setState(60);
                    return;
                }
            }
            // A savedId of 0 means nothing is saved. An id matching currentId() falls through and
            // does nothing.
            if(GameSession.savedId == 0)
            {
                setState(27);
                return;
            }
            if(GameSession.savedId != currentId())
            {
                doMove(true);
                return;
            }
            break;

        case 7:
            if(cmd != 8 && cmd != 9)
                break;
            if(cmd == 8)
                stopScreen();
            // State 48 is entered only when the session status is not 1 and the phase is not 9.
            if(instance.session.status == 1 || getPhase() == 9)
                break;
            setState(48);
            return;

        case 8:
            if(cmd == 9 && GameSession.mode != 2)
            {
                iterate();
                return;
            }
            if(cmd == 7)
            {
                refresh(0);
                if(currentState != 0)
                {
                    iterate();
                    return;
                }
            }
            break;

        case 9:
            // Any command but 7 resets the menu and level; every path then refreshes.
            if(cmd != 7)
            {
                initMenu();
                releaseLevel();
                switch(cmd)
                {
                default:
                    break;

                case 5: // '\005'
                    textLines = null;
                    break;
                }
                pushMode(14);
                pushMode(5);
                pushMode(14);
            }
            refresh(0);
            pushAnim(null);
            animObject = null;
            return;

        case 13: // '\r'
            pushMode(7);
            pushAnim(null);
            animObject = null;
            return;

        case 11: // '\013'
            pushMode(6);
            pushAnim(null);
            animObject = null;
            return;

        case 14: // '\016'
        case 15: // '\017'
            pushMode(0);
            pushMode(4);
            pushMode(14);
            pushMode(11);
            pushAnim(null);
            animObject = null;
            return;

        case 16: // '\020'
            setState(2);
            return;

        case 17: // '\021'
            pushMode(14);
            pushMode(13);
            pushAnim(null);
            animObject = null;
            return;
        }
        return;
    }
}
