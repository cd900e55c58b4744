/*
 * Drives the game through a puzzle purchase against a local PuzzleServer and checks four outcomes.
 * An unpaid attempt stores nothing. A paid attempt stores ten Intermediate puzzles that match what
 * the server hands out, and the new range is playable. A third attempt finds none left. The test
 * points a copy of the JAD at the server's port, starts the MIDlet from it and then moves only by
 * key presses, using waitForMenu to keep in step with the game thread.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import stubs.PuzzleServer;

/** Buying and downloading 10 Intermediate puzzles from the puzzle server's stand-in. */
public class DownloadTest {

    @Test
    public void refusedUnpaidThenPaidTenPuzzlesSavedAndPlayableThenNoneLeft() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back for the JAD copy.
        PuzzleServer server = new PuzzleServer(0);
        try {
            File jad = File.createTempFile("WordSearch", ".jad");
            jad.deleteOnExit();
            String text = new String(Files.readAllBytes(Paths.get("src/main/jad/WordSearch.jad")), StandardCharsets.UTF_8);
            // Every "localhost:8180" in the JAD text is pointed at the real port; writing to a
            // temp file leaves the source JAD untouched.
            Files.write(jad.toPath(), text.replace("localhost:8180", "localhost:" + server.getPort()).getBytes(StandardCharsets.UTF_8));
            // Host.start returns at once if an earlier test in this JVM already started the
            // MIDlet, so this JAD only counts when this test starts it first.
            Host.toMainMenu(jad.getPath());
            SaveStore store = GameState.saveStore;

            download();
            // A refused purchase ends on menu 15; a successful one ends on 14 and an empty answer
            // on 17.
            waitForMenu(15);
            // Before any Intermediate download the marker is -1; after ten it is 9.
            assertEquals(-1, store.markers[1]);
            for (int d = 0; d < 3; d++) {
                assertNull(GameScreen2.instance.readRecord(d));
            }
            Host.press(Host.RIGHT_SOFT);
            waitForMenu(0);

            server.setPaid(true);
            download();
            waitForMenu(14);
            // Each entry is "<100 letters>|<ints>", as the download answer gives it.
            List<String> served = server.puzzles(1);
            assertEquals(9, store.markers[1]);
            for (int n = 0; n < 10; n++) {
                String[] letters = new String[100];
                store.loadLevel(1, n, letters);
                // Characters 0–99 are the grid, 100 is the '|' and 101 on are the comma-separated
                // word lines.
                assertEquals(served.get(n).substring(0, 100), String.join("", letters));
                assertArrayEquals(ints(served.get(n).substring(101)), store.loadInts(1, n));
            }
            // Range starts go up by ten, so the ten new puzzles add the range starting at 31.
            assertArrayEquals(new int[] {1, 11, 21, 31}, GameScreen2.instance.menuScreen.rangeStarts);

            // Continue: the range list with the new range 31 - 40 selected, then its first puzzle
            Host.press(Host.LEFT_SOFT);
            waitForMenu(3);
            Host.press(Host.FIVE);
            Host.press(Host.FIVE);
            // Menu 5 sometimes comes between the range and the puzzle, needing one more press, as
            // in Host.openFirstPuzzle.
            if (MainMenuCanvas.currentMenu == 5) {
                Host.press(Host.FIVE);
            }
            Host.waitFor("the puzzle", new Host.Condition() {
                public boolean holds() {
                    return GameScreen2.instance.screenManager.getCurrentScreenId() == 2 && GameState.mode == 3;
                }
            });
            // puzzleNumber is zero-based, so the first puzzle of range 31–40 is 30 and its grid is
            // served.get(0).
            assertEquals(30, GameScreen2.instance.puzzleNumber);
            StringBuilder grid = new StringBuilder();
            for (String[] row : GameScreen.board.cellValues) {
                grid.append(String.join("", row));
            }
            assertEquals(served.get(0).substring(0, 100), grid.toString());
            assertEquals("GUITAR PIANO VIOLIN TRUMPET FLUTE DRUM HARP CELLO", String.join(" ", GameScreen.board.labels));

            // to the main menu through the pause menu, and again: the stand-in has no more
            Host.press(Host.LEFT_SOFT);
            // The same pause menu path as PauseMenuTest: three DOWNs to the fourth item, 5, then
            // LEFT_SOFT to confirm.
            for (int i = 0; i < 3; i++) {
                Host.press(Host.DOWN);
            }
            Host.press(Host.FIVE);
            Host.press(Host.LEFT_SOFT);
            waitForMenu(0);
            download();
            // Menu 17 follows when the server answers "Puzzles not available", and the unchanged
            // marker of 9 shows nothing more was stored.
            waitForMenu(17);
            assertEquals(9, store.markers[1]);
        } finally {
            server.stop();
        }
    }

    // Main menu -> Play -> Get More Puzzles -> Get 10 Puzzles -> Intermediate -> Yes
    private static void download() throws Exception {
        // Host.press returns after a fixed 130 ms, so waitForMenu between steps lets each menu
        // change finish before the next key.
        Host.press(Host.FIVE);
        Host.press(Host.DOWN);
        Host.press(Host.FIVE);
        waitForMenu(11);
        Host.press(Host.FIVE);
        waitForMenu(2);
        Host.press(Host.DOWN);
        Host.press(Host.FIVE);
        // Menu 22 is the confirmation, where LEFT_SOFT answers Yes.
        waitForMenu(22);
        Host.press(Host.LEFT_SOFT);
    }

    /**
     * Polls for up to 30 s. Both the screen id 1 and the menu id must match, so a leftover menu id
     * seen on another screen does not pass.
     */
    private static void waitForMenu(final int menu) throws Exception {
        Host.waitFor("menu " + menu, new Host.Condition() {
            public boolean holds() {
                return GameScreen2.instance.screenManager.getCurrentScreenId() == 1 && MainMenuCanvas.currentMenu == menu;
            }
        });
    }

    /**
     * Splits on commas, so "3,1,7" gives {3, 1, 7}; an empty or non-numeric field throws
     * NumberFormatException and fails the test.
     */
    private static int[] ints(String s) {
        String[] parts = s.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }
}
