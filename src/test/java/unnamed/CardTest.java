/*
 * Checks that solving the fifth puzzle unlocks exactly one trading card and raises the unlock
 * notice. Solving the sixth puzzle must leave the count at one with the notice off. The cheat key
 * (#) skips four puzzles, so puzzleNumber reaches 4, which is the 0-based fifth.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CardTest {

    @Test
    public void solvingTheFifthPuzzleUnlocksACardOnce() throws Exception {
        Host.toMainMenu();
        Host.openFirstPuzzle(0);
        GameState.cheatEnabled = true;
        // skip puzzles 1 to 4 with the cheat key, then solve puzzle 5
        for (int i = 0; i < 4; i++) {
            Host.press(Canvas.KEY_POUND);
        }
        assertEquals(4, GameScreen2.instance.puzzleNumber);
        Host.solvePuzzle();
        assertEquals(1, GameState.cardsUnlocked);
        assertTrue(GameScreen.instance.showUnlockNotice);
        // puzzle 6 is no 5th puzzle
        Host.press(Host.LEFT_SOFT);
        Host.solvePuzzle();
        assertEquals(1, GameState.cardsUnlocked);
        assertFalse(GameScreen.instance.showUnlockNotice);
    }
}
