/*
 * Solves the first Elementary puzzle and checks its points. It earns 100 base points plus a time
 * bonus of twice the seconds left out of 180, and LEFT_SOFT on the result panel goes straight into
 * puzzle 1 with no words found.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void solvingAPuzzleShowsThePointsAndLoadsTheNext() throws Exception {
        Host.toMainMenu();
        Host.openFirstPuzzle(0);
        assertEquals(0, GameScreen2.instance.puzzleNumber);
        Host.solvePuzzle();
        GameScreen2 game = GameScreen2.instance;
        assertEquals(100, game.basePoints);
        // For example, solving in 40 s gives (180 − 40) × 2 = 280 bonus and 380 points.
        assertEquals((180 - game.secondsPlayed) * 2, game.timeBonus);
        assertEquals(100 + game.timeBonus, game.puzzlePoints);
        assertTrue(game.isSolved(0, "Elementary"));
        Host.press(Host.LEFT_SOFT);
        assertEquals(3, GameState.mode);
        assertEquals(1, game.puzzleNumber);
        assertEquals(0, GameScreen.wordsFound);
    }
}
