/*
 * Checks that progress survives a restart by running the MIDlet three times, each in its own JVM.
 * Each run sets user.home to one temp directory, so MicroEmulator's file record store carries over
 * between runs. The solve run solves the first Elementary puzzle and exits through the game. The
 * check run confirms the same figures, plants a downloaded puzzle and resets progress; the recheck
 * run confirms the reset stayed. Each child prints labelled lines, which line() picks out of the
 * output that run() returns together with the exit code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import main.RealSteelMIDlet;

public class ProgressTest {

    @Test
    public void progressOutlivesTheMidletAndResetClearsIt() throws Exception {
        // One home for all three runs is what lets the record store carry over; it is deleted in
        // the finally block.
        File home = Files.createTempDirectory("rms").toFile();
        try {
            // solve the first Elementary puzzle, leave by Menu and quit through the game's Exit
            String out = run("solve", home);
            // This ending shows the MIDlet ended and the child called System.exit(0). A failed
            // wait throws an AssertionError out of main, which gives a nonzero exit code instead.
            assertTrue(out, out.endsWith("ended\nexit 0"));
            String solved = line(out, "solved");
            // Fields in print's order: solved, one solved, positive points, best time and total
            // time, no cards, marker -1, no record 0, tutorial seen.
            assertTrue(solved, solved.matches("true 1 [1-9]\\d* [1-9]\\d* [1-9]\\d* 0 -1 0 true"));
            // The store's directory under this home shows the file store wrote here.
            assertTrue(new File(home, ".microemulator").isDirectory());
            // a new start finds it all, then resets
            out = run("check", home);
            assertEquals(solved, line(out, "kept"));
            // The reset zeroes the figures and clears the tutorial flag, but record 0 remains at
            // 524 bytes.
            assertEquals("false 0 0 0 0 0 0 524 false", line(out, "reset"));
            // the reset outlives the MIDlet too; the downloaded puzzle stays
            out = run("recheck", home);
            assertEquals("false 0 0 0 0 0 0 524 false", line(out, "kept"));
        } finally {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    // One start of the MIDlet in a JVM of its own, with MicroEmulator's file record store under home
    private static String run(String phase, File home) throws Exception {
        File log = new File(home, phase + ".log");
        // The child uses the same java binary and class path; stdout and stderr both go into one
        // log file.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), Run.class.getName(), phase).redirectErrorStream(true).redirectOutput(log).start();
        int code = child.waitFor();
        // The log is read only after waitFor, so it holds everything the child wrote; "exit N" is
        // appended for the callers to check.
        return new String(Files.readAllBytes(log.toPath())) + "exit " + code;
    }

    private static String line(String out, String what) {
        // (?m) lets ^ and $ match at each line, so "kept true 1 …" yields "true 1 …" from the
        // first such line.
        Matcher m = Pattern.compile("(?m)^" + what + " (.*)$").matcher(out);
        // On a miss the whole output becomes the failure message.
        assertTrue(out, m.find());
        return m.group(1);
    }

    public static class Run {
        public static void main(String[] args) throws Exception {
            System.setProperty("java.awt.headless", "true");
            // "--rms file" selects the file-backed record store, which Host.start does not pass.
            Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--propertiesjad", "src/main/jad/WordSearch.jad",
                    "--appclassloader", "system", "main.RealSteelMIDlet"});
            Host.waitFor("the game to load", () -> GameScreen2.instance != null && GameState.loadComplete && TransitionScreen.phase != 0);
            // Host's own start would add a second MIDlet with the memory store
            Host.started = true;
            Host.toMainMenu();
            SaveStore store = GameState.saveStore;
            if (args[0].equals("solve")) {
                Host.openFirstPuzzle(0);
                Host.solvePuzzle();
                // RIGHT_SOFT on the result panel returns to the main menu, where the figures are
                // printed.
                Host.press(Host.RIGHT_SOFT);
                print("solved");
                // Exit, Yes
                Host.press(Host.RIGHT_SOFT);
                Host.press(Host.LEFT_SOFT);
                // Times out after 30 s with an AssertionError, ending the child with a nonzero
                // code.
                Host.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != RealSteelMIDlet.getInstance());
                System.out.println("ended");
                System.exit(0);
            }
            print("kept");
            if (args[0].equals("check")) {
                // a downloaded puzzle, then Options, Reset Progress, Yes
                store.markers[0] = 0;
                String[] letters = new String[100];
                Arrays.fill(letters, "W");
                store.saveLevel(0, 0, letters);
                Host.press(Host.DOWN);
                Host.press(Host.DOWN);
                Host.press(Host.FIVE);
                // Options take keys only once the timer has run out, as in Host.waitForOptions.
                Host.waitFor("the options to take keys", () -> MainMenuCanvas.currentMenu == 20 && GameState.timerValue <= 0);
                // Two DOWNs reach Reset Progress, 5 opens its confirmation and LEFT_SOFT answers
                // Yes.
                Host.press(Host.DOWN);
                Host.press(Host.DOWN);
                Host.press(Host.FIVE);
                Host.press(Host.LEFT_SOFT);
                print("reset");
            }
            // The recheck run only prints the "kept" line.
            System.exit(0);
        }

        // solved, solved count, points, best time, total time, cards, downloaded count, record 0 size, tutorial seen
        private static void print(String what) {
            SaveStore store = GameState.saveStore;
            // A missing record is printed as size 0.
            byte[] downloaded = GameScreen2.instance.readRecord(0);
            System.out.println(what + " " + GameScreen2.instance.isSolved(0, "Elementary") + " " + store.solvedCount[0] + " " + store.points[0] + " "
                    + store.bestTime[0] + " " + store.totalTime[0] + " " + GameState.cardsUnlocked + " " + store.markers[0] + " "
                    + (downloaded == null ? 0 : downloaded.length) + " " + GameState.tutorialSeen);
        }
    }
}
