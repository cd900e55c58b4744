/*
 * Forces a time-up in the first Elementary puzzle by setting the clock's minutes to 3. It checks
 * that LEFT_SOFT restarts the same puzzle with the clock and found words cleared, and that
 * RIGHT_SOFT returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUpTest {

    private static void runOutOfTime() throws Exception {
        // the clock is at the time limit of an Elementary puzzle (180 s)
        GameScreen.minutes = 3;
        Host.waitFor("time's up", new Host.Condition() {
            public boolean holds() {
                return GameState.mode == 5;
            }
        });
    }

    @Test
    public void timeUpThenRetryRestartsAndMenuLeaves() throws Exception {
        Host.toMainMenu();
        Host.openFirstPuzzle(0);
        int[] line = GameScreen.board.lineData;
        // One word is found first, so the retry's reset of wordsFound to 0 can be seen.
        Host.markWords(new int[] {line[0], line[1], line[2], line[3]});
        runOutOfTime();
        Host.press(Host.LEFT_SOFT);
        assertEquals(3, GameState.mode);
        assertEquals(0, GameScreen.minutes);
        assertEquals(0, GameScreen.wordsFound);
        assertEquals(0, GameScreen2.instance.puzzleNumber);
        runOutOfTime();
        Host.press(Host.RIGHT_SOFT);
        assertEquals(1, GameScreen2.instance.screenManager.getCurrentScreenId());
        assertEquals(0, MainMenuCanvas.currentMenu);
    }
}
