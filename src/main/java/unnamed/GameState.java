/*
 * Keeps the game's shared state, layout sizes and timers as static fields that the screens read
 * and write. An instance draws the soft-key labels along the bottom edge and the arrow buttons.
 * drawSoftKeys takes text ids, looks them up in the text table and draws them with the menu font
 * of GameScreen2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The soft-key bar that every screen draws its labels with, and the game's
 * shared state and layout constants.
 */
public class GameState {
    // game screen: 1 loading, 2 menu, 3 playing, 5 time up, 6 result, 7 word list,
    // 8 download offer, 9 already solved, 10 one word left
    public static int mode;
    public static int loadStep;
    public static boolean repaint;
    public static int nextScreen;
    public static int pageIndex;
    public static int appState;
    public static boolean unusedFlag;
    public static boolean flagM;
    public static boolean swapSoftKeys;
    public static int frameCount;
    public static boolean loadComplete;
    public static int menuIndex;

    public static SaveStore saveStore;
    public static int slotCount = 3;
    // trading cards unlocked, and how many there are
    public static int cardsUnlocked;
    public static int cardCount = GlyphCodes.GLYPHS.length;
    public static boolean tutorialSeen;
    public static boolean cheatEnabled;
    // text id of the sound item: 6 "on", 7 "off"
    public static int soundTextId = 6;
    public static boolean musicOn;
    public static boolean inGameMenu;
    public static boolean menuLocked;
    public static int timerValue;
    public static int timerReset = 25;
    public static boolean pendingA;
    public static boolean pendingB;
    public static int savedSelection;
    public static int selectedEntry;
    public static boolean skipSlideIn = true;
    public static int rowSpread;

    // frame counts on the 70 ms tick
    public static int pauseLimit = 25;
    public static int clearSteps = 15;
    public static int blinkCounter;
    /**
     * 14 frames last 980 ms at 70 ms a frame.
     */
    public static int blinkPeriod = 14;
    public static int frameDelay = 40;
    public static Stopwatch frameTimer = new Stopwatch();
    public static Stopwatch scrollTimer = new Stopwatch();

    // layout
    public static byte titleFontHeight;
    public static byte menuFontHeight;
    public static byte textFontHeight;
    public static int highlightBarHeight;
    public static int halfRowHeight;
    public static int padding = 12;
    public static int lineHeight;
    public static int menuLeft;
    public static int menuTop = 60;
    public static int maxListY = 60;
    public static int margin;
    public static int arrowWidth = 11;
    public static int arrowOffset = 16;
    public static int shadowOffset = 6;
    public static int barX = 30;
    public static int barY = 4;
    public static int barHeight = 3;
    public static int barTopOffset = 1;
    public static int scrollerHeight = 28;
    public static Image scrollArrowImage;

    /**
     * When false, drawSoftKeys draws nothing.
     */
    public boolean softkeysEnabled = true;

    /**
     * Must run after textFontHeight is set, or else lineHeight stays 0.
     */
    public void setup() {
        lineHeight = textFontHeight;
    }

    // Labels of the left (27) and right (29) soft keys; -1 is none
    public void drawSoftKeys(int leftTextId, int rightTextId, Graphics g) {
        if (!this.softkeysEnabled) {
            return;
        }
        // With swapSoftKeys the left id is drawn on the right and the right id on the left.
        if (swapSoftKeys) {
            int id = leftTextId;
            leftTextId = rightTextId;
            rightTextId = id;
        }
        FontRenderer font = GameScreen2.instance.fontRenderer;
        font.useFont(GameScreen2.menuFont);
        // The bar sits 2 px above the bottom edge: at 320 px high with a 14 px font, the text
        // starts at y 304 and its box covers 302 to 319 (height 18).
        int y = GameScreen2.screenHeight - font.getHeight() - 2;
        // Resets the clip to the whole screen so that a clip left by the screen's own drawing does
        // not cut the labels.
        g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        g.setColor(0x480202);
        if (leftTextId != -1) {
            String label = GameScreen2.textTable.getText(leftTextId).toUpperCase();
            g.fillRect(0, y - 2, font.stringWidth(label) + 8, font.getHeight() + 4);
            font.drawString(g, label, 4, y, Graphics.TOP | Graphics.LEFT);
        }
        if (rightTextId != -1) {
            String label = GameScreen2.textTable.getText(rightTextId).toUpperCase();
            // The box is right-aligned to end at the screen edge, with the text 4 px inside it.
            g.fillRect(GameScreen2.screenWidth - font.stringWidth(label) - 8, y - 2, font.stringWidth(label) + 8, font.getHeight() + 4);
            font.drawString(g, label, GameScreen2.screenWidth - 4, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // An arrow button size pixels high and half as wide, pointing left (dir 0) or right (dir 1)
    public void drawButton(Graphics g, int x, int y, int bgColor, int size, int dir, boolean enabled, int fgColor) {
        // Example: size 20 gives a 10 x 20 box; pointing left, the triangle is (x+2, y+10), (x+8,
        // y+3), (x+8, y+17). When disabled, only the box is drawn.
        int w = size >> 1;
        g.setColor(bgColor);
        g.fillRect(x, y, w, size);
        if (enabled) {
            g.setColor(fgColor);
            int tip = dir == 0 ? x + 2 : x + w - 2;
            int back = dir == 0 ? x + w - 2 : x + 2;
            g.fillTriangle(tip, y + (size >> 1), back, y + 3, back, y + size - 3);
        }
    }
}
