/*
 * Runs the in-game screen of a puzzle on a 10x10 grid of text cells, where the player picks a
 * start cell and an end cell to mark one of the puzzle's lines against a clock. Each frame
 * drawFrame calls updateState, which advances the stage named by GameState.mode, and then paint,
 * which draws that stage. handleKey feeds key codes into the same mode switch and passes confirm
 * and back actions to handleSelect and handleBack, which move between modes and other screens.
 * loadPuzzle fills the static board with cell text and with lineData, four coordinates per line;
 * commitStroke matches the player's two chosen cells against it and records hits in the static
 * foundCells and foundWordIds grids. drawPlayfield then plays marker animations on the new line,
 * and once every line is found it counts frames before scoring, saving through GameState.saveStore
 * and switching to the result mode, while cursor, score, timing and sound live on the shared
 * GameScreen2 session object.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most puzzle state is static (board, found grids, wordsFound, clock fields) so other classes can
 * reach it through GameScreen.board or instance. The constructor must run after
 * GameScreen2.instance exists, since it copies that reference into session.
 */
public class GameScreen extends BaseCanvas {

	/**
	 * Shared GameScreen2 object holding the 1-based cursor cells, level counts, points, time
	 * limits, fonts and sound; copied from GameScreen2.instance once at construction.
	 */
	public GameScreen2 session;
	/**
	 * Object returned by getGameState; in this class it is only used for drawSoftKeys and as the
	 * owner passed to the ListMenu.
	 */
	public GameState softKeyBar;

	public GameScreen() {
    	session = GameScreen2.instance;
    	GameConfig.fullScreen = true;
        softKeyBar = getGameState();
        // Published so code that only has the class can reach the live screen and its board.
        instance = this;

        viewport = new Viewport();
        // The viewport is the screen inset by margin on every side; margin << 1 doubles the inset
        // for width and height, so a 240x320 screen with margin 4 gives a 232x312 area starting at
        // (4,4).
        viewport.setBounds(GameState.margin, GameState.margin, GameScreen2.screenWidth - (GameState.margin << 1), GameScreen2.screenHeight - (GameState.margin << 1));

        stopwatch = new Stopwatch();
        board = new Board();
        // Eleven marker slots; commitStroke places one on each cell of a newly found line in
        // row-major order, and resetMarkers, initMarkerImages and drawPlayfield all loop over
        // exactly these eleven.
        markers = new PuzzleSlot[11];
        for (int i = 0; i < 11; i++) {
            markers[i] = new PuzzleSlot();
        }
        // No finished marker animations are counted yet; drawPlayfield uses this counter to time
        // the end of a puzzle.
        markersDone = 0;
    }

    /**
     * Set to the newest GameScreen by its constructor.
     */
    public static GameScreen instance;
    /**
     * Shared puzzle board: cell text, line coordinates, layout origins, cursor and ticker state.
     * Created in the constructor and refilled by loadPuzzle.
     */
    public static Board board;

    /**
     * In-game menu list, built on the first loading step and reused by openMenu, paint and
     * handleSelect.
     */
    public static ListMenu menu;
    /**
     * Menu page shown in mode 2; openMenu moves the old value into previousMenuIndex before
     * replacing it.
     */
    public int menuIndex;
    public int previousMenuIndex;
    /**
     * Reset to 0 by loadImages(false) and by the first loading step.
     */
    public static int elapsedTicks;
    /**
     * Loading progress 0..100, derived from GameState.loadStep in drawLoading.
     */
    public int loadPercent;
    public int lineWidth = 2;
    public int gridRows = 10;
    public int gridCols = 10;
    /**
     * In this class it is only ever set to null, by clearImages and by handleBack.
     */
    public static Image backgroundCache;
    public int cellX = 0;
    public int cellY = 0;
    /**
     * Two-press stroke state: dragActive turns on at the first confirm key in play, dragEndSet at
     * the second, and commitStroke clears both after checking the stroke.
     */
    public static boolean dragActive = false;
    public static boolean dragEndSet = false;
    /**
     * Result of the last matchStroke call made by commitStroke; cleared on every puzzle load.
     */
    public boolean solvedLastMove = false;
    /**
     * Indexed [row][col] with 0-based indices; true once a cell lies on a found line. foundWordIds
     * holds the order number of the line that last covered the cell (1 for the first line found
     * and so on) or 0 for none; drawPlayfield picks highlight colours from it and commitStroke
     * picks marker cells.
     */
    public static boolean foundCells[][] = new boolean[10][10];
    public static int foundWordIds[][] = new int[10][10];
    /**
     * Lines found in the current puzzle; equals board.lineCount when the puzzle is complete.
     */
    public static int wordsFound = 0;
    /**
     * Cells highlighted by markPendingStrokes; updateState wipes it every frame unless
     * GameState.cheatEnabled is on.
     */
    public boolean strokeMarks[][] = new boolean[10][10];
    public int pendingCount = 0;
    /**
     * Set by key 3 while GameState.cheatEnabled is on; updateState consumes it on the next frame.
     */
    public boolean strokesPending = false;
    public Stopwatch stopwatch;
    /**
     * Milliseconds carried toward the next whole second; the clock is split into subSecondTicks,
     * seconds and minutes, the last two being static.
     */
    public int subSecondTicks;
    public static int seconds;
    public static int minutes;
    public int scale = 2;
    public int penaltyStep = 100;
    /**
     * Point total for the current difficulty that sends the result screen to mode 8; it doubles
     * each time mode 8 is left by select when validation passes, or by back on an unsolved puzzle.
     * Example: 20000 becomes 40000.
     */
    public int unlockScore = 20000;
    /**
     * Frames spent in pause mode 10; updateState returns to play once it reaches
     * GameState.pauseLimit.
     */
    public int pauseTicks = 0;
    public PuzzleSlot markers[];
    /**
     * Counts marker animations that have ended and then frames of the end-of-puzzle wait in
     * drawPlayfield; set back to 0 whenever that wait finishes.
     */
    public int markersDone;
    public Image titleImage;
    public Viewport viewport;
    /**
     * Set by drawPlayfield when this solve unlocked a new card, and read by drawResultPanel to
     * swap the heading text.
     */
    public boolean showUnlockNotice;
    public int markerOffsetX = 0;
    public int markerOffsetY = 0;
    /**
     * Board background image drawn at gridX/gridY; loaded by loadImages and dropped by clearImages
     * and handleBack.
     */
    public Image boardImage;
    /**
     * levelCleared and clearThreshold time the wait after the last line: clearThreshold latches
     * markersDone when the wait begins, and levelCleared turns on once GameState.clearSteps more
     * frames have passed.
     */
    public boolean levelCleared = false;
    public int clearThreshold = 0;
    /**
     * Cursor blink phase, 0 to 5; drawCursor shows one sprite for 0..2 and the other for 3..5.
     */
    public int pulseFrame;
    /**
     * Line-list layout for mode 7, filled by computeListLayout; listScroll is the index of the
     * first visible row and stays within 0..listCount-visibleRows.
     */
    public boolean listScrolls = false;
    public int visibleRows = 0;
    public int listCount;
    public int rowHeight;
    public int rowGap;
    public int listAreaHeight;
    public int listTotalHeight;
    public int listScroll = 0;
    public int listPadding;
    /**
     * Loaded on first use by the validationFailed branch of drawMenuPanel.
     */
    public Image helpImage;

    /**
     * With b false it resets the tick counter and both menu indices and asks for a repaint; with b
     * true during play (mode 3) it switches to the in-game menu (mode 2) at its root page with the
     * selection reset. In any other mode a true argument does nothing.
     */
    public void loadImages(boolean b) {
        if (!b) {
            elapsedTicks = 0;
            GameState.repaint = true;
            previousMenuIndex = 0;
            menuIndex = 0;
        } else if (GameState.mode == 3) {
            GameState.repaint = true;
            GameState.mode = 2;
            openMenu(0, true);
        }
    }

    public void resetPhase(boolean b) {
    }

    /**
     * Logic runs before drawing, so each painted frame already shows this frame's stroke check,
     * clock and mode change.
     */
    public void drawFrame(Graphics g) {
        updateState();
        paint(g);
    }

    /**
     * Called every frame while mode is 1. drawLoading raises GameState.loadStep by one per paint,
     * so the three steps here each run on one frame in turn: step 1 builds the menu, step 2 loads
     * level data and images, step 3 resets the clock and loads the current puzzle; drawLoading
     * keeps counting until step 25 and then starts play.
     */
    public void updateLoading() {
        if (GameState.loadStep == 1) {
            menu = new ListMenu(softKeyBar);
            menu.init(6, 4);
            openMenu(0, true);
            elapsedTicks = 0;
        } else if (GameState.loadStep == 2) {
            // Level data has to be in place before step 3, because loadPuzzle reads the board
            // built from it.
            GameScreen2.instance.loadLevelData();
            loadImages();
        } else if (GameState.loadStep == 3) {
            showUnlockNotice = false;
            GameState.repaint = false;
            GameState.nextScreen = 2;
            subSecondTicks = 0;
            seconds = 0;
            minutes = 0;
            // false clears all marks, drag state and cursor positions, so the puzzle starts fresh.
            loadPuzzle(session.puzzleNumber, false);
        }
    }

    /**
     * Returns a fixed number for each of the three difficulty names and 0 for any other string;
     * loadPuzzle, handleSelect and handleBack pass it to board.setLevel together with the puzzle
     * number.
     */
    public int getGridEntry() {
        int score = 0;
        if (session.currentDifficulty.equals("Elementary")) {
            score = 31745;
        } else if (session.currentDifficulty.equals("Intermediate")) {
            score = 33793;
        } else if (session.currentDifficulty.equals("Expert")) {
            score = 32769;
        }
        return score;
    }

    /**
     * Same selection as getGridEntry with its own three values; the result goes to
     * board.setDifficulty and board.readLineData, which fetch line coordinates for built-in
     * puzzles.
     */
    public int getLinesEntry() {
        int code = 0;
        if (session.currentDifficulty.equals("Elementary")) {
            code = 31744;
        } else if (session.currentDifficulty.equals("Intermediate")) {
            code = 33792;
        } else if (session.currentDifficulty.equals("Expert")) {
            code = 32768;
        }
        return code;
    }

