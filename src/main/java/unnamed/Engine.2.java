package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * Game canvas for the bowling game. paint chooses what to draw from the state returned by
 * peekValue and, for the menu and dialog states, from screenId and the active screen's type.
 */
public final class Engine extends GameCanvas implements Runnable, GameCallback {
    private Object lock;
    public int height;
    public int width;
    private static boolean paused;
    private static int frameCounter2;
    public static int selectedIndex;
    public static Engine instance;
    public static boolean exitRequested;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static boolean autoSave;
    public static boolean needsRedraw;
    public static boolean debugMode;
    public static boolean hardMode;
    public static boolean optionEnabled;
    public static boolean finished = false;
    private long timestamp;
    private boolean aiSettingsSaved;
    private int bufferIndex;
    private int[] bufferIndexes;
    private Player musicPlayer;
    private int counter;
    private int secondCounter;
    private char[][] menuItems;
    private int menuIndex;
    private char[] hintText;
    private char[] nameBuffer;
    private char[] helpText;
    private char[][] buttonLabels;
    private Image backBuffer;
    private Object savedObject;
    private char[] charBufferA;
    private char[] charBufferB;
    private char[] centerLabel;
    private int frameTicks;
    private int lastScreen;
    private Image backgroundImage;
    private String defaultName;
    private int mode;
    private char[][] strings;
    private GameObject font;
    private GameObject smallFont;
    private GameObject bottomPanel;
    private GameObject nextScreen;
    private Image logoImage;
    private Image background;
    private Image developerImage;
    private GameObject bowlerMenu;
    private GameObject bottomMenu;
    public Object currentObject;
    public Object dialogMessage;
    public Image avatarImage;
    public Image cachedSplash;
    public Image badgeImage;
    public char[] bodyText;
    public char[] charsB;
    public char[] detailLine;
    public char[][] textTable;
    public boolean hasImage;
    public GameObject activeScreen;
    public int screenId;
    public BowlingGame gameData;
    public char[] descChars;
    public short[] animFrames;
    public int animIndex;
    public GameObject exitSprite;
    Object cacheObject;
    char[][] creditLines;

