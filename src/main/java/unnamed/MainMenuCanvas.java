/*
 * Runs the game's menu system on a MIDP canvas, with the static currentMenu holding the id of the
 * active screen. showMenu fills the ListMenu slot for a screen with item ids, item types, scroll
 * text or a laid-out message. handleKey turns key codes into list movement, text scrolling,
 * cheat-code tracking, executeAction or handleBack. executeAction acts on the selected item and
 * then follows the ListMenu's next menu, while handleBack restores state saved per menuIndex in
 * difficulties and selectedItems. The range list (menu 3) and the puzzle list (menu 4) share
 * selectedMenu, levelPageIndex, puzzleListIndex and puzzleNumber with their paint methods.
 * loadImages(false) must run before the menu screens are shown, because it initialises the
 * ListMenu.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.RealSteelMIDlet;

/**
 * Menu screen that also hosts the card viewer, the stats page, the puzzle range and puzzle lists,
 * and the puzzle download flow.
 */
public class MainMenuCanvas extends BaseCanvas {
    /**
     * Zero-based card index on menu 24; handleKey wraps it between 0 and GameState.cardCount - 1.
     */
    public int pageIndex = 0;
    /**
     * Image of the current card, or resource 58374 when pageIndex is not below
     * GameState.cardsUnlocked; handleBack drops it when leaving menu 24.
     */
    public Image displayImage;
    public GameState softKeyBar;
    /**
     * Static id of the active screen, read by drawFrame, handleKey and executeAction and changed
     * both directly and through showMenu.
     */
    public static int currentMenu;
    /**
     * Screen that was current before the last showMenu call; menu 6 stops the sound only when it
     * is entered from menu 0.
     */
    public int previousMenu;
    public GameScreen2 display;
    /**
     * First puzzle number of each ten-puzzle range on menu 3; entry i is always i * 10 + 1 when
     * rebuilt, so index 2 holds 21.
     */
    public int[] rangeStarts = {1, 11, 21, 31, 41, 51, 61, 71, 81, 91};
    /**
     * Index into rangeStarts of the top visible row on menu 3.
     */
    public int levelPageIndex = 0;
    /**
     * Scroll offset of the five-row puzzle list on menu 4, from 0 to 5, so offset plus row reaches
     * positions 0 to 9 of a ten-puzzle range.
     */
    public int puzzleListIndex = 0;
    /**
     * One-based first puzzle of the range shown on menu 4; the row label is puzzleNumber + row +
     * puzzleListIndex, and isSolved is given that value minus one.
     */
    public int puzzleNumber = 1;
    public int menuVar;
    /**
     * Difficulty chosen on menu 2 (0, 1 or 2); it indexes GameState.saveStore.markers and picks
     * which solved array is enlarged after a download.
     */
    public static int difficulty = 0;
    /**
     * Number of list rows on menus 3 and 4, taken from countFilledEntries and capped to
     * rangeStarts.length on menu 3.
     */
    public int visibleItems;
    /**
     * Section of menuStrings whose lines give the row labels and whose slot in difficulties and
     * selectedItems stores saved state.
     */
    public int menuIndex;
    /**
     * Highlighted row within the visible window of the current list, not an absolute position.
     */
    public int selectedMenu;
    public String[][] menuStrings;
    /**
     * Per-menuIndex saved values that handleBack restores; depending on the screen a slot holds a
     * difficulty or a puzzle number.
     */
    public int[] difficulties = new int[6];
    /**
     * Per-menuIndex saved highlighted row, restored by handleBack.
     */
    public int[] selectedItems = new int[6];
    /**
     * Set when item 59 is chosen on menu 11; while true, choosing a difficulty on menu 2 leads to
     * the download prompt (menu 22) and not to the range list.
     */
    public static boolean buyingPuzzles;
    public String menuFileName = "menu.txt";
    /**
     * Column of the stats arrays that paintStats shows; left and right keys on menu 10 cycle it
     * through 0, 1, 2.
     */
    public int statsDifficulty = 0;
    /**
     * Sum of saveStore.points over all slots, recomputed each time the stats screen is opened.
     */
    public int totalPoints;
    public Thread thread;
    /**
     * Runnable started on its own thread from menu 22; while currentMenu is 13, drawFrame polls
     * its pending, ready and errorText fields.
     */
    public static PuzzleLoader puzzleDownloader;
    /**
     * Item id of the extra main-menu entry, set to 66, 67 or 68 in the constructor from the label
     * text.
     */
    public static int moreGamesItemId;
    public ListMenu menuManager;
    /**
     * Stats arrays start as three copies of 8; opening stats makes the first three refer to
     * saveStore's arrays, while statAverageTime keeps this array and is filled in place.
     */
    public int[] statSolved;
    public int[] statPoints;
    public int[] statBestTime;
    public int[] statAverageTime;
    /**
     * Each cheat pair holds a fixed code and a window of the last keys of the same length; a match
     * happens when the window equals the code element by element.
     */
    public int[] cheatOnCode;
    public int[] cheatOnKeys;
    public int[] cheatOffCode;
    public int[] cheatOffKeys;

    public MainMenuCanvas() {
        super();
        // The soft key bar comes from the base canvas and is shared with the ListMenu created
        // below.
        this.softKeyBar = getGameState();
        GameConfig.frameInterval = 70L;
        GameConfig.flagTouch = true;
        this.display = GameScreen2.instance;
        GameState.savedSelection = 0;
        this.menuManager = new ListMenu(this.softKeyBar);

        // Loads every menu text section from resource 10240; the result is null if reading throws.
        this.menuStrings = readMenuStrings(10240);
        puzzleDownloader = new PuzzleLoader(this.display);
        buyingPuzzles = false;

        // Only when the MIDlet reports a more-games entry: one fixed label in its upper-case or
        // title-case form gives 67, the other gives 68, and any other label gives 66.
        if (RealSteelMIDlet.showGetMoreGames) {
            if (!RealSteelMIDlet.moreGamesLabel.equals("MORE GLU GAMES") && !RealSteelMIDlet.moreGamesLabel.equals("More Glu Games")) {
                if (!RealSteelMIDlet.moreGamesLabel.equals("MORE GAMES") && !RealSteelMIDlet.moreGamesLabel.equals("More Games")) {
                    moreGamesItemId = 66;
                } else {
                    moreGamesItemId = 68;
                }
            } else {
                moreGamesItemId = 67;
            }
        }

        // Each stat shows 8 until the stats screen replaces these arrays.
        this.statSolved = new int[]{8, 8, 8};
        this.statPoints = new int[]{8, 8, 8};
        this.statBestTime = new int[]{8, 8, 8};
        this.statAverageTime = new int[]{8, 8, 8};

        this.cheatOnCode = new int[]{1, 5, 6, 2};
        // Key windows start zero-filled and the same length as their codes, so the first few keys
        // can never complete a match.
        this.cheatOnKeys = new int[this.cheatOnCode.length];
        this.cheatOffCode = new int[]{1, 2, 6, 5};
        this.cheatOffKeys = new int[this.cheatOffCode.length];
    }