    /**
     * Per-frame logic driven by GameState.mode: loading steps in mode 1; stroke check, ticker,
     * clock and time limit in mode 3; the pause countdown in mode 10. Other modes change state
     * only through the key handlers.
     */
    public void updateState() {
        int elapsedMs;

        switch (GameState.mode) {
            case 1:
                updateLoading();
                break;
            case 3:
                // Without the cheat flag any requested highlighting is dropped and strokeMarks is
                // wiped below, so highlights only last while that flag is on.
                if (!GameState.cheatEnabled) {
                    strokesPending = false;
                }
                // A stroke is checked only after both its ends are chosen; handleKey sets them and
                // this frame consumes them.
                if (dragActive && dragEndSet) {
                    commitStroke();
                }
                if (strokesPending) {
                    markPendingStrokes();
                }
                if (!GameState.cheatEnabled) {
                    for (int col = 0; col < 10; col++) {
                        for (int rx = 0; rx < 10; rx++) {
                            strokeMarks[col][rx] = false;
                        }
                    }
                    pendingCount = 0;
                }
                // The first ticker label drifts left one pixel per frame in drawScroller; once it
                // is fully off screen, its width plus board.labelGap is added back to scrollX and
                // the next label becomes first. Example: width 60, gap 10, scrollX -61 becomes 9
                // and labelIndex goes up by one.
                if (board.labels != null) {
                    // The index is wrapped before use because a newly loaded puzzle may have fewer
                    // labels than the previous one.
                    if (board.labelIndex >= board.labels.length) {
                        board.labelIndex = 0;
                    }
                    if (board.scrollX < -measureText(board.labels[board.labelIndex], 0)) {
                        board.scrollX = board.scrollX + measureText(board.labels[board.labelIndex], 0) + board.labelGap;
                        board.labelIndex++;
                    }
                    // Wrap again after the advance so labelIndex stays a valid index for
                    // drawScroller.
                    if (board.labelIndex >= board.labels.length) {
                        board.labelIndex = 0;
                    }
                }
                // The clock stops while marker 0 is animating a new line and once every line is
                // found.
                if (!markers[0].solved && GameState.mode != 10 && wordsFound != board.lineCount) {
                    stopwatch.tick();
                    // Frame gaps over 300 ms count as 30 ms, so a stall or suspension does not eat
                    // into the time limit. Example: a 2000 ms gap adds only 30 ms.
                    if ((elapsedMs = stopwatch.getDelta()) > 300) {
                        elapsedMs = 30;
                    }
                    subSecondTicks += elapsedMs;
                    // Each frame adds at most 300 ms, so subSecondTicks stays under 1300 and one
                    // carry per frame is enough.
                    if (subSecondTicks > 999) {
                        subSecondTicks = subSecondTicks - 1000;
                        seconds++;
                        if (seconds > 59) {
                            seconds = seconds - 60;
                            minutes++;
                            // After 59:59 the clock wraps back to 0:00.
                            if (minutes > 59) {
                                subSecondTicks = 0;
                                seconds = 0;
                                minutes = 0;
                            }
                        }
                    }
                    // Whole seconds since the puzzle started; the status bar, the time bonus and
                    // the best time are all based on this value.
                    session.secondsPlayed = minutes * 60 + seconds;
                }
                // Limits are compared in whole minutes: minutes must reach timeLimit / 60 with
                // integer division. Example: timeLimitA 300 ends play at 5:00, while a limit of
                // 150 would end it at 2:00. Mode 5 draws the time-up panel over the board, and
                // since this mode 3 branch stops running there, the sound plays once.
                if (MainMenuCanvas.difficulty == session.menuIndexA) {
                    if (minutes >= session.timeLimitA / 60) {
                        GameState.mode = 5;
                        session.playSound((byte) 4);
                    }
                    break;
                }
                if (MainMenuCanvas.difficulty == session.menuIndexB) {
                    if (minutes >= session.timeLimitB / 60) {
                        GameState.mode = 5;
                        session.playSound((byte) 4);
                    }
                    break;
                }
                if (MainMenuCanvas.difficulty == session.menuIndexC
                        && minutes >= session.timeLimitC / 60) {
                    GameState.mode = 5;
                    session.playSound((byte) 4);
                }
                break;
            case 10:
                // The pause panel stays up for GameState.pauseLimit frames; key 21 in handleKey
                // jumps pauseTicks to the limit so the next frame resumes play.
                pauseTicks++;
                if (pauseTicks >= GameState.pauseLimit) {
                    GameState.mode = 3;
                    pauseTicks = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets per-puzzle state and builds the current puzzle's cell text, labels and lineCount.
     * With preserveMarks false it also clears drag state, cursor positions, found marks and played
     * time; every call in this class passes false. The puzzle argument is only used to read line
     * data for built-in puzzles; level selection reads session.puzzleNumber.
     */
    public void loadPuzzle(int puzzle, boolean preserveMarks) {
        int totalLevels;
        String lineList;
        StringBuffer lineBuilder;

        solvedLastMove = false;
        // lineCount is rebuilt from lineData at the end, so it must start from 0.
        GameScreen.board.lineCount = 0;
        // Points and bonus for this solve start at 0; drawPlayfield adds to them only on a first
        // solve, so a replayed puzzle's result shows 0 points.
        session.puzzlePoints = 0;
        session.timeBonus = 0;
        if (!preserveMarks) {
            wordsFound = 0;

            // The session cursor fields are 1-based (1..10) and are what matchStroke compares; 0
            // means no end chosen.
            session.cursorRowStart = 0;
            session.cursorColStart = 0;
            session.cursorRowEnd = 0;
            session.cursorColEnd = 0;
            dragActive = false;
            dragEndSet = false;
            wordsFound = 0;

            GameScreen.board.dragStartCol = 0;
            GameScreen.board.dragStartRow = 0;
            cellX = 0;
            cellY = 0;
            // Session cursor (1..10) and board cursor (0..9) name the same cell, and handleKey
            // moves both together, so session cell (1,1) is board cell (0,0).
            session.cursorCol = 1;
            session.cursorRow = 1;
            GameScreen.board.originX = 0;
            GameScreen.board.originY = 0;
            // Centres the 10x10 grid: shift has lower precedence than subtraction, so this is
            // (screenWidth - 10*cellWidth) / 2. Example: 240 px wide with 20 px cells gives
            // originX 20.
            GameScreen.board.originX = GameScreen2.screenWidth - (GameScreen.board.cellWidth * 10) >> 1;
            GameScreen.board.originY = GameScreen2.screenHeight - (GameScreen.board.cellHeight * 10) >> 1;
            // gridX/gridY places images, highlights and markers, while originX/originY places cell
            // text and the cursor; they start equal.
            GameScreen.board.gridX = GameScreen.board.originX;
            GameScreen.board.gridY = GameScreen.board.originY;
            GameScreen.board.cursorCol = 0;
            GameScreen.board.cursorRow = 0;

            pendingCount = 0;

            session.basePoints = 0;
            session.secondsPlayed = 0;
        }
        for (int col = 0; col < 10; col++) {
            for (int rx = 0; rx < 10; rx++) {
                if (!preserveMarks) {
                    strokeMarks[col][rx] = false;
                    foundCells[col][rx] = false;
                    foundWordIds[col][rx] = 0;
                }
            }
        }
        // Unless skipLoad is set, puzzles numbered below the difficulty's level count come from
        // stored level data and later ones from generateLevel. Any exception is printed and
        // loading carries on.
        if (!session.skipLoad) {
            try {
                totalLevels = 0;
                if (session.currentDifficulty.equals("Elementary")) {
                    totalLevels = session.elementaryLevels;
                } else if (session.currentDifficulty.equals("Intermediate")) {
                    totalLevels = session.intermediateLevels;
                } else if (session.currentDifficulty.equals("Expert")) {
                    totalLevels = session.expertLevels;
                }
                if (session.puzzleNumber < totalLevels) {
                    GameScreen.board.setLevel(session.puzzleNumber, getGridEntry());
                    GameScreen.board.setDifficulty(getLinesEntry());
                } else {
                    GameScreen.board.generateLevel(session.puzzleNumber, session.currentDifficulty);
                }
            } catch (Exception ex) {
                System.out.println("Exception in ingame");
            }
        }

        // The level count is worked out again because the block above is skipped when skipLoad is
        // set.
        totalLevels = 0;

        if (session.currentDifficulty.equals("Elementary")) {
            totalLevels = session.elementaryLevels;
        } else if (session.currentDifficulty.equals("Intermediate")) {
            totalLevels = session.intermediateLevels;
        } else if (session.currentDifficulty.equals("Expert")) {
            totalLevels = session.expertLevels;
        }
        // For generated puzzles the cell text is copied from defaultValues in row-major order,
        // cell [row][col] taking index row*10+col, and lineData is left as it stands; built-in
        // puzzles read their line data instead.
        if (session.puzzleNumber >= totalLevels) {
            int idx = 0;
            for (int col = 0; col < 10; col++) {
                for (int rx = 0; rx < 10; rx++) {
                    GameScreen.board.cellValues[col][rx] = GameScreen.board.defaultValues[idx];
                    idx++;
                }
            }
        } else {
            GameScreen.board.lineData = GameScreen.board.readLineData(getLinesEntry(), puzzle);
        }
        // lineData holds four numbers per line: start column, start row, end column, end row, all
        // 1-based. Each line becomes one label and one foundWords flag, so 12 numbers give 3
        // labels and lineCount 3.
        lineBuilder = new StringBuffer();
        GameScreen.board.labels = new String[GameScreen.board.lineData.length / 4];
        session.foundWords = new boolean[GameScreen.board.labels.length];
        for (int n = 0; n < GameScreen.board.lineData.length; n += 4) {
            GameScreen.board.startCol = GameScreen.board.lineData[n];
            GameScreen.board.startRow = GameScreen.board.lineData[n + 1];
            GameScreen.board.endCol = GameScreen.board.lineData[n + 2];
            GameScreen.board.endRow = GameScreen.board.lineData[n + 3];
            lineList = GameScreen.board.formatLine(GameScreen.board.startCol, GameScreen.board.startRow, GameScreen.board.endCol, GameScreen.board.endRow);
            // lineText gathers every label as "<B>label|" in order and is trimmed after each
            // append.
            lineBuilder.append(new StringBuffer("<B>").append(lineList).append("|").toString());
            GameScreen.board.labels[n / 4] = lineList;
            GameScreen.board.lineText = lineBuilder.toString().trim();
            GameScreen.board.lineCount++;
        }
    }

    /**
     * Stores this solve in the save slot for the difficulty (0, 1 or 2; unknown names use slot 0):
     * one more solve, the running points, the best time and the total time. A best time of 0
     * counts as unset, so the first solve always sets it. Example: best 95 and secondsPlayed 80
     * give a new best of 80, and totalTime grows by 80.
     */
    public void recordResult() {
        int idx = 0;
        if (session.currentDifficulty.equals("Elementary")) {
            idx = 0;
        } else if (session.currentDifficulty.equals("Intermediate")) {
            idx = 1;
        } else if (session.currentDifficulty.equals("Expert")) {
            idx = 2;
        }
        GameState.saveStore.solvedCount[idx] += 1;
        GameState.saveStore.points[idx] = session.pointsByDifficulty[idx];
        if (GameState.saveStore.bestTime[idx] > session.secondsPlayed || GameState.saveStore.bestTime[idx] == 0) {
            GameState.saveStore.bestTime[idx] = session.secondsPlayed;
        }
        GameState.saveStore.totalTime[idx] += session.secondsPlayed;
    }

    /**
     * Hides every marker slot and puts its animation at the origin on frame 0, so slots left from
     * an earlier line do not reappear.
     */
    public void resetMarkers() {
        for (int i = 0; i < 11; i++) {
            markers[i].solved = false;
            markers[i].x = 0;
            markers[i].y = 0;
            markers[i].data.setX(markers[i].x);
            markers[i].data.setY(markers[i].y);
            markers[i].data.setFrame(0);
        }
    }

    /**
     * Checks the chosen stroke once both ends are set. On a match it prepares marker animations
     * before wordsFound is raised, so the variant follows the count of earlier lines; then it tags
     * the line's cells with the new order number, clears the chosen ends and places one marker on
     * each tagged cell. On a miss only the drag state is cleared.
     */
    public void commitStroke() {
        if (dragActive && dragEndSet) {
            solvedLastMove = matchStroke();
            dragActive = false;
            dragEndSet = false;
            if (solvedLastMove) {
                initMarkerImages();
                resetMarkers();
                wordsFound++;
                // The session cursor is 1-based, so one is subtracted to index the 0-based grids;
                // rows come first in recordStroke's argument order.
                recordStroke(session.cursorRowStart - 1, session.cursorColStart - 1, session.cursorRowEnd - 1, session.cursorColEnd - 1);
                session.cursorColStart = 0;
                session.cursorColEnd = 0;
                session.cursorRowStart = 0;
                session.cursorRowEnd = 0;
                // Cells are scanned in row-major order, so slot 0 always sits on the topmost, then
                // leftmost, cell of the new line; drawPlayfield, drawGame and handleKey watch slot
                // 0 to know the animation is running.
                int slot = 0;
                for (int row = 0; row < 10; row++) {
                    for (int col = 0; col < 10; col++) {
                        if (foundWordIds[row][col] == wordsFound) {
                            markers[slot].solved = true;
                            // The marker sits on the cell's top-left corner in grid pixels.
                            // Example: gridX 20, col 3 and cellWidth 20 give x 80.
                            markers[slot].x = board.gridX + col * board.cellWidth;
                            markers[slot].y = board.gridY + row * board.cellHeight;
                            markers[slot].data.setFrame(0);
                            markers[slot].data.setX(markers[slot].x);
                            markers[slot].data.setY(markers[slot].y);
                            slot++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Highlights every line of the puzzle in strokeMarks, turning each line's 1-based coordinates
     * into 0-based (row, col) order for markStroke. Runs only when key 3 set strokesPending.
     */
    public void markPendingStrokes() {
        if (strokesPending) {
            strokesPending = false;
            for (int n = 0; n < board.lineData.length; n += 4) {
                board.startCol = board.lineData[n];
                board.startRow = board.lineData[n + 1];
                board.endCol = board.lineData[n + 2];
                board.endRow = board.lineData[n + 3];
                for (int r = 0; r < 10; r++) {
                    for (int c = 0; c < 10; c++) {
                        markStroke(board.startRow - 1, board.startCol - 1, board.endRow - 1, board.endCol - 1);
                    }
                }
            }
        }
    }

    /**
     * Sets strokeMarks on every cell from (row1,col1) to (row2,col2) inclusive, all 0-based, for a
     * horizontal, vertical or diagonal line given in either direction; equal endpoints mark one
     * cell. Diagonal cases step one column per row, so they take the endpoints to be as many rows
     * apart as columns. Example: (2,5) to (4,3) falls to the down-left case and marks (2,5),
     * (3,4), (4,3).
     */
    public void markStroke(int row1, int col1, int row2, int col2) {
        int r;
        int c;
        if (row1 == row2) {
            if (col1 < col2) {
                for (c = col1; c <= col2; c++) {
                    strokeMarks[row1][c] = true;
                }
                return;
            }
            for (c = col2; c <= col1; c++) {
                strokeMarks[row1][c] = true;
            }
            return;
        }
        if (col1 == col2) {
            if (row1 < row2) {
                for (r = row1; r <= row2; r++) {
                    strokeMarks[r][col1] = true;
                }
                return;
            }
            for (r = row2; r <= row1; r++) {
                strokeMarks[r][col1] = true;
            }
            return;
        }
        // Down-right: rows rise from row1 and columns rise from col1.
        if (row1 < row2 && col1 < col2) {
            c = col1;
            for (r = row1; r <= row2; r++) {
                strokeMarks[r][c] = true;
                c++;
            }
            return;
        }
        // The same diagonal given in reverse, so the walk starts at the second endpoint.
        if (row2 < row1 && col2 < col1) {
            c = col2;
            for (r = row2; r <= row1; r++) {
                strokeMarks[r][c] = true;
                c++;
            }
            return;
        }
        // Down-left: rows rise from row1 while columns fall from col1.
        if (row2 > row1 && col1 > col2) {
            c = col1;
            for (r = row1; r <= row2; r++) {
                strokeMarks[r][c] = true;
                c--;
            }
            return;
        }
        // The same anti-diagonal given in reverse: start at (row2, col2) and fall in columns.
        if (row1 > row2 && col2 > col1) {
            c = col2;
            for (r = row2; r <= row1; r++) {
                strokeMarks[r][c] = true;
                c--;
            }
            return;
        }
    }

    /**
     * Same walk as markStroke but writes foundCells and tags each cell with wordsFound, so the
     * caller must raise wordsFound first. A cell on two found lines keeps the later line's number.
     */
    public void recordStroke(int row1, int col1, int row2, int col2) {
        int r;
        int c;
        if (row1 == row2) {
            if (col1 < col2) {
                for (c = col1; c <= col2; c++) {
                    foundCells[row1][c] = true;
                    foundWordIds[row1][c] = wordsFound;
                }
                return;
            }
            for (c = col2; c <= col1; c++) {
                foundCells[row1][c] = true;
                foundWordIds[row1][c] = wordsFound;
            }
            return;
        }
        if (col1 == col2) {
            if (row1 < row2) {
                for (r = row1; r <= row2; r++) {
                    foundCells[r][col1] = true;
                    foundWordIds[r][col1] = wordsFound;
                }
                return;
            }
            for (r = row2; r <= row1; r++) {
                foundCells[r][col1] = true;
                foundWordIds[r][col1] = wordsFound;
            }
            return;
        }
        if (row1 < row2 && col1 < col2) {
            c = col1;
            for (r = row1; r <= row2; r++) {
                foundCells[r][c] = true;
                foundWordIds[r][c] = wordsFound;
                c++;
            }
            return;
        }
        if (row2 < row1 && col2 < col1) {
            c = col2;
            for (r = row2; r <= row1; r++) {
                foundCells[r][c] = true;
                foundWordIds[r][c] = wordsFound;
                c++;
            }
            return;
        }
        if (row2 > row1 && col1 > col2) {
            c = col1;
            for (r = row1; r <= row2; r++) {
                foundCells[r][c] = true;
                foundWordIds[r][c] = wordsFound;
                c--;
            }
            return;
        }
        if (row1 > row2 && col2 > col1) {
            c = col2;
            for (r = row2; r <= row1; r++) {
                foundCells[r][c] = true;
                foundWordIds[r][c] = wordsFound;
                c--;
            }
            return;
        }
    }

    /**
     * Returns true for the first not-yet-found line whose endpoints equal the chosen start and end
     * in either order, and marks it found; choosing a line found earlier returns false.
     * Coordinates are 1-based on both sides. Example: line (2,3)-(2,7) is matched by choosing
     * (2,7) first and (2,3) second. The board's startCol..endRow fields are left holding the last
     * line compared.
     */
    public boolean matchStroke() {
        for (int n = 0; n < board.lineData.length; n += 4) {
            board.startCol = board.lineData[n];
            board.startRow = board.lineData[n + 1];
            board.endCol = board.lineData[n + 2];
            board.endRow = board.lineData[n + 3];
            if (((board.startCol == session.cursorColStart && board.startRow == session.cursorRowStart
                    && board.endCol == session.cursorColEnd && board.endRow == session.cursorRowEnd)
                    || (board.startCol == session.cursorColEnd && board.startRow == session.cursorRowEnd
                    && board.endCol == session.cursorColStart && board.endRow == session.cursorRowStart))
                    && !session.foundWords[n / 4]) {
                session.foundWords[n / 4] = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the loading screen for mode 1 and drives it: loadPercent is 100*loadStep/25, so step
     * 12 shows 48 and step 25 reaches 100, at which point play (mode 3) begins and loadStep stops
     * rising.
     */
    public void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        loadPercent = (100 * GameState.loadStep) / 25;
        if (loadPercent >= 100) {
            loadPercent = 100;
        }
        // 16777215 is white in the 0xRRGGBB form that setColor takes.
        g.setColor(16777215);
        g.setFont(GameScreen2.labelFont);
        int screenW = GameScreen2.screenWidth;
        int screenH = GameScreen2.screenHeight;
        // Centring uses the width of the longest text, so the string stays put as dots are added.
        int strW = GameScreen2.labelFont.stringWidth("LOADING...");
        int strH = GameScreen2.labelFont.getHeight();
        // loadStep % 10 cycles the dots: 0-1 none, 2-4 one, 5-7 two, 8-9 three. Anchor 20 is
        // TOP|LEFT.
        int phase = GameState.loadStep % 10;
        if (phase >= 0 && phase < 2) {
            g.drawString("LOADING", screenW - strW >> 1, screenH - strH >> 1, 20);
        } else if (phase >= 2 && phase < 5) {
            g.drawString("LOADING.", screenW - strW >> 1, screenH - strH >> 1, 20);
        } else if (phase >= 5 && phase < 8) {
            g.drawString("LOADING..", screenW - strW >> 1, screenH - strH >> 1, 20);
        } else if (phase >= 8 && phase <= 10) {
            g.drawString("LOADING...", screenW - strW >> 1, screenH - strH >> 1, 20);
        }
        if (loadPercent < 100) {
            GameState.loadStep++;
        } else {
            GameState.mode = 3;
        }
    }

    /**
     * Loads the marker images and animation set once, sharing them through GameScreen2.animData
     * and session.animLayer, then resets all eleven markers to that set with a variant chosen by
     * wordsFound. It runs before wordsFound is raised, so the first line found uses variant 0, the
     * ninth variant 8 and the tenth variant 1.
     */
    public void initMarkerImages() {
        if (GameScreen2.animData == null) {
            GameScreen2.animData = ResourceLoader.loadImages(2049);
        }
        // The frames are attached only when the set is first created.
        if (session.animLayer == null) {
            session.animLayer = ResourceLoader.loadAnimationSet(2048);
            session.animLayer.setFrames(GameScreen2.animData);
        }
        for (int n = 0; n < 11; n++) {
            markers[n].data.initFrom(session.animLayer);
            // Lines past the eighth reuse the first animation variants
            if (wordsFound == 9) {
                markers[n].data.setVariant(1);
            } else if (wordsFound == 10) {
                markers[n].data.setVariant(2);
            } else if (wordsFound == 11) {
                markers[n].data.setVariant(3);
            } else if (wordsFound == 12) {
                markers[n].data.setVariant(4);
            } else {
                markers[n].data.setVariant(wordsFound);
            }
            markers[n].data.setFrame(0);
        }
    }

    /**
     * Draws the board: background image, a frame of boardCorners pieces, per-cell highlights and
     * text, then the marker animations. It also runs the end-of-puzzle wait that leads to the
     * pause message or to scoring.
     */
    public void drawPlayfield(Graphics g) {
        g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        g.setColor(16777215);
        BaseCanvas2.drawImage(g, boardImage, board.gridX, board.gridY, 20);
        short hEdge = GameScreen2.boardCorners[3].width;
        short vEdge = GameScreen2.boardCorners[1].height;
        int cellW = board.cellWidth;
        int boardPx = cellW * 10;
        // Corner pieces 0, 2, 5 and 7 go at the four corners, shifted up and left by
        // GameState.shadowOffset.
        GameScreen2.boardCorners[0].drawAt(g, board.gridX - GameState.shadowOffset, board.gridY - GameState.shadowOffset, 0);
        GameScreen2.boardCorners[2].drawAt(g, (board.gridX + boardPx) - GameState.shadowOffset, board.gridY - GameState.shadowOffset, 0);
        GameScreen2.boardCorners[5].drawAt(g, board.gridX - GameState.shadowOffset, (board.gridY + boardPx) - GameState.shadowOffset, 0);
        GameScreen2.boardCorners[7].drawAt(g, (board.gridX + boardPx) - GameState.shadowOffset, (board.gridY + boardPx) - GameState.shadowOffset, 0);
        int edgeLimit = boardPx - GameScreen2.boardCorners[0].width;
        // Edge pieces 1 (top), 6 (bottom), 3 (left) and 4 (right) are tiled along the board; a
        // final piece of each is then placed flush with the far end to cover any gap left by the
        // tile step.
        for (int px = 0; px < edgeLimit; px += hEdge) {
            GameScreen2.boardCorners[1].drawAt(g, board.gridX + px, board.gridY - GameState.shadowOffset, 0);
            GameScreen2.boardCorners[6].drawAt(g, board.gridX + px, (board.gridY + boardPx) - GameState.shadowOffset, 0);
            GameScreen2.boardCorners[3].drawAt(g, board.gridX - GameState.shadowOffset, board.gridY + px, 0);
            GameScreen2.boardCorners[4].drawAt(g, (board.gridX + boardPx) - GameState.shadowOffset, board.gridY + px, 0);
        }
        GameScreen2.boardCorners[1].drawAt(g, (board.gridX + boardPx) - hEdge, board.gridY - GameState.shadowOffset, 0);
        GameScreen2.boardCorners[6].drawAt(g, (board.gridX + boardPx) - hEdge, (board.gridY + boardPx) - GameState.shadowOffset, 0);
        GameScreen2.boardCorners[3].drawAt(g, board.gridX - GameState.shadowOffset, (board.gridY + boardPx) - vEdge, 0);
        GameScreen2.boardCorners[4].drawAt(g, (board.gridX + boardPx) - GameState.shadowOffset, (board.gridY + boardPx) - vEdge, 0);
        session.fontRenderer.useFont(GameScreen2.menuFont);
        for (int rx = 0; rx < 10; rx++) {
            for (int c = 0; c < 10; c++) {
                // Text is placed from originX/originY and highlights from gridX/gridY; loadPuzzle
                // makes them equal.
                cellX = board.originX + c * board.cellWidth;
                cellY = board.originY + rx * board.cellHeight;
                // strokeMarks cells get a solid fill under the text.
                if (strokeMarks[rx][c]) {
                    g.setColor(2925278);
                    g.fillRect(board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, board.cellWidth, board.cellHeight);
                }
                if ((foundWordIds[rx][c] == 1 && wordsFound > 1) || (foundWordIds[rx][c] == 1 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[0].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 2 && wordsFound > 2) || (foundWordIds[rx][c] == 2 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[1].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 3 && wordsFound > 3) || (foundWordIds[rx][c] == 3 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[2].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 4 && wordsFound > 4) || (foundWordIds[rx][c] == 4 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[3].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 5 && wordsFound > 5) || (foundWordIds[rx][c] == 5 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[4].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 6 && wordsFound > 6) || (foundWordIds[rx][c] == 6 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[5].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 7 && wordsFound > 7) || (foundWordIds[rx][c] == 7 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[6].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 8 && wordsFound > 8) || (foundWordIds[rx][c] == 8 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[7].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 9 && wordsFound > 9) || (foundWordIds[rx][c] == 9 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[0].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 10 && wordsFound > 10) || (foundWordIds[rx][c] == 10 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[1].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 11 && wordsFound > 11) || (foundWordIds[rx][c] == 11 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[2].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                if ((foundWordIds[rx][c] == 12 && wordsFound > 12) || (foundWordIds[rx][c] == 12 && !markers[0].solved)) {
                    GameScreen2.wordHighlights[3].drawAt(g, board.gridX + c * board.cellWidth, board.gridY + rx * board.cellHeight, 0);
                }
                // Text width and height are rounded up to even numbers so halving them centres the
                // text without a half-pixel drift.
                int textW = session.fontRenderer.stringWidth(board.cellValues[rx][c]);
                if (textW % 2 != 0) {
                    textW++;
                }
                int textH = session.fontRenderer.stringHeight(board.cellValues[rx][c]);
                if (textH % 2 != 0) {
                    textH++;
                }
                int offsetX;
                // Text is nudged one pixel left for puzzle numbers below elementaryLevels and one
                // pixel right otherwise. Example: cellWidth 20 and textW 8 give offsetX 5 or 7.
                if (session.puzzleNumber < session.elementaryLevels) {
                    offsetX = (board.cellWidth >> 1) - (textW >> 1) - 1;
                } else {
                    offsetX = (board.cellWidth >> 1) - (textW >> 1) + 1;
                }
                int offsetY = (board.cellHeight >> 1) - (textH >> 1);
                session.fontRenderer.drawString(g, board.cellValues[rx][c], cellX + offsetX, cellY + offsetY, 20);
            }
        }
        // Each running marker advances by 30 per frame and is drawn once past frame 0. When it
        // reaches its last frame it is hidden, and if the puzzle is complete or one line short and
        // marker 0 has stopped, it adds one to markersDone, which starts the wait below.
        for (int m = 0; m < 11; m++) {
            if (markers[m].solved) {
                markers[m].data.advance(30);
                if (markers[m].data.getFrame() != 0) {
                    markers[m].data.paint(g);
                }
                if (markers[m].data.getFrame() == markers[m].data.getFrameCount() - 1) {
                    markers[m].solved = false;
                    markers[m].data.setFrame(0);
                    if ((wordsFound == board.lineCount && !markers[0].solved) || (wordsFound == board.lineCount - 1 && !markers[0].solved)) {
                        markersDone++;
                    }
                }
            }
        }
        // End-of-puzzle wait, counted in frames through markersDone. With one line left and no
        // time-up, it shows text 80 in the pause panel (mode 10) once markersDone passes
        // GameState.clearSteps or marker 0 has stopped. With all lines found it waits about
        // clearSteps frames from when marker 0 stops and then scores the puzzle.
        if ((wordsFound == board.lineCount && markersDone > 0) || (wordsFound == board.lineCount - 1 && markersDone > 0 && GameState.mode != 5)) {
            if (wordsFound == board.lineCount - 1 && markersDone > 0 && GameState.mode != 5) {
                markersDone++;
                if (markersDone > GameState.clearSteps || !markers[0].solved) {
                    session.fontRenderer.useFont(GameScreen2.menuFont);
                    GameScreen2.messageLayout.layout(GameScreen2.textTable.getText(80), GameScreen2.screenWidth >> 1);
                    GameState.mode = 10;
                    markersDone = 0;
                }
            } else if (wordsFound == board.lineCount && markersDone > 0) {
                // clearThreshold latches the count when the wait starts. Example: latched at 5
                // with clearSteps 20, the level clears when markersDone reaches 25.
                if (!markers[0].solved && clearThreshold == 0) {
                    clearThreshold = markersDone;
                }
                int limit = GameState.clearSteps;
                if (markersDone >= clearThreshold + limit) {
                    levelCleared = true;
                    clearThreshold = 0;
                }
                markersDone++;
                // Scoring runs once: levelCleared is dropped at once and mode 6 shows the result
                // panel on the next paint.
                if (levelCleared && GameState.mode != 5) {
                    levelCleared = false;
                    session.unloadPanel();
                    session.loadPanel();
                    GameState.mode = 6;
                    // Solved state is read before markSolved below, so it tells whether this is
                    // the first solve.
                    boolean flag = session.isSolved(session.puzzleNumber, session.currentDifficulty);
                    showUnlockNotice = false;
                    System.out.println(new StringBuffer("puzle number : ").append(session.puzzleNumber).append(" mode : ").append(session.currentDifficulty).append(" solved ;==").append(flag).toString());
                    // Every fifth puzzle (0-based numbers 4, 9, 14...) unlocks one card on its
                    // first solve, up to GameState.cardCount; the notice shows only if the count
                    // actually rose. Example: a count already at cardCount is put back and no
                    // notice appears.
                    if ((session.puzzleNumber + 1) % 5 == 0 && !flag) {
                        GameState.cardsUnlocked++;
                        if (GameState.cardsUnlocked > GameState.cardCount) {
                            GameState.cardsUnlocked = GameState.cardCount;
                        } else {
                            showUnlockNotice = true;
                        }
                        System.out.println(new StringBuffer("new tradding card is unlock count : ").append(GameState.cardsUnlocked).toString());
                    }
                    GameState.repaint = true;
                    // Base points come from difficulty index 0, 1 or 2; a replayed puzzle still
                    // shows them on the result panel.
                    switch (MainMenuCanvas.difficulty) {
                        case 0:
                            session.basePoints = session.basePointsA;
                            break;
                        case 1:
                            session.basePoints = session.basePointsB;
                            break;
                        case 2:
                            session.basePoints = session.basePointsC;
                            break;
                        default:
                            break;
                    }
                    // Only a first solve earns points: the time bonus is remaining seconds times
                    // the difficulty's factor, added to base points. Example: limit 300, 120 s
                    // played and factor 10 give a bonus of 1800, and with base 500 a puzzle total
                    // of 2300.
                    if (!session.isSolved(session.puzzleNumber, session.currentDifficulty)) {
                        if (session.currentDifficulty.equals("Elementary")) {
                            MainMenuCanvas.difficulty = 0;
                        } else if (session.currentDifficulty.equals("Intermediate")) {
                            MainMenuCanvas.difficulty = 1;
                        } else if (session.currentDifficulty.equals("Expert")) {
                            MainMenuCanvas.difficulty = 2;
                        }
                        switch (MainMenuCanvas.difficulty) {
                            case 0:
                                session.timeBonus += (session.timeLimitA - session.secondsPlayed) * session.bonusFactorA;
                                break;
                            case 1:
                                session.timeBonus += (session.timeLimitB - session.secondsPlayed) * session.bonusFactorB;
                                break;
                            case 2:
                                session.timeBonus += (session.timeLimitC - session.secondsPlayed) * session.bonusFactorC;
                                break;
                            default:
                                break;
                        }
                        session.puzzlePoints += session.basePoints + session.timeBonus;
                        // itemD keeps the difficulty's total from before this puzzle's points are
                        // added.
                        session.itemD = session.pointsByDifficulty[MainMenuCanvas.difficulty];
                        session.pointsByDifficulty[MainMenuCanvas.difficulty] += session.puzzlePoints;
                        recordResult();
                    }
                    // Save data and the menu's total are refreshed after every clear, summing the
                    // stored points of all GameState.slotCount slots.
                    markersDone = 0;
                    session.playSound((byte) 3);
                    session.markSolved(session.puzzleNumber, session.currentDifficulty);
                    GameState.saveStore.saveState();
                    session.menuScreen.totalPoints = 0;
                    for (int x = 0; x < GameState.slotCount; x++) {
                        session.menuScreen.totalPoints += GameState.saveStore.points[x];
                    }
                }
            }
        }
    }

    /**
     * Draws play in layers: fill, shared background, board, the stroke in progress, status and
     * ticker bars, the blinking cursor and the soft keys. Modes 5 and 10 draw this first and put
     * their panels on top.
     */
    public void drawGame(Graphics g) {
        g.setColor(4719106);
        BaseCanvas2.drawFillRegion(g, 0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        session.drawBackground(g);
        drawPlayfield(g);
        // While a stroke is open, a line joins the centre of the start cell to the centre of the
        // cursor cell, and the start cell gets the steady cursor frame at all four corners.
        if (dragActive) {
            int px1 = board.originX + board.dragStartCol * board.cellWidth;
            int py1 = board.originY + board.dragStartRow * board.cellHeight;
            int px2 = board.originX + board.cursorCol * board.cellWidth;
            int py2 = board.originY + board.cursorRow * board.cellHeight;
            g.setColor(39423);
            g.drawLine(px1 + (board.cellWidth >> 1), py1 + (board.cellHeight >> 1), px2 + (board.cellWidth >> 1), py2 + (board.cellHeight >> 1));
            // The same corner sprite is drawn at each corner with a different final argument.
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 0].drawAt(g, px1, py1, 0);
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 0].drawAt(g, px1 + board.cellWidth, py1, 2);
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 0].drawAt(g, px1, py1 + board.cellHeight, 1);
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 0].drawAt(g, px1 + board.cellWidth, py1 + board.cellHeight, 3);
        }
        drawStatusBar(g);
        if (!markers[0].solved) {
            drawCursor(g);
        }
        // Soft keys are hidden during pause and marker animations; once every line is found the
        // second key is dropped.
        if (wordsFound == board.lineCount && GameState.mode != 10 && !markers[0].solved) {
            softKeyBar.drawSoftKeys(74, -1, g);
        } else if (GameState.mode != 10 && !markers[0].solved) {
            softKeyBar.drawSoftKeys(74, 81, g);
        }
    }

    /**
     * Draws the cursor frame on the board cell, switching between the two sprites of the current
     * colorTheme pair: phases 0-2 use the first, 3-5 the second, and pulseFrame wraps to 0 after
     * 5, giving a six-frame blink. The phase does not advance while pause mode 10 is showing.
     */
    public void drawCursor(Graphics g) {
        int px = board.originX + board.cursorCol * board.cellWidth;
        int py = board.originY + board.cursorRow * board.cellHeight;
        if (pulseFrame <= 2) {
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 0].drawAt(g, px, py, 0);
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 0].drawAt(g, px + board.cellWidth, py, 2);
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 0].drawAt(g, px, py + board.cellHeight, 1);
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 0].drawAt(g, px + board.cellWidth, py + board.cellHeight, 3);
        }
        if (pulseFrame > 2 && pulseFrame <= 5) {
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 1].drawAt(g, px, py, 0);
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 1].drawAt(g, px + board.cellWidth, py, 2);
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 1].drawAt(g, px, py + board.cellHeight, 1);
            GameScreen2.cursorCorners[GameScreen2.colorTheme * 2 + 1].drawAt(g, px + board.cellWidth, py + board.cellHeight, 3);
        }
        if (pulseFrame >= 5) {
            pulseFrame = 0;
        } else if (GameState.mode != 10) {
            pulseFrame++;
        }
    }

    /**
     * Sets up the line list for mode 7: rows are the font height with half a row of gap, the list
     * area is the screen minus four rows rounded down to even, and if all rows do not fit, the
     * area shrinks by four paddings and scrolling turns on. Example: a 320 px screen with 16 px
     * rows gives area 256 and 24 px per row; 12 lines need 288, so the area drops to 216 and 9
     * rows show.
     */
    public void computeListLayout() {
        listScroll = 0;
        listCount = board.lineCount;
        rowHeight = session.fontRenderer.getHeight();
        rowGap = rowHeight >> 1;
        // Padding is 10 on screens up to 320 px tall and 30 on taller ones.
        if (GameScreen2.screenHeight <= 320) {
            listPadding = 10;
        } else {
            listPadding = 30;
        }
        listAreaHeight = GameScreen2.screenHeight - (rowHeight << 2);
        if (listAreaHeight % 2 != 0) {
            listAreaHeight--;
        }
        int totalRowH = rowHeight + rowGap;
        listTotalHeight = listCount * totalRowH;
        if (listTotalHeight > listAreaHeight) {
            listAreaHeight -= listPadding << 2;
            listScrolls = true;
            visibleRows = listAreaHeight / totalRowH;
        } else {
            visibleRows = listCount;
        }
    }

    /**
     * Draws the line list: title text 81, then visibleRows labels starting at listScroll,
     * vertically centred, with found lines in foundTextFont. Anchor 17 centres each label
     * horizontally at its top.
     */
    public void drawLevelList(Graphics g) {
        session.drawBackground(g);
        session.fontRenderer.useFont(GameScreen2.titleFont);
        String string = GameScreen2.textTable.getText(81).toUpperCase();
        int strW = session.fontRenderer.stringWidth(string);
        session.fontRenderer.drawString(g, GameScreen2.textTable.getText(81).toUpperCase(), GameScreen2.halfWidth - (strW >> 1), rowHeight >> 1, 20);
        int startY;
        // A list that fits is centred by its own height, a scrolling one by the area height.
        if (listTotalHeight < listAreaHeight) {
            startY = (GameScreen2.screenHeight - listTotalHeight >> 1) + (rowHeight >> 1);
        } else {
            startY = (GameScreen2.screenHeight - listAreaHeight >> 1) + (rowHeight >> 1);
        }
        int drawY = startY;
        int endRow = listScroll + visibleRows;
        for (int n = listScroll; n < endRow; n++) {
            if (session.foundWords[n]) {
                session.fontRenderer.useFont(GameScreen2.foundTextFont);
            } else {
                session.fontRenderer.useFont(GameScreen2.textFont);
            }
            session.fontRenderer.drawString(g, board.labels[n], GameScreen2.screenWidth >> 1, drawY, 17);
            if (session.foundWords[n]) {
                // Strike through lines that have already been found
                session.fontRenderer.useFont(GameScreen2.foundTextFont);
                g.setColor(0);
                int wordW = session.fontRenderer.stringWidth(board.labels[n]);
                // The label is centred, so its left edge is (screenWidth - wordW) / 2 and the
                // strike runs across its full width at half the font height.
                int lineX1 = GameScreen2.screenWidth - wordW >> 1;
                int lineX2 = lineX1 + wordW;
                int lineY = drawY + (session.fontRenderer.getHeight() >> 1);
                g.drawLine(lineX1, lineY, lineX2, lineY);
            }
            drawY += rowHeight + rowGap;
        }
        // Arrows are small triangles of six pixel rows, 11 down to 1 px wide, drawn just outside
        // the list area: up when rows are hidden above, down when rows remain below.
        if (listScrolls) {
            int arrowX1 = (GameScreen2.screenWidth / 2) - (GameState.arrowWidth >> 1);
            int arrowTopY = ((GameScreen2.screenHeight - listAreaHeight) >> 1) - listPadding;
            int arrowBottomY = ((GameScreen2.screenHeight - listAreaHeight) >> 1) + listAreaHeight + listPadding;
            int arrowX2 = (GameScreen2.screenWidth / 2) - (GameState.arrowWidth >> 1);
            if (listScroll > 0) {
                g.setColor(0);
                g.fillRect(arrowX1, arrowTopY, 11, 1);
                g.fillRect(arrowX1 + 1, arrowTopY - 1, 9, 1);
                g.fillRect(arrowX1 + 2, arrowTopY - 2, 7, 1);
                g.fillRect(arrowX1 + 3, arrowTopY - 3, 5, 1);
                g.fillRect(arrowX1 + 4, arrowTopY - 4, 3, 1);
                g.fillRect(arrowX1 + 5, arrowTopY - 5, 1, 1);
            }
            if (listScroll < listCount - visibleRows) {
                g.setColor(0);
                g.fillRect(arrowX2, arrowBottomY, 11, 1);
                g.fillRect(arrowX2 + 1, arrowBottomY + 1, 9, 1);
                g.fillRect(arrowX2 + 2, arrowBottomY + 2, 7, 1);
                g.fillRect(arrowX2 + 3, arrowBottomY + 3, 5, 1);
                g.fillRect(arrowX2 + 4, arrowBottomY + 4, 3, 1);
                g.fillRect(arrowX2 + 5, arrowBottomY + 5, 1, 1);
            }
        }
        softKeyBar.drawSoftKeys(-1, 1, g);
    }

    /**
     * Draws the top bar (time bar plus puzzle title) and the bottom ticker. It also sets
     * MainMenuCanvas.difficulty from the difficulty name every frame, which the time-bar choice
     * and later scoring read.
     */
    public void drawStatusBar(Graphics g) {
        // The time bar starts at statusSprites[0].width - GameState.barX, below the header row;
        // piece 3 starts it, piece 4 is tiled and piece 5 ends it.
        GameScreen2.statusSprites[3].drawAt(g, GameScreen2.statusSprites[0].width - GameState.barX, GameScreen2.statusSprites[1].height + GameState.barY, 0);
        int barW = GameScreen2.screenWidth - ((GameScreen2.statusSprites[5].width << 1) + (GameScreen2.statusSprites[0].width - (GameState.barX - GameScreen2.statusSprites[3].width)));
        for (int px = 0; px < barW; px += GameScreen2.statusSprites[4].width) {
            GameScreen2.statusSprites[4].drawAt(g, (GameScreen2.statusSprites[0].width - GameState.barX) + px, GameScreen2.statusSprites[1].height + GameState.barY, 0);
        }
        GameScreen2.statusSprites[4].drawAt(g, (GameScreen2.screenWidth - (GameScreen2.statusSprites[5].width << 1)) - GameScreen2.statusSprites[4].width, GameScreen2.statusSprites[1].height + GameState.barY, 0);
        GameScreen2.statusSprites[5].drawAt(g, GameScreen2.screenWidth - (GameScreen2.statusSprites[5].width << 1), GameScreen2.statusSprites[1].height + GameState.barY, 0);
        int fillW = GameScreen2.screenWidth - ((GameScreen2.statusSprites[5].width << 1) + (GameScreen2.statusSprites[0].width - GameState.barX));
        int prog = 0;
        if (session.currentDifficulty.equals("Elementary")) {
            MainMenuCanvas.difficulty = 0;
        } else if (session.currentDifficulty.equals("Intermediate")) {
            MainMenuCanvas.difficulty = 1;
        } else if (session.currentDifficulty.equals("Expert")) {
            MainMenuCanvas.difficulty = 2;
        }
        // Remaining time shown as the width of the bar
        if (MainMenuCanvas.difficulty == session.menuIndexA) {
            // Example: fill width 200, limit 300 and 75 s played give 150 px. No fill is drawn
            // when the difficulty matches none of the three menu indexes.
            prog = fillW * (session.timeLimitA - session.secondsPlayed) / session.timeLimitA;
        } else if (MainMenuCanvas.difficulty == session.menuIndexB) {
            prog = fillW * (session.timeLimitB - session.secondsPlayed) / session.timeLimitB;
        } else if (MainMenuCanvas.difficulty == session.menuIndexC) {
            prog = fillW * (session.timeLimitC - session.secondsPlayed) / session.timeLimitC;
        }
        // The remaining-time fill is three strips of GameState.barHeight each, stacked in three
        // colours, with piece 6 drawn twice at its end.
        int barTop = 0;
        barTop += GameState.barTopOffset;
        g.setColor(11184810);
        g.fillRect(GameScreen2.statusSprites[0].width - GameState.barX, GameScreen2.statusSprites[1].height + GameState.barY + barTop, prog, GameState.barHeight);
        barTop += GameState.barHeight;
        g.setColor(13290186);
        g.fillRect(GameScreen2.statusSprites[0].width - GameState.barX, GameScreen2.statusSprites[1].height + GameState.barY + barTop, prog, GameState.barHeight);
        barTop += GameState.barHeight;
        g.setColor(9408399);
        g.fillRect(GameScreen2.statusSprites[0].width - GameState.barX, GameScreen2.statusSprites[1].height + GameState.barY + barTop, prog, GameState.barHeight);
        barTop += GameState.barHeight;
        GameScreen2.statusSprites[6].drawAt(g, (GameScreen2.statusSprites[0].width - GameState.barX) + prog, GameScreen2.statusSprites[1].height + GameState.barY, 0);
        GameScreen2.statusSprites[6].drawAt(g, (GameScreen2.statusSprites[0].width - GameState.barX) + prog, GameScreen2.statusSprites[1].height + GameState.barY, 2);
        // Header: piece 0 at the left, piece 1 tiled to the right edge, piece 2 next to piece 0,
        // and the title (text 45 plus the 1-based puzzle number) centred in the space right of
        // piece 0.
        GameScreen2.statusSprites[0].drawAt(g, 0, 0, 0);
        int sepLimit = GameScreen2.screenWidth - GameScreen2.statusSprites[0].width;
        for (int i = 0; i < sepLimit; i += GameScreen2.statusSprites[1].width) {
            GameScreen2.statusSprites[1].drawAt(g, GameScreen2.statusSprites[0].width + i, 0, 0);
        }
        GameScreen2.statusSprites[2].drawAt(g, GameScreen2.statusSprites[0].width, 0, 0);
        session.fontRenderer.useFont(GameScreen2.titleFont);
        int labelW = session.fontRenderer.stringWidth(new StringBuffer(String.valueOf(GameScreen2.textTable.getText(45))).append(session.puzzleNumber + 1).toString());
        int labelX = (GameScreen2.statusSprites[0].width) + (GameScreen2.screenWidth - GameScreen2.statusSprites[0].width - labelW >> 1);
        session.fontRenderer.drawString(g, new StringBuffer(String.valueOf(GameScreen2.textTable.getText(45))).append(session.puzzleNumber + 1).toString(), labelX, (GameScreen2.statusSprites[2].height >> 1) - (session.fontRenderer.getHeight() >> 1), 20);
        // Bottom ticker: a cap piece at each end with the middle piece tiled between.
        GameScreen2.tickerBar[0].drawAt(g, 0, GameScreen2.screenHeight - GameScreen2.tickerBar[0].height, 0);
        for (int bx = GameScreen2.tickerBar[0].width; bx < GameScreen2.screenWidth - (GameScreen2.tickerBar[0].width * 2); bx += GameScreen2.tickerBar[0].width) {
            GameScreen2.tickerBar[1].drawAt(g, bx, GameScreen2.screenHeight - GameScreen2.tickerBar[1].height, 0);
        }
        GameScreen2.tickerBar[1].drawAt(g, GameScreen2.screenWidth - (GameScreen2.tickerBar[1].width << 1), GameScreen2.screenHeight - GameScreen2.tickerBar[1].height, 0);
        GameScreen2.tickerBar[0].drawAt(g, GameScreen2.screenWidth, GameScreen2.screenHeight - GameScreen2.tickerBar[0].height, 2);
        g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        // Labels scroll over the whole bar, then the outer halves of the two end caps are redrawn
        // under narrow clips so labels entering or leaving are covered at the edges.
        drawScroller(g);
        g.setColor(2925278);
        g.setClip(GameScreen2.screenWidth - (GameScreen2.tickerBar[0].width >> 1), GameScreen2.screenHeight - GameScreen2.tickerBar[0].height, GameScreen2.tickerBar[0].width >> 1, GameScreen2.tickerBar[0].height);
        GameScreen2.tickerBar[0].drawAt(g, GameScreen2.screenWidth, GameScreen2.screenHeight - GameScreen2.tickerBar[0].height, 2);
        g.setClip(0, GameScreen2.screenHeight - GameScreen2.tickerBar[0].height, GameScreen2.tickerBar[0].width >> 1, GameScreen2.tickerBar[0].height);
        GameScreen2.tickerBar[0].drawAt(g, 0, GameScreen2.screenHeight - GameScreen2.tickerBar[0].height, 0);
        g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
    }

    /**
     * Time-up overlay for mode 5: its image loads on first use and is centred slightly above
     * mid-screen, with text 108 below. handleSelect and handleBack drop the image so it loads
     * again next time.
     */
    public void drawTimeUp(Graphics g) {
        if (titleImage == null) {
            titleImage = ResourceLoader.getImage(46080);
        }
        session.drawBackground(g);
        // Anchor 3 is HCENTER|VCENTER, so the image centre sits at half of (screenHeight - two
        // text rows).
        BaseCanvas2.drawImage(g, titleImage, GameScreen2.screenWidth >> 1, GameScreen2.screenHeight - (session.fontRenderer.getHeight() << 1) >> 1, 3);
        String string = GameScreen2.textTable.getText(108);
        int strW = session.fontRenderer.stringWidth(string);
        int imgH = titleImage.getHeight();
        int topH = GameScreen2.screenHeight - ((GameScreen2.halfHeight + (imgH >> 1)) + (GameState.padding >> 1));
        int lowerH = GameScreen2.screenHeight - topH - (GameState.padding + (GameState.padding >> 1));
        int textY = lowerH + (topH - GameState.padding >> 1);
        session.fontRenderer.drawString(g, GameScreen2.textTable.getText(108), GameScreen2.halfWidth - (strW >> 1), textY, 20);
        softKeyBar.drawSoftKeys(100, 33, g);
    }

    /**
     * Pause overlay for mode 10: a framed box sized to the laid-out message plus GameState.padding
     * on each side, in the palette of colorTheme 0, 1 or 2 (other themes get no box), with the
     * text centred near its top.
     */
    public void drawPausePanel(Graphics g) {
        int boxH = (GameState.padding << 1) + GameScreen2.messageLayout.getHeight();
        int boxY = GameScreen2.halfHeight - (boxH >> 1);
        int boxW = GameScreen2.messageLayout.getWidth() + (GameState.padding << 1);
        if (GameScreen2.colorTheme == 0) {
            session.drawFramedBox(g, boxW, boxH, PaletteConstants.paletteDark);
        } else if (GameScreen2.colorTheme == 1) {
            session.drawFramedBox(g, boxW, boxH, PaletteConstants.paletteWarm);
        } else if (GameScreen2.colorTheme == 2) {
            session.drawFramedBox(g, boxW, boxH, PaletteConstants.paletteLight);
        }
        session.fontRenderer.useFont(GameScreen2.menuFont);
        GameScreen2.messageLayout.draw(g, GameScreen2.screenWidth - GameScreen2.messageLayout.getWidth() >> 1, boxY + session.fontRenderer.getHeight(), 17);
    }

    /**
     * Panel for mode 8. When validation passed it shows texts 70, 82 and 83 stacked around
     * mid-screen in a framed box; otherwise it shows the help image between two mirrored
     * background halves.
     */
    public void drawMenuPanel(Graphics g) {
        if (!GameScreen2.validationFailed) {
            session.fontRenderer.useFont(GameScreen2.menuFont);
            // Shift binds looser than addition, so this is ((2*padding)+padding)*2 = 6*padding;
            // padding 8 gives 48.
            int boxH = (GameState.padding << 1) + GameState.padding << 1;
            int boxY = GameScreen2.halfHeight;
            // The box width follows text 83 plus padding on both sides.
            int boxW = session.fontRenderer.stringWidth(GameScreen2.textTable.getText(83)) + (GameState.padding << 1);
            if (GameScreen2.colorTheme == 0) {
                session.drawFramedBox(g, boxW, boxH, PaletteConstants.paletteDark);
            } else if (GameScreen2.colorTheme == 1) {
                session.drawFramedBox(g, boxW, boxH, PaletteConstants.paletteWarm);
            } else if (GameScreen2.colorTheme == 2) {
                session.drawFramedBox(g, boxW, boxH, PaletteConstants.paletteLight);
            }
            int centerY = GameScreen2.halfHeight - (session.fontRenderer.getHeight() >> 1);
            int lineH = session.fontRenderer.getHeight();
            String string = GameScreen2.textTable.getText(82);
            int strW = session.fontRenderer.stringWidth(string);
            session.fontRenderer.drawString(g, GameScreen2.textTable.getText(82), GameScreen2.halfWidth - (strW >> 1), centerY, 20);
            session.fontRenderer.useFont(GameScreen2.titleFont);
            string = GameScreen2.textTable.getText(70);
            strW = session.fontRenderer.stringWidth(string);
            session.fontRenderer.drawString(g, GameScreen2.textTable.getText(70), GameScreen2.halfWidth - (strW >> 1), centerY - ((session.fontRenderer.getHeight() >> 1) + lineH), 20);
            session.fontRenderer.useFont(GameScreen2.menuFont);
            string = GameScreen2.textTable.getText(83);
            strW = session.fontRenderer.stringWidth(string);
            session.fontRenderer.drawString(g, GameScreen2.textTable.getText(83), GameScreen2.halfWidth - (strW >> 1), centerY + (lineH + (session.fontRenderer.getHeight() >> 1)), 20);
            softKeyBar.drawSoftKeys(48, 27, g);
        } else {
            if (helpImage == null) {
                helpImage = ResourceLoader.getImage(48128);
            }
            GameScreen2.backgroundHalf[0].drawAt(g, GameScreen2.halfWidth - GameScreen2.backgroundHalf[0].width, GameScreen2.halfHeight - (GameScreen2.backgroundHalf[0].height >> 1), 0);
            GameScreen2.backgroundHalf[0].drawAt(g, GameScreen2.halfWidth + GameScreen2.backgroundHalf[0].width, GameScreen2.halfHeight - (GameScreen2.backgroundHalf[0].height >> 1), 2);
            BaseCanvas2.drawImage(g, helpImage, GameScreen2.screenWidth >> 1, GameScreen2.screenHeight - (session.fontRenderer.getHeight() << 1) >> 1, 3);
            softKeyBar.drawSoftKeys(-1, 33, g);
        }
    }

    /**
     * Result panel for mode 6: title text 84, a heading (card notice text 117, or text 57 with the
     * puzzle number), then a sprite box with five rows: time played, base points, time bonus,
     * puzzle points and total points.
     */
    public void drawResultPanel(Graphics g) {
        String string;
        int strW;
        int labelX;
        session.drawBackground(g);
        session.drawTitleWithText(g, 84);
        int imgH = session.titleImage.getHeight();
        int imgY = imgH + (GameState.padding << 1);
        session.fontRenderer.useFont(GameScreen2.titleFont);
        if (showUnlockNotice) {
            session.fontRenderer.drawString(g, GameScreen2.textTable.getText(117).toUpperCase(), GameScreen2.halfWidth, imgH + GameState.padding + (GameState.padding >> 1), 17);
        } else {
            string = GameScreen2.textTable.getText(57).toUpperCase();
            strW = session.fontRenderer.stringWidth(string);
            strW = strW + session.fontRenderer.stringWidth(new StringBuffer("  ").append(session.puzzleNumber + 1).toString());
            session.fontRenderer.drawString(g, new StringBuffer(String.valueOf(GameScreen2.textTable.getText(57).toUpperCase())).append("  ").append(session.puzzleNumber + 1).toString(), GameScreen2.halfWidth - (strW >> 1), imgH + GameState.padding + (GameState.padding >> 1), 20);
        }
        session.fontRenderer.useFont(GameScreen2.textFont);
        // The box top sits midway in the space between the title and the background image height,
        // raised by 55 px.
        int listStartY = imgY + (GameScreen2.screenHeight - imgY - GameScreen2.backgroundImage.getHeight() >> 1) - 55;
        session.panelSprite = 0;
        // A fixed 240 px box, centred and kept on screen on narrow displays.
        int boxW = 240;
        int boxX = GameScreen2.halfWidth - (boxW >> 1);
        if (boxX < 0) {
            boxX = 0;
        }
        int rowA = 18;
        int rowB = 110;
        int rowC = 7;
        int rowStep = 20;
        int pad = 16;
        session.panel.drawSprite(g, session.panelSprite, boxX, listStartY, 0);
        // Values are centred in the box's rightmost rowB px: x = boxX + boxW - 110 + 55 - width/2;
        // boxX 0 and a 30 px value give x 170. Rows are rowStep (20) px apart, starting rowC (7)
        // px into the box.
        int firstRowY = listStartY + rowC + ((rowA >> 1) - (session.fontRenderer.getHeight() >> 1));
        int rowY1 = firstRowY;
        labelX = boxX + pad;
        session.fontRenderer.drawString(g, GameScreen2.textTable.getText(92).toUpperCase(), labelX, rowY1, 20);
        int countW = session.fontRenderer.stringWidth(new StringBuffer(" ").append(session.secondsPlayed).toString()) + session.fontRenderer.stringWidth(GameScreen2.textTable.getText(105));
        session.fontRenderer.drawString(g, new StringBuffer().append(session.secondsPlayed).append(" ").append(GameScreen2.textTable.getText(105)).toString(), (boxX + boxW) - rowB + ((rowB >> 1) - (countW >> 1)), rowY1, 20);
        rowY1 += rowStep;
        int bestW = session.fontRenderer.stringWidth(new StringBuffer().append(session.basePoints).toString());
        session.fontRenderer.drawString(g, GameScreen2.textTable.getText(96).toUpperCase(), labelX, rowY1, 20);
        session.fontRenderer.drawString(g, new StringBuffer().append(session.basePoints).toString(), (boxX + boxW) - rowB + ((rowB >> 1) - (bestW >> 1)), rowY1, 20);
        rowY1 += rowStep;
        session.fontRenderer.drawString(g, GameScreen2.textTable.getText(98).toUpperCase(), labelX, rowY1, 20);
        // The difficulty index picks which limit and factor build the bonus line.
        if (session.currentDifficulty.equals("Elementary")) {
            MainMenuCanvas.difficulty = 0;
        } else if (session.currentDifficulty.equals("Intermediate")) {
            MainMenuCanvas.difficulty = 1;
        } else if (session.currentDifficulty.equals("Expert")) {
            MainMenuCanvas.difficulty = 2;
        }
        // A zero bonus, as on a replay, shows just "0"; otherwise the working is shown as
        // remaining seconds x factor = bonus.
        if (session.timeBonus == 0) {
            int rightAlignW = session.fontRenderer.stringWidth("0");
            session.fontRenderer.drawString(g, "0", (boxX + boxW) - rowB + ((rowB >> 1) - (rightAlignW >> 1)), rowY1, 20);
        } else {
            int rightAlignW;
            switch (MainMenuCanvas.difficulty) {
                case 0:
                    rightAlignW = session.fontRenderer.stringWidth(new StringBuffer().append(session.timeLimitA - session.secondsPlayed).append(" x ").append(session.bonusFactorA).append(" = ").append(session.timeBonus).toString());
                    session.fontRenderer.drawString(g, new StringBuffer().append(session.timeLimitA - session.secondsPlayed).append(" x ").append(session.bonusFactorA).append(" = ").append(session.timeBonus).toString(), (boxX + boxW) - rowB + ((rowB >> 1) - (rightAlignW >> 1)), rowY1, 20);
                    break;
                case 1:
                    rightAlignW = session.fontRenderer.stringWidth(new StringBuffer().append(session.timeLimitB - session.secondsPlayed).append(" x ").append(session.bonusFactorB).append(" = ").append(session.timeBonus).toString());
                    session.fontRenderer.drawString(g, new StringBuffer().append(session.timeLimitB - session.secondsPlayed).append(" x ").append(session.bonusFactorB).append(" = ").append(session.timeBonus).toString(), (boxX + boxW) - rowB + ((rowB >> 1) - (rightAlignW >> 1)), rowY1, 20);
                    break;
                case 2:
                    rightAlignW = session.fontRenderer.stringWidth(new StringBuffer().append(session.timeLimitC - session.secondsPlayed).append(" x ").append(session.bonusFactorC).append(" = ").append(session.timeBonus).toString());
                    session.fontRenderer.drawString(g, new StringBuffer().append(session.timeLimitC - session.secondsPlayed).append(" x ").append(session.bonusFactorC).append(" = ").append(session.timeBonus).toString(), (boxX + boxW) - rowB + ((rowB >> 1) - (rightAlignW >> 1)), rowY1, 20);
                    break;
                default:
                    break;
            }
        }
        rowY1 += rowStep;
        int totalW = session.fontRenderer.stringWidth(new StringBuffer().append(session.puzzlePoints).toString());
        session.fontRenderer.drawString(g, GameScreen2.textTable.getText(30).toUpperCase(), labelX, rowY1, 20);
        session.fontRenderer.drawString(g, new StringBuffer().append(session.puzzlePoints).toString(), (boxX + boxW) - rowB + ((rowB >> 1) - (totalW >> 1)), rowY1, 20);
        rowY1 += rowStep;
        int totalPointsW = session.fontRenderer.stringWidth(new StringBuffer().append(session.menuScreen.totalPoints).toString());
        session.fontRenderer.drawString(g, GameScreen2.textTable.getText(54).toUpperCase(), labelX, rowY1, 20);
        session.fontRenderer.drawString(g, new StringBuffer().append(session.menuScreen.totalPoints).toString(), (boxX + boxW) - rowB + ((rowB >> 1) - (totalPointsW >> 1)), rowY1, 20);
        softKeyBar.drawSoftKeys(27, 33, g);
    }

    /**
     * Message for mode 9: title text 72 at the top of the menu bounds and text 71 in the scrolling
     * text area, paged by how many lines of GameState.lineHeight fit inside the bounds minus
     * padding.
     */
    public void drawMessage(Graphics g) {
        int titleId = 72;
        session.drawBackground(g);
        menu.bounds.setBounds(GameState.menuLeft, GameState.menuTop, GameScreen2.screenWidth - GameState.menuLeft, GameScreen2.screenHeight - (GameState.menuTop << 1));
        session.fontRenderer.useFont(GameScreen2.titleFont);
        String title = GameScreen2.textTable.getText(titleId).toUpperCase();
        int titleW = session.fontRenderer.stringWidth(title);
        int titleX = GameScreen2.halfWidth - (titleW >> 1);
        int titleY = menu.bounds.y;
        session.fontRenderer.drawString(g, GameScreen2.textTable.getText(titleId).toUpperCase(), titleX, titleY, 20);
        String msgText = GameScreen2.textTable.getText(71);
        // Example: bounds 240 px tall, padding 10 and lineHeight 20 give 11 lines per page.
        int lineHeight = (menu.bounds.height - (GameState.padding << 1)) / GameState.lineHeight;
        session.scrollText.setText(msgText, lineHeight);
        session.scrollText.paint(g, menu.bounds.y + (GameState.padding << 1));
        g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        softKeyBar.drawSoftKeys(27, 1, g);
    }

    /**
     * Draws seven ticker labels along the bottom bar, starting at board.labelIndex and scrollX,
     * each followed by its width plus board.labelGap and wrapping to the first label after the
     * last; found lines use foundTextFont. scrollX moves one pixel left per call, and updateState
     * recycles the first label once it is off screen.
     */
    public void drawScroller(Graphics g) {
        board.visibleLabels = 7;
        board.scrollX--;
        board.labelDrawX = board.scrollX;
        board.labelDrawIndex = board.labelIndex;
        session.fontRenderer.useFont(GameScreen2.textFont);
        // Vertical place: top of the ticker bar plus half of GameState.scrollerHeight, minus half
        // the width of 'R'.
        int scrollY = (GameScreen2.screenHeight - GameScreen2.tickerBar[0].height) + ((GameState.scrollerHeight >> 1) - (session.fontRenderer.charWidth('R') >> 1));
        for (int n = 0; n < board.visibleLabels; n++) {
            if (board.labelDrawIndex >= board.labels.length) {
                board.labelDrawIndex = 0;
            }
            if (!session.foundWords[board.labelDrawIndex]) {
                session.fontRenderer.useFont(GameScreen2.textFont);
                session.fontRenderer.drawString(g, board.labels[board.labelDrawIndex], board.labelDrawX, scrollY, 20);
            } else {
                session.fontRenderer.useFont(GameScreen2.foundTextFont);
                session.fontRenderer.drawString(g, board.labels[board.labelDrawIndex], board.labelDrawX, scrollY, 20);
            }
            int step = measureText(board.labels[board.labelDrawIndex], 0);
            board.labelDrawX += step + board.labelGap;
            board.labelDrawIndex++;
        }
    }

    /**
     * charIndex never returns a negative value, so this returns the full stringWidth of s for any
     * non-empty string and 0 for an empty one.
     */
    public int measureText(String s, int n) {
        int str = 0;
        for (int n1 = 0; n1 < s.length(); n1++) {
            if (charIndex(s.charAt(n1)) >= 0) {
                str = session.fontRenderer.stringWidth(s);
            }
        }
        return str;
    }

    // Maps a character to its glyph index in the bitmap font
    public static int charIndex(char c) {
        // Later checks override earlier ones, and anything unmatched gets 83, the same as a space.
        // Examples: '0' gives 8, 'a' gives 18, 'A' gives 45, and '@' first falls in the uppercase
        // range at 44 but ends at 71.
        int pos = 83;
        if (c >= '(' && c <= '9') {
            pos = c - 40;
        }
        if (c >= 'a' && c <= 'z') {
            pos = (c - 'a') + 18;
        }
        if (c >= '@' && c <= '[') {
            pos = (c - '@') + 44;
        }
        if (c == '@') {
            pos = 71;
        }
        if (c == '`') {
            pos = 72;
        }
        if (c == ':') {
            pos = 73;
        }
        if (c == ';') {
            pos = 76;
        }
        if (c == '\'') {
            pos = 77;
        }
        if (c == '\"') {
            pos = 78;
        }
        if (c == '_') {
            pos = 79;
        }
        if (c == '&') {
            pos = 80;
        }
        if (c == '!') {
            pos = 81;
        }
        if (c == '%') {
            pos = 82;
        }
        if (c == ' ') {
            pos = 83;
        }
        if (c == '$') {
            pos = 75;
        }
        if (c == '#') {
            pos = 74;
        }
        if (c == '?') {
            pos = 44;
        }
        return pos;
    }

    /**
     * Drops old image references, then loads the background into the shared GameScreen2 field and
     * the board image; boardImage is always null after clearImages, so it is fetched on every
     * call.
     */
    public void loadImages() {
        clearImages();
        GameScreen2.backgroundImage = ResourceLoader.getImage(34816);
        if (boardImage == null) {
            boardImage = ResourceLoader.getImage(59392);
        }
    }

    /**
     * Clears references so the images can be reclaimed; loadImages fetches them again.
     */
    public void clearImages() {
        backgroundCache = null;
        boardImage = null;
    }

    /**
     * Draws the stage named by GameState.mode: 1 loading, 2 in-game menu, 3 play, 5 time-up over
     * play, 6 result, 7 line list, 8 menu panel, 9 message, 10 pause message over play; other
     * modes draw nothing.
     */
    public void paint(Graphics g) {
        switch (GameState.mode) {
            case 1:
                drawLoading(g);
                break;
            case 2:
                g.setColor(4719106);
                BaseCanvas2.drawFillRegion(g, 0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                menu.paintGameMenu(g, menuIndex);
                break;
            case 3:
                drawGame(g);
                break;
            case 5:
                drawGame(g);
                drawTimeUp(g);
                break;
            case 6:
                drawResultPanel(g);
                break;
            case 7:
                drawLevelList(g);
                break;
            case 8:
                drawMenuPanel(g);
                break;
            case 9:
                drawMessage(g);
                break;
            case 10:
                drawGame(g);
                drawPausePanel(g);
                break;
            default:
                break;
        }
    }

    /**
     * Opens menu page index on the shared ListMenu; -1 means the root page with its selection
     * reset. Page 0 lists four items whose next pages are -1, 0, 2 and 3; page 2 shows scroll text
     * 20; page 3 lays out text 32 and centres it vertically through ListMenu.footerY.
     */
    public void openMenu(int index, boolean reset) {
        int itemCount;
        int visibleItems;
        if (index == -1) {
            index = 0;
            reset = true;
            previousMenuIndex = index;
            menuIndex = 0;
        }
        previousMenuIndex = menuIndex;
        menuIndex = index;
        menu.setVisibleCount(6);
        menu.setMode(0);
        if (reset) {
            menu.slots[index].reset();
        }
        menu.layoutBounds(5);
        switch (index) {
            case 0:
                // The second item's text id is GameState.soundTextId, which handleSelect swaps
                // between 6 and 7 as sound is toggled, so the label follows the setting.
                int[] ids = new int[]{16, GameState.soundTextId, 56, 18};
                int[] nextMenus = new int[]{-1, 0, 2, 3};
                itemCount = ids.length;
                visibleItems = -1;
                menu.configureSlot(index, ids, nextMenus, -1, -1, itemCount, visibleItems, -1, 0, -1);
                menu.setSlotItems(index, ids, itemCount);
                break;
            case 2:
                menu.bounds.setBounds(GameState.menuLeft, GameState.menuTop, GameScreen2.screenWidth - GameState.menuLeft, GameScreen2.screenHeight - (GameState.menuTop << 1));
                // Lines per page: the usable height inside the bounds divided by
                // GameState.lineHeight.
                int pageRows = (menu.bounds.height - (GameState.padding << 1)) / GameState.lineHeight;
                session.scrollText.setTextById(20, pageRows);
                menu.configureSlot(index, null, null, 56, -1, 0, -1, 0, -1, 1);
                break;
            case 3:
                GameScreen2.messageLayout.layoutText(session.fontRenderer, GameScreen2.textTable.getText(32), GameScreen2.screenWidth);
                int footerHeight = GameScreen2.messageLayout.getHeight();
                // Centres the text block: (screenHeight - padding - height) / 2; 320, 10 and 100
                // give 105.
                ListMenu.footerY = (GameScreen2.screenHeight - GameState.padding - footerHeight) >> 1;
                menu.configureSlot(index, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Confirm action for the current mode: menu choices in 2, restart after time-up in 5, next
     * puzzle or another screen after the result in 6, main-menu page 2 in 8, leaving the message
     * in 9, and resuming play from pause in 10.
     */
    public void handleSelect() {
        switch (GameState.mode) {
            case 2:
                switch (menuIndex) {
                    case 0:
                        // Item ids -1 and -2 are skipped.
                        if (menu.items[menu.slots[menuIndex].selected].itemId != -1
                                && menu.items[menu.slots[menuIndex].selected].itemId != -2) {
                            switch (menu.items[menu.slots[menuIndex].selected].itemId) {
                                // Ids 6 and 7 toggle sound; sound is stopped either way and a
                                // sound plays when turning it on.
                                case 6:
                                    GameState.soundTextId = 7;
                                    GameScreen2.soundEnabled = false;
                                    session.stopSound();
                                    break;
                                case 7:
                                    GameState.soundTextId = 6;
                                    GameScreen2.soundEnabled = true;
                                    session.stopSound();
                                    session.playSound((byte) 1);
                                    break;
                                // Id 16 resumes play.
                                case 16:
                                    GameState.mode = 3;
                                    GameState.repaint = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    // Selecting on page 3 releases level data and images before the main menu
                    // (screen 1, menu 0) opens.
                    case 3:
                        GameScreen2.instance.unloadLevelData();
                        clearImages();
                        GameState.nextScreen = 1;
                        MainMenuCanvas.currentMenu = 0;
                        GameState.pageIndex = 0;
                        changeScreen(1, true);
                        break;
                    default:
                        break;
                }
                // Moving to a different page resets its selection; reopening the same page keeps
                // it.
                if (menu.hasNextMenu(menuIndex)) {
                    int next = menu.getNextMenu(menuIndex);
                    boolean resetNext;
                    if (next != menuIndex) {
                        resetNext = true;
                    } else {
                        resetNext = false;
                    }
                    openMenu(next, resetNext);
                }
                break;
            case 5:
                // Time-up restart: ticker, marks and found cells are cleared, the same puzzle is
                // reloaded and the clock restarts at 0:00.
                titleImage = null;
                board.scrollX = 40;
                board.labelDrawIndex = 0;
                board.labelIndex = 0;
                for (int n = 0; n < 10; n++) {
                    for (int i = 0; i < 10; i++) {
                        strokeMarks[n][i] = false;
                        foundCells[n][i] = false;
                    }
                }
                dragActive = false;
                dragEndSet = false;
                loadPuzzle(session.puzzleNumber, false);
                stopwatch.reset();
                subSecondTicks = 0;
                seconds = 0;
                minutes = 0;
                GameState.mode = 3;
                GameState.repaint = false;
                break;
            case 6:
                session.unloadPanel();
                GameState.saveStore.saveState();
                // A difficulty total at or above unlockScore goes to mode 8 instead of the next
                // puzzle.
                if (session.pointsByDifficulty[MainMenuCanvas.difficulty] >= unlockScore) {
                    GameState.mode = 8;
                    break;
                } else {
                    // Otherwise move on to the next puzzle.
                    session.puzzleNumber = session.puzzleNumber + 1;
                    int levelCount = session.getLevelCount(session.currentDifficulty);
                    // A finished difficulty opens main-menu page 18 with text 34, or mode 8 when
                    // validation failed.
                    if (session.isDifficultyComplete(session.currentDifficulty)) {
                        if (!GameScreen2.validationFailed) {
                            GameState.nextScreen = 1;
                            MainMenuCanvas.currentMenu = 18;
                            session.menuScreen.menuIndex = 18;
                            GameScreen2.messageLayout.layoutText(session.fontRenderer, GameScreen2.textTable.getText(34), GameScreen2.screenWidth);
                            int bh = GameScreen2.messageLayout.getHeight();
                            ListMenu.footerY = (GameScreen2.screenHeight - GameState.padding - bh) >> 1;
                            changeScreen(1, true);
                            break;
                        }
                        GameState.mode = 8;
                    } else {
                        // A next puzzle that is already solved shows the mode 9 message; an
                        // unsolved one is loaded, from built-in data when below
                        // board.builtInPuzzles, and played with a fresh clock.
                        if (session.puzzleNumber <= levelCount - 1) {
                            if (session.isSolved(session.puzzleNumber, session.currentDifficulty)) {
                                GameState.repaint = true;
                                GameState.mode = 9;
                            } else {
                                GameState.repaint = false;
                                session.skipLoad = false;
                                if (session.puzzleNumber < board.builtInPuzzles) {
                                    board.setLevel(session.puzzleNumber, getGridEntry());
                                    board.setDifficulty(getLinesEntry());
                                }
                                loadPuzzle(session.puzzleNumber, false);
                                stopwatch.reset();
                                subSecondTicks = 0;
                                seconds = 0;
                                minutes = 0;
                                GameState.mode = 3;
                            }
                        } else if (!GameScreen2.validationFailed) {
                            GameState.nextScreen = 1;
                            MainMenuCanvas.currentMenu = 18;
                            session.menuScreen.menuIndex = 18;
                            GameScreen2.messageLayout.layoutText(session.fontRenderer, GameScreen2.textTable.getText(34), GameScreen2.screenWidth);
                            int bh = GameScreen2.messageLayout.getHeight();
                            ListMenu.footerY = (GameScreen2.screenHeight - GameState.padding - bh) >> 1;
                            changeScreen(1, true);
                        } else {
                            GameState.repaint = true;
                            GameState.nextScreen = 1;
                            session.menuScreen.menuIndex = 4;
                            MainMenuCanvas.currentMenu = 4;
                            session.menuScreen.visibleItems = session.menuScreen.countFilledEntries(session.menuScreen.menuIndex);
                            session.menuScreen.selectedMenu = 0;
                            session.menuScreen.puzzleNumber = 1;
                            // Count the solved puzzles in a row to place the list cursor
                            int count;
                            // isSolved is asked about puzzleNumber + count - 1, starting from
                            // puzzle 1, until the first unsolved one or levelCount.
                            for (count = 0; count < levelCount && session.isSolved(session.menuScreen.puzzleNumber + (count - 1), session.currentDifficulty); count++) {
                            }
                            // The list shows ten puzzles per page: the page start is the count
                            // rounded down to ten, plus one; rows 0-4 are selected directly, and
                            // rows 5-9 keep the selection at 4 and scroll by row - 4. Example:
                            // count 17 gives page 11, selection 4 and scroll 3.
                            session.menuScreen.puzzleNumber = (count / 10) * 10 + 1;
                            int rowInList = count % 10;
                            if (rowInList < 5) {
                                session.menuScreen.selectedMenu = rowInList;
                                session.menuScreen.puzzleListIndex = 0;
                            } else if (rowInList == 10) {
                                session.menuScreen.selectedMenu = 4;
                                session.menuScreen.puzzleListIndex = 5;
                            } else {
                                session.menuScreen.selectedMenu = 4;
                                session.menuScreen.puzzleListIndex = rowInList - 4;
                            }
                            changeScreen(1, true);
                        }
                    }
                }
                break;
            case 8:
                if (!GameScreen2.validationFailed) {
                    // Doubles the threshold so the next mode 8 visit needs twice the points, then
                    // opens main-menu page 2 with MainMenuCanvas.buyingPuzzles set and the
                    // downloader marked loading.
                    unlockScore *= 2;
                    session.menuScreen.selectedMenu = 0;
                    MainMenuCanvas.buyingPuzzles = true;
                    GameState.nextScreen = 1;
                    MainMenuCanvas.currentMenu = 2;
                    changeScreen(1, true);
                    session.menuScreen.menuIndex = 2;
                    session.menuScreen.visibleItems = session.menuScreen.countFilledEntries(session.menuScreen.menuIndex);
                    MainMenuCanvas.puzzleDownloader.loading = true;
                    break;
                } else {
                    break;
                }
            case 9:
                // Before the tutorial has been seen, the list position is saved and page 5 opens
                // with text 47; afterwards the game reloads through mode 1 from step 0.
                if (!GameState.tutorialSeen) {
                    session.scrollText.reset();
                    session.menuScreen.difficulties[session.menuScreen.menuIndex] = session.menuScreen.puzzleNumber;
                    session.menuScreen.selectedItems[session.menuScreen.menuIndex] = session.menuScreen.selectedMenu;
                    GameState.nextScreen = 1;
                    MainMenuCanvas.currentMenu = 5;
                    changeScreen(1, true);
                    menu.bounds.reset();
                    menu.bounds.setBounds(GameState.menuLeft, GameState.menuTop, GameScreen2.screenWidth - GameState.menuLeft, GameScreen2.screenHeight - (GameState.menuTop << 1));
                    String string = GameScreen2.textTable.getText(47);
                    int textH = (menu.bounds.height - (GameState.padding << 1)) / GameState.lineHeight;
                    session.scrollText.setText(string, textH);
                    menu.configureSlot(MainMenuCanvas.currentMenu, null, null, -1, -1, 0, -1, 4, 27, 1);
                } else {
                    GameState.repaint = false;
                    GameState.mode = 1;
                    changeScreen(2, true);
                    GameState.loadStep = 0;
                    GameState.nextScreen = 2;
                }
                break;
            case 10:
                GameState.mode = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Back action: play opens the line list unless all lines are found; the list returns to play;
     * time-up and result return to the main menu with its saved selection; the message returns to
     * the puzzle list; mode 8 either leaves or moves on; mode 2 steps back a menu page.
     */
    public void handleBack() {
        if (GameState.mode == 3) {
            if (wordsFound != board.lineCount) {
                // Layout must be worked out before mode 7 draws.
                computeListLayout();
                GameState.mode = 7;
            }
        } else if (GameState.mode == 7) {
            GameState.mode = 3;
        } else if (GameState.mode == 5 || GameState.mode == 6) {
            // Images are released before leaving; they load again the next time play starts.
            if (titleImage != null) {
                titleImage = null;
            }
            if (backgroundCache != null) {
                backgroundCache = null;
            }
            if (boardImage != null) {
                boardImage = null;
            }
            session.unloadLevelData();
            session.unloadPanel();
            GameState.nextScreen = 1;
            MainMenuCanvas.currentMenu = 0;
            session.menuScreen.menuIndex = 0;
            session.menuScreen.visibleItems = session.menuScreen.countFilledEntries(session.menuScreen.menuIndex);
            session.menuScreen.selectedMenu = session.menuScreen.selectedItems[session.menuScreen.menuIndex];
            session.menuScreen.puzzleNumber = session.menuScreen.difficulties[session.menuScreen.menuIndex];
            GameState.pageIndex = 0;
            changeScreen(1, true);
        } else if (GameState.mode == 9) {
            GameState.repaint = true;
            GameState.nextScreen = 1;
            session.menuScreen.menuIndex = 4;
            MainMenuCanvas.currentMenu = 4;
            session.menuScreen.visibleItems = session.menuScreen.countFilledEntries(session.menuScreen.menuIndex);
            session.menuScreen.selectedMenu = session.menuScreen.selectedItems[session.menuScreen.menuIndex];
            session.menuScreen.puzzleNumber = session.menuScreen.difficulties[session.menuScreen.menuIndex];
            int listIdx;
            // Up to ten consecutive solved puzzles from the saved page start decide the selected
            // row, as in handleSelect.
            for (listIdx = 0; listIdx < 10 && session.isSolved(session.menuScreen.puzzleNumber + (listIdx - 1), session.currentDifficulty); listIdx++) {
            }
            if (listIdx < 5) {
                session.menuScreen.selectedMenu = listIdx;
                session.menuScreen.puzzleListIndex = 0;
            } else if (listIdx == 10) {
                session.menuScreen.selectedMenu = 4;
                session.menuScreen.puzzleListIndex = 5;
            } else {
                session.menuScreen.selectedMenu = 4;
                session.menuScreen.puzzleListIndex = listIdx - 4;
            }
            changeScreen(1, true);
        } else if (GameState.mode == 8) {
            // With validation failed, back from mode 8 leaves to the main menu.
            if (GameScreen2.validationFailed) {
                session.unloadLevelData();
                session.unloadPanel();
                GameState.nextScreen = 1;
                MainMenuCanvas.currentMenu = 0;
                session.menuScreen.menuIndex = 0;
                session.menuScreen.visibleItems = session.menuScreen.countFilledEntries(session.menuScreen.menuIndex);
                session.menuScreen.selectedMenu = session.menuScreen.selectedItems[session.menuScreen.menuIndex];
                session.menuScreen.puzzleNumber = session.menuScreen.difficulties[session.menuScreen.menuIndex];
                GameState.pageIndex = 0;
                changeScreen(1, true);
            } else {
                // Otherwise an already-solved puzzle moves to main-menu page 19 and an unsolved
                // one records its result and doubles unlockScore. Either way the puzzle is then
                // marked solved and the next one is prepared, wrapping to puzzle 0 past the last.
                if (session.isSolved(session.puzzleNumber, session.currentDifficulty)) {
                    session.stopSound();
                    GameState.nextScreen = 1;
                    MainMenuCanvas.currentMenu = 19;
                    session.menuScreen.menuIndex = 4;
                    session.menuScreen.visibleItems = session.menuScreen.countFilledEntries(session.menuScreen.menuIndex);
                    session.menuScreen.selectedMenu = session.menuScreen.selectedItems[session.menuScreen.menuIndex];
                    session.menuScreen.puzzleNumber = session.menuScreen.difficulties[session.menuScreen.menuIndex];
                    changeScreen(1, true);
                } else {
                    recordResult();
                    unlockScore *= 2;
                }
                session.markSolved(session.puzzleNumber, session.currentDifficulty);
                session.puzzleNumber = session.puzzleNumber + 1;
                int levelCount = session.getLevelCount(session.currentDifficulty);
                if (session.isDifficultyComplete(session.currentDifficulty)) {
                    GameState.nextScreen = 1;
                    MainMenuCanvas.currentMenu = 18;
                    session.menuScreen.menuIndex = 18;
                    GameScreen2.messageLayout.layoutText(session.fontRenderer, GameScreen2.textTable.getText(34), GameScreen2.screenWidth);
                    int bh = GameScreen2.messageLayout.getHeight();
                    ListMenu.footerY = (GameScreen2.screenHeight - GameState.padding - bh) >> 1;
                    changeScreen(1, true);
                } else {
                    if (session.puzzleNumber > levelCount - 1) {
                        session.puzzleNumber = 0;
                    }
                    if (session.isSolved(session.puzzleNumber, session.currentDifficulty)) {
                        GameState.mode = 9;
                    } else {
                        session.skipLoad = false;
                        if (session.puzzleNumber < board.builtInPuzzles) {
                            board.setLevel(session.puzzleNumber, getGridEntry());
                            board.setDifficulty(getLinesEntry());
                        }
                        loadPuzzle(session.puzzleNumber, false);
                        stopwatch.reset();
                        subSecondTicks = 0;
                        seconds = 0;
                        minutes = 0;
                        GameState.mode = 3;
                        GameState.repaint = false;
                    }
                }
            }
        } else if (menu.hasBackMenu(menuIndex)) {
            openMenu(menu.getBackMenu(menuIndex), false);
        }
    }

    /**
     * Maps key codes to actions for the current mode. Every key is ignored while marker 0 is
     * animating, except in the menu (mode 2), and during pause only key 21 gets through.
     */
    public void handleKey(int key) {
        if ((markers[0].solved && GameState.mode != 2) || (GameState.mode == 10 && key != 21)) {
            return;
        }
        switch (GameState.mode) {
            case 1:
                switch (key) {
                    case 2:
                    case 20:
                        // While loading, these keys move GameScreen2.unusedCounterA within
                        // 0..session.lastKeyCode - 1.
                        if (GameScreen2.unusedCounterA > 0) {
                            GameScreen2.unusedCounterA--;
                        } else {
                            GameScreen2.unusedCounterA = 0;
                        }
                        session.idle();
                        return;
                    case 5:
                    case 22:
                        if (GameScreen2.unusedCounterA < session.lastKeyCode - 1) {
                            GameScreen2.unusedCounterA++;
                        } else {
                            GameScreen2.unusedCounterA = session.lastKeyCode - 1;
                        }
                        session.idle();
                        return;
                    case 29:
                        GameState.repaint = true;
                        GameState.mode = 0;
                        return;
                    default:
                        return;
                }
            case 2:
                switch (key) {
                    case 1:
                    case 18:
                        // Page 2 is scroll text, so up and down scroll it rather than the list.
                        if (menuIndex == 2) {
                            session.scrollText.scroll(true);
                        } else {
                            menu.scrollUp(menuIndex);
                        }
                        break;
                    case 6:
                    case 24:
                        if (menuIndex == 2) {
                            session.scrollText.scroll(false);
                        } else {
                            menu.scrollDown(menuIndex);
                        }
                        break;
                    case 21:
                        // On page 3 only key 27 confirms.
                        if (menuIndex != 3) {
                            handleSelect();
                        }
                        break;
                    case 27:
                        handleSelect();
                        break;
                    case 29:
                        handleBack();
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (key) {
                    case 1:
                    case 18:
                        // The cursor wraps at the edges, with the 1-based session cursor and the
                        // 0-based board cursor moving together. Example: up from the top row sets
                        // session row 10 and board row 9.
                        if (session.cursorRow > 1) {
                            session.cursorRow--;
                        } else {
                            session.cursorRow = 10;
                        }
                        if (GameScreen.board.cursorRow > 0) {
                            GameScreen.board.cursorRow--;
                        } else {
                            GameScreen.board.cursorRow = 10 - 1;
                        }
                        break;
                    case 2:
                    case 20:
                        if (session.cursorCol > 1) {
                            session.cursorCol--;
                        } else {
                            session.cursorCol = 10;
                        }
                        if (GameScreen.board.cursorCol > 0) {
                            GameScreen.board.cursorCol--;
                        } else {
                            GameScreen.board.cursorCol = 10 - 1;
                        }
                        break;
                    case 3:
                        if (GameState.cheatEnabled) {
                            strokesPending = true;
                        }
                        break;
                    case 5:
                    case 22:
                        if (session.cursorCol < 10) {
                            session.cursorCol++;
                        } else {
                            session.cursorCol = 1;
                        }
                        if (GameScreen.board.cursorCol < 10 - 1) {
                            GameScreen.board.cursorCol++;
                        } else {
                            GameScreen.board.cursorCol = 0;
                        }
                        break;
                    case 6:
                    case 24:
                        if (session.cursorRow < 10) {
                            session.cursorRow++;
                        } else {
                            session.cursorRow = 1;
                        }
                        if (GameScreen.board.cursorRow < 10 - 1) {
                            GameScreen.board.cursorRow++;
                        } else {
                            GameScreen.board.cursorRow = 0;
                        }
                        break;
                    // With the cheat flag, key 10 marks this puzzle solved and loads the next one,
                    // unless it is the last.
                    case 10:
                        int levelCount = session.getLevelCount(session.currentDifficulty);
                        if (GameState.cheatEnabled && session.puzzleNumber < levelCount - 1) {
                            session.markSolved(session.puzzleNumber, session.currentDifficulty);
                            session.puzzleNumber = session.puzzleNumber + 1;
                            loadPuzzle(session.puzzleNumber, false);
                            GameState.mode = 3;
                            GameState.repaint = false;
                        }
                        break;
                    case 21:
                        // The first press anchors the stroke at the cursor; the second fixes its
                        // end, and updateState checks it on the next frame. Further presses are
                        // ignored until then.
                        if (!dragActive) {
                            dragActive = true;
                            GameScreen.board.dragStartCol = GameScreen.board.cursorCol;
                            GameScreen.board.dragStartRow = GameScreen.board.cursorRow;
                            session.cursorRowStart = session.cursorRow;
                            session.cursorColStart = session.cursorCol;
                            break;
                        }
                        if (dragActive && !dragEndSet) {
                            dragEndSet = true;
                            session.cursorRowEnd = session.cursorRow;
                            session.cursorColEnd = session.cursorCol;
                        }
                        break;
                    case 27:
                        // Opens the in-game menu (mode 2) and stops sound; the clock does not run
                        // there because updateState only times mode 3.
                        GameState.repaint = true;
                        GameState.mode = 2;
                        session.stopSound();
                        break;
                    case 29:
                        handleBack();
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (key) {
                    case 8:
                    case 27:
                        handleSelect();
                        break;
                    case 29:
                        handleBack();
                        break;
                    default:
                        break;
                }
                break;
            case 6:
            case 8:
            case 9:
                switch (key) {
                    case 8:
                    case 21:
                    case 27:
                        handleSelect();
                        break;
                    case 29:
                        handleBack();
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (key) {
                    case 1:
                    case 18:
                        // Scrolling happens only when the list is longer than its area and stays
                        // within 0..listCount-visibleRows.
                        if (listScrolls) {
                            if (listScroll > 0) {
                                listScroll--;
                            } else {
                                listScroll = 0;
                            }
                        }
                        break;
                    case 6:
                    case 24:
                        if (listScrolls) {
                            if (listScroll < listCount - visibleRows) {
                                listScroll++;
                            } else {
                                listScroll = listCount - visibleRows;
                            }
                        }
                        break;
                    case 29:
                        handleBack();
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (key) {
                    case 21:
                        // Ends the pause on the next updateState.
                        pauseTicks = GameState.pauseLimit;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