    // Draws the screen of the current state; while finished is set, only the "press 5" prompt is shown.
    public final void paint(Graphics graphics) {
        if (!finished) {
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
                                int headerHeight = bottomPanel.getHeight() + 6;
                                // The header text is centred in a strip six pixels taller than the
                                // panel font, so its top always lands at y 6.
                                bottomPanel.drawChars(graphics, label, 0, label.length, width / 2, 3 + (headerHeight - bottomPanel.getHeight() >> 1), 17);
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
                            if (hasImage) {
                                char[][] infoLines = wrapText(font, lookupText(167, textTable, 1), width, null);
                                // Info lines sit at the bottom of the screen with one empty line
                                // left below them.
                                int startY = height - font.getHeight() * (infoLines.length + 1);
                                drawLines(graphics, font, infoLines, 0, startY, width, getFrameWidth(), getFrameHeight(), true);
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
                                Engine self = (Engine) this;
                                Engine view = self;
                                if (view.textTable == null) {
                                    view.textTable = self.loadTextLines(1);
                                }
                                int headerIndex = 0;
                                // paddingV is the canvas width passed through fixedMul in 12-bit
                                // fixed point with factor 205. The same gap separates the header
                                // strip from the body and the trophy from the info lines.
                                int paddingV = fixedMul((((Canvas) self).getWidth() << 12), 205) >> 12;
                                int trophyIndex = 0;
                                String trophyResource = "/trophy_bronze.plte";
                                // Modes 0, 1 and 2 pick bronze, silver and gold: the text
                                // substituted into body text 323, the palette file, and the number
                                // 3, 4 or 5 substituted into text 331. Any other mode keeps the
                                // bronze palette with text index 0 and number 0.
                                switch (view.mode) {
                                    case 0:
                                        headerIndex = 324;
                                        trophyIndex = 3;
                                        break;
                                    case 1:
                                        headerIndex = 325;
                                        trophyResource = "/trophy_silver.plte";
                                        trophyIndex = 4;
                                        break;
                                    case 2:
                                        headerIndex = 326;
                                        trophyIndex = 5;
                                        trophyResource = "/trophy_gold.plte";
                                        break;
                                }
                                char[][] line1 = wrapText(view.font, self.lookupText(331, view.textTable, 1), ((Canvas) self).getWidth(),
                                        new char[][] {
                                        new StringBuffer().append(trophyIndex).append("").toString().toCharArray()
                                } );
                                char[] headerText = self.lookupText(headerIndex, view.textTable, 1);
                                char[] footerText = self.lookupText(327, view.textTable, 1);
                                char[][] bodyLines = wrapText(view.font, self.lookupText(323, view.textTable, 1), ((Canvas) self).getWidth(), new char[][] {
                                    headerText
                                } );
                                // The value drawTiledBackground returns is used as the header
                                // height for centring the footer text.
                                int topY = view.drawTiledBackground(graphics);
                                view.paintFrame(graphics);
                                view.bottomPanel.drawChars(graphics, footerText, 0, footerText.length, ((Canvas) self).getWidth() >> 1, 3 + (topY - view.bottomPanel.getHeight() >> 1), 17);

                                // The trophy picture is assembled from byte block 26 and the
                                // palette resource chosen by mode, then decoded again on every
                                // paint of these screens.
                                byte[] trophyBytes = PinBall.embedChunk(self.getBytes(26), readResource(trophyResource));
                                Image trophyImage = Image.createImage(trophyBytes, 0, trophyBytes.length);
                                int yPos = 0 + (view.background.getHeight() + paddingV);
                                for (int line = 0; line < bodyLines.length; line++) {
                                    view.font.drawChars(graphics, bodyLines[line], 0, bodyLines[line].length, ((Canvas) self).getWidth() >> 1, yPos, 17);
                                    yPos += view.font.getHeight();
                                }
                                graphics.drawImage(trophyImage, view.width >> 1, view.height >> 1, 3);
                                // Info lines start paddingV below the trophy's bottom edge,
                                // because the trophy is centred on the screen. For height 320 and
                                // a trophy 100 high, this is (320 + 100) / 2 = 210 plus paddingV.
                                int infoY = (view.height + trophyImage.getHeight() >> 1) + paddingV;
                                for (int line = 0; line < line1.length; line++) {
                                    view.font.drawChars(graphics, line1[line], 0, line1[line].length, ((Canvas) self).getWidth() >> 1, infoY, 17);
                                    infoY += view.font.getHeight();
                                }
                                break;
                            }
                            case 53: {
                                Engine self = (Engine) this;
                                Engine view = self;
                                GameObject panel = view.bottomPanel;
                                int panelTop = view.drawTiledBackground(graphics);
                                view.paintFrame(graphics);
                                // Content starts 9 px below the header image only when detailLine
                                // is shown. Otherwise it starts at the value drawTiledBackground
                                // returned.
                                if (self.detailLine != null) {
                                    panel.drawChars(graphics, self.detailLine, 0, self.detailLine.length, ((Canvas) self).getWidth() >> 1, 3 + (panelTop - panel.getHeight()) >> 1, 17);
                                    panelTop = view.background.getHeight() + 3 + 6;
                                }
                                GameObject msgFont = view.font;
                                if (self.charsB != null) {
                                    msgFont.drawChars(graphics, self.charsB, 0, self.charsB.length, ((Canvas) self).getWidth() >> 1, panelTop, 17);
                                    panelTop += msgFont.getHeight();
                                }
                                char[][] contentLines = wrapText(msgFont, (char[]) (char[]) BowlingGame.textBuffer.elementAt(BowlingGame.dialogIndex - 1), self.width - 6, null);
                                int shown = 0;
                                // At most two wrapped lines of the dialog text are shown, each
                                // centred in the width and offset by a 3 px margin.
                                for (int lineIndex = 0; lineIndex < contentLines.length && shown < 2; lineIndex++, shown++) {
                                    int lx = 3 + (self.width - msgFont.charsWidth(contentLines[lineIndex], 0, contentLines[lineIndex].length) >> 1);
                                    msgFont.drawChars(graphics, contentLines[lineIndex], 0, contentLines[lineIndex].length, lx, panelTop, 20);
                                    panelTop += msgFont.getHeight() + 3;
                                }
                                char[] sub1 = self.lookupText(115, self.strings, 0);
                                msgFont.drawChars(graphics, sub1, 0, sub1.length, ((Canvas) self).getWidth() >> 1, panelTop, 17);
                                panelTop += msgFont.getHeight();
                                char[] sub2 = (char[]) (char[]) BowlingGame.labelList.elementAt(BowlingGame.dialogIndex - 1);
                                msgFont.drawChars(graphics, sub2, 0, sub2.length, ((Canvas) self).getWidth() >> 1, panelTop, 17);
                                panelTop += msgFont.getHeight();
                                if (self.bodyText != null) {
                                    msgFont.drawChars(graphics, self.bodyText, 0, self.bodyText.length, ((Canvas) self).getWidth() >> 1, panelTop, 17);
                                    panelTop += msgFont.getHeight();
                                }
                                // dialogImages holds two entries per dialog, so entry (dialogIndex
                                // - 1) * 2 is read. A value of 19 or more selects the
                                // splash-and-badge layout, and anything lower draws avatarImage.
                                // dialogIndex is one-based here, as for textBuffer and labelList.
                                if (((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex - 1 << 1)).intValue() >= 19) {
                                    if (((Integer) BowlingGame.dialogImages.elementAt(BowlingGame.dialogIndex - 1 << 1)).intValue() >= 19) {
                                        if (self.cachedSplash != null) {
                                            // With a badge, the splash is anchored TOP|RIGHT 5 px
                                            // left of centre and the badge VCENTER|LEFT 5 px right
                                            // of centre, at the splash's mid-height. Without a
                                            // badge, the splash is centred with HCENTER|TOP.
                                            graphics.drawImage(self.cachedSplash, (self.width >> 1) - (self.badgeImage != null ? 5 : 0), panelTop, self.badgeImage == null ? 17 : 24);
                                        }
                                        if (self.badgeImage != null) {
                                            if (self.cachedSplash != null) {
                                                graphics.drawImage(self.badgeImage, (self.width >> 1) + 5, panelTop + (self.cachedSplash.getHeight() >> 1), 6);
                                            } else {
                                                // Without a splash, the badge is centred
                                                // horizontally 10 px below the text.
                                                graphics.drawImage(self.badgeImage, self.width >> 1, panelTop + 10, 17);
                                            }
                                        }
                                    }
                                    break;
                                }
                                graphics.drawImage(self.avatarImage, self.width >> 1, panelTop, 17);
                                break;
                            }
                            case 55: {
                                Engine self = (Engine) this;
                                Engine view = self;
                                int statusIndex = 0;
                                // buttonH is the height of the button row: the font height plus 4
                                // px, plus a 3 px gap.
                                int buttonH = view.font.getHeight() + 4 + 3;
                                if (view.textTable == null) {
                                    view.textTable = self.loadTextLines(1);
                                }
                                String trophyName = "/trophy_bronze.plte";
                                switch (view.mode) {
                                    case 0:
                                        statusIndex = 324;
                                        break;
                                    case 1:
                                        trophyName = "/trophy_silver.plte";
                                        statusIndex = 325;
                                        break;
                                    case 2:
                                        statusIndex = 326;
                                        trophyName = "/trophy_gold.plte";
                                        break;
                                }
                                self.hintText = self.lookupText(statusIndex, view.textTable, 1);
                                self.nameBuffer = self.lookupText(333, view.textTable, 1);
                                self.helpText = self.lookupText(327, view.textTable, 1);
                                // The trophy image is built once and kept in backBuffer, so a
                                // later change of mode shows a different trophy only after
                                // backBuffer is cleared. The trophy screens 28 to 30 rebuild their
                                // image on every paint instead.
                                if (self.backBuffer == null) {
                                    byte[] nextBytes = PinBall.embedChunk(self.getBytes(26), readResource(trophyName));
                                    self.backBuffer = Image.createImage(nextBytes, 0, nextBytes.length);
                                }
                                GameObject menuPanel = view.bottomPanel;
                                int menuTop = view.drawTiledBackground(graphics);
                                view.paintFrame(graphics);
                                menuPanel.drawChars(graphics, self.helpText, 0, self.helpText.length, self.width >> 1, 3 + (menuTop - menuPanel.getHeight()) >> 1, 17);
                                int namePlateY = view.background.getHeight() + 3 + 6;
                                view.font.drawChars(graphics, self.nameBuffer, 0, self.nameBuffer.length, self.width >> 1, namePlateY, 17);
                                GameObject namePlayer = view.gameData.players[0];
                                namePlayer.drawAt(graphics, 7, self.height - buttonH - 212, true);
                                int badgeX = (self.width - 7 + namePlayer.spriteWidth) >> 1;
                                graphics.drawImage(self.backBuffer, badgeX, namePlateY + view.font.getHeight() + (self.backBuffer.getHeight() >> 1), 3);
                                // The label block is bottom-anchored, and each line's bottom edge
                                // steps down from two lines above the button row. Two lines
                                // therefore end exactly on top of that row.
                                int lineY = self.height - ((view.font.getHeight() << 1) + buttonH);
                                // The wrap width is twice the distance from badgeX to the right
                                // edge, so lines centred on badgeX can reach that edge but not
                                // pass it. With width 240 and a sprite 80 wide, badgeX is 156 and
                                // lines wrap at 168 px, spanning 72 to 240.
                                self.buttonLabels = wrapText(view.font, self.lookupText(332, view.textTable, 1), (self.width - badgeX) << 1, new char[][] {
                                    self.hintText
                                });
                                for (int labelIndex = 0; labelIndex < self.buttonLabels.length; labelIndex++) {
                                    view.font.drawChars(graphics, self.buttonLabels[labelIndex], 0, self.buttonLabels[labelIndex].length, badgeX, lineY, 33);
                                    lineY += view.font.getHeight();
                                }
                                break;
                            }
                            case 59: {
                                Engine self = (Engine) this;
                                Engine view = self;
                                if (view.textTable == null) {
                                    view.textTable = self.loadTextLines(1);
                                }
                                char[] statusText = BowlingGame.multiplayer ? self.lookupText(327, view.textTable, 1) : self.lookupText(4, self.strings, 0);
                                char[] promptText = self.lookupText(334, view.textTable, 1);
                                GameObject statusPanel = view.bottomPanel;
                                int statusTop = view.drawTiledBackground(graphics);
                                view.paintFrame(graphics);
                                statusPanel.drawChars(graphics, statusText, 0, statusText.length, self.width >> 1, 3 + (statusTop - statusPanel.getHeight() >> 1), 17);
                                GameObject summaryPlayer = view.gameData.players[0];
                                summaryPlayer.animating = false;
                                int offsetX = 7 + summaryPlayer.spriteWidth;
                                int textWidth = self.width - 6 - offsetX;
                                char[][] summaryLines = wrapText(view.font, promptText, textWidth, null);
                                GameObject summaryText = view.font;
                                int summaryY = view.background.getHeight() + view.font.getHeight();
                                int summaryFrameW = self.getFrameWidth();
                                int summaryFrameH = self.getFrameHeight();
                                boolean summaryCenter = (offsetX == 0);
                                drawLines(graphics, summaryText, summaryLines, offsetX, summaryY, textWidth, summaryFrameW, summaryFrameH,
                                summaryCenter);
                                int summaryPlayerY = view.height - (view.font.getHeight() + 4 + 6) - 212;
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
                                            int messageHeight = screen.getTitle().length * (bottomPanel.getHeight() + 3) + 3;
                                            graphics.setColor(16777215);
                                            for (int msgIdx = 0; msgIdx < screen.getTitle().length; msgIdx++) {
                                                bottomPanel.drawChars(graphics, screen.getTitle()[msgIdx], 0, screen.getTitle()[msgIdx].length, width / 2, 3 + (messageHeight - bottomPanel.getHeight() >> 1), 17);
                                            }
                                            headerTop += 3;
                                        }
                                        // This is the height of the text block: up to
                                        // getFrameHeight() lines, each a font height plus a 3 px
                                        // gap, with no trailing gap. Five lines in a 14 px font
                                        // take 5 * 17 - 3 = 82 px.
                                        int linesHeight = screen.getLines()[0].length <= getFrameHeight() ? screen.getLines()[0].length * (font.getHeight() + 3) - 3 : getFrameHeight() * (font.getHeight() + 3) - 3;
                                        // Screens 51, 52, 56 and 57 start the text right under the
                                        // header. All others centre it vertically in the content
                                        // height held in menuIndex.
                                        int linesStart = ((screenType != 52) && ((screenType != 51) && (screenType != 56 && screenType != 57)))
                                                            ? ((menuIndex - linesHeight) / 2)
                                                            : headerTop;
                                        if (screenType != 52) {
                                            drawLines(graphics, font, screen.getLines()[0], 3, linesStart + background.getHeight(), width - 6, getFrameWidth(), getFrameHeight(), true);
                                        } else {
                                            drawLines(graphics, font, screen.getLines()[0], 3, linesStart, width - 6, getFrameWidth(), getFrameHeight(), true);
                                        }
                                        int indicatorX = width - font.charsWidth(charBufferA, 0, charBufferA.length);
                                        int indicatorY = background.getHeight() + 3;
                                        // The up arrow sits just under the header image, and the
                                        // down arrow ends at the bottom of the content area. Each
                                        // appears only while isAtStart or isAtEnd reports more
                                        // text in that direction.
                                        int bottomIndicatorY = headerTop + menuIndex - font.getHeight();
                                        if (!isAtStart()) {
                                            font.drawChars(graphics, charBufferA, 0, charBufferA.length, indicatorX, indicatorY, 20);
                                        }
                                        if (!isAtEnd()) {
                                            font.drawChars(graphics, charBufferB, 0, charBufferB.length, indicatorX, bottomIndicatorY, 36);
                                        }
                                        if (screenType == 54 || screenType == 55) {
                                            int scoreResult = BowlingGame.gamesWon;
                                            Engine self2 = (Engine) this;
                                            GameObject detailPlayer = self2.gameData.players[0];
                                            int buttonH2 = font.getHeight() + 4 + 3;
                                            detailPlayer.drawAt(graphics, 7, height - buttonH2 - 212, true);
                                            int offsetX2 = 7 + detailPlayer.spriteWidth;
                                            // Text 130 is used when gamesWon is exactly 5, and
                                            // text 128 otherwise.
                                            int msgId = (scoreResult == 5) ? 130 : 128;
                                            int textW2 = width - 6 - offsetX2;
                                            char[][] wonLines = wrapText(font, lookupText(msgId, strings, 0), textW2, null);
                                            GameObject wonFont = font;
                                            int wonY = self2.background.getHeight() + font.getHeight();
                                            int wonFrameW = getFrameWidth();
                                            int wonFrameH = getFrameHeight();
                                            boolean wonCenter = (offsetX2 == 0);
                                            drawLines(graphics, wonFont, wonLines, offsetX2, wonY, textW2, wonFrameW, wonFrameH, wonCenter);
                                        }
                                        // Scorecard screens: 51 follows selectedIndex for the card
                                        // and playerIndex for the sprite, while 56 and 57 always
                                        // show the first and second scorecard and sprite.
                                        if (screenType == 51 || (screenType == 56 || screenType == 57)) {
                                            Image panelImg = loadImage("/scrdark.png");
                                            BowlingGame gameData3 = ((Engine) this).gameData;
                                            // Cells start at panelX + 55, where panelX is the
                                            // screen centre minus one and a half cell widths. With
                                            // width 240 and cells 50 wide, panelX is 45 and the
                                            // first cell sits at x 100.
                                            int panelX = (width >> 1) - ((panelImg.getWidth() >> 1) * 3);
                                            GameObject scoreGrid = gameData3.frameScorecards[selectedIndex];
                                            int targetIndex = gameData3.players[selectedIndex].playerIndex;
                                            if (screenType == 56 || screenType == 57) {
                                                targetIndex = screenType == 56 ? 0 : 1;
                                                scoreGrid = (screenType == 56)
                                                                    ? gameData3.frameScorecards[0]
                                                                    : gameData3.frameScorecards[1];
                                            }
                                            GameObject miniFont = ((Engine) this).smallFont;
                                            Image cellImg = loadImage("/scrdark.png");
                                            Engine self4 = (Engine) this;
                                            String marks = scoreGrid.text;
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
                                                int frameScore = scoreGrid.frameScores[frameCol];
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
                                            char[] totalLabel = self4.lookupText(8, self4.strings, 0);
                                            miniFont.drawChars(graphics, totalLabel, 0, totalLabel.length, totalX + 26, totalY, 17);
                                            // A total that is not positive is shown as 0.
                                            char[] totalScore = scoreGrid.getTotalScore() > 0 ? Integer.toString(scoreGrid.getTotalScore()).toCharArray() : Integer.toString(0).toCharArray();
                                            miniFont.drawChars(graphics, totalScore, 0, totalScore.length, totalX + 26, totalY + miniFont.getHeight(), 17);
                                            graphics.setColor(5544899);
                                            graphics.fillRect(7, 210, 101, 60);
                                            String playerName = self4.gameData.players[selectedIndex].text;
                                            // 101 px is the width of the name panel filled at x 7,
                                            // and 57 is its centre. Names wider than that in the
                                            // main font switch to the small font.
                                            GameObject nameFont = 101 < self4.font.charsWidth(playerName.toCharArray(), 0, playerName.length()) ? self4.smallFont : self4.font;
                                            // For the player whose playerIndex is 1, the name is
                                            // split at the first space into two lines, and the
                                            // second line keeps its leading space. Other names
                                            // still too wide in the chosen font are cut to six
                                            // characters plus "...".
                                            if (self4.gameData.players[selectedIndex].playerIndex == 1) {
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
                                                    nameChars = self4.defaultName.toCharArray();
                                                }
                                                nameFont.drawChars(graphics, nameChars, 0, nameChars.length, 57, 210, 17);
                                            }
                                            if (BowlingGame.playerCount > 1) {
                                                char[] switchHint = self4.lookupText(7, self4.strings, 0);
                                                int nameHeight = nameFont.getHeight();
                                                nameFont.drawChars(graphics, switchHint, 0, switchHint.length, 57, 210 + (60 - nameHeight), 17);
                                                // The arrows sit at the panel's bottom edge (210 +
                                                // 60 = 270), centred on the last text line, and
                                                // anchored to the panel's left edge (x 7) and right
                                                // edge (x 108).
                                                int arrowY = 270 - (nameHeight >> 1);
                                                graphics.drawImage(self4.getIcon(130), 7, arrowY, 6);
                                                graphics.drawImage(self4.getIcon(131), 108, arrowY, 10);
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
                                            GameObject active = self4.gameData.players[targetIndex];
                                            active.animating = false;
                                            active.drawAt(graphics, 7, 14, true);
                                        } else if (screenType == 52) {
                                            instance.clearImages();
                                            GameObject rightPlayer = ((Engine) this).gameData.players[1];
                                            rightPlayer.animating = false;
                                            int buttonH3 = font.getHeight() + 4 + 3;
                                            rightPlayer.drawAt(graphics, width - rightPlayer.spriteWidth >> 1, height - buttonH3 - 212, false);
                                        }
                                        // The status line shows currentObject only while
                                        // needsRedraw is set. In state 8 the same choice follows
                                        // debugMode instead.
                                        Object pendingObj = needsRedraw ? currentObject : null;
                                        drawStatusLine(graphics, (char[]) pendingObj, (char[]) dialogMessage);
                                        break;
                                    }
                                    case -9:
                                    case -8:
                                    case -5:
                                    case -4:
                                    case -2: {
                                        int itemTop = paintFrame(graphics);
                                        Image titleImage = background;
                                        int secondaryTop = titleImage != null ? 0 + titleImage.getHeight() : 0 + bottomPanel.getHeight();
                                        if (screen.getTitle() != null) {
                                            for (int lineIndex = 0; lineIndex < screen.getTitle().length; lineIndex++) {
                                                bottomPanel.drawChars(graphics, screen.getTitle()[lineIndex], 0, screen.getTitle()[lineIndex].length, width / 2, 3 + (secondaryTop - bottomPanel.getHeight() >> 1), 273);
                                            }
                                        }
                                        int itemY = itemTop;
                                        if (screen.getLines() != null) {
                                            GameObject activeFont = font;
                                            int itemIndex = menuIndex;
                                            int itemWidth = width;
                                            // One font line is reserved above and below the list
                                            // for the scroll arrows. menuIndex serves here as the
                                            // height of the content area.
                                            int availableHeight = itemIndex - (2 * activeFont.getHeight());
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
                                                // animFrames holds eight values per entry. The
                                                // scroll offset for -8 and -9 screens is the product
                                                // of the entry's values 0 and 3.
                                                int animOffset = animIndex << 3;
                                                itemY -= animFrames[animOffset] * animFrames[animOffset + 3];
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
                                                int selectedLine = ((int[]) (int[]) screen.items[0])[7];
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
                                                int arrowX = itemWidth + 0 - activeFont.charsWidth(charBufferA, 0, charBufferA.length);
                                                int arrowY = itemTop;
                                                activeFont.drawChars(graphics, charBufferA, 0, charBufferA.length, arrowX, arrowY, 20);
                                            }
                                            if (showBottom) {
                                                int arrowX2 = itemWidth + 0 - activeFont.charsWidth(charBufferB, 0, charBufferA.length);
                                                int arrowY2 = itemTop + itemIndex - activeFont.getHeight();
                                                activeFont.drawChars(graphics, charBufferB, 0, charBufferA.length, arrowX2, arrowY2, 36);
                                            }
                                        }
                                        if (screen.getType() == -9) {
                                            // Credits start one content height below the last
                                            // item, so they move up into view along with itemY as
                                            // the scroll offset grows.
                                            int creditY = itemY + menuIndex;
                                            for (int creditIndex = 0; creditIndex < creditLines.length; creditIndex++) {
                                                font.drawChars(graphics, creditLines[creditIndex], 0, creditLines[creditIndex].length, width / 2, creditY, 273);
                                                creditY += font.getHeight() + 3;
                                            }
                                        }
                                        break;
                                    }
                                    case -7: {
                                        graphics.setColor(16777215);
                                        graphics.fillRect(0, 0, width, height);
                                        if (hasImage) {
                                            char[][] paragraphLines = screen.getLines()[0];
                                            int paragraphY = height - font.getHeight() * paragraphLines.length;
                                            drawLines(graphics, font, paragraphLines, 0, paragraphY, width, getFrameWidth(), getFrameHeight(), true);
                                        }
                                        Object infoObj = needsRedraw ? currentObject : null;
                                        drawStatusLine(graphics, (char[]) infoObj, (char[]) dialogMessage);
                                        break;
                                    }
                                    case -6: {
                                        Image splash = backgroundImage;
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
                                        if (hasImage) {
                                            char[][] splashLines = screen.getLines()[0];
                                            int splashY = height - font.getHeight() * splashLines.length;
                                            drawLines(graphics, font, splashLines, 0, splashY, width, getFrameWidth(), getFrameHeight(), true);
                                        }
                                        Object splashObj = needsRedraw ? currentObject : null;
                                        drawStatusLine(graphics, (char[]) splashObj, (char[]) dialogMessage);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    case 8:
                        // In state 8, only buffer 1 paints the game.
                        switch (bufferIndex) {
                            case 1:
                                if (gameData != null) {
                                    gameData.paint(graphics);
                                }
                                Object statusObj = debugMode ? currentObject : null;
                                pushItem(statusObj);
                                if (statusObj == null && debugMode) {
                                    pushItem(instance.cacheObject);
                                }
                                drawStatusLine(graphics, (char[]) statusObj, (char[]) dialogMessage);
                                break;
                        }
                        break;
                    case 10:
                        if (bowlerMenu != null) {
                            bowlerMenu.drawMenu(graphics);
                        }
                        break;
                    case 12:
                        if (bottomMenu != null) {
                            bottomMenu.paint(graphics);
                        }
                        break;
                }
                // This overlays up to three text rows at the top left, each on a magenta bar as
                // wide as its text. A null slot still takes up its row, so the rows keep fixed
                // positions. exitSprite supplies both the font and the row height.
                if (menuItems[0] != null || menuItems[2] != null && exitSprite != null) {
                    graphics.setClip(0, 0, width, height);
                    int rowHeight = exitSprite.getHeight() + 1;
                    int rowY = 0;
                    for (int slot = 0; slot < 3; slot++) {
                        char[] rowText = menuItems[slot];
                        if (rowText != null) {
                            int rowWidth = exitSprite.charsWidth(rowText, 0, rowText.length);
                            graphics.setColor(0xFF00FF);
                            graphics.fillRect(0, rowY, rowWidth, rowHeight);
                            graphics.setColor(0);
                            exitSprite.drawChars(graphics, rowText, 0, rowText.length, 0, rowY, 20);
                        }
                        rowY += rowHeight;
                    }
                }
                return;
            }
        }
        // This screen is reached only while finished is set. The font is the system face, plain
        // style, SIZE_SMALL (8), and the previous font is restored at the end.
        Font currentFont = Font.getFont(0, 0, 8);
        Font savedFont = graphics.getFont();
        graphics.setFont(currentFont);
        String[] lines = {
            "Press 5 to Continue",
            "Appuie sur 5 pour continuer",
            "Premi 5 per continuare",
            "Dr\u00fccke 5 zum Fortfahren",
            "Pulsa 5 para continuar"
        };
        int lineIdx = 0;
        graphics.setColor(0);
        graphics.fillRect(0, 0, ((Canvas) this).getWidth(), ((Displayable) this).getHeight());
        int startY = lineIdx;
        graphics.setColor(16777215);
        // The first line's y is the height divided by the block height, plus two font heights. For
        // 320 px and a 16 px font this is 320 / 80 + 32 = 36.
        int lineY = ((Displayable) this).getHeight() / (graphics.getFont().getHeight() * lines.length) + (graphics.getFont().getHeight() << 1);
        while (startY < lines.length) {
            // Every line uses the same left edge, the one that centres the second line. Line
            // spacing uses the default font's height plus 5 px.
            int lineX = (((Canvas) this).getWidth() >> 1) - (graphics.getFont().stringWidth(lines[1]) >> 1);
            graphics.drawString(lines[startY], lineX, lineY, 20);
            lineY += 5 + Font.getDefaultFont().getHeight();
            startY++;
        }
        graphics.setFont(savedFont);
    }
}
