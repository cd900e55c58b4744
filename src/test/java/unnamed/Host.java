package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator, headless, in the test JVM, and presses its keys. */
public class Host {
    /**
     * Set once the emulator runs, so later starts in the same JVM return at once. ProgressTest
     * sets it itself after starting its own emulator.
     */
    static boolean started;

    public interface Condition {
        boolean holds();
    }

    public static synchronized void start() throws Exception {
        start("src/main/jad/WordSearch.jad");
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 20 ms for at most 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // Screen, menu and mode show where the game stopped.
                throw new AssertionError("timed out waiting for " + what + " (screen " + GameScreen2.instance.screenManager.getCurrentScreenId()
                        + ", menu " + MainMenuCanvas.currentMenu + ", mode " + GameState.mode + ")");
            }
            Thread.sleep(20);
        }
    }

    // A key as the phone gives it: pressed, held for a few frames, released
    public static void press(int keyCode) throws Exception {
        GameScreen2.instance.keyPressed(keyCode);
        Thread.sleep(100);
        GameScreen2.instance.keyReleased(keyCode);
        Thread.sleep(30);
    }

    // Starts the game, answers the sound question and presses 5 on the title screen
    public static void toMainMenu() throws Exception {
        toMainMenu("src/main/jad/WordSearch.jad");
    }

    // From the main menu through Play, Play Puzzles, the difficulty, the range and the puzzle list into puzzle 1
    public static void openFirstPuzzle(int difficulty) throws Exception {
        press(FIVE);
        press(FIVE);
        // Difficulty 0 is Elementary, 1 Intermediate and 2 Expert: one down for each step past the
        // first.
        for (int i = 0; i < difficulty; i++) {
            press(DOWN);
        }
        press(FIVE);
        press(FIVE);
        press(FIVE);
        // Menu 5 needs one more press of 5 before the puzzle opens. Without it the wait below
        // times out.
        if (MainMenuCanvas.currentMenu == 5) {
            press(FIVE);
        }
        waitFor("the puzzle", new Condition() {
            public boolean holds() {
                // Screen 2 in mode 3 is a running puzzle. The pause tests return to the same mode.
                return GameScreen2.instance.screenManager.getCurrentScreenId() == 2 && GameState.mode == 3;
            }
        });
    }

    // Moves the cursor to a cell (1-based) with the arrows and presses 5 there
    public static void markCell(int col, int row) throws Exception {
        GameScreen2 game = GameScreen2.instance;
        // Columns first, then rows, both 1-based as in the board's word lines. Each loop ends only
        // when the cursor reaches the target.
        while (game.cursorCol != col) {
            press(game.cursorCol < col ? RIGHT : LEFT);
        }
        while (game.cursorRow != row) {
            press(game.cursorRow < row ? DOWN : UP);
        }
        press(FIVE);
    }

    // Marks the first and last letters of each word, waiting for each marker animation
    public static void markWords(int[] lines) throws Exception {
        // Four ints per word: the column and row of its first letter, then of its last. The length
        // must be a multiple of 4.
        for (int n = 0; n < lines.length; n += 4) {
            markCell(lines[n], lines[n + 1]);
            markCell(lines[n + 2], lines[n + 3]);
            // Marker 0 stays solved while its animation runs.
            waitFor("the marker", new Condition() {
                public boolean holds() {
                    return !GameScreen.instance.markers[0].solved;
                }
            });
            // Mode 10 waits for a press of 5 before play goes on.
            if (GameState.mode == 10) {
                press(FIVE);
            }
        }
    }

    // Marks every word of the puzzle in hand and waits for the result panel
    public static void solvePuzzle() throws Exception {
        // Works on a copy, so the loop keeps the words it began with even if the board's array
        // changes while marking.
        markWords(GameScreen.board.lineData.clone());
        waitFor("the result panel", new Condition() {
            public boolean holds() {
                return GameState.mode == 6;
            }
        });
        // the frame that shows the panel goes on to count the points
        Thread.sleep(300);
    }

    // The options menu takes keys once its timer has run out
    public static void waitForOptions() throws Exception {
        waitFor("the options timer", new Condition() {
            public boolean holds() {
                return GameState.timerValue <= 0;
            }
        });
    }

    /**
     * Arrow and soft key codes as the emulated device sends them. The game's key handling must see
     * these same values.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIVE = Canvas.KEY_NUM5;

    public static synchronized void start(String jadPath) throws Exception {
        if (started) {
            return;
        }
        started = true;
        // Keeps AWT from opening a window.
        System.setProperty("java.awt.headless", "true");
        // A 240 by 320 portrait screen. InterruptTest widens it to 320 to get the portrait
        // message. The system class loader makes the game's classes the same ones the tests read.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--propertiesjad", jadPath,
                "--appclassloader", "system", "main.RealSteelMIDlet"});
        waitFor("the game to load", new Condition() {
            public boolean holds() {
                return GameScreen2.instance != null && GameState.loadComplete && TransitionScreen.phase != 0;
            }
        });
    }

    // The same with the game started from the JAD at jadPath
    public static void toMainMenu(String jadPath) throws Exception {
        start(jadPath);
        waitFor("the sound question", new Condition() {
            public boolean holds() {
                return TransitionScreen.phase == TransitionScreen.PHASE_SOUND_QUESTION;
            }
        });
        // The right soft key answers No, so the game starts with sound off, as OptionsTest
        // expects.
        press(RIGHT_SOFT);
        waitFor("the title screen", new Condition() {
            public boolean holds() {
                return TransitionScreen.phase == TransitionScreen.PHASE_TITLE;
            }
        });
        press(FIVE);
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                // Screen 1 is the main menu.
                return GameScreen2.instance.screenManager.getCurrentScreenId() == 1;
            }
        });
    }
}