    // Reads a '~'-terminated text resource: '%' starts a new section, each line is one entry.
    public String[][] readMenuStrings(int resourceId) {
        // Makes two passes over the resource: the first sizes the array from the section count and
        // the longest section, and the second fills it. For example "a\nb\n%\nc\n~" yields 2
        // sections.
        try {
            DataInputStream stream = ResourceLoader.openStream(resourceId);
            StringBuffer buffer = new StringBuffer();

            int section;
            int count = 1;
            int line = 0;
            int maxLines = 0;

            char symbol;
            while ((symbol = (char) stream.read()) != '~') {
                if (symbol == '%') {
                    ++count;
                    line = 0;
                    // Skips the character after '%', the line break ending the marker line, so it
                    // is not counted as a line.
                    stream.read();
                } else if (symbol == '\n') {
                    ++line;
                    if (line > maxLines) {
                        maxLines = line;
                        // A new maximum reached in a later section is stored one lower; tracing it
                        // through, n line breaks in a section after the first set maxLines to n -
                        // 1 when n exceeds the earlier maximum.
                        if (count > 1) {
                            --maxLines;
                        }
                    }
                }
            }

            // Rows a section does not fill stay null, and countFilledEntries relies on that.
            String[][] strings = new String[count][maxLines];
            stream.close();
            // The second pass needs the data from the start again, so the stream is closed and
            // reopened.
            stream = ResourceLoader.openStream(resourceId);
            section = 0;
            count = 0;

            while ((symbol = (char) stream.read()) != '~') {
                switch (symbol) {
                case '%':
                    ++section;
                    count = 0;
                    stream.read();
                    break;
                case '\n':
                    // Blank lines take no slot, and trim strips spaces and any '\r' before the
                    // line break.
                    if (buffer.length() > 0) {
                        strings[section][count] = buffer.toString().trim();
                        ++count;
                        buffer.delete(0, buffer.length());
                    }
                    break;
                default:
                    buffer.append(symbol);
                }
            }

            stream.close();
            return strings;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Counts non-null rows of one menuStrings section, which equals the number of non-blank lines
     * stored in that section; a section holding 5 lines in 6 columns gives 5.
     */
    public int countFilledEntries(int index) {
        int count = 0;

        for (int i = 0; i < this.menuStrings[index].length; ++i) {
            if (this.menuStrings[index][i] != null) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Configures the ListMenu slot for one screen, records previousMenu and makes the screen
     * current. Passing -1 returns to the main menu with a forced reset.
     */
    public void showMenu(int menu, boolean forceReset) {
        System.out.println(new StringBuffer("curr_menu=").append(menu).append(" showGetMoreGames=").append(RealSteelMIDlet.showGetMoreGames).toString());
        // When the menu is not locked, every screen change restarts the timer at 25; menu 20 locks
        // it while sound is being toggled.
        if (!GameState.menuLocked) {
            GameState.timerValue = GameState.timerReset = 25;
        }

        if (menu == -1) {
            this.previousMenu = 0;
            menu = 0;
            currentMenu = 0;
            forceReset = true;
        }

        // In the -1 case this still leaves previousMenu at 0, because currentMenu was set to 0
        // just above.
        this.previousMenu = currentMenu;
        currentMenu = menu;
        // Defaults of 6 visible rows and mode 0; each case that lists items lays out its bounds
        // again for its own count.
        this.menuManager.setVisibleCount(6);
        this.menuManager.setMode(0);
        // Without a forced reset the slot keeps its state from the last visit, such as its
        // selection.
        if (forceReset) {
            this.menuManager.slots[menu].reset();
        }

        this.menuManager.layoutBounds(6);
        // Ids with no case here (such as 3, 4, 5, 13 to 19 and 23) get only the defaults above.
        switch (menu) {
        case 0:
            if (RealSteelMIDlet.showGetMoreGames) {
                GameState.inGameMenu = true;
                GameState.menuLocked = false;
                GameState.timerValue = GameState.timerReset;
                // The main menu items with the extra entry; the two branches below differ only in
                // the type given to the first item (2 when validation failed, 1 otherwise).
                int[] menuItemIds = new int[]{8, moreGamesItemId, 99, 56, 12, 79};
                if (GameScreen2.validationFailed) {
                    int[] menuItemTypes = new int[]{2, -1, 20, 7, 8, -1};
                    int count = menuItemIds.length;
                    this.menuManager.layoutBounds(count);
                    this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, -1, 0, 93);
                    this.menuManager.setSlotItems(menu, menuItemIds, count);
                } else {
                    int[] menuItemTypes = new int[]{1, -1, 20, 7, 8, -1};
                    int count = menuItemIds.length;
                    this.menuManager.layoutBounds(count);
                    this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, -1, 0, 93);
                    this.menuManager.setSlotItems(menu, menuItemIds, count);
                }
            } else {
                GameState.inGameMenu = true;
                GameState.menuLocked = false;
                GameState.timerValue = GameState.timerReset;
                // The same menu without the extra entry, so every list has five items.
                int[] menuItemIds = new int[]{8, 99, 56, 12, 79};
                if (GameScreen2.validationFailed) {
                    int[] menuItemTypes = new int[]{2, 20, 7, 8, -1};
                    int count = menuItemIds.length;
                    this.menuManager.layoutBounds(count);
                    this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, -1, 0, 93);
                    this.menuManager.setSlotItems(menu, menuItemIds, count);
                } else {
                    int[] menuItemTypes = new int[]{1, 20, 7, 8, -1};
                    int count = menuItemIds.length;
                    this.menuManager.layoutBounds(count);
                    this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, -1, 0, 93);
                    this.menuManager.setSlotItems(menu, menuItemIds, count);
                }
            }

            // Entering the main menu always restarts sound 0.
            this.display.stopSound();
            this.display.playSound((byte) 0);
            break;
        case 1: {
            // Menu 2 reads menuOrigin to choose its configuration; 0 here, while menu 11 sets it
            // to 1.
            GameScreen2.menuOrigin = 0;
            GameState.menuLocked = false;
            this.display.stopSound();
            int[] menuItemIds = new int[]{37, 38};
            int[] menuItemTypes = new int[]{2, 11};
            int count = menuItemIds.length;
            this.menuManager.layoutBounds(count);
            this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, 0, 0, 1);
            this.menuManager.setSlotItems(menu, menuItemIds, count);
            break;
        }
        case 2: {
            this.display.stopSound();
            int[] menuItemIds = new int[]{40, 41, 42};
            int[] menuItemTypes = new int[]{-1, -1, -1};
            int count = menuItemIds.length;
            this.menuManager.layoutBounds(count);
            // The value passed differs by origin: 0 or 1 (depending on validation) when reached
            // from menu 1, and 11 when reached from menu 11.
            if (GameScreen2.menuOrigin == 0) {
                if (GameScreen2.validationFailed) {
                    this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, 0, 0, 1);
                } else {
                    this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, 1, 0, 1);
                }
            } else {
                this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, 11, 0, 1);
            }

            this.menuManager.setSlotItems(menu, menuItemIds, count);
            break;
        }
        case 6: {
            if (this.previousMenu == 0) {
                this.display.stopSound();
            }

            // The single item's text id is GameState.soundTextId, which executeAction swaps
            // between 6 and 7.
            int[] menuItemIds = new int[]{GameState.soundTextId};
            int[] menuItemTypes = new int[]{6};
            int count = menuItemIds.length;
            this.menuManager.layoutBounds(count);
            this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, 0, 0, 1);
            this.menuManager.setSlotItems(menu, menuItemIds, count);
            break;
        }
        case 7: {
            GameState.menuLocked = false;
            this.display.stopSound();
            this.menuManager.bounds.reset();
            // Text pages use the full width minus the left margin and the height minus the top
            // margin twice; maxLines is the inner height over the line height. With a height of
            // 200, padding 10 and lineHeight 20 that is (200 - 20) / 20 = 9 lines.
            this.menuManager.bounds.setBounds(GameState.menuLeft, GameState.menuTop, GameScreen2.screenWidth - GameState.menuLeft, GameScreen2.screenHeight - (GameState.menuTop << 1));
            int maxLines = (this.menuManager.bounds.height - (GameState.padding << 1)) / GameState.lineHeight;
            String message = GameScreen2.textTable.getText(20);
            this.display.scrollText.setText(message, maxLines);
            this.menuManager.configureSlot(menu, null, null, 56, -1, 0, -1, 0, -1, 1);
            break;
        }
        case 8: {
            GameState.menuLocked = false;
            this.display.stopSound();
            this.menuManager.bounds.setBounds(GameState.menuLeft, GameState.menuTop, GameScreen2.screenWidth - GameState.menuLeft, GameScreen2.screenHeight - (GameState.menuTop << 1));
            // The about page joins text 22, a blank line, the MIDlet's about info, text 23
            // followed by a version literal, then texts 24 and 25, each after a blank line.
            String message = new StringBuffer(String.valueOf(GameScreen2.textTable.getText(22))).append("\n").append("\n").append(RealSteelMIDlet.aboutInfo).append("\n").append(GameScreen2.textTable.getText(23)).append("1.0.0").append("\n").append("\n").append(GameScreen2.textTable.getText(24)).append("\n").append("\n").append(GameScreen2.textTable.getText(25)).toString();
            int maxLines = (this.menuManager.bounds.height - (GameState.padding << 1)) / GameState.lineHeight;
            System.out.println(new StringBuffer("maxLines=").append(maxLines).toString());
            this.display.scrollText.setText(message, maxLines);
            this.menuManager.configureSlot(menu, null, null, 12, -1, 0, -1, 0, -1, 1);
            break;
        }
        case 9: {
            GameState.menuLocked = false;
            this.display.stopSound();
            GameScreen2.messageLayout.layoutText(this.display.fontRenderer, GameScreen2.textTable.getText(19), GameScreen2.screenWidth);
            int height = GameScreen2.messageLayout.getHeight();
            // The shift binds looser than the subtractions, so the whole remainder is halved to
            // centre the message: 320 - 10 - 100 = 210 gives footerY 105.
            ListMenu.footerY = GameScreen2.screenHeight - GameState.padding - height >> 1;
            this.menuManager.configureSlot(menu, null, null, -1, -1, 0, -1, -1, 2, 3);
            break;
        }
        case 10:
            this.display.stopSound();
            this.menuManager.configureSlot(menu, null, null, 79, -1, 0, -1, 0, -1, 1);
            break;
        case 11: {
            GameScreen2.menuOrigin = 1;
            // Without the extra menu enabled, only item 59 is listed.
            if (!RealSteelMIDlet.extraMenuEnabled) {
                int[] menuItemIds = new int[]{59};
                int[] menuItemTypes = new int[]{2};
                int count = menuItemIds.length;
                this.menuManager.layoutBounds(count);
                this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, 1, 0, 1);
                this.menuManager.setSlotItems(menu, menuItemIds, count);
                break;
            }
            int[] menuItemIds = new int[]{59, 61};
            int[] menuItemTypes = new int[]{2, 12};
            int count = menuItemIds.length;
            this.menuManager.layoutBounds(count);
            this.menuManager.configureSlot(menu, menuItemIds, menuItemTypes, -1, -1, count, -1, 1, 0, 1);
            this.menuManager.setSlotItems(menu, menuItemIds, count);
            break;
        }
        case 12: {
            this.display.stopSound();
            this.menuManager.bounds.reset();
            this.menuManager.bounds.y = 100;
            this.menuManager.bounds.height = GameScreen2.screenHeight - this.menuManager.bounds.y;
            this.menuManager.bounds.setBounds(GameState.menuLeft, GameState.menuTop, GameScreen2.screenWidth - GameState.menuLeft, GameScreen2.screenHeight - (GameState.menuTop << 1));
            // After setBounds the line count is computed as in menu 7, then scroll text 58 is
            // shown.
            int maxLines = (this.menuManager.bounds.height - (GameState.padding << 1)) / GameState.lineHeight;
            this.display.scrollText.setTextById(58, maxLines);
            this.menuManager.configureSlot(menu, null, null, 61, -1, 0, -1, 11, -1, 1);
            break;
        }
        case 20: {
            // Settings list: the sound toggle, item 115 (type 24) and item 17 (type 21).
            int[] itemIds = new int[]{GameState.soundTextId, 115, 17};
            int[] itemTypes = new int[]{20, 24, 21};
            int count = itemIds.length;
            this.menuManager.layoutBounds(count);
            this.menuManager.configureSlot(menu, itemIds, itemTypes, -1, -1, count, -1, 0, 0, 1);
            this.menuManager.setSlotItems(menu, itemIds, count);
            // Stops the sound only when the settings were reached from the main menu flow, since
            // menu 0 sets inGameMenu and turning sound on clears it.
            if (GameState.inGameMenu) {
                this.display.stopSound();
            }
            break;
        }
        case 21: {
            GameScreen2.messageLayout.layoutText(this.display.fontRenderer, GameScreen2.textTable.getText(102), GameScreen2.screenWidth);
            int height = GameScreen2.messageLayout.getHeight();
            ListMenu.footerY = GameScreen2.screenHeight - GameState.padding - height >> 1;
            this.menuManager.configureSlot(menu, null, null, -1, -1, 0, 20, 20, 2, 3);
            break;
        }
        case 22: {
            GameScreen2.messageLayout.layoutText(this.display.fontRenderer, GameScreen2.textTable.getText(101), GameScreen2.screenWidth);
            int height = GameScreen2.messageLayout.getHeight();
            ListMenu.footerY = GameScreen2.screenHeight - GameState.padding - height >> 1;
            this.menuManager.configureSlot(menu, null, null, -1, -1, 0, 13, 2, 2, 3);
            break;
        }
        case 24:
            // The card viewer always opens at the first card, showing the locked image if no card
            // is unlocked.
            this.pageIndex = 0;
            if (this.pageIndex < GameState.cardsUnlocked) {
                this.displayImage = ResourceLoader.getImage(GlyphCodes.GLYPHS[this.pageIndex]);
            } else {
                this.displayImage = ResourceLoader.getImage(58374);
            }

            this.menuManager.configureSlot(menu, null, null, -1, -1, -1, -1, 20, -1, 1);
            break;
        case 25: {
            GameScreen2.messageLayout.layoutText(this.display.fontRenderer, GameScreen2.textTable.getText(101), GameScreen2.screenWidth);
            int height = GameScreen2.messageLayout.getHeight();
            ListMenu.footerY = GameScreen2.screenHeight - GameState.padding - height >> 1;
            this.menuManager.configureSlot(menu, null, null, -1, -1, 0, -1, 0, 2, 3);
            break;
        }
        default:
            break;
        }

        // Both pending input flags are cleared at the end of every screen change.
        GameState.pendingA = false;
        GameState.pendingB = false;
    }

    /**
     * Draws the card viewer: the card image centred, the title from text 115, a "page / cardCount"
     * counter near the bottom, and two arrow buttons at the left and right edges centred
     * vertically.
     */
    public void paintPreview(Graphics graphics) {
        this.display.drawBackground(graphics);
        BaseCanvas2.drawImage(graphics, this.displayImage, GameScreen2.halfWidth - (this.displayImage.getWidth() >> 1), GameScreen2.halfHeight - (this.displayImage.getHeight() >> 1), 20);
        this.softKeyBar.drawSoftKeys(-1, 1, graphics);
        this.display.fontRenderer.useFont(GameScreen2.titleFont);
        this.display.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(115), GameScreen2.screenWidth >> 1, 20, 17);
        this.display.fontRenderer.useFont(GameScreen2.textFont);
        this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.pageIndex + 1)).append(" / ").append(GameState.cardCount).toString(), GameScreen2.screenWidth >> 1, GameScreen2.screenHeight - 40, 17);
        int arrowHeight = 30;
        int arrowPadding = 5;
        int arrowY = (GameScreen2.screenHeight >> 1) - (arrowHeight >> 1);
        // The right arrow sits half its height plus padding from the right edge: on a 240-pixel
        // screen that is 240 - 15 - 5 = 220.
        int arrowRightX = GameScreen2.screenWidth - arrowHeight / 2 - arrowPadding;
        this.softKeyBar.drawButton(graphics, arrowPadding, arrowY, 4719106, arrowHeight, 0, true, 16777215);
        this.softKeyBar.drawButton(graphics, arrowRightX, arrowY, 4719106, arrowHeight, 1, true, 16777215);
    }

    /**
     * Draws the range list of menu 3, labelling row r "start - start+9" for
     * rangeStarts[levelPageIndex + r] and highlighting selectedMenu.
     */
    public void paintPuzzleList(Graphics graphics) {
        int titleId = 43;
        this.display.drawBackground(graphics);
        this.display.drawTitleWithText(graphics, titleId);
        this.display.fontRenderer.useFont(GameScreen2.menuFont);
        int count = this.visibleItems;
        int rowHeight = this.display.fontRenderer.getHeight();
        int gap = rowHeight >> 1;
        // Rows are separated by half a row height: 5 rows of 20 pixels give 100 + 4 * 10 = 140,
        // and the height is kept even so the halving below is exact.
        int listHeight = count * rowHeight + (count - 1) * gap;
        if (listHeight % 2 != 0) {
            listHeight--;
        }

        int headerBottom = this.display.titleImage.getHeight() + (rowHeight << 1);
        // Centres the list between the title block (title plus two rows) and two rows of margin at
        // the bottom; with a 320 screen, headerBottom 80 and listHeight 140 that is 80 + (320 - 80
        // - 40 - 140) / 2 = 110.
        int listTop = headerBottom + (GameScreen2.screenHeight - headerBottom - (rowHeight << 1) - listHeight >> 1);
        int rowY = listTop;

        for (int row = 0; row < this.visibleItems; row++) {
            int textWidth = this.display.fontRenderer.stringWidth(new StringBuffer(String.valueOf(this.rangeStarts[this.levelPageIndex + row])).append(" ").append("-").append(" ").append(this.rangeStarts[this.levelPageIndex + row] + 9).toString());
            int textX = GameScreen2.halfWidth - (textWidth >> 1);
            if (row == this.selectedMenu) {
                this.display.fontRenderer.useFont(GameScreen2.selectedFont);
                // The highlight bar width comes from the width of text 11, not the row label, so
                // every highlighted row gets the same bar; it is rounded up to even for exact
                // centring.
                int barWidth = this.display.fontRenderer.stringWidth(GameScreen2.textTable.getText(11));
                if (barWidth % 2 != 0) {
                    barWidth++;
                }

                int barX = GameScreen2.halfWidth - (barWidth >> 1);
                // Raises the bar so the text sits inside it, measured from the width of 'R'
                // against the shared half row height, and kept even.
                int barOffset = GameState.halfRowHeight - (this.display.fontRenderer.charWidth('R') >> 1);
                if (barOffset % 2 != 0) {
                    barOffset--;
                }

                // The bar has three parts: a left cap placed just before barX, the middle piece
                // tiled across barWidth, and a right cap after it.
                GameScreen2.highlightBar[0].drawAt(graphics, barX - GameScreen2.highlightBar[0].width, rowY - barOffset, 0);

                for (int dx = 0; dx < barWidth; dx += GameScreen2.highlightBar[1].width) {
                    GameScreen2.highlightBar[1].drawAt(graphics, barX + dx, rowY - barOffset, 0);
                }

                GameScreen2.highlightBar[2].drawAt(graphics, barX + barWidth, rowY - barOffset, 0);
                this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.rangeStarts[this.levelPageIndex + row])).append(" ").append("-").append(" ").append(this.rangeStarts[this.levelPageIndex + row] + 9).toString(), textX, rowY, 20);
            } else {
                this.display.fontRenderer.useFont(GameScreen2.menuFont);
                if (row < 1 && this.levelPageIndex == 0) {
                    this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.rangeStarts[this.levelPageIndex + row])).append(" ").append("-").append(" ").append(this.rangeStarts[this.levelPageIndex + row] + 9).toString(), textX, rowY, 20);
                } else {
                    this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.rangeStarts[this.levelPageIndex + row])).append(" ").append("-").append(" ").append(this.rangeStarts[this.levelPageIndex + row] + 9).toString(), textX, rowY, 20);
                }
            }

            int arrowGap;
            // Arrows sit 10 pixels from the list on screens up to 320 pixels high and 30 pixels
            // above that.
            if (GameScreen2.screenHeight <= 320) {
                arrowGap = 10;
            } else {
                arrowGap = 30;
            }

            int upX = GameScreen2.screenWidth / 2 - (GameState.arrowWidth >> 1);
            int upY = listTop - arrowGap - 3;
            int downY = listTop + listHeight + arrowGap;
            int downX = GameScreen2.screenWidth / 2 - (GameState.arrowWidth >> 1);
            // The up arrow, an 11-pixel-wide six-row triangle, appears unless the first range is
            // selected.
            if (this.selectedMenu + this.levelPageIndex > 0) {
                graphics.setColor(0);
                graphics.fillRect(upX, upY, 11, 1);
                graphics.fillRect(upX + 1, upY - 1, 9, 1);
                graphics.fillRect(upX + 2, upY - 2, 7, 1);
                graphics.fillRect(upX + 3, upY - 3, 5, 1);
                graphics.fillRect(upX + 4, upY - 4, 3, 1);
                graphics.fillRect(upX + 5, upY - 5, 1, 1);
            }

            // The down arrow appears unless the last range is selected.
            if (this.selectedMenu + this.levelPageIndex < this.rangeStarts.length - 1) {
                graphics.setColor(0);
                graphics.fillRect(downX, downY, 11, 1);
                graphics.fillRect(downX + 1, downY + 1, 9, 1);
                graphics.fillRect(downX + 2, downY + 2, 7, 1);
                graphics.fillRect(downX + 3, downY + 3, 5, 1);
                graphics.fillRect(downX + 4, downY + 4, 3, 1);
                graphics.fillRect(downX + 5, downY + 5, 1, 1);
            }

            rowY += rowHeight + gap;
        }

        this.softKeyBar.drawSoftKeys(0, 1, graphics);
    }

    /**
     * Draws the message last laid out into messageLayout, centred horizontally at footerY, so the
     * caller must lay out the text and set footerY before switching to a screen that uses this.
     */
    public void paintTitle(Graphics graphics) {
        this.display.drawBackground(graphics);
        this.display.fontRenderer.useFont(GameScreen2.selectedFont);
        GameScreen2.messageLayout.draw(graphics, 0, ListMenu.footerY, 17);
        this.softKeyBar.drawSoftKeys(2, 3, graphics);
    }

    /**
     * Draws the stats page for statsDifficulty: a header naming the difficulty between two arrows,
     * then a panel with solved, points, best time, average time and total points.
     */
    public void paintStats(Graphics graphics) {
        GameState.menuLocked = false;
        int titleId = 79;
        this.display.drawBackground(graphics);
        this.display.drawTitleWithText(graphics, titleId);
        int titleHeight = this.display.titleImage.getHeight();
        int contentTop = titleHeight + (GameState.padding << 1);
        this.display.fontRenderer.useFont(GameScreen2.titleFont);
        // The header uses texts 40, 41 and 42 for difficulties 0, 1 and 2.
        switch (this.statsDifficulty) {
        case 0:
            this.display.fontRenderer.stringWidth(GameScreen2.textTable.getText(40).toUpperCase());
            this.display.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(40).toUpperCase(), GameScreen2.halfWidth, titleHeight + GameState.padding + (GameState.padding >> 1), 17);
            break;
        case 1:
            this.display.fontRenderer.stringWidth(GameScreen2.textTable.getText(41).toUpperCase());
            this.display.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(41).toUpperCase(), GameScreen2.halfWidth, titleHeight + GameState.padding + (GameState.padding >> 1), 17);
            break;
        case 2:
            this.display.fontRenderer.stringWidth(GameScreen2.textTable.getText(42).toUpperCase());
            this.display.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(42).toUpperCase(), GameScreen2.halfWidth, titleHeight + GameState.padding + (GameState.padding >> 1), 17);
            break;
        default:
            break;
        }

        // The arrows are placed from the width of text 41 whatever difficulty is shown, so they
        // stay still when the header changes.
        int labelWidth = this.display.fontRenderer.stringWidth(GameScreen2.textTable.getText(41).toUpperCase());
        int arrowSize = 12;
        int arrowOffset = GameState.arrowOffset;
        int leftX = GameScreen2.halfWidth - (labelWidth >> 1) - arrowOffset;
        int leftY = titleHeight + GameState.padding + (GameState.padding >> 1) + (arrowSize >> 1);
        int rightY = titleHeight + GameState.padding + (GameState.padding >> 1) + (arrowSize >> 1);
        int rightX = GameScreen2.halfWidth + (labelWidth >> 1) + arrowOffset;
        graphics.setColor(4719106);
        graphics.fillRect(leftX, leftY - 5, 1, 11);
        graphics.fillRect(leftX - 1, leftY - 4, 1, 9);
        graphics.fillRect(leftX - 2, leftY - 3, 1, 7);
        graphics.fillRect(leftX - 3, leftY - 2, 1, 5);
        graphics.fillRect(leftX - 4, leftY - 1, 1, 3);
        graphics.fillRect(leftX - 5, leftY, 1, 1);
        graphics.fillRect(rightX + 6, rightY, 1, 1);
        graphics.fillRect(rightX + 5, rightY - 1, 1, 3);
        graphics.fillRect(rightX + 4, rightY - 2, 1, 5);
        graphics.fillRect(rightX + 3, rightY - 3, 1, 7);
        graphics.fillRect(rightX + 2, rightY - 4, 1, 9);
        graphics.fillRect(rightX + 1, rightY - 5, 1, 11);
        this.display.fontRenderer.useFont(GameScreen2.textFont);
        // The panel is centred in the space below the header using the background image height,
        // then raised by 55 pixels.
        int panelY = contentTop + (GameScreen2.screenHeight - contentTop - GameScreen2.backgroundImage.getHeight() >> 1) - 55;
        this.display.panelSprite = 0;
        int panelWidth = 240;
        int panelX = GameScreen2.halfWidth - (panelWidth >> 1);
        // Clamps the 240-pixel panel to the left edge on narrower screens.
        if (panelX < 0) {
            panelX = 0;
        }

        int rowHeight = 18;
        int valueWidth = 110;
        int panelPadTop = 7;
        int lineStep = 20;
        int labelIndent = 10;
        this.display.panel.drawSprite(graphics, this.display.panelSprite, panelX, panelY, 0);
        int firstLineY = panelY + panelPadTop + ((rowHeight >> 1) - (this.display.fontRenderer.getHeight() >> 1));
        int lineY = firstLineY;
        int labelX = panelX + labelIndent;
        this.display.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(50).toUpperCase(), labelX, lineY, 20);
        int textWidth = this.display.fontRenderer.stringWidth(new StringBuffer().append(this.statSolved[this.statsDifficulty]).toString());
        // Values are centred in the right 110 pixels of the panel: a 20-pixel value at panelX 0
        // lands at 240 - 110 + (55 - 10) = 175.
        this.display.fontRenderer.drawString(graphics, new StringBuffer().append(this.statSolved[this.statsDifficulty]).toString(), panelX + panelWidth - valueWidth + ((valueWidth >> 1) - (textWidth >> 1)), lineY, 20);
        lineY += lineStep;
        textWidth = this.display.fontRenderer.stringWidth(new StringBuffer().append(this.statPoints[this.statsDifficulty]).toString());
        this.display.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(51).toUpperCase(), labelX, lineY, 20);
        this.display.fontRenderer.drawString(graphics, new StringBuffer().append(this.statPoints[this.statsDifficulty]).toString(), panelX + panelWidth - valueWidth + ((valueWidth >> 1) - (textWidth >> 1)), lineY, 20);
        lineY += lineStep;
        this.display.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(52).toUpperCase(), labelX, lineY, 20);
        textWidth = this.display.fontRenderer.stringWidth(new StringBuffer().append(this.statBestTime[this.statsDifficulty]).toString());
        this.display.fontRenderer.drawString(graphics, new StringBuffer().append(this.statBestTime[this.statsDifficulty]).toString(), panelX + panelWidth - valueWidth + ((valueWidth >> 1) - (textWidth >> 1)), lineY, 20);
        lineY += lineStep;
        this.display.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(53).toUpperCase(), labelX, lineY, 20);
        // An average of 0, meaning nothing solved, is shown as " - ".
        if (this.statAverageTime[this.statsDifficulty] == 0) {
            textWidth = this.display.fontRenderer.stringWidth(" - ");
            this.display.fontRenderer.drawString(graphics, " - ", panelX + panelWidth - valueWidth + ((valueWidth >> 1) - (textWidth >> 1)), lineY, 20);
        } else {
            textWidth = this.display.fontRenderer.stringWidth(new StringBuffer().append(this.statAverageTime[this.statsDifficulty]).toString());
            this.display.fontRenderer.drawString(graphics, new StringBuffer().append(this.statAverageTime[this.statsDifficulty]).toString(), panelX + panelWidth - valueWidth + ((valueWidth >> 1) - (textWidth >> 1)), lineY, 20);
        }

        lineY += lineStep;
        textWidth = this.display.fontRenderer.stringWidth(new StringBuffer().append(this.totalPoints).toString());
        this.display.fontRenderer.drawString(graphics, GameScreen2.textTable.getText(54).toUpperCase(), labelX, lineY, 20);
        this.display.fontRenderer.drawString(graphics, new StringBuffer().append(this.totalPoints).toString(), panelX + panelWidth - valueWidth + ((valueWidth >> 1) - (textWidth >> 1)), lineY, 20);
    }

    /**
     * Draws the five-row puzzle list of menu 4, loading the solved and lock icons on first use.
     * Each row shows its menuStrings label plus a number and an icon: the solved icon for a solved
     * puzzle, the lock icon when the previous puzzle is unsolved, otherwise none.
     */
    public void paintPuzzleGrid(Graphics graphics) {
        if (this.display.solvedIcon == null) {
            this.display.solvedIcon = ResourceLoader.getImage(45057);
        }

        if (this.display.lockIcon == null) {
            this.display.lockIcon = ResourceLoader.getImage(45056);
        }

        int titleId = 44;
        this.display.drawBackground(graphics);
        this.display.drawTitleWithText(graphics, titleId);
        this.display.fontRenderer.useFont(GameScreen2.menuFont);
        int fontHeight = this.display.fontRenderer.getHeight();
        // The puzzle list always shows five rows, whatever visibleItems held before.
        this.visibleItems = 5;
        int count = this.visibleItems;
        int rowHeight = this.display.fontRenderer.getHeight();
        int gap = rowHeight >> 1;
        int listHeight = count * rowHeight + (count - 1) * gap;
        if (listHeight % 2 != 0) {
            listHeight--;
        }

        int headerBottom = this.display.titleImage.getHeight() + (fontHeight << 1);
        int listTop = headerBottom + (GameScreen2.screenHeight - headerBottom - (fontHeight << 1) - listHeight >> 1);
        int rowY = listTop;

        for (int row = 0; row < this.visibleItems; row++) {
            int textWidth = this.display.fontRenderer.stringWidth(new StringBuffer(String.valueOf(GameScreen2.textTable.getText(45).toUpperCase())).append(" ").append(this.puzzleNumber + row + this.puzzleListIndex).toString());
            int textX = GameScreen2.halfWidth - (textWidth >> 1);
            if (row == this.selectedMenu) {
                this.display.fontRenderer.useFont(GameScreen2.selectedFont);
                // The bar width comes from text 66 so that every row's highlight matches.
                int barWidth = this.display.fontRenderer.stringWidth(GameScreen2.textTable.getText(66).toUpperCase());
                if (barWidth % 2 != 0) {
                    barWidth++;
                }

                int barX = GameScreen2.halfWidth - (barWidth >> 1);
                int barOffset = GameState.halfRowHeight - (this.display.fontRenderer.charWidth('R') >> 1);
                if (barOffset % 2 != 0) {
                    barOffset--;
                }

                GameScreen2.highlightBar[0].drawAt(graphics, barX - GameScreen2.highlightBar[0].width, rowY - barOffset, 0);

                for (int dx = 0; dx < barWidth; dx += GameScreen2.highlightBar[1].width) {
                    GameScreen2.highlightBar[1].drawAt(graphics, barX + dx, rowY - barOffset, 0);
                }

                GameScreen2.highlightBar[2].drawAt(graphics, barX + barWidth, rowY - barOffset, 0);
            } else {
                this.display.fontRenderer.useFont(GameScreen2.menuFont);
                this.display.fontRenderer.drawString(graphics, "   ", textX - 20, rowY, 20);
            }

            // The zero-based puzzle index is the row's label minus one: puzzleNumber 11, row 2 and
            // offset 1 give label 14 and index 13.
            int puzzle = this.puzzleNumber + row - 1 + this.puzzleListIndex;
            if (this.display.isSolved(puzzle, this.display.currentDifficulty)) {
                if (this.puzzleNumber > 10) {
                    // The icon is placed one and a half icon widths left of the text: a 16-pixel
                    // icon goes 32 - 8 = 24 pixels before textX.
                    BaseCanvas2.drawImage(graphics, this.display.solvedIcon, textX - ((this.display.solvedIcon.getWidth() << 1) - (this.display.solvedIcon.getWidth() >> 1)), rowY, 20);
                    this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.menuStrings[this.menuIndex][row].toUpperCase())).append(" ").append(this.puzzleNumber + row + this.puzzleListIndex).toString(), textX, rowY, 20);
                } else {
                    BaseCanvas2.drawImage(graphics, this.display.solvedIcon, textX - ((this.display.solvedIcon.getWidth() << 1) - (this.display.solvedIcon.getWidth() >> 1)), rowY, 20);
                    this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.menuStrings[this.menuIndex][row].toUpperCase())).append(" ").append(this.puzzleNumber + row + this.puzzleListIndex).toString(), textX, rowY, 20);
                }
            } else if (row != 0 && !this.display.isSolved(puzzle - 1, this.display.currentDifficulty)) {
                if (this.puzzleNumber > 10) {
                    BaseCanvas2.drawImage(graphics, this.display.lockIcon, textX - ((this.display.lockIcon.getWidth() << 1) - (this.display.lockIcon.getWidth() >> 1)), rowY - (this.display.lockIcon.getHeight() >> 3), 20);
                    this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.menuStrings[this.menuIndex][row].toUpperCase())).append(" ").append(this.puzzleNumber + row + this.puzzleListIndex).toString(), textX, rowY, 20);
                } else {
                    BaseCanvas2.drawImage(graphics, this.display.lockIcon, textX - ((this.display.lockIcon.getWidth() << 1) - (this.display.lockIcon.getWidth() >> 1)), rowY - (this.display.lockIcon.getHeight() >> 3), 20);
                    this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.menuStrings[this.menuIndex][row].toUpperCase())).append(" ").append(this.puzzleNumber + row + this.puzzleListIndex).toString(), textX, rowY, 20);
                }
            } else if (this.puzzleNumber > 10) {
                this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.menuStrings[this.menuIndex][row].toUpperCase())).append(" ").append(this.puzzleNumber + row + this.puzzleListIndex).toString(), textX, rowY, 20);
            } else {
                this.display.fontRenderer.drawString(graphics, new StringBuffer(String.valueOf(this.menuStrings[this.menuIndex][row].toUpperCase())).append(" ").append(this.puzzleNumber + row + this.puzzleListIndex).toString(), textX, rowY, 20);
            }

            rowY += rowHeight + gap;
        }

        // Zero-based index of the highlighted puzzle, used to decide whether the down arrow is
        // shown.
        int selectedPuzzle = this.puzzleNumber + this.selectedMenu - 1 + this.puzzleListIndex;
        int arrowGap;
        if (GameScreen2.screenHeight <= 320) {
            arrowGap = 10;
        } else {
            arrowGap = 30;
        }

        int upX = GameScreen2.screenWidth / 2 - (GameState.arrowWidth >> 1);
        int upY = listTop - arrowGap - 3;
        int downY = listTop + listHeight + arrowGap;
        int downX = GameScreen2.screenWidth / 2 - (GameState.arrowWidth >> 1);
        if (this.selectedMenu + this.puzzleListIndex > 0) {
            graphics.setColor(16777215);
            graphics.fillRect(upX, upY, 11, 1);
            graphics.fillRect(upX + 1, upY - 1, 9, 1);
            graphics.fillRect(upX + 2, upY - 2, 7, 1);
            graphics.fillRect(upX + 3, upY - 3, 5, 1);
            graphics.fillRect(upX + 4, upY - 4, 3, 1);
            graphics.fillRect(upX + 5, upY - 5, 1, 1);
        }

        // The down arrow appears only when the selection is not at position 9 of the range and the
        // highlighted puzzle is solved, matching handleKey, which refuses to move down from an
        // unsolved puzzle.
        if (this.selectedMenu + this.puzzleListIndex < 9 && this.display.isSolved(selectedPuzzle, this.display.currentDifficulty)) {
            graphics.setColor(16777215);
            graphics.fillRect(downX, downY, 11, 1);
            graphics.fillRect(downX + 1, downY + 1, 9, 1);
            graphics.fillRect(downX + 2, downY + 2, 7, 1);
            graphics.fillRect(downX + 3, downY + 3, 5, 1);
            graphics.fillRect(downX + 4, downY + 4, 3, 1);
            graphics.fillRect(downX + 5, downY + 5, 1, 1);
        }

        this.softKeyBar.drawSoftKeys(0, 1, graphics);
    }

    public void resetPhase(boolean focused) {
    }

    /**
     * When not paused, initialises the ListMenu first so that showMenu configures the fresh
     * manager, then restores the saved selection of the current slot.
     */
    public void loadImages(boolean paused) {
        if (!paused) {
            this.menuManager.init(6, 26);
            this.showMenu(currentMenu, false);
            this.menuManager.slots[currentMenu].selected = GameState.savedSelection;
        }
    }

    public void drawFrame(Graphics graphics) {
        // Clears the screen in cyan before the ListMenu paints the current screen.
        graphics.setColor(0, 255, 255);
        graphics.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        this.menuManager.paintMenu(graphics, currentMenu);
        // On menu 13 the download result is checked once the loader is no longer pending: success
        // goes to menu 14, the error text "Puzzles not available" lays out text 78 for menu 17,
        // and any other failure goes to menu 15.
        if (currentMenu == 13 && !puzzleDownloader.pending) {
            if (puzzleDownloader.ready) {
                System.out.println("PUZZLE_DOWNLOADED partyyyyyyyyy");
                this.menuIndex = 14;
                currentMenu = 14;
            } else {
                System.out.println("DOWNLOAD_FAILED_SCREEN :((((( :'((((( :(((())))");
                if (puzzleDownloader.errorText.equals("Puzzles not available")) {
                    GameScreen2.messageLayout.layoutText(this.display.fontRenderer, GameScreen2.textTable.getText(78), GameScreen2.screenWidth);
                    int height = GameScreen2.messageLayout.getHeight();
                    ListMenu.footerY = GameScreen2.screenHeight - GameState.padding - height >> 1;
                    this.menuIndex = 17;
                    currentMenu = 17;
                } else {
                    this.menuIndex = 15;
                    currentMenu = 15;
                }
            }
        }

        if (GameState.flagM) {
        }

    }

    // Key sequence that switches the cheat on.
    public void recordCheatOnKey(int key) {
        // A window dropped after a match is rebuilt zero-filled on the next key.
        if (this.cheatOnKeys == null) {
            this.cheatOnKeys = new int[this.cheatOnCode.length];
        }

        int i;
        for (i = 0; i < this.cheatOnCode.length - 1; i++) {
            this.cheatOnKeys[i] = this.cheatOnKeys[i + 1];
        }

        this.cheatOnKeys[this.cheatOnCode.length - 1] = key;
        boolean confirmed = true;

        for (i = 0; i < this.cheatOnCode.length; i++) {
            if (this.cheatOnCode[i] != this.cheatOnKeys[i]) {
                confirmed = false;
            }
        }

        if (confirmed) {
            GameState.cheatEnabled = true;
            this.menuManager.animFrame = 0;
            this.cheatOffKeys = this.cheatOnKeys = null;
        }

    }

    // Key sequence that switches the cheat off.
    public void recordCheatOffKey(int key) {
        if (this.cheatOffKeys == null) {
            this.cheatOffKeys = new int[this.cheatOffCode.length];
        }

        int i;
        for (i = 0; i < this.cheatOffCode.length - 1; i++) {
            this.cheatOffKeys[i] = this.cheatOffKeys[i + 1];
        }

        this.cheatOffKeys[this.cheatOffCode.length - 1] = key;
        boolean confirmed = true;

        for (i = 0; i < this.cheatOffCode.length; i++) {
            if (this.cheatOffCode[i] != this.cheatOffKeys[i]) {
                confirmed = false;
            }
        }

        if (confirmed) {
            GameState.cheatEnabled = false;
            this.menuManager.animFrame = 0;
            this.cheatOffKeys = this.cheatOnKeys = null;
        }

    }

    /**
     * Dispatches one key code. Codes 1/18 move up, 6/24 move down, 2/20 and 5/22 act left and
     * right on the stats and card screens, 21 and 27 select, and 29 goes back.
     */
    public void handleKey(int key) {
        // Keys are ignored until the ListMenu's animFrame reaches 20, which also makes a matched
        // cheat code pause input.
        if (this.menuManager.animFrame < 20) {
            return;
        }

        // Only the screen showing text 20 feeds keys to the cheat recorders.
        if (currentMenu == 7) {
            this.recordCheatOnKey(key);
            this.recordCheatOffKey(key);
        }

        // By precedence this reads (scrollOffset <= 0 && timerValue <= 0) || currentMenu != 20: on
        // menu 20 keys wait until both have run out, and on every other menu they are handled at
        // once.
        if (this.menuManager.scrollOffset <= 0 && GameState.timerValue <= 0 || currentMenu != 20) {
            switch (key) {
            case 1:
            case 18:
                switch (currentMenu) {
                // On the range list, moving up past the top row scrolls the window back one range
                // instead of moving the highlight.
                case 3:
                    if (this.selectedMenu > 0) {
                        --this.selectedMenu;
                    } else {
                        this.selectedMenu = 0;
                        if (this.levelPageIndex > 0) {
                            --this.levelPageIndex;
                        }
                    }
                    break;
                case 4:
                    if (this.selectedMenu > 0) {
                        --this.selectedMenu;
                    } else {
                        this.selectedMenu = 0;
                        if (this.puzzleListIndex > 0) {
                            --this.puzzleListIndex;
                        }
                    }
                }

                // Text screens 7, 8, 5 and 12 scroll their text; every other screen, menus 3 and 4
                // included, also steps the ListMenu.
                if (currentMenu != 7 && currentMenu != 8 && currentMenu != 5 && currentMenu != 12) {
                    this.menuManager.scrollUp(currentMenu);
                } else {
                    this.display.scrollText.scroll(true);
                }
                break;
            case 2:
            case 20:
                switch (currentMenu) {
                case 10:
                    if (this.statsDifficulty > 0) {
                        --this.statsDifficulty;
                    } else {
                        // Stats difficulty wraps from 0 to 2.
                        this.statsDifficulty = 2;
                    }
                    break;
                case 24:
                    if (this.pageIndex > 0) {
                        --this.pageIndex;
                    } else {
                        // Card pages wrap from the first to the last.
                        this.pageIndex = GameState.cardCount - 1;
                    }

                    if (this.pageIndex < GameState.cardsUnlocked) {
                        this.displayImage = ResourceLoader.getImage(GlyphCodes.GLYPHS[this.pageIndex]);
                    } else {
                        this.displayImage = ResourceLoader.getImage(58374);
                    }
                }
                break;
            case 5:
            case 22:
                switch (currentMenu) {
                case 10:
                    if (this.statsDifficulty < 2) {
                        ++this.statsDifficulty;
                    } else {
                        this.statsDifficulty = 0;
                    }
                    break;
                case 24:
                    if (this.pageIndex < GameState.cardCount - 1) {
                        ++this.pageIndex;
                    } else {
                        this.pageIndex = 0;
                    }

                    if (this.pageIndex < GameState.cardsUnlocked) {
                        this.displayImage = ResourceLoader.getImage(GlyphCodes.GLYPHS[this.pageIndex]);
                    } else {
                        this.displayImage = ResourceLoader.getImage(58374);
                    }
                }
                break;
            case 6:
            case 24:
                switch (currentMenu) {
                case 3:
                    if (this.selectedMenu < this.visibleItems - 1) {
                        ++this.selectedMenu;
                    } else {
                        // At the bottom row the window scrolls while ranges remain: with 10 ranges
                        // and 5 rows, levelPageIndex stops at 5.
                        this.selectedMenu = this.visibleItems - 1;
                        if (this.levelPageIndex < this.rangeStarts.length - this.visibleItems) {
                            ++this.levelPageIndex;
                        }
                    }
                    break;
                case 4:
                    // Moving down from an unsolved puzzle is refused, returning before the
                    // ListMenu is stepped; display.puzzleNumber keeps the zero-based index of the
                    // highlighted puzzle.
                    this.display.puzzleNumber = this.puzzleNumber + this.selectedMenu + this.puzzleListIndex - 1;
                    if (!this.display.isSolved(this.display.puzzleNumber, this.display.currentDifficulty)) {
                        return;
                    }

                    if (this.selectedMenu < this.visibleItems - 1) {
                        ++this.selectedMenu;
                    } else {
                        this.selectedMenu = this.visibleItems - 1;
                        // An offset of 5 with row 4 reaches position 9, the tenth puzzle of the
                        // range.
                        if (this.puzzleListIndex < 5) {
                            ++this.puzzleListIndex;
                        }
                    }
                }

                if (currentMenu != 7 && currentMenu != 8 && currentMenu != 5 && currentMenu != 12) {
                    this.menuManager.scrollDown(currentMenu);
                } else {
                    this.display.scrollText.scroll(false);
                }
                break;
            case 21:
                // Key 21 selects except on message screens 9, 21, 22, 25 and 18, where only key 27
                // confirms.
                if (currentMenu != 9 && currentMenu != 21 && currentMenu != 22 && currentMenu != 25 && currentMenu != 18) {
                    this.executeAction();
                }
                break;
            case 27:
                this.executeAction();
                break;
            case 29:
                this.handleBack();
            }
        }

    }

    /**
     * Goes back from the current screen, restoring any state saved when the screen was entered.
     * Screens with no explicit branch use the ListMenu's back menu if it has one.
     */
    public void handleBack() {
        if (currentMenu == 24 && this.displayImage != null) {
            this.displayImage = null;
        }

        if (currentMenu == 9) {
            this.display.imageA = null;
            currentMenu = 0;
            this.showMenu(currentMenu, false);
        } else if (currentMenu == 0) {
            GameScreen2.messageLayout.layoutText(this.display.fontRenderer, GameScreen2.textTable.getText(19), GameScreen2.screenWidth);
            int height = GameScreen2.messageLayout.getHeight();
            ListMenu.footerY = GameScreen2.screenHeight - GameState.padding - height >> 1;
            currentMenu = 9;
            this.showMenu(currentMenu, false);
        } else if (currentMenu == 15) {
            // After a failed download the saved state is reloaded before returning to the main
            // menu.
            GameState.saveStore.loadState();
            this.selectedMenu = 1;
            this.menuIndex = 0;
            currentMenu = 0;
            this.visibleItems = this.countFilledEntries(this.menuIndex);
            GameState.savedSelection = 0;
            this.changeScreen(1, true);
        } else if (currentMenu == 3) {
            // From the range list back to difficulty menu 2, restoring the difficulty and row
            // saved in slot 2; visibleItems is computed again after changeScreen.
            this.menuIndex = 2;
            currentMenu = 2;
            this.visibleItems = this.countFilledEntries(this.menuIndex);
            this.changeScreen(1, true);
            this.visibleItems = this.countFilledEntries(this.menuIndex);
            this.levelPageIndex = 0;
            difficulty = this.difficulties[this.menuIndex];
            this.selectedMenu = this.selectedItems[this.menuIndex];
        } else if (currentMenu == 17) {
            this.menuIndex = 0;
            currentMenu = 0;
            this.visibleItems = this.countFilledEntries(this.menuIndex);
            this.levelPageIndex = 0;
            GameState.savedSelection = 0;
            this.changeScreen(1, true);
        } else if (currentMenu == 18) {
            this.menuIndex = 0;
            currentMenu = 0;
            this.visibleItems = this.countFilledEntries(this.menuIndex);
            GameState.savedSelection = 0;
            this.changeScreen(1, true);
        } else if (currentMenu == 4) {
            this.display.lockIcon = null;
            // With exactly ten elementary levels and no purchase there is only one range, which
            // executeAction skips, so back goes straight to the difficulty menu.
            if (this.display.elementaryLevels == 10 && !buyingPuzzles) {
                this.menuIndex = 2;
                currentMenu = 2;
                this.visibleItems = this.countFilledEntries(this.menuIndex);
                this.changeScreen(1, true);
                this.visibleItems = this.countFilledEntries(this.menuIndex);
                this.levelPageIndex = 0;
                difficulty = this.difficulties[this.menuIndex];
                this.selectedMenu = this.selectedItems[this.menuIndex];
            } else {
                // Otherwise back returns to the range list, with its row and puzzle number taken
                // from slot 3.
                this.menuIndex = 3;
                currentMenu = 3;
                this.visibleItems = this.countFilledEntries(this.menuIndex);
                this.levelPageIndex = 0;
                if (this.visibleItems > this.rangeStarts.length) {
                    this.visibleItems = this.rangeStarts.length;
                }

                this.selectedMenu = this.selectedItems[this.menuIndex];
                this.puzzleNumber = this.difficulties[this.menuIndex];
            }
        } else {
            // Menus 5 and 19 return to the puzzle list with the highlight on the first unsolved
            // puzzle of the range. solved 3 gives row 3, offset 0; solved 7 gives row 4, offset 3
            // (position 7); solved 10 gives row 4, offset 5 (position 9).
            if (currentMenu == 5) {
                this.menuIndex = 4;
                currentMenu = 4;
                this.visibleItems = this.countFilledEntries(this.menuIndex);
                this.selectedMenu = this.selectedItems[this.menuIndex];
                this.puzzleNumber = this.difficulties[this.menuIndex];
                int solved = 0;

                while (solved < 10 && this.display.isSolved(this.puzzleNumber + solved - 1, this.display.currentDifficulty)) {
                    ++solved;
                }

                if (solved < 5) {
                    this.selectedMenu = solved;
                    this.puzzleListIndex = 0;
                    return;
                }

                if (solved == 10) {
                    this.selectedMenu = 4;
                    this.puzzleListIndex = 5;
                    return;
                }

                this.selectedMenu = 4;
                this.puzzleListIndex = solved - 4;
                return;
            }

            if (currentMenu == 19) {
                this.menuIndex = 4;
                currentMenu = 4;
                this.visibleItems = this.countFilledEntries(this.menuIndex);
                this.selectedMenu = this.selectedItems[this.menuIndex];
                this.puzzleNumber = this.difficulties[this.menuIndex];
                int solved = 0;

                while (solved < 10 && this.display.isSolved(this.puzzleNumber + solved - 1, this.display.currentDifficulty)) {
                    ++solved;
                }

                if (solved < 5) {
                    this.selectedMenu = solved;
                    this.puzzleListIndex = 0;
                } else if (solved == 10) {
                    this.selectedMenu = 4;
                    this.puzzleListIndex = 5;
                } else {
                    this.selectedMenu = 4;
                    this.puzzleListIndex = solved - 4;
                }

                System.out.println(new StringBuffer("selectedMenu :").append(this.selectedMenu).append(" puzzleListIndex:").append(this.puzzleListIndex).toString());
                return;
            }

            // Menu 10 loaded the stats panel on entry, so it is unloaded before leaving.
            if (this.menuManager.hasBackMenu(currentMenu)) {
                if (currentMenu == 10) {
                    this.display.unloadPanel();
                }

                this.showMenu(this.menuManager.getBackMenu(currentMenu), false);
            }
        }

    }

    /**
     * Rebuilds rangeStarts from the level count and the current difficulty's marker, and grows
     * that difficulty's solved array by ten zero bytes. With elementaryLevels 10 and marker 9 the
     * count is 1 + 1 = 2, giving starts 1 and 11.
     */
    public void rebuildPuzzleNumbers() {
        int[] starts = new int[this.display.elementaryLevels / 10 + (GameState.saveStore.markers[difficulty] + 1) / 10];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = i * 10 + 1;
        }

        if (difficulty == 0) {
            byte[] enlarged = new byte[this.display.elementarySolved.length + 10];
            System.arraycopy(this.display.elementarySolved, 0, enlarged, 0, this.display.elementarySolved.length);
            this.display.elementarySolved = enlarged;
        } else if (difficulty == 1) {
            byte[] enlarged = new byte[this.display.intermediateSolved.length + 10];
            System.arraycopy(this.display.intermediateSolved, 0, enlarged, 0, this.display.intermediateSolved.length);
            this.display.intermediateSolved = enlarged;
        } else if (difficulty == 2) {
            byte[] enlarged = new byte[this.display.expertSolved.length + 10];
            System.arraycopy(this.display.expertSolved, 0, enlarged, 0, this.display.expertSolved.length);
            this.display.expertSolved = enlarged;
        }

        this.rangeStarts = null;
        this.rangeStarts = starts;
    }

    /**
     * Carries out the selected item on the current screen. Unless a game was started, it then
     * shows the ListMenu's next menu, forcing a reset only when the menu changes; branches that
     * return skip this step.
     */
    public void executeAction() {
        boolean gameStarted = false;
        switch (currentMenu) {
        case 0:
            // Item ids -1 and -2 are ignored on the main menu.
            if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId != -1 && this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId != -2) {
                if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 13) {
                    GameState.musicOn = false;
                }

                // Any of the three more-games ids opens confirmation screen 25.
                if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 66 || this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 68 || this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 67) {
                    GameState.menuLocked = false;
                    this.display.stopSound();
                    currentMenu = 25;
                    this.showMenu(currentMenu, false);
                }

                // Opening stats reloads the panel and shares saveStore's arrays. It sums points
                // over all slots and takes each average time with integer division: totalTime 250
                // over 3 solved gives 83, and 0 solved gives 0.
                if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 79) {
                    this.display.unloadPanel();
                    this.display.loadPanel();
                    currentMenu = 10;
                    this.statSolved = GameState.saveStore.solvedCount;
                    this.statPoints = GameState.saveStore.points;
                    this.statBestTime = GameState.saveStore.bestTime;
                    this.totalPoints = 0;

                    for (int i = 0; i < GameState.slotCount; i++) {
                        this.totalPoints += GameState.saveStore.points[i];
                        if (this.statSolved[i] != 0) {
                            this.statAverageTime[i] = GameState.saveStore.totalTime[i] / this.statSolved[i];
                        } else {
                            this.statAverageTime[i] = 0;
                        }
                    }

                    this.showMenu(currentMenu, false);
                }

                // Item 9 starts a game by switching to screen 2 with loading restarted;
                // gameStarted stops the next-menu step.
                if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 9) {
                    GameState.repaint = false;
                    this.display.stopSound();
                    gameStarted = true;
                    GameState.mode = 1;
                    this.changeScreen(2, true);
                    GameState.loadStep = 0;
                    GameState.nextScreen = 2;
                }
            }
            break;
        case 1:
            if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 37) {
                this.visibleItems = this.countFilledEntries(this.menuIndex);
                this.levelPageIndex = 0;
                buyingPuzzles = false;
                difficulty = 0;
            }
            break;
        case 2:
            if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 40) {
                // The difficulty name string is what isSolved receives to pick the solved table.
                this.display.currentDifficulty = "Elementary";
                difficulty = 0;
            } else if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 41) {
                this.display.currentDifficulty = "Intermediate";
                difficulty = 1;
            } else if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 42) {
                this.display.currentDifficulty = "Expert";
                difficulty = 2;
            }

            // Without a purchase, the difficulty and row are saved in this menu's slot and the
            // number of ranges is computed as in rebuildPuzzleNumbers.
            if (!buyingPuzzles) {
                this.difficulties[this.menuIndex] = difficulty;
                this.selectedItems[this.menuIndex] = this.selectedMenu;
                int rangeCount = this.display.elementaryLevels / 10 + (GameState.saveStore.markers[difficulty] + 1) / 10;
                System.out.println(new StringBuffer("length of the puzzle : ").append(rangeCount).toString());
                // A single range skips the range list and opens the puzzle list directly at
                // rangeStarts[levelPageIndex], with the highlight on the first unsolved puzzle as
                // in handleBack.
                if (rangeCount == 1) {
                    this.puzzleNumber = 0;
                    this.selectedMenu = 0;
                    this.menuIndex = 4;
                    currentMenu = 4;
                    this.difficulties[this.menuIndex] = this.puzzleNumber;
                    this.selectedItems[this.menuIndex] = this.selectedMenu;
                    this.puzzleNumber = this.rangeStarts[this.levelPageIndex + this.selectedMenu];
                    this.visibleItems = this.countFilledEntries(this.menuIndex);
                    int solved = 0;

                    while (solved < 10 && this.display.isSolved(this.puzzleNumber + solved - 1, this.display.currentDifficulty)) {
                        ++solved;
                    }

                    if (solved < 5) {
                        this.selectedMenu = solved;
                        this.puzzleListIndex = 0;
                    } else if (solved == 10) {
                        this.selectedMenu = 4;
                        this.puzzleListIndex = 5;
                    } else {
                        this.selectedMenu = 4;
                        this.puzzleListIndex = solved - 4;
                    }
                } else {
                    // rangeStarts is rebuilt only when its size changed; then the range list opens
                    // with at most as many rows as ranges.
                    if (rangeCount != this.rangeStarts.length) {
                        int[] starts = new int[rangeCount];

                        for (int i = 0; i < starts.length; i++) {
                            starts[i] = i * 10 + 1;
                        }

                        this.rangeStarts = null;
                        this.rangeStarts = starts;
                    }

                    this.menuIndex = 3;
                    currentMenu = 3;
                    this.visibleItems = this.countFilledEntries(this.menuIndex);
                    if (this.visibleItems > this.rangeStarts.length) {
                        this.visibleItems = this.rangeStarts.length;
                    }

                    this.puzzleNumber = 0;
                    this.selectedMenu = 0;
                }
                break;
            }

            // While buying, the choice leads to download prompt 22 and returns at once, skipping
            // the next-menu step.
            this.display.stopSound();
            this.difficulties[this.menuIndex] = difficulty;
            this.selectedItems[this.menuIndex] = this.selectedMenu;
            this.menuIndex = 22;
            currentMenu = 22;
            this.showMenu(currentMenu, false);
            return;
        case 3: {
            this.menuIndex = 4;
            currentMenu = 4;
            this.difficulties[this.menuIndex] = this.puzzleNumber;
            this.selectedItems[this.menuIndex] = this.selectedMenu;
            // The chosen range's first number becomes puzzleNumber, and the highlight lands on its
            // first unsolved puzzle.
            this.puzzleNumber = this.rangeStarts[this.levelPageIndex + this.selectedMenu];
            this.visibleItems = this.countFilledEntries(this.menuIndex);
            int solved = 0;

            while (solved < 10 && this.display.isSolved(this.puzzleNumber + solved - 1, this.display.currentDifficulty)) {
                ++solved;
            }

            if (solved < 5) {
                this.selectedMenu = solved;
                this.puzzleListIndex = 0;
            } else if (solved == 10) {
                this.selectedMenu = 4;
                this.puzzleListIndex = 5;
            } else {
                this.selectedMenu = 4;
                this.puzzleListIndex = solved - 4;
            }
            break;
        }
        case 4:
            this.display.lockIcon = null;
            this.display.puzzleNumber = this.puzzleNumber + this.selectedMenu + this.puzzleListIndex - 1;
            // Selecting on a scrolled list does nothing when the puzzle before the highlighted one
            // is unsolved.
            if (this.puzzleListIndex != 0 && !this.display.isSolved(this.display.puzzleNumber - 1, this.display.currentDifficulty)) {
                return;
            }

            this.display.solvedIcon = null;
            this.difficulties[this.menuIndex] = this.puzzleNumber;
            this.selectedItems[this.menuIndex] = this.selectedMenu;
            // puzzleNumber now holds the one-based puzzle, so puzzleNumber - 1 below is the same
            // index as display.puzzleNumber.
            this.puzzleNumber = this.puzzleNumber + this.selectedMenu + this.puzzleListIndex;
            this.display.stopSound();
            // A solved puzzle asks for confirmation with text 71 on screen 19; an unsolved one
            // shows the tutorial text 47 on screen 5 the first time, and otherwise starts the
            // game.
            if (this.display.isSolved(this.puzzleNumber - 1, this.display.currentDifficulty)) {
                currentMenu = 19;
                this.menuManager.bounds.setBounds(GameState.menuLeft, GameState.menuTop, GameScreen2.screenWidth - GameState.menuLeft, GameScreen2.screenHeight - (GameState.menuTop << 1));
                String message = GameScreen2.textTable.getText(71);
                int maxLines = (this.menuManager.bounds.height - (GameState.padding << 1)) / GameState.lineHeight;
                this.display.scrollText.setText(message, maxLines);
                this.menuManager.configureSlot(currentMenu, null, null, 72, -1, 0, -1, 4, 27, 1);
            } else if (!GameState.tutorialSeen) {
                currentMenu = 5;
                this.menuManager.bounds.setBounds(GameState.menuLeft, GameState.menuTop, GameScreen2.screenWidth - GameState.menuLeft, GameScreen2.screenHeight - (GameState.menuTop << 1));
                String message = GameScreen2.textTable.getText(47);
                int maxLines = (this.menuManager.bounds.height - (GameState.padding << 1)) / GameState.lineHeight;
                this.display.scrollText.setText(message, maxLines);
                this.menuManager.configureSlot(currentMenu, null, null, 46, -1, 0, -1, 4, 27, 1);
            } else {
                GameState.repaint = false;
                GameState.mode = 1;
                this.changeScreen(2, true);
                GameState.loadStep = 0;
                GameState.nextScreen = 2;
            }
            break;
        case 5:
            // Confirming the tutorial marks it seen and starts the game.
            GameState.tutorialSeen = true;
            GameState.repaint = false;
            gameStarted = true;
            GameState.mode = 1;
            this.changeScreen(2, true);
            GameState.loadStep = 0;
            GameState.nextScreen = 2;
            break;
        case 6:
            if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId != -1 && this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId != -2) {
                switch (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId) {
                // Turning sound off or on also swaps soundTextId between 7 and 6, so the item's
                // label shows the other choice next time.
                case 6:
                    GameState.soundTextId = 7;
                    GameScreen2.soundEnabled = false;
                    this.display.stopSound();
                    break;
                case 7:
                    GameState.soundTextId = 6;
                    GameScreen2.soundEnabled = true;
                    this.display.stopSound();
                    this.display.playSound((byte) 1);
                }
            }
            break;
        case 9:
            // Confirming screen 9 destroys the screen.
            GameScreen2.destroy();
            break;
        case 11:
            // Item 59 starts the purchase flow that menu 2 and menu 14 rely on.
            if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 59) {
                buyingPuzzles = true;
            }
            break;
        case 14: {
            // After a download the purchase ends, the range list and the solved array grow, and
            // the range list opens on its last range: 4 ranges with 5 rows give visibleItems 4,
            // row 3 and levelPageIndex 0.
            buyingPuzzles = false;
            int[] starts = new int[this.display.elementaryLevels / 10 + (GameState.saveStore.markers[difficulty] + 1) / 10];
            for (int i = 0; i < starts.length; i++) {
                starts[i] = i * 10 + 1;
            }

            if (difficulty == 0) {
                byte[] enlarged = new byte[this.display.elementarySolved.length + 10];
                System.arraycopy(this.display.elementarySolved, 0, enlarged, 0, this.display.elementarySolved.length);
                this.display.elementarySolved = enlarged;
            } else if (difficulty == 1) {
                byte[] enlarged = new byte[this.display.intermediateSolved.length + 10];
                System.arraycopy(this.display.intermediateSolved, 0, enlarged, 0, this.display.intermediateSolved.length);
                this.display.intermediateSolved = enlarged;
            } else if (difficulty == 2) {
                byte[] enlarged = new byte[this.display.expertSolved.length + 10];
                System.arraycopy(this.display.expertSolved, 0, enlarged, 0, this.display.expertSolved.length);
                this.display.expertSolved = enlarged;
            }

            this.rangeStarts = null;
            this.rangeStarts = starts;
            this.menuIndex = 3;
            currentMenu = 3;
            this.visibleItems = this.countFilledEntries(this.menuIndex);
            if (this.visibleItems > this.rangeStarts.length) {
                this.visibleItems = this.rangeStarts.length;
            }

            this.selectedMenu = this.visibleItems - 1;
            this.levelPageIndex = this.rangeStarts.length - this.visibleItems;
            this.puzzleNumber = this.difficulties[this.menuIndex];
            break;
        }
        case 18:
            this.selectedMenu = 0;
            this.menuIndex = 22;
            currentMenu = 22;
            this.showMenu(currentMenu, false);
            return;
        case 19:
            if (!GameState.tutorialSeen) {
                currentMenu = 5;
                this.menuManager.bounds.setBounds(GameState.menuLeft, GameState.menuTop, GameScreen2.screenWidth - GameState.menuLeft, GameScreen2.screenHeight - (GameState.menuTop << 1));
                String message = GameScreen2.textTable.getText(47);
                int maxLines = (this.menuManager.bounds.height - (GameState.padding << 1)) / GameState.lineHeight;
                this.display.scrollText.setText(message, maxLines);
                this.menuManager.configureSlot(currentMenu, null, null, 46, -1, 0, -1, -1, 27, 1);
            } else {
                GameState.repaint = false;
                GameState.mode = 1;
                this.changeScreen(2, true);
                GameState.loadStep = 0;
                GameState.nextScreen = 2;
            }
            break;
        case 20:
            if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 6) {
                // Locking the menu keeps showMenu from restarting the timer while sound is
                // toggled.
                GameState.menuLocked = true;
                GameState.soundTextId = 7;
                GameScreen2.soundEnabled = false;
                this.display.stopSound();
            }

            if (this.menuManager.items[this.menuManager.slots[currentMenu].selected].itemId == 7) {
                GameState.menuLocked = true;
                GameState.soundTextId = 6;
                GameScreen2.soundEnabled = true;
                this.display.stopSound();
                this.display.playSound((byte) 1);
                GameState.inGameMenu = false;
            }
            break;
        case 21:
            // Confirming a reset clears the three item counters, the tutorial flag, the saved
            // state and the points for every slot, then redraws settings screen 20.
            this.display.itemA = 0;
            this.display.itemB = 0;
            this.display.itemC = 0;
            GameState.tutorialSeen = false;
            GameState.saveStore.resetState();

            for (short slot = 0; slot < GameState.slotCount; slot++) {
                this.display.pointsByDifficulty[slot] = 0;
            }

            currentMenu = 20;
            this.showMenu(currentMenu, false);
            GameState.repaint = true;
            return;
        case 22:
            // The loader is reset and run on a new thread; drawFrame polls its result while
            // currentMenu is 13.
            puzzleDownloader.reset();
            this.thread = new Thread(puzzleDownloader);
            this.thread.start();
            break;
        case 25:
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        MainMenuCanvas.this.display.platformRequest(RealSteelMIDlet.moreGamesUrl);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            })).start();
            currentMenu = 0;
            this.showMenu(currentMenu, false);
            break;
        default:
            break;
        }

        // A next menu equal to the current one is shown again without a forced reset, so its
        // selection is kept.
        if (!gameStarted && this.menuManager.hasNextMenu(currentMenu)) {
            int nextMenu = this.menuManager.getNextMenu(currentMenu);
            boolean forceReset;
            if (nextMenu != currentMenu) {
                forceReset = true;
            } else {
                forceReset = false;
            }

            this.showMenu(nextMenu, forceReset);
        }

    }
}
