/*
 * Checks the cheat code entered on the help menu (menu 7): up, right, down, left turns on
 * cheatEnabled. In a puzzle, * must then mark the start and end cells of every word line, and #
 * must move to the next puzzle. The skipped puzzle counts as solved, but its first word is not
 * recorded as found.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CheatTest {

    @Test
    public void theHelpScreenCodeSwitchesTheCheatThatRevealsAndSkips() throws Exception {
        Host.toMainMenu();
        for (int i = 0; i < 3; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIVE);
        assertEquals(7, MainMenuCanvas.currentMenu);
        int[] on = {Host.UP, Host.RIGHT, Host.DOWN, Host.LEFT};
        for (int i = 0; i < on.length; i++) {
            Host.press(on[i]);
        }
        assertTrue(GameState.cheatEnabled);
        Thread.sleep(1500);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, MainMenuCanvas.currentMenu);
        Host.press(Host.UP);
        Host.press(Host.UP);
        Host.press(Host.UP);
        Host.openFirstPuzzle(0);
        Host.press(Canvas.KEY_STAR);
        Thread.sleep(200);
        int[] line = GameScreen.board.lineData;
        for (int n = 0; n < line.length; n += 4) {
            // strokeMarks is indexed [row - 1][col - 1], because word lines hold 1-based column,
            // row pairs.
            assertTrue(GameScreen.instance.strokeMarks[line[n + 1] - 1][line[n] - 1]);
            assertTrue(GameScreen.instance.strokeMarks[line[n + 3] - 1][line[n + 2] - 1]);
        }
        Host.press(Canvas.KEY_POUND);
        assertEquals(1, GameScreen2.instance.puzzleNumber);
        assertTrue(GameScreen2.instance.isSolved(0, "Elementary"));
        assertFalse(GameScreen2.instance.foundWords[0]);
    }
}
